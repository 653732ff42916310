/*
 * Decompresses an in-memory gzip byte array into a new array, reading through GZIPInputStream in
 * 4096-byte chunks until the end of the stream.
 */
package viva.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 解压 gzip 数据
 */
public class GZIP {
	public static byte[] inflate(byte[] data) throws IOException {
		// Input that is not valid gzip throws IOException here or from read, and the exception
		// goes to the caller.
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
