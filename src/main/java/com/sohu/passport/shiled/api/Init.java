package com.sohu.passport.shiled.api;

/**
 * 初始化API类
 */
public class Init {

}
