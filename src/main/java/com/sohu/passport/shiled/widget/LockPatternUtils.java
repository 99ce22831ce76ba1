package com.sohu.passport.shiled.widget;

import java.util.List;

/**
 * 手势图案工具
 */
public class LockPatternUtils {

	/** One digit per cell, row * 3 + column, in the order drawn. */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuffer sb = new StringBuffer();
		if (pattern != null) {
			for (LockPatternView.Cell cell : pattern) {
				sb.append(cell.getRow() * 3 + cell.getColumn());
			}
		}
		return sb.toString();
	}
}
