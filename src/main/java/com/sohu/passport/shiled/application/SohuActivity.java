/*
 * Base activity that registers each screen with the application and uses static flags shared by
 * all screens to detect a return from the background, which opens the lock screen when a pattern
 * is stored. It signs and posts JSON requests through post, which is also where a status "416"
 * reply triggers re-initialisation of the device. checkUpdate runs a background request, stores
 * the result in the application's preferences and shows a shared update dialog. A forced update
 * leaves the user two choices: update, or exit the whole process.
 */
package com.sohu.passport.shiled.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.activity.ActiveLockScreenActivity;
import com.sohu.passport.shiled.network.HttpClient;
import com.sohu.passport.shiled.service.AppUpgradeService;
import com.sohu.passport.shiled.util.EncryptUtil;
import com.sohu.passport.shiled.util.Metric;
import com.sohu.passport.shiled.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Activity基类
 */
public class SohuActivity extends Activity {

	/**
	 * Holds every toast created by showIndicator, so that onPause can cancel them all and none of
	 * them outlives the screen.
	 */
	public LinkedList<Toast> linkedToasts;
	/**
	 * Static, so it is shared by every screen: onRestart sets it, and the next onResume reads it
	 * and clears it.
	 */
	public  static boolean isRestarted = false;
	/**
	 * Static and shared by every screen: onStop clears it only when the whole app has left the
	 * foreground, and the next onResume sees false and shows the lock screen.
	 */
	public  static boolean isActive = true;
	public SohuShiledApplication mApplication;
	public String mUserName;
	public String mToken;
	public String mDomain;
	
	private AlertDialog mIndicatorAlert;
	
	/**
	 * Read and reset only by DismissAsyncTask, which compares it with the current time in
	 * milliseconds.
	 */
	private static long mLastTime = 0;

	/**
	 * Static, so all screens share at most one update dialog; buildAlertLog closes any earlier one
	 * before it creates a new dialog.
	 */
	protected static AlertDialog updateAlertDialog = null;
	
	public SohuActivity(){
		linkedToasts = new LinkedList<Toast>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the manifest's application class to be SohuShiledApplication; registering
		// the screen lets finishAllActivity close it later.
		mApplication = (SohuShiledApplication)getApplication();
		mApplication.addNewActivity(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Moving between this app's own screens also stops the current screen, so isActive is
		// cleared only when no process of this package is in the foreground.
		if(!isAppOnForeground()){
			isActive = false;	
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		isRestarted = true ;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (mIndicatorAlert != null) {
			mIndicatorAlert.dismiss();
		}
		
		if(!isActive){
			isActive=true;
			// The screen check stops the lock screen from launching itself again when it resumes;
			// the "reIn" action tells it that the user is returning.
			if(mApplication.getLockPattern() != null && !(this instanceof ActiveLockScreenActivity)){
				Intent intent = new Intent(this,ActiveLockScreenActivity.class);
				intent.setAction("reIn");
				startActivity(intent);
				overridePendingTransition(R.anim.move_right_in,R.anim.move_right_out);
			}
		}
		// A screen brought back from the stack shows the forced-update dialog again and slides in
		// from the right, while a fresh screen uses the left-push animation.
		if(isRestarted){
			if(isForce()){
				buildAlertLog(mApplication.getUpdateDescription());
			}
			isRestarted = false;
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}else{
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the screen here keeps finishAllActivity from acting on screens that are already
		// destroyed.
		mApplication.linkedActivity.remove(this);
		
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		for(Toast toast :this.linkedToasts){
			toast.cancel();
		}
	}
	
	/**
	 * Mutates the caller's object: it adds source and version, sorts all keys, joins them as
	 * key=value with no separator, and stores MD5(HMAC-SHA1(string, SN secret)) as "sig". Example:
	 * {a:"x"} becomes "a=xsource=1version=1". The method sends the request on the calling thread;
	 * in this class it is called from doInBackground.
	 */
	protected JSONObject post(String postfix,JSONObject requestObject) throws JSONException {
		requestObject.put("source", "1");
		requestObject.put("version", "1");
		ArrayList<String> keys = new ArrayList<String>();
		Iterator<String> iter = requestObject.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			keys.add(key);
		}  
		// Sorting fixes the order of the signed string whatever order JSONObject iterates its keys
		// in.
		Collections.sort(keys);
		StringBuffer sb = new StringBuffer();
		for (int i = 0;i < keys.size();i++) {
			String k = keys.get(i);
			sb.append(k);
			sb.append("=");
			sb.append(requestObject.getString(k)); 
		}
		// "sig" is put in only after the string is built, so it never signs itself.
		String sigValue = EncryptUtil.encryptByMD5(EncryptUtil.encryptByHmacSHA1(sb.toString(), mApplication.getSNSecret()));
		requestObject.put("sig", sigValue);
		String reqURL = mApplication.getHttpUrl(postfix);
		String resString = "";
		// A network state of 0 is treated as offline: no request is sent and a local reply with
		// status "-2" is returned.
		if(NetworkUtils.getNetworkState(this) == 0){
			resString = "{\"data\":{},\"message\":\"error\",\"status\":\"-2\"}";
		}else{
			resString = HttpClient.post(reqURL,requestObject.toString());
			if (resString == null) {
				resString  = "{\"data\":{},\"message\":\"error\",\"status\":\"-2\"}";
			}else{
				JSONObject responseJsonObject;
				try {
					// A reply that cannot be parsed, or that has no "status", is replaced by a
					// local reply with status "-1".
					responseJsonObject = new JSONObject(resString);
					responseJsonObject.getString("status");
				} catch (Exception e) {
					resString  = "{\"data\":{},\"message\":\"error\",\"status\":\"-1\"}";
					return new JSONObject(resString);
				}
				try {
					String status = responseJsonObject.getString("status");
					// Status 416 clears the stored serial number and runs init once at once. A
					// background thread then calls init every 100 ms until a serial number is
					// stored again.
					if(status.equals("416")){
						mApplication.setSerialNumber(null);
						mApplication.init();
						new Thread(new Runnable() {
							@Override
							public void run() {
								while(mApplication.getSerialNumber()==null){
									mApplication.init();
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
									}
								}
							}
						}).start();
					}
				} catch (Exception e) {
				}
			}
		}
		// Any other server reply is returned as parsed, with its status unchanged.
		return new JSONObject(resString);
	}
	
	public void showIndicator(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		linkedToasts.add(toast);
		toast.show();
	}
	
	/**
	 * True only when a running process named after this package reports IMPORTANCE_FOREGROUND;
	 * false when the system returns no process list.
	 */
	public boolean isAppOnForeground() {  
        // Returns a list of application processes that are running on the   
        // device  
		boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
          
        List<RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
          
        for (RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
            	isOnForeground = true;
                break;  
            }  
        }
        return isOnForeground;
    }  
	
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	protected String getVersionName() {
		String result = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			result = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns 0 if the package lookup fails, so isForce then treats any server version above 0 as
	 * newer.
	 */
	protected int getVersionCode() {
		int result = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			result = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void dismissIndicator() {
		if (mIndicatorAlert != null) {
			mIndicatorAlert.dismiss();
		}
	}
	
	public int p(int pixels) {
		return Metric.p(pixels, this);
	}
	
	public float sp(int pixelsPerInch) {
		return Metric.sp(pixelsPerInch, this);
	}
	
	/**
	 * The request runs off the UI thread; the outcome is handled in
	 * CheckUpdateAsyncTask.onPostExecute.
	 */
	protected void checkUpdate(){
		new CheckUpdateAsyncTask().execute();
	}
	
	/**
	 * Hook for subclasses, empty here; it is called after every check, after the dialog or
	 * AfterCheckFail has run.
	 */
	public void AfterCheck(String status) {
		
	}
	
	/**
	 * Starts AppUpgradeService with the download URL that the last successful check stored.
	 */
	public void AfterCheckComfirm() {
		Intent updateIntent = new Intent(this,AppUpgradeService.class);
	    updateIntent.putExtra("downloadUrl", mApplication.getDownloadUrl());
	    startService(updateIntent);
	}
	
	/**
	 * Hook for subclasses, called when the update dialog's negative button is pressed.
	 */
	public void AfterCheckCancel() {
		
	}
	
	/**
	 * Hook for subclasses, called with the status of any check that did not return "0".
	 */
	public void AfterCheckFail(String status) {
		
	}
	
	/**
	 * Finishes every registered screen before it kills the process.
	 */
	protected void exit(){
		mApplication.finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	/**
	 * An update is forced only when the stored flag is "true" and the installed version code is
	 * below the server's. For example, flag "true", server "12" and installed 11 give true;
	 * parseInt runs only once the flag equals "true".
	 */
	protected boolean isForce(){
		if(mApplication.getIsForceUpdate()!=null
				&&mApplication.getIsForceUpdate().equals("true")
				&&getVersionCode()<Integer.parseInt(mApplication.getServerVersionCode())){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Closes the earlier shared dialog first. When the update is forced, the negative button reads
	 * "退出" and exits the process; otherwise it reads "忽略". Because setCancelable is false, the
	 * back key cannot close the dialog.
	 */
	protected void buildAlertLog(String description){
		if (updateAlertDialog != null) {
			updateAlertDialog.cancel();
			updateAlertDialog.dismiss();
			updateAlertDialog = null;
		}
		String cancelTipString = "忽略";
		if(isForce()){
			cancelTipString = "退出";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");
		TextView tView = new TextView(this);
		tView.setPadding(p(20), 0, p(10), p(10));
		tView.setTextSize(0, p(20));
		tView.setText(description);
		builder.setView(tView);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateAlertDialog.cancel();
				updateAlertDialog.dismiss();
				AfterCheckComfirm();
			}
		});
		builder.setNegativeButton(cancelTipString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateAlertDialog.cancel();
				updateAlertDialog.dismiss();
				if(isForce()){
					exit();
				}
				AfterCheckCancel();
			}
		});
		builder.setCancelable(false);
		updateAlertDialog = builder.create();
		updateAlertDialog.show();
	}
	
	/**
	 * Runs the update check: the result status starts as "1" and stays at the last value assigned
	 * if any step throws.
	 */
	class CheckUpdateAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject requestObject = new JSONObject();
			/* 发起检测更新请求 */
			String status = "1";
			try {
				// Serial number, GUID and version code are sent only once the device has a serial
				// number; otherwise only the fields that post adds are signed and sent.
				if(mApplication.getSerialNumber()!=null){
					requestObject.put("serialNumber", mApplication.getSerialNumber());
					requestObject.put("guid", mApplication.getGUID());
					requestObject.put("clientVersionCode", getVersionCode());
				}
			} catch (Exception e) {
			}
			try {
				JSONObject responseObject = post("/update/check", requestObject);
				status = responseObject.getString("status");
				if(status.equals("0")){
					JSONObject dataJsonObject = responseObject.getJSONObject("data");
					String isForce = dataJsonObject.getString("isForce");
					String clientVersionCode = dataJsonObject.getString("clientVersionCode");
					String updateTime = dataJsonObject.getString("updateTime");
					String downloadURL = dataJsonObject.getString("downloadURL");
					// The server key is spelled "discription"; literal backslash-r-backslash-n
					// sequences in the text become real line breaks.
					String description = dataJsonObject.getString("discription").replace("\\r\\n", "\r\n");
					
					mApplication.setIsForceUpdate(isForce);
					mApplication.setServerVersionCode(clientVersionCode);
					mApplication.setAppUpdateTime(updateTime);
					mApplication.setDownloadUrl(downloadURL);
					mApplication.setUpdateDescription(description);
				}
			} catch (Exception e) {
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			// Runs on the UI thread, so it can build the dialog directly from the description that
			// doInBackground stored.
			if (status.equals("0")) {
				buildAlertLog(mApplication.getUpdateDescription());
			}else{
				AfterCheckFail(status);
			}
			AfterCheck(status);
		}

	}
	
	/**
	 * Waits 3.5 seconds off the UI thread, then dismisses the given dialog if more than 3500 ms
	 * have passed since mLastTime, or if the clock has gone back before mLastTime, in which case
	 * mLastTime is reset to now.
	 */
	class DismissAsyncTask extends AsyncTask<String, String, String> {
		
		AlertDialog _alert;
		
		public DismissAsyncTask(AlertDialog alert) {
			_alert = alert;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(3500);
			} catch (Exception e) {
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String status) {
			try {
				long now = new Date().getTime();
				
				if ((now - mLastTime) > 3500) {
					_alert.dismiss();
				} else if (now - mLastTime < 0) {
					mLastTime = now;
					_alert.dismiss();
				}
			} catch (Exception e) {
			}
			
		}

	}
}
