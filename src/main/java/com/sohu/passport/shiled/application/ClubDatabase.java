/*
 * Keeps one process-wide SQLiteDatabase reference behind a lazily created, synchronized singleton;
 * getDatabase returns null until some caller has run setDatabase.
 */
package com.sohu.passport.shiled.application;

import android.database.sqlite.SQLiteDatabase;

/**
 * 应用数据库类
 */
public class ClubDatabase {

	private static ClubDatabase appDB = null;
	private SQLiteDatabase database;
	
	private ClubDatabase() {
	}
	
	public synchronized static ClubDatabase getAppDB(){
		if(appDB == null){
			appDB = new ClubDatabase();
		}
		return appDB;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
}
