package com.sohu.passport.shiled.util;

/**
 * 提示信息
 */
public class ToastMaker {
}
