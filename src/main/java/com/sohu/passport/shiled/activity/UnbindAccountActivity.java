/*
 * Collects an account's password to begin unbinding it. The masked account id and an empty-field
 * hint are shown, and the password is then checked off the UI thread by VerifyPasswordAsyncTask.
 * On success, that task hands off through application state keyed by product and user id. If a
 * verified mobile number was stored there, GetMobileMsgAsyncTask sends an SMS code and opens
 * InputVerifyCodeActivity; otherwise IdentityVerifyActivity is opened with action "unbinding".
 * txtBtnNext is disabled during each request and re-enabled on failure or in onResume.
 */
package com.sohu.passport.shiled.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;
import com.sohu.passport.shiled.util.EncryptUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UnbindAccountActivity extends SohuActivity {
	TextView mTxtBtnLostPassword;
	EditText mEditTextPassword;
	/**
	 * mMobile is set only in VerifyPasswordAsyncTask.onPostExecute, before GetMobileMsgAsyncTask
	 * starts, because that task reads it for its request.
	 */
	String mProductName, mUserID, mPassword, mMobile, mAction;
	TextView mLblInputTip;
	TextView mLblPasswordTip;
	View txtBtnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_account);

		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		// Missing extras are swallowed here, so mProductName and mUserID stay null and the masking
		// below is reached with whatever was read.
		try {
			mProductName = getIntent().getExtras().getString("product");
			mUserID = getIntent().getExtras().getString("userid");
			mAction = getIntent().getAction();
		} catch (Exception ex) {

		}

		mLblInputTip = (TextView) findViewById(R.id.lblInputTip);
		mLblPasswordTip = (TextView) findViewById(R.id.lblPasswordTip);
		int indexOfAt = mUserID.indexOf("@");
		String textuser = mUserID.substring(0, 2) + "****" + mUserID.substring(indexOfAt, mUserID.length());
		String text = "请输入您账号："+textuser+"的密码：";
		SpannableStringBuilder style=new SpannableStringBuilder(text);    
		// The span starts at 7 because the prompt prefix before the masked id is seven characters,
		// so exactly the masked id is coloured.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb527")), 7, 7+textuser.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		mLblInputTip.setText(style);
		
		// 忘记密码
		mTxtBtnLostPassword = (TextView) findViewById(R.id.txtBtnLostPassword);
		mTxtBtnLostPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("http://m.passport.sohu.com/f");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		// 密码输入
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
		mEditTextPassword.setFocusable(true);
		mEditTextPassword.requestFocus();
		// Called once before the watcher is attached, so the hint matches the initial empty field.
		updateTip(mEditTextPassword, mLblPasswordTip);
		mEditTextPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateTip(mEditTextPassword, mLblPasswordTip);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 获取动态口令
		txtBtnNext = findViewById(R.id.txtBtnNext);
		txtBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The length is checked untrimmed, but the task trims before hashing, so a
				// spaces-only password passes here and is sent as an empty string.
				if (mEditTextPassword.getText().toString().length() > 0) {
					// Disabled so repeated taps cannot start overlapping verify requests; failure
					// branches and onResume turn it back on.
					txtBtnNext.setEnabled(false);
					new VerifyPasswordAsyncTask().execute();
				} else {
					showIndicator("密码不能为空");
				}
			}
		});
	}

	/**
	 * Shows lblTip only while editText is empty, acting as an inline "required" hint.
	 */
	private void updateTip(EditText editText, TextView lblTip) {

		if (editText.getText().length() == 0) {
			lblTip.setVisibility(View.VISIBLE);
		} else {
			lblTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 显示键盘
		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The 200 ms delay lets the window settle before toggling the keyboard; cancelling inside
		// run ends the timer thread after one shot.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);

		// Re-enables the button when the user comes back, since the success paths start another
		// activity without enabling it.
		txtBtnNext.setEnabled(true);
	}

	// 验证密码
	class VerifyPasswordAsyncTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			// 显示等待动画
			showIndicator("请稍等...");
		}

		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			JSONObject responseObject = null;
			// Stays "-1" if the request or parsing throws, which onPostExecute passes to
			// getStatusDescription.
			String status = "-1";
			mPassword = mEditTextPassword.getText().toString().trim();

			// create json object
			try {
				requestObject.put("serialNumber", mApplication.getSerialNumber());
				requestObject.put("product", mProductName);
				requestObject.put("userid", mUserID);
				// Only the MD5 output of the trimmed password goes into the request.
				requestObject.put("password", EncryptUtil.encryptByMD5(mPassword));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				responseObject = post("/user/verify", requestObject);
				status = responseObject.getString("status");
				// 如果绑定过手机
				if (responseObject.getString("status").equals("0")) {
					JSONObject dataJsonObject = responseObject.getJSONObject("data");
					String mobile = dataJsonObject.getString("mobile");
					// A mobile is recorded only when it is non-blank and flag is "2"; otherwise
					// onPostExecute takes the identity-verification path.
					if(!mobile.trim().equals("") && dataJsonObject.getString("flag").equals("2")){
						mApplication.setUserAccountState(mProductName+"|"+mUserID, "verifymobile", mobile);
					}
				}
			} catch (Exception e) {
				
			}

			return status;
		}

		protected void onPostExecute(String status) {

			if (status.equals("0")) {
				String mobile = mApplication.getUserAccountState(mProductName+"|"+mUserID,"verifymobile");
				// Cleared right after reading so a later attempt cannot reuse a stale number.
				mApplication.setUserAccountState(mProductName+"|"+mUserID, "verifymobile", null);
				if (mobile != null && !mobile.trim().equals("")) {
					mMobile = mobile;
					new GetMobileMsgAsyncTask().execute();
				} else {
					Intent intent = new Intent(UnbindAccountActivity.this, IdentityVerifyActivity.class);
					intent.putExtra("product", mProductName);
					intent.putExtra("userid", mUserID);
					intent.setAction("unbinding");
					startActivity(intent);
					UnbindAccountActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
				}
			} else if (status.equals("412")) {
				showIndicator("密码错误");
				txtBtnNext.setEnabled(true);
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
				txtBtnNext.setEnabled(true);
			}
		}

	}

	// 获取手机口令
	class GetMobileMsgAsyncTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {

			// 显示等待动画
			showIndicator("验证短信发送中...");

		}

		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			JSONObject responseObject = null;
			String status = "-1";

			// create json object
			try {
				requestObject.put("product", mProductName);
				requestObject.put("userid", mUserID);
				requestObject.put("mobile", mMobile);
				requestObject.put("serialNumber", mApplication.getSerialNumber());
			} catch (Exception e) {

			}

			try {
				responseObject = post("/sms/mtoken/send", requestObject);
				status = responseObject.getString("status");
			} catch (Exception e) {

			}

			return status;
		}

		protected void onPostExecute(String status) {

			if (status.equals("0")) {

				Intent intent = new Intent(UnbindAccountActivity.this, InputVerifyCodeActivity.class);
				intent.putExtra("product", mProductName);
				intent.putExtra("userid", mUserID);
				intent.putExtra("mobile", mMobile);
				// Forwards the action this activity was started with, whereas the no-mobile path
				// uses "unbinding".
				intent.setAction(mAction);
				startActivity(intent);

				UnbindAccountActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);

			} else {

				showIndicator(SohuShiledStatus.getStatusDescription(status));

				txtBtnNext.setEnabled(true);

			}
		}
	}
}
