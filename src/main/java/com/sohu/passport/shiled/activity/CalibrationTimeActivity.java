/*
 * Shows the application's calibrated date and time and lets the user adjust it, either by picking
 * a date or time by hand or by asking the server. Each change is stored through setTimeOffset as a
 * millisecond offset from the device clock. updateUI then redraws the labels from
 * getCalibrationTime. While the screen is resumed, a worker thread sends UPDATE_UI to a
 * main-thread Handler once a minute; onPause stops that thread and onResume starts a new one.
 */
package com.sohu.passport.shiled.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CalibrationTimeActivity extends SohuActivity {
	

	/**
	 * Message code the worker thread sends so the Handler redraws the labels.
	 */
	private final int UPDATE_UI = 1;
	
	private TextView mTxtBtnCalibrate;
	
	private TextView mLblDate;
	private TextView mLblTime;
	
	/**
	 * Volatile because the worker thread reads it while lifecycle methods on the main thread write
	 * it.
	 */
	private volatile boolean mIsVisible = true;
	private Runnable mRunnable;
	private Thread mThread;
	
	private Handler mHandler;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibration_time);
		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				CalibrationTimeActivity.this.onBackPressed();
			}
		});
		mTxtBtnCalibrate = (TextView)findViewById(R.id.txtBtnCalibrate);
	
		mLblDate = (TextView)findViewById(R.id.lblDate);
		mLblTime = (TextView)findViewById(R.id.lblTime);

		mLblDate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				 DatePickerDialog.OnDateSetListener listener = 
		            new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) { 
							// Only the date comes from the picker; the hour and minute are kept
							// from the current calibrated time.
							int hour = new Date(mApplication.getCalibrationTime()).getHours();
							int curMinute = new Date(mApplication.getCalibrationTime()).getMinutes();
							// Date takes years since 1900 and a zero-based month, which matches
							// the picker's month; a picked year Y is passed as Y-1900.
							Date date = new Date(year-1900,month,day,hour,curMinute);
							// The offset is the picked time minus the device's now, so choosing a
							// moment two hours ahead stores 7200000.
							long timeOffSet = date.getTime() - new Date().getTime();
							mApplication.setTimeOffset(timeOffSet+"");
							updateUI();
						}
		            }; 
		        
		        int year = new Date(mApplication.getCalibrationTime()).getYear()+1900; 
		        int month = new Date(mApplication.getCalibrationTime()).getMonth();
		        int day = new Date(mApplication.getCalibrationTime()).getDate();
		        
		        DatePickerDialog dpd = new DatePickerDialog( CalibrationTimeActivity.this, 
		            listener, 
		            year, month, day); 
		        dpd.show();
			}
		});
		mLblTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				TimePickerDialog.OnTimeSetListener listener = 
			            new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minute) {
								// getYear already returns years since 1900, so unlike the date
								// picker path it goes into the Date constructor unchanged.
								int year = new Date(mApplication.getCalibrationTime()).getYear();
								int month = new Date(mApplication.getCalibrationTime()).getMonth();
								int day = new Date(mApplication.getCalibrationTime()).getDate();
								
								Date date = new Date(year,month,day,hour,minute);
								long timeOffSet = date.getTime() - new Date().getTime();
								mApplication.setTimeOffset(timeOffSet+"");
								
								updateUI();
							}
			            };
			        
				int currentHour = new Date(mApplication.getCalibrationTime()).getHours();
				int currentMinute = new Date(mApplication.getCalibrationTime()).getMinutes(); 
				  
				
				// The final true argument selects the 24-hour picker, matching the HH:mm label.
				TimePickerDialog tpd = new TimePickerDialog(CalibrationTimeActivity.this, 
			            listener, 
			            currentHour, currentMinute,true);  
			        tpd.show();
			}
		});
		
		// Created in onCreate on the main thread, so handleMessage and the updateUI it calls run
		// where views may be touched.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				switch(msg.what)
				{
				case UPDATE_UI:
					updateUI();
					break;
				default:
					break;
				}
			}
			
		};
		
		
		// refreshes the displayed time once a minute while visible
		mRunnable = new Runnable() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {
				// Exits once onPause clears mIsVisible and interrupts the 60 s sleep. onResume
				// starts a fresh thread each time.
				while(mIsVisible)
				{
					Message message = new Message();
					message.what = UPDATE_UI;
					mHandler.sendMessage(message);
				  
					try {
						// One minute between refreshes, since the label shows only hours and
						// minutes.
						Thread.sleep(60000);
					} catch (InterruptedException e) { 
						e.printStackTrace();
						return;
					} 
				}
			} 
		};
		
		
		mTxtBtnCalibrate = (TextView)findViewById(R.id.txtBtnCalibrate);
		mTxtBtnCalibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CalibrateTimeAsyncTask().execute();
			}
		});
	} 
	/**
	 * Reads the calibrated time and formats it into the two labels: the date uses a pattern with
	 * Chinese year, month and day markers, and the time uses 24-hour HH:mm.
	 */
	public void updateUI(){
		
		long milli = mApplication.getCalibrationTime();
		
	    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        String timeString  = formatTime.format(milli);
        String dateString  = formatDate.format(milli);
        
		mLblDate.setText(dateString);
		mLblTime.setText(timeString);
	}
	@Override
	public void onResume() {
		super.onResume();
		mIsVisible = true;
		
		// A new Thread is made on each resume because a started Thread cannot be restarted after
		// the previous one ended in onPause.
		mThread = new Thread(mRunnable);
		mThread.start();
	}
	@Override
	public void onStop(){
		super.onStop();
		mIsVisible = false;
	}
	@Override
	public void onPause(){
		super.onPause();
		mIsVisible = false;
		// Interrupting wakes the sleep, so the loop returns at once instead of up to a minute
		// later.
		mThread.interrupt();
	}

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
	class CalibrateTimeAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            showIndicator("请稍等...");
        }
        @Override
        protected String doInBackground(String... params) {

        	JSONObject requestObject = new JSONObject();  
        	// Stays "-1" unless the server answers, and any failure below resets it to "-1".
        	String status = "-1";
        	try {
				requestObject.put("serialNumber", mApplication.getSerialNumber());
			} catch (Exception e) {
			}
            
            try {
            	JSONObject responseObject = post("/heartbeat", requestObject); 
            	
            	status = responseObject.getString("status");
            	
            	// "0" is the only success status; other values are passed on for onPostExecute to
            	// describe.
            	if(status.equals("0"))
            	{
            		JSONObject dataJsonObject = responseObject.getJSONObject("data");
            		String time = dataJsonObject.getString("timestamp");
            		if(time!=null)
            		{
            			// server timestamp is in seconds
            			long timeOffSet = Long.parseLong(time) * 1000 - new Date().getTime();
            			// Example: a timestamp of "1000" gives 1000000 ms; with the device clock
            			// at 999000 ms, the stored offset is "1000".
            			mApplication.setTimeOffset(timeOffSet+"");
            			
            			// A missing key throws and lands in the catch below. The offset saved
            			// above is kept, but no secret is stored and "-1" is shown.
            			String sn_secret = dataJsonObject.getString("sn_secret"); 
            			if(sn_secret!=null)
            			{
            				mApplication.setSNSecret(sn_secret);
            			}
            		}
            	}
            }
            catch (Exception e) {
            	status = "-1";
            }

            return status;
        }
        @Override
        protected void onPostExecute(String status) {
        	if(status.equals("0"))
        	{
        		showIndicator("时间校对成功");
        	}
        	else
        	{
        		// Any status other than "0", including "-1" from a failed request, is described
        		// through SohuShiledStatus.
        		showIndicator(SohuShiledStatus.getStatusDescription(status));
        	} 
            
        	// Redraws in every outcome, since an offset may have been saved even when the request
        	// later failed.
        	updateUI();
        }
    }
}
