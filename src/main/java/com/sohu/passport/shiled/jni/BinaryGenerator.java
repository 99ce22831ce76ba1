/*
 * Native methods backed by the binary-generator library, which is loaded at class initialization.
 */
package com.sohu.passport.shiled.jni;

/**
 * 生成二进制
 * 
 */
public class BinaryGenerator {
	static {
		System.loadLibrary("binary-generator");
	}

	public native String getAESKey();

	public native int generateBinary(byte[] binaryPackage);
}
