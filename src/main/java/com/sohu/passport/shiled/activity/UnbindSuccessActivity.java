/*
 * Confirms a finished unbind by showing the masked account id and, on each resume, refreshing the
 * product's stored user list. GetProductUserListTask posts the product to "/user/list" and saves
 * the returned usernameList through mApplication.setUserNameList. The completion button opens
 * TabContainerActivity with action "RESTART".
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnbindSuccessActivity extends SohuActivity {

	String mProductName, mUserID, mAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_success);

		// Calling toString on get(...) means both extras must be present.
		mProductName = getIntent().getExtras().get("product").toString();
		mUserID = getIntent().getExtras().get("userid").toString();
		TextView txtTip = (TextView) findViewById(R.id.lblUserName);
		mAction = getIntent().getAction();

		int indexOfAt = mUserID.indexOf("@");
		String textuser = mUserID.substring(0, 2) + "****" + mUserID
				.substring(indexOfAt, mUserID.length());
		txtTip.setText(textuser);
		View viewNext = (View) findViewById(R.id.txtBtnCompleteUnbind);
		viewNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UnbindSuccessActivity.this,TabContainerActivity.class);
				intent.setAction("RESTART");
				startActivity(intent);

				UnbindSuccessActivity.this.overridePendingTransition(
						R.anim.move_right_in, R.anim.move_right_out);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the stored list is refreshed each time this screen returns to
		// the foreground.
		new GetProductUserListTask().execute();
	}

	// 获取用户列表
	class GetProductUserListTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {

		}

		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			JSONObject responseObject = null;
			String status = "-1";

			// create json object
			try {
				requestObject.put("serialNumber",
						mApplication.getSerialNumber());
				requestObject.put("product", mProductName);
			} catch (Exception e) {
				return status;
			}

			try {
				responseObject = post("/user/list", requestObject);

				status = responseObject.getString("status");

				if (status.equals("0")) {
					JSONObject dataJsonObject = responseObject
							.getJSONObject("data");
					// Defaults to an empty array so a response without usernameList still
					// overwrites the stored list with "[]".
					JSONArray usernameList = new JSONArray("[]");
					try {
						usernameList = dataJsonObject
								.getJSONArray("usernameList");
					} catch (Exception e) {

					}
					mApplication.setUserNameList(mProductName,
							usernameList.toString());
				}

			} catch (Exception e) {
				// Any network or parsing failure yields "-1" and leaves the stored list unchanged.
				return "-1";
			}

			return status;
		}

		protected void onPostExecute(String status) {

		}

	}
}
