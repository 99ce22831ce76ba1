/*
 * Collects a mobile number from the user and requests an SMS verification code for it. A text
 * watcher toggles the hint label as the field empties or fills. The next button accepts only
 * exactly 11 digits and then runs GetMobileMsgAsyncTask, which posts the trimmed number with the
 * product, user id and serial number. On status "0" it opens InputVerifyCodeActivity and forwards
 * the launching intent's action.
 */
package com.sohu.passport.shiled.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class IdentityVerifyActivity extends SohuActivity {

	String mProductName;
	String mUserID;
	String mMobile;
	String mAction;

	EditText mEditTextMobile;
	private TextView mLblMobileTip;

	View viewNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_verify);

		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		mLblMobileTip = (TextView) findViewById(R.id.lblMobileTip);
		mEditTextMobile = (EditText) findViewById(R.id.editTextMobile);
		mEditTextMobile.setFocusable(true);
		mEditTextMobile.requestFocus();
		mEditTextMobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		mAction = this.getIntent().getAction();
		// Sets the hint for the field's starting text before the watcher exists, so it is correct
		// from the first frame.
		updateTip(mEditTextMobile, mLblMobileTip);

		mEditTextMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateTip(mEditTextMobile, mLblMobileTip);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		mProductName = this.getIntent().getExtras().get("product").toString();
		mUserID = this.getIntent().getExtras().get("userid").toString();

		viewNext = findViewById(R.id.txtBtnNext);
		viewNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String mobile = mEditTextMobile.getText().toString();
				// matches needs the whole string to be 11 digits: "13812345678" passes, while
				// "1381234567" or a number with spaces shows the error message.
				if (mobile.length() > 0 && mobile.matches("\\d{11}")) {
					viewNext.setEnabled(false);
					new GetMobileMsgAsyncTask().execute();
				} else {
					showIndicator("请输入正确的手机号");
				}
			}
		});
	}

	// Show the hint label only while the input is empty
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
		final Timer timer = new Timer();
		// After a 200 ms delay the soft keyboard is toggled for the focused number field.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Cancelling inside the task ends the timer's thread after its single run.
				timer.cancel();
			}
		}, 200);
		viewNext.setEnabled(true);
	}

	class GetMobileMsgAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showIndicator("验证短信发送中...");
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			String status = "-1";
			// The trimmed number is stored in the field so onPostExecute can forward the same
			// value in the intent.
			mMobile = mEditTextMobile.getText().toString().trim();
			try {
				requestObject.put("product", mProductName);
				requestObject.put("userid", mUserID);
				requestObject.put("mobile", mMobile);
				requestObject.put("serialNumber",
						mApplication.getSerialNumber());
				JSONObject responseObject = post("/sms/mtoken/send",
						requestObject);
				status = responseObject.getString("status");
			} catch (Exception ex) {

			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {

			if (status.equals("0")) {
				Intent intent = new Intent(IdentityVerifyActivity.this,
						InputVerifyCodeActivity.class);
				intent.putExtra("product", mProductName);
				intent.putExtra("userid", mUserID);
				intent.putExtra("mobile", mMobile);
				// The action from the launching intent is passed on so the code-entry screen
				// continues the same flow.
				intent.setAction(mAction);
				startActivity(intent);
				overridePendingTransition(R.anim.move_right_in,
						R.anim.move_right_out);
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
				// Only a failed send re-enables the button; after a successful one it stays
				// disabled until onResume.
				viewNext.setEnabled(true);
			}
		}
	}
}
