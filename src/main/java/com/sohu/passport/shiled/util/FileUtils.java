package com.sohu.passport.shiled.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件与流
 */
public class FileUtils {

	public static String readTextInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}
