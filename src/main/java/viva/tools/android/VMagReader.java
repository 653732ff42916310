/*
 * Byte access to a vmag source, either whole or by offset range.
 */
package viva.tools.android;

import java.io.InputStream;

public interface VMagReader {
	byte[] getBytes(int start, int length);

	InputStream getInputStream();
	
	InputStream getInputStream(int start, int length);
	
}
