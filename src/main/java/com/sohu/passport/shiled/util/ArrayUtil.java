package com.sohu.passport.shiled.util;

/**
 * 数组工具
 */
public class ArrayUtil {

	/** The first index of value in array, -1 when absent. */
	public static int indexOf(int[] array, int value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
