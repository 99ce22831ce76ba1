package com.sohu.passport.shiled.application;

/**
 * 应用数据封装类
 */
public class Product {

}
