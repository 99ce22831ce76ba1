/*
 * Shows a six-digit one-time password that changes each minute, computed from the stored secret
 * and the app's calibrated clock, and animates the change between minutes. A background thread,
 * started in onResume and stopped by onPause or onStop through the volatile mIsVisible flag, posts
 * UPDATE_UI to mHandler. updateUI then runs on the main thread and redraws the digits, the
 * countdown ring, the remaining seconds and the clock text. Two AsyncTasks work on the shared
 * application object: one fills in the serial number when it is not yet known, the other resets
 * the time offset from a /heartbeat reply.
 */
package com.sohu.passport.shiled.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.application.SohuShiledStatus;
import com.sohu.passport.shiled.util.TOTPGenerator;
import com.sohu.passport.shiled.widget.DrawView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TabDynamicPasswordActivity extends SohuActivity {
	
	/**
	 * Created in onCreate on the main thread, so updateUI runs there even though the messages are
	 * sent from mThread.
	 */
	private Handler mHandler;
	
	private final int UPDATE_UI = 1;

	private LinearLayout mLlTopNav;
	private TextView mLblNavText;
	private LinearLayout mLlMain;
	private LinearLayout mLlDynamicPassword;
	private ImageView mIvNumber0, mIvNumber1, mIvNumber2, mIvNumber3,
			mIvNumber4, mIvNumber5;
	private LinearLayout mLlCountDownWrapper;
	private RelativeLayout mRlCountDown;
	private DrawView mDrawView;
	private TextView mLblTimerCount;
	private LinearLayout mLlBottomContainer;
	private RelativeLayout mRlSerial;
	private LinearLayout mLlSerialNum;
	private TextView mLblSerialTip;
	private TextView mLblSerialNumber;
	private TextView mTxtBtnCalibrate;
	
	/**
	 * Digits of the previous minute, used as the start point of the digit transition; rewritten on
	 * every tick.
	 */
	private int[] mPrevNumbers = new int[6];

	/**
	 * Written on the main thread and read by the worker loop, so it is volatile for the loop to
	 * see the change.
	 */
	private volatile boolean mIsVisible = true;
	private String mSNSecret = "";

	private Runnable mRunnable;
	private Thread mThread;

	public void adaptiveUI() {
		mLlTopNav = (LinearLayout) findViewById(R.id.llTopNav);
		mLblNavText = (TextView) findViewById(R.id.lblNavText);
		mLlMain = (LinearLayout) findViewById(R.id.llMain);
		mLlDynamicPassword = (LinearLayout) findViewById(R.id.llDynamicPassword);
		mIvNumber0 = (ImageView) findViewById(R.id.ivNumber0);
		mIvNumber1 = (ImageView) findViewById(R.id.ivNumber1);
		mIvNumber2 = (ImageView) findViewById(R.id.ivNumber2);
		mIvNumber3 = (ImageView) findViewById(R.id.ivNumber3);
		mIvNumber4 = (ImageView) findViewById(R.id.ivNumber4);
		mIvNumber5 = (ImageView) findViewById(R.id.ivNumber5);
		mLlCountDownWrapper = (LinearLayout) findViewById(R.id.llCountDownWrapper);
		mRlCountDown = (RelativeLayout) findViewById(R.id.rlCountDown);
		mLblTimerCount = (TextView) findViewById(R.id.lblTimerCount);
		mLlBottomContainer = (LinearLayout) findViewById(R.id.llBottomContainer);
		mRlSerial = (RelativeLayout) findViewById(R.id.rlSerial);
		mLlSerialNum = (LinearLayout) findViewById(R.id.llSerialNum);
		mLblSerialTip = (TextView) findViewById(R.id.lblSerialTip);
		mLblSerialTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, p(16));
		mLblSerialNumber = (TextView) findViewById(R.id.lblSerialNumber);
		mLblSerialNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, p(16));
		mTxtBtnCalibrate = (TextView) findViewById(R.id.txtBtnCalibrate);
		mTxtBtnCalibrate.setTextSize(TypedValue.COMPLEX_UNIT_PX, p(24));
		mDrawView = (DrawView) findViewById(R.id.dvCountDown);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_dynamic_password);

		adaptiveUI();
		
		// Without a stored secret, a fixed default secret is used so that digits can still be
		// shown.
		if (mApplication.getSNSecret() == null) {
			mSNSecret = "passport.sohu.com";
		} else {
			mSNSecret = mApplication.getSNSecret();
		}

		/* 调用TOTP算法生成动态密码 */
		String numString = TOTPGenerator.generateTOTP(mSNSecret,
				mApplication.getCalibrationMinute(), "6");
		// These first digits come from generateTOTP with the calibration minute; the first
		// updateUI tick replaces them with generateTOTP256 output.
		mPrevNumbers = getNumArrFromString(numString);
		setIVNumberBackground(mPrevNumbers);
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_UI:
					updateUI();
					break;
				default:
					break;
				}
			}
		};

		// Sends UPDATE_UI about every 30 ms while mIsVisible is true. onPause and onStop clear it,
		// and onPause interrupts the sleep, so the loop ends at once.
		mRunnable = new Runnable() {
			public void run() {
				while (mIsVisible) {
					Message message = new Message();
					message.what = UPDATE_UI;
					mHandler.sendMessage(message);

					try {
						/* 线程休眠30毫秒 */
						Thread.sleep(30);
					} catch (Exception e) {
						return;
					}
				}
			}
		};

		// A known serial number is shown at once; otherwise it is fetched in the background and
		// shown when that task ends.
		if (mApplication.getSerialNumber() != null) {
			mLblSerialNumber.setText(mApplication.getFormattedSerialNumber());
		}else {
			new GetSerialNumberAsyncTask().execute();
		}
		
		mTxtBtnCalibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until CalibrateTimeAsyncTask finishes, so repeated taps do not start
				// overlapping requests; onResume also re-enables it.
				mTxtBtnCalibrate.setEnabled(false);
				new CalibrateTimeAsyncTask().execute();
			}
		});
	}

	private void updateUI() {
		/* 获得经过系统时间差校验的程序时间 */
		long milli = mApplication.getCalibrationTime();

		/* 获得两个1分钟的TOTP动态密码，用于过渡 */
		long prev = milli / (1000 * 60) - 1;
		// Minute counters; for example, milli 120500 gives curr 2 and prev 1.
		long curr = milli / (1000 * 60);
		mPrevNumbers = getNumArrFromString(TOTPGenerator.generateTOTP256(mSNSecret, prev
				+ "", "6"));
		int[] currentNumArr = getNumArrFromString(TOTPGenerator
				.generateTOTP256(mSNSecret, curr + "", "6"));

		/* 计算当前毫秒数在1分钟内的进度（共计2000），用于过渡计算 */
		final int animateDuration = 30;
		// x counts 30 ms steps inside the minute, and the limit is 60000 / 30 / 200 = 10, so the
		// transition runs only in the first 300 ms. Example: 150 ms into a minute gives x = 5 and
		// step 5, while 500 ms gives x = 16 and the final digits.
		long x = milli % (1000 * 60) / animateDuration;
		if (x < (1000 * 60) / animateDuration / 200) {
			setIVNumberBackground(getNextNumber(mPrevNumbers, currentNumArr,
					(int) x));
		} else {
			setIVNumberBackground(currentNumArr);
		}

		/*
		 * 设置圆盘进度（周长360度，计算当前毫秒数在1分钟内的进度后得到角度，角度差6度意味着倒计时1秒）
		 * mLblTimerCount显示为角度差/6+1
		 */
		int angle = (int) ((360 * milli / (1000 * 60)) % 360);
		// Example: 15000 ms into a minute gives angle 90 and a label of (360 - 90) / 6 + 1 = 46.
		// By integer division the label runs from 61 at the start of the minute down to 1 near its
		// end.
		mLblTimerCount.setText(String.valueOf((360 - angle) / 6 + 1));
		mDrawView.setAngle(angle);

		/* 设置按钮的文字为当前时间 */
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Formats the calibrated time, not the raw device clock, as 24-hour hours and minutes.
		mTxtBtnCalibrate.setText(sdf.format(new Date(mApplication
				.getCalibrationTime())));

		/* 拿到序列号后显示序列号，否则重新获取Application */
		if (mApplication.getSerialNumber() != null) {
			mLblSerialNumber.setText(mApplication.getFormattedSerialNumber());
			mLblSerialNumber.invalidate();
		} else {
			// While the serial number is still missing, the application object is fetched again so
			// that the next tick checks it anew.
			mApplication = (SohuShiledApplication) this.getApplication();
		}
	}

	/* 从字符串中获得char[]，转化为int[] */
	private int[] getNumArrFromString(String num6) {
		// Each character must be a decimal digit, or Integer.parseInt throws
		// NumberFormatException. The result has the string's length, and setIVNumberBackground
		// reads six entries from it.
		char[] arr = num6.toCharArray();
		int[] numArr = new int[arr.length];
		for (int i = 0; i < arr.length; i++) {
			numArr[i] = Integer.parseInt(arr[i] + "");
		}
		return numArr;
	}

	/* 获取两个动态密码之间过渡的数字算法 */
	private int[] getNextNumber(int[] prevNumArr, int[] currentNumArr,
			int step) {
		// step is the tick count x from updateUI, from 0 to 9.
		int[] numArr = new int[prevNumArr.length];
		/* 对动态密码的6位数进行遍历，进行过渡计算 */
		for (int i = 0; i < prevNumArr.length; i++) {
			// Chooses the counting direction for each digit. Example: previous 7 and target 3
			// differ by 4 and the target is smaller, so op becomes -1.
			int op = 1;
			/* 计算是顺计数还是逆计数 */
			/* 目标值比原值大5以上，过渡时使用逆计数 */
			if (currentNumArr[i] - prevNumArr[i] > 5) {
				op = -1;
				/* 原值比目标值大5以上，过渡时使用顺计数 */
			} else if (prevNumArr[i] - currentNumArr[i] > 5) {
				op = 1;
				/* 差值不超过5时，目标值较小则逆计数，否则顺计数 */
			} else if (currentNumArr[i] - prevNumArr[i] < 0) {
				op = -1;
			} else {
				op = 1;
			}

			// Adding 30 keeps the sum non-negative before % 10, because step stays below 10. With
			// previous 7, op -1 and step 2, the result is (7 - 2 + 30) % 10 = 5.
			int tmpNum = (prevNumArr[i] + op * step + 30) % 10;

			/* 如果：过渡计算出来的数字处于合理结果范围 */
			if ((op < 0 && tmpNum > currentNumArr[i])
					|| (op > 0 && tmpNum < currentNumArr[i])) {
				// A value still short of the target is shown. Once the value would reach or pass
				// the target, the target itself is shown: 5 is above 3 and is shown, while step 4
				// gives 3 and the target wins.
				numArr[i] = tmpNum;
				/* 否则：对于不合理的结果取目标结果 */
			} else {
				numArr[i] = currentNumArr[i];
			}
		}

		return numArr;
	}

	/* 设置每位数字的背景 */
	private void setIVNumberBackground(int[] numBgArr) {
		((ImageView) findViewById(R.id.ivNumber0))
				.setImageResource(getResId(numBgArr[0]));
		((ImageView) findViewById(R.id.ivNumber1))
				.setImageResource(getResId(numBgArr[1]));
		((ImageView) findViewById(R.id.ivNumber2))
				.setImageResource(getResId(numBgArr[2]));
		((ImageView) findViewById(R.id.ivNumber3))
				.setImageResource(getResId(numBgArr[3]));
		((ImageView) findViewById(R.id.ivNumber4))
				.setImageResource(getResId(numBgArr[4]));
		((ImageView) findViewById(R.id.ivNumber5))
				.setImageResource(getResId(numBgArr[5]));
	}

	/* 设置每位数字的背景图索引 */
	private int getResId(int index) {
		// The index must be 0 to 9, and entry d holds the image for digit d.
		int[] res = new int[] { R.drawable.bg_middle0, R.drawable.bg_middle1,
				R.drawable.bg_middle2, R.drawable.bg_middle3,
				R.drawable.bg_middle4, R.drawable.bg_middle5,
				R.drawable.bg_middle6, R.drawable.bg_middle7,
				R.drawable.bg_middle8, R.drawable.bg_middle9 };
		return res[index];
	}

	/* 程序生命周期的相关操作 */
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Set before the thread starts, because the loop exits as soon as it reads false. Each
		// resume runs a new Thread on the same Runnable.
		mIsVisible = true;
		mTxtBtnCalibrate.setEnabled(true);
		mThread = new Thread(mRunnable);
		mThread.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mIsVisible = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsVisible = false;
		// mThread is the thread started in the matching onResume; interrupting it cuts its current
		// sleep short.
		mThread.interrupt();
	}
	
	/* 系统时间校准的异步线程 */
	class CalibrateTimeAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showIndicator("请稍等...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject requestObject = new JSONObject();
			// Any status other than "0", including the one set after an exception, is treated as
			// failure in onPostExecute.
			String status = "1" ;
			
			try {
				// The serial number is sent only when it is known; otherwise the request goes out
				// as an empty JSON object.
				if(mApplication.getSerialNumber()!=null){
					requestObject.put("serialNumber", mApplication.getSerialNumber());
				}
			} catch (Exception e) {						
				e.printStackTrace();
			}
			
			try {

				JSONObject responseObject = post("/heartbeat", requestObject);

				status = responseObject.getString("status");

				if (status.equals("0")) {
					JSONObject dataObject = responseObject
							.getJSONObject("data");
					String serverTimeString = dataObject
							.getString("timestamp");
					if (serverTimeString != null) {
						// The server timestamp is in seconds and is scaled to milliseconds; the
						// stored offset is server time minus local time. Example: a server value
						// of 1000000 and a local clock of 999998000 ms store "2000".
						long serverTime = Long.parseLong(serverTimeString) *1000;
						long time = serverTime - new Date().getTime();
						mApplication.setTimeOffset(time+"");// 重新设置时间差
					}
				}
			} catch (Exception e) {
				status = "1";
			}
			
			return status;
		}
		
		@Override
		protected void onPostExecute(String status) {
			// Re-enables the button that the click handler disabled, on success and on failure
			// alike.
			mTxtBtnCalibrate.setEnabled(true);
			if (status.equals("0")) {
				showIndicator("时间校对成功");
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
			}
		}
	}
	
	/* 获得生产序列号的异步线程 */
	class GetSerialNumberAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs init off the main thread. A null serial number after init leads onPostExecute
			// to show a toast asking the user to check the network.
			mApplication.init();
			return mApplication.getSerialNumber();
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				mLblSerialNumber.setText(mApplication
						.getFormattedSerialNumber());
			}else {
				Toast.makeText(TabDynamicPasswordActivity.this, "请求初始化失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
