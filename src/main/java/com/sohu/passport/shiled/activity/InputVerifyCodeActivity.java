/*
 * Collects the six-digit SMS verification code for one product account and, depending on the
 * intent action, posts it in the background to the bind or the unbind endpoint. On success it
 * opens the matching success screen with the product and user id. On failure it shows the status
 * description and re-enables Next. The resend link asks the server to send the SMS again. The
 * intent must carry the "product", "userid" and "mobile" extras, and the background tasks read the
 * fields that onCreate fills.
 */
package com.sohu.passport.shiled.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InputVerifyCodeActivity extends SohuActivity {
	/**
	 * These are filled from the intent in onCreate and read later by the background tasks; mAction
	 * picks bind or unbind, and each task writes mVerifyCode before posting it.
	 */
	String mProductName, mUserID, mAction, mMobile, mVerifyCode;
	TextView mLblVerifyCodeTip,mLblMobileTip,mTxtBtnReSendMsg;
	EditText mEditTextVerifyCode;
	View viewNext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_input_verify_code);
		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		mEditTextVerifyCode = (EditText) findViewById(R.id.editTextVerifyCode);
		mLblVerifyCodeTip = (TextView) findViewById(R.id.lblVerifyCodeTip);
		mLblMobileTip = (TextView) findViewById(R.id.lblMobileTip);
		mTxtBtnReSendMsg = (TextView) findViewById(R.id.txtBtnReSendMsg);
		
		mEditTextVerifyCode.setFocusable(true);
		mEditTextVerifyCode.requestFocus();
		// The "product", "userid" and "mobile" extras must all be present, since toString() is
		// called on each looked-up value and a null value throws.
		mProductName = getIntent().getExtras().get("product").toString();
		mUserID = getIntent().getExtras().get("userid").toString();
		mMobile = getIntent().getExtras().get("mobile").toString();
		// Keeps the first two and last three characters around six asterisks, so "13812345678"
		// becomes "13******678"; a mobile string shorter than three characters makes substring
		// throw.
		String textmobile=mMobile.substring(0, 2)+"******"+mMobile.substring(mMobile.length()-3, mMobile.length());
		String text = "请输入您手机" + textmobile + "短信中的验证码:";
		int index = text.indexOf("手机");
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// "手机" sits at index 4, so the span runs from 6 to 17, which is the 11 characters of the
		// masked number (2 + 6 + 3), coloured orange.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb527")), index + 2, index + 13,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mLblMobileTip.setText(style);
		mEditTextVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);

		// A non-null action other than "binding" takes the unbind path.
		mAction = getIntent().getAction();

		viewNext = findViewById(R.id.txtBtnNext);
		viewNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Disabling first blocks repeat taps while a request runs; the button comes back
				// on a validation failure, on a failed request, or in onResume.
				viewNext.setEnabled(false);
				String verifyCode = mEditTextVerifyCode.getText().toString()
						.trim();
				
				// Only the trimmed length is checked, so "12345" is rejected here while any six
				// characters pass on to the server.
				if (verifyCode.equals("") || verifyCode.length() != 6) {
					showIndicator("请输入六位数字验证码");

					viewNext.setEnabled(true);
				} else {	
					if(mAction.equals("binding")){
						viewNext.setEnabled(false);
						new BindAsyncTask().execute();
					}else{
						viewNext.setEnabled(false);
						new UnbindAsyncTask().execute();
					}
				}
			}
		});

		// Sets the initial hint visibility before any typing; the watcher keeps it in step
		// afterwards.
		updateTip(mEditTextVerifyCode, mLblVerifyCodeTip);

		mTxtBtnReSendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays disabled until GetMobileMsgAsyncTask finishes or the activity resumes.
				mTxtBtnReSendMsg.setEnabled(false);
				new GetMobileMsgAsyncTask().execute();

			}
		});

		mEditTextVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateTip(mEditTextVerifyCode, mLblVerifyCodeTip);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});

	}

	/**
	 * The hint label is visible only while the field is empty and gone as soon as it has any text.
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

		final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// After 200 ms the soft keyboard is toggled on the timer's thread, and cancel() then ends
		// that one-shot timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
		
		// Re-enables both buttons when the user returns to this screen, for example by coming back
		// from a success screen.
		viewNext.setEnabled(true);
		mTxtBtnReSendMsg.setEnabled(true);
	}

	/**
	 * Posts the entered code to the bind endpoint; the result string is "0" on success and "-1"
	 * when building, sending or parsing fails.
	 */
	class BindAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showIndicator("请稍等...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject requestJSON = new JSONObject();
			JSONObject responseJSON;
			// Stays "-1" if post throws or the response has no "status", and then goes through
			// getStatusDescription like any other failure code.
			String status = "-1";
			mVerifyCode = mEditTextVerifyCode.getText().toString().trim();
			try {
				requestJSON.put("serialNumber",
						mApplication.getSerialNumber());
				requestJSON.put("product", mProductName);
				requestJSON.put("userid", mUserID);
				requestJSON.put("type", "1");
				requestJSON.put("mtoken", mVerifyCode);

			} catch (Exception e) {
			}
			try {
				responseJSON = post("/stoken/bind", requestJSON);
				status = responseJSON.getString("status");
			} catch (Exception e) {
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {

			// On success this screen is not finished, so the success activity is stacked on top of
			// it.
			if (status.equals("0")) {
				// 跳转到绑定成功的页面
				Intent intent = new Intent(InputVerifyCodeActivity.this,
						BindSuccessActivity.class);
				intent.putExtra("product", mProductName);
				intent.putExtra("userid", mUserID);
				InputVerifyCodeActivity.this.startActivity(intent);
				InputVerifyCodeActivity.this.overridePendingTransition(
						R.anim.move_right_in, R.anim.move_right_out);
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
				viewNext.setEnabled(true);
			}
		}
	}

	/**
	 * Asks the server to send the verification SMS to mMobile again and reports the outcome with
	 * an indicator.
	 */
	class GetMobileMsgAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			mTxtBtnReSendMsg.setEnabled(false);
			showIndicator("请稍等...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject requestJSON = new JSONObject();
			JSONObject responseJSON;
			String status = "-1";
			try {
				requestJSON.put("product", mProductName);
				requestJSON.put("userid", mUserID);
				requestJSON.put("mobile", mMobile);
				requestJSON.put("serialNumber",mApplication.getSerialNumber());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				responseJSON = post("/sms/mtoken/send", requestJSON);
				status = responseJSON.getString("status");

			} catch (Exception e) {

			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			dismissIndicator();
			// The resend link is re-enabled whatever the outcome, so the user can retry.
			mTxtBtnReSendMsg.setEnabled(true);
			if (status.equals("0")) {

				showIndicator("短信已下发");

			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
			}
		}
	}

	/**
	 * Mirrors BindAsyncTask with the same request fields, but posts to the unbind endpoint and
	 * opens the unbind success screen.
	 */
	class UnbindAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showIndicator("请稍等...");
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject requestJSON = new JSONObject();
			JSONObject responseJSON;
			String status = "-1";
			mVerifyCode = mEditTextVerifyCode.getText().toString().trim();
			try {
				requestJSON.put("serialNumber",
						mApplication.getSerialNumber());
				requestJSON.put("product", mProductName);
				requestJSON.put("userid", mUserID);
				requestJSON.put("type", "1");
				requestJSON.put("mtoken", mVerifyCode);

			} catch (Exception e) {
			}
			try {
				responseJSON = post("/stoken/unbind", requestJSON);
				status = responseJSON.getString("status");
			} catch (Exception e) {
			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			dismissIndicator();
			if (status.equals("0")) {
				// 跳转到解绑成功的页面
				Intent intent = new Intent(InputVerifyCodeActivity.this,
						UnbindSuccessActivity.class);
				intent.putExtra("product", mProductName);
				intent.putExtra("userid", mUserID);
				InputVerifyCodeActivity.this.startActivity(intent);
				InputVerifyCodeActivity.this.overridePendingTransition(
						R.anim.move_right_in, R.anim.move_right_out);
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
				viewNext.setEnabled(true);
			}
		}
	}
}
