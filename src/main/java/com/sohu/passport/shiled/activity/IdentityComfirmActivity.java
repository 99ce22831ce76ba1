/*
 * Confirms a mobile number handed over by the caller before an SMS code is sent to it. onCreate
 * reads the product, user id and mobile from the intent and shows a tip with the number masked and
 * coloured. The next button runs GetMobileMsgAsyncTask, which posts to the SMS send endpoint. On
 * status "0" it opens InputVerifyCodeActivity with the same three extras and passes the intent's
 * action on unchanged.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;

import org.json.JSONObject;

public class IdentityComfirmActivity extends SohuActivity {

	String mProductName;
	String mUserID;
	String mMobile;
	String mAction;

	View viewNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_confirm);

		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// All three extras must be present, because get(...).toString() throws on a missing key
		// and onCreate does not catch it.
		mProductName = this.getIntent().getExtras().get("product").toString();
		mUserID = this.getIntent().getExtras().get("userid").toString();
		mMobile = this.getIntent().getExtras().get("mobile").toString();
	
		TextView txtTip = (TextView) findViewById(R.id.txtTip);
		mAction = this.getIntent().getAction();

		// Masked mobile number, highlighted in the tip text
		String textmobile = mMobile.substring(0, 2) + "******"
				+ mMobile.substring(mMobile.length() - 3, mMobile.length());
		String text = "我们将向您的手机号" + textmobile + "下发一条短信验证码，请确认。";
		int index = text.indexOf("手机号");
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// The span starts after the 3-character label before the number and covers index+3 up to
		// index+14, which is exactly the 11-character masked number.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb527")),
				index + 3, index + 14,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtTip.setText(style);

		viewNext = findViewById(R.id.txtBtnNext);
		viewNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabling stops duplicate SMS requests while the task runs; onResume or a failed
				// reply enables the button again.
				viewNext.setEnabled(false);
				new GetMobileMsgAsyncTask().execute();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the button when the user comes back from the code-entry screen.
		viewNext.setEnabled(true);
	}

	class GetMobileMsgAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showIndicator("请稍等...");
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			// Stays "-1" if posting or parsing fails, so onPostExecute shows the description for
			// "-1".
			String status = "-1";

			try {
				requestObject.put("product", mProductName);
				requestObject.put("userid", mUserID);
				requestObject.put("mobile", mMobile);
				requestObject.put("serialNumber",
						mApplication.getSerialNumber());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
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
				Intent intent = new Intent(IdentityComfirmActivity.this,
						InputVerifyCodeActivity.class);
				intent.putExtra("product", mProductName);
				intent.putExtra("userid", mUserID);
				intent.putExtra("mobile", mMobile);
				intent.setAction(mAction);
				startActivity(intent);
				overridePendingTransition(R.anim.move_right_in,
						R.anim.move_right_out);
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
				// The button is enabled again only on failure; on success it stays disabled until
				// onResume.
				viewNext.setEnabled(true);
			}
		}
	}
}
