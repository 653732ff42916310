/*
 * Declares three ways to read a source: whole stream, ranged stream, or ranged bytes.
 */
package viva.vmag.android;

import java.io.InputStream;

public interface VMagReader {
	InputStream getInputStream();
	InputStream getInputStream(int offset, int length);
	byte[] getBytes(int offset, int length);
}
