/*
 * Stream helpers. copy pumps one stream into another in 8 KB chunks and closes both in a finally
 * block; readTextInputStream uses copy to read a whole stream into memory and decode it as UTF-8.
 */
package com.sohu.passport.shiled.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与流
 */
public class FileUtils {

	public static String readTextInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(is, out);
		// The bytes are decoded only after the whole stream is in memory, so a multi-byte
		// character split across reads stays intact.
		return out.toString("UTF-8");
	}

	/** Copies the stream to its end, then closes both. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Only -1 ends the loop, so a read that returns 0 bytes simply reads again.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
