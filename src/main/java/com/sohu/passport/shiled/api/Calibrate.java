package com.sohu.passport.shiled.api;

/**
 * 时间校正API
 */
public class Calibrate extends Api {

}
