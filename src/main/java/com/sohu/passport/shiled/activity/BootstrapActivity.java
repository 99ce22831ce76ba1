/*
 * Startup screen that readies the application and then routes the user. While checkUpdate runs, a
 * background thread keeps calling init until a serial number exists. Each check callback then
 * starts GoAsyncTask, whose short delay ends on the UI thread in Go. Go opens the lock screen when
 * a lock pattern is set and the tabbed main screen otherwise.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.widget.LockPatternView;

public class BootstrapActivity extends SohuActivity {

	private String mCurrentPattern; 
	private LockPatternView mLpvIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bootstrap);

		// keep initializing until a serial number is available
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls every 100 ms with no cap on attempts, so the thread lives until init
				// yields a serial number.
				while(mApplication.getSerialNumber() == null)
				{
					mApplication.init();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						
					}
				}
			}
		}).start();
		
		checkUpdate();
	}
	@Override
	public void AfterCheckComfirm()
	{ 
		
		super.AfterCheckComfirm();
		// When isForce() returns true, no navigation is started from this callback.
		if (this.isForce() == false) {
			//执行跳转
			new GoAsyncTask().execute();
		}
	}
	@Override
	public void AfterCheckCancel()
	{ 
		new GoAsyncTask().execute();
	}
	@Override
	public void AfterCheckFail(String message)
	{
		new GoAsyncTask().execute();
	}
	public void Go() {
		if (mApplication.getLockPattern() != null) { 
			Intent intent = new Intent(this, ActiveLockScreenActivity.class);
			
			startActivity(intent);
			overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
		} else {
			Intent intent = new Intent(this, TabContainerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
		}
	}
	class GoAsyncTask extends AsyncTask<String, String, String>
	{
        @Override
		protected void onPreExecute() {
            
        }
        @Override
		protected String doInBackground(String... params) {
            // Only a 10 ms pause; the step that matters is onPostExecute running Go on the UI
            // thread.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } 
            return "";
        }
        @Override
		protected void onPostExecute(String time) {
        	BootstrapActivity.this.Go();
        } 
	}
}
