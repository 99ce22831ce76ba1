/*
 * Holds no fields or logic, only an explicit empty no-argument constructor.
 */
package com.sohu.passport.shiled.application;

public class User {
	public User() {
		
	}
}
