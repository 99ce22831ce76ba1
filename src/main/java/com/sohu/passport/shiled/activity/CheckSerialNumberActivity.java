/*
 * Displays the device serial number and fetches it first when the application lacks one. bind runs
 * on each resume. A known serial number is shown formatted. Otherwise GetSerialNumberAsyncTask
 * calls init off the UI thread and then shows the number, or a toast asking the user to check the
 * network.
 */
package com.sohu.passport.shiled.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

public class CheckSerialNumberActivity extends SohuActivity {
	
	private TextView mLblSerialNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_serial_number);
		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				CheckSerialNumberActivity.this.onBackPressed();
			}
		});
		mLblSerialNumber = (TextView)findViewById(R.id.lblSerialNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
		bind();
	}
	public void bind() {
		if (mApplication.getSerialNumber() != null) {
			mLblSerialNumber.setText(mApplication.getFormattedSerialNumber());
		} else { 
			new GetSerialNumberAsyncTask().execute();
		}
	}

	class GetSerialNumberAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
        	// init runs on the background thread and is tried only once here, unlike the retry
        	// loop at startup.
        	mApplication.init();
        	return mApplication.getSerialNumber();
        }
        @Override
        protected void onPostExecute(String result) {
        	
        	// A null result leaves the label as it was and only shows the toast.
        	if(result!=null)
        	{
        		mLblSerialNumber.setText(mApplication.getFormattedSerialNumber()); 
        	}
        	else{
        		Toast.makeText(CheckSerialNumberActivity.this, "初始化失败，请检查网络连接", Toast.LENGTH_SHORT).show();
        	}
        }
    }
	
}
