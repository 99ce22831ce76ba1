/*
 * Application object that tracks the live screens and keeps the app's state in preference groups:
 * update info, the lock pattern, the clock offset, device data, and per-product and per-user
 * values. init registers the device with the server when no serial number is stored. It saves the
 * server clock offset, the encrypted SN secret and the product list, and stores the serial number
 * last, so a stored serial number means the earlier values were saved too. Each instance gets an
 * AES key from BinaryGenerator, which is used to encrypt and decrypt the SN secret.
 */
package com.sohu.passport.shiled.application;

import android.app.Activity;
import android.app.Application;

import com.sohu.passport.shiled.jni.BinaryGenerator;
import com.sohu.passport.shiled.network.HttpClient;
import com.sohu.passport.shiled.util.AES;
import com.sohu.passport.shiled.util.EncryptUtil;
import com.sohu.passport.shiled.util.NetworkUtils;
import com.sohu.passport.shiled.util.PreferencesUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SohuShiledApplication extends Application {

	/**
	 * Screens are added in SohuActivity.onCreate and removed in onDestroy; finishAllActivity walks
	 * this list.
	 */
	LinkedList<Activity> linkedActivity;
	boolean mIsCheckedUpdate = false;

	public SohuShiledApplication() {
		linkedActivity = new LinkedList<Activity>();
		// The key is static, so it is fetched only on the first construction in a process.
		if(aeskey == null){
			aeskey = new BinaryGenerator().getAESKey();
		}
	}
	
	public static float SMALL = 10.7f;
	
	/**
	 * Rebuilt on every getGUID call.
	 */
	String mGUID;
	
	public static String aeskey = null;
	
	/**
	 * The "Update" group is written by the update check and read by the dialog and by isForce.
	 */
	public String getAppUpdateTime() {
		return PreferencesUtils.getStringPreference(this, "Update",
				"UpdateTime", null);
	}

	public void setAppUpdateTime(String updateTime) {
		PreferencesUtils.setStringPreferences(this, "Update", "UpdateTime",
				updateTime);
	}

	public String getDownloadUrl() {
		return PreferencesUtils.getStringPreference(this, "Update", "DownloadUrl",
				null);
	}

	public void setDownloadUrl(String downloadUrl) {
		PreferencesUtils.setStringPreferences(this, "Update", "DownloadUrl",
				downloadUrl);
	}
	
	public String getUpdateDescription() {
		return PreferencesUtils.getStringPreference(this, "Update", "Description",
				null);
	}

	public void setUpdateDescription(String description) {
		PreferencesUtils.setStringPreferences(this, "Update", "Description",
				description);
	}
	
	public String getServerVersionCode() {
		return PreferencesUtils.getStringPreference(this, "Update", "ServerVersionCode",
				null);
	}
	
	public void setServerVersionCode(String flag) {
		PreferencesUtils.setStringPreferences(this, "Update", "ServerVersionCode",
				flag);
	}
	
	public String getIsForceUpdate() {
		return PreferencesUtils.getStringPreference(this, "Update", "IsForce",
				null);
	}
	
	public void setIsForceUpdate(String flag) {
		PreferencesUtils.setStringPreferences(this, "Update", "IsForce",
				flag);
	}

	/**
	 * A non-null pattern is what makes SohuActivity.onResume open the lock screen.
	 */
	public String getLockPattern() {
		return PreferencesUtils.getStringPreference(this, "LockScreen", "LockPattern",
				null);
	}

	public void setLockPattern(String pattern) {
		PreferencesUtils.setStringPreferences(this, "LockScreen", "LockPattern",
				pattern);
	}
	
	/**
	 * Milliseconds of server time minus local time, stored as a string by init.
	 */
	public String getTimeOffset() {
		return PreferencesUtils.getStringPreference(this, "Calibration", "TimeOffset",
				null);
	}
	
	public void setTimeOffset(String offset) {
		PreferencesUtils.setStringPreferences(this, "Calibration", "TimeOffset",
				offset);
	}
	
	/**
	 * Minutes since the epoch on the corrected clock. With no stored offset, 100 ms is added.
	 * Example: local 120000 ms with offset -60000 gives 60000 / 60000 = "1".
	 */
	public String getCalibrationMinute() {
		long offset = 100;
		if(getTimeOffset() != null){
			offset = Long.parseLong(getTimeOffset());
		}
		return String.valueOf((new Date().getTime() + offset)/(1000 * 60));
	}
	
	/**
	 * Same correction as getCalibrationMinute, returned in milliseconds.
	 */
	public long getCalibrationTime() {
		long offset = 100;
		if(getTimeOffset() != null){
			offset = Long.parseLong(getTimeOffset());
		}
		return new Date().getTime() + offset;
	}
	
	/**
	 * The stored value is AES ciphertext under aeskey; with nothing stored, a fixed literal is
	 * decrypted instead. If decryption throws, the string is returned as it was read.
	 */
	public String getSNSecret() {
		String SNSecret = PreferencesUtils.getStringPreference(this, "App", "SNSecret",
				null);
		if (SNSecret == null){
			SNSecret = "SN_SECRET_PLACEHOLDER";
		}
		try {
			SNSecret = AES.decrypt(aeskey, SNSecret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SNSecret;
	}

	/**
	 * Encrypts the secret with aeskey, so getSNSecret can reverse it.
	 */
	public void setSNSecret(String SNSecret) {
		try {
			SNSecret = AES.encrypt(aeskey, SNSecret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferencesUtils.setStringPreferences(this, "App", "SNSecret",
				SNSecret);
	}
	
	/**
	 * A fixed 14-character prefix ("02", "ffff", "0000", "0010", in that order) followed by the
	 * MD5 of the device MAC address.
	 */
	public String getGUID() {
		String ostype = "02";
		String modeltype = "ffff";
		String mask = "0010";
		String APPID_STRING = "0000";
		mGUID = ostype + modeltype + APPID_STRING + mask + EncryptUtil.encryptByMD5(NetworkUtils.getMACAddress(this));
		return mGUID;
	}
	
	public String getSerialNumber() {
		return PreferencesUtils.getStringPreference(this, "App", "SerialNumber",
				null);
	}
	
	/**
	 * Splits the number as 4, dash, 4, dash, the rest, so "123456789012" becomes "1234-5678-9012".
	 * It needs at least 8 characters and returns "" when no number is stored.
	 */
	public String getFormattedSerialNumber() {
		String serialNumber = getSerialNumber();
		String result = "";
		if(serialNumber != null){
			StringBuffer serialNumberBuffer = new StringBuffer();
			serialNumberBuffer.append(serialNumber.substring(0, 4));
			serialNumberBuffer.append("-");
			serialNumberBuffer.append(serialNumber.substring(4, 8));
			serialNumberBuffer.append("-");
			serialNumberBuffer.append(serialNumber.substring(8, serialNumber.length()));
			result = serialNumberBuffer.toString();
		}
		return result;
	}

	public void setSerialNumber(String serialNumber) {
		PreferencesUtils.setStringPreferences(this, "App", "SerialNumber",
				serialNumber);
	}
	
	/**
	 * The user name is used as the preference group name, so each account keeps its own keys.
	 */
	public String getUserAccountState(String userName,String key){
		return PreferencesUtils.getStringPreference(this, userName, key, null);
	}
	
	public void setUserAccountState(String userName,String key,String value){
		PreferencesUtils.setStringPreferences(this, userName, key, value);
	}
	
	/**
	 * The postfix is appended as it is, so callers pass it with a leading "/".
	 */
	public String getHttpUrl(String postfix){
		return "https://shield.example/api"+ postfix;
	}
	
	public void setProductKV(String product,String key,String value){
		PreferencesUtils.setStringPreferences(this, product, key, value);
	}
	
	public String getProductKV(String product,String key){
		return PreferencesUtils.getStringPreference(this, product, key, null);
	}
	
	public void setProductNameList(String json) {
		PreferencesUtils.setStringPreferences(this, "App", "ProductNameList",
				json);
	}
	
	/**
	 * A missing or unparseable stored value gives an empty array rather than null.
	 */
	public JSONArray getProductNameList() {
		JSONArray productNameList = null;
		try {
			productNameList = new JSONArray(PreferencesUtils.getStringPreference(this, "App", "ProductNameList",
					null));
		} catch (Exception e) {
			productNameList = new JSONArray();
		}
		return productNameList;
	}
	
	public void setUserNameList(String name,String json) {
		PreferencesUtils.setStringPreferences(this, name, "UserNameList",
				json);
	}
	
	public JSONArray getUserNameList(String name) {
		JSONArray userNameList = null;
		try {
			userNameList = new JSONArray(PreferencesUtils.getStringPreference(this, name, "UserNameList",
					null));
		} catch (Exception e) {
			userNameList = new JSONArray();
		}
		return userNameList;
	}
	
	public void setConfigList(String product,String username,String json) {
		PreferencesUtils.setStringPreferences(this,product, username,json);
	}
	
	/**
	 * When nothing is stored, or an empty string is, it returns two default settings, "lockuser"
	 * and "login", both with value "0".
	 */
	public JSONArray getConfigList(String product,String username) {
		JSONArray configJsonArray = null;
		try {
			String configJSON = PreferencesUtils.getStringPreference(this, product, username, null);
			if(configJSON == null||configJSON.length()==0){
				configJSON = "[{\"value\":\"0\",\"desc\":\"开启后禁止账号登录\",\"order\":1,\"displayName\":\"锁定账号\",\"name\":\"lockuser\"}"
					+",{\"value\":\"0\",\"desc\":\"开启后输入动态密码才可登录\",\"order\":2,\"displayName\":\"登录保护\",\"name\":\"login\"}]";
			}
			configJsonArray = new JSONArray(configJSON);
		} catch (Exception e) {
			configJsonArray = new JSONArray();
		}
		return configJsonArray;
	}
	
	/**
	 * Runs only while no serial number is stored. It sends an unsigned request with the GUID and
	 * source "2" on the calling thread, and only a JSONException is caught.
	 */
	public void init(){
		String serialNumber = getSerialNumber();
		try{
			if(serialNumber == null){
				JSONObject requestJsonObject = new JSONObject();
				requestJsonObject.put("guid", getGUID());
				requestJsonObject.put("source", "2");
				String requestString = requestJsonObject.toString();
				final String responseString = HttpClient.post(getHttpUrl("/stoken/init"), requestString);
				if(responseString != null){
					JSONObject jsonObject;
					jsonObject = new JSONObject(responseString);
					String status = jsonObject.getString("status");
					if (status.equals("0")) {
						JSONObject dataJsonObject = jsonObject.getJSONObject("data");
						String timestamp = dataJsonObject.getString("timestamp");
						String sn_secret = dataJsonObject.getString("sn_secret");
						String serial_number = dataJsonObject.getString("serial_number");
						// The server timestamp is in seconds. For example, timestamp 1000 becomes
						// 1000000 ms; with local time 999000 ms the offset is 1000.
						long offset = Long.parseLong(timestamp)*1000 - new Date().getTime();
						setTimeOffset(String.valueOf(offset));
						setSNSecret(sn_secret);
						JSONArray product_list = dataJsonObject.getJSONArray("product_list");
						for(int i = 0;i < product_list.length();i++){
							JSONObject product = product_list.getJSONObject(i);
							String name = product.getString("name");
							setProductKV(name, "display_name", product.getString("display_name"));
							setProductKV(name, "logo", product.getString("logo"));
							setProductKV(name, "home_page", product.getString("home_page"));
							setProductKV(name, "forget_pwd_url", product.getString("forget_pwd_url"));
						}
						setProductNameList(product_list.toString());
						// Stored last, because SohuActivity's 416 retry loop polls for this value
						// and treats it as a sign that registration has finished.
						setSerialNumber(serial_number);
					}
				}
			}
		}catch (JSONException e) {
		}
	}
	
	public void addNewActivity(Activity activity){
		linkedActivity.add(activity);
	}
	
	/**
	 * Each screen is sent to the back and then finished; if that throws, finish is tried alone.
	 * The list is not cleared here: entries leave it as each screen's onDestroy runs.
	 */
	public void finishAllActivity(){
		Iterator<Activity> iterator = linkedActivity.iterator();
		while(iterator.hasNext()){
			Activity activity = iterator.next();
			try{
				activity.moveTaskToBack(true);
				activity.finish();
			}catch(Exception e){
				try{activity.finish();}catch(Exception ee){}
			}
		}
	}
}
