package com.sohu.passport.shiled.api;

/**
 * 应用程序接口基类
 */
public class Api {

}
