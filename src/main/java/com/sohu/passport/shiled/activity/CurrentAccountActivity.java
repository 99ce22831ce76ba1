/*
 * Shows one bound account's masked name and its server-side security switches, and lets the user
 * toggle them or start unbinding. Each GetUserConfigList run posts to the sync endpoint and caches
 * the returned list in the application object. It then either rebuilds the table through
 * bindUserConfig or, in verify mode, opens the unbind screen on success. Each checkbox toggle runs
 * SetUserConfigTask, which disables that box until the reply, re-syncs on success and flips the
 * box back on failure. All tasks use the product and user id read from the launching intent.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;
import com.sohu.passport.shiled.util.TOTPGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentAccountActivity extends SohuActivity {

	private String mProductName;
	private String mUserID;
	private TextView mLblUserName;
	private View mTbRowUnbind;
	View txtBtnUnbind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_current_account);

		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		try {
			// Both extras come from the launching intent. If they are missing, or the id has no
			// "@" (indexOf gives -1, so substring throws), the exception is swallowed and the
			// label keeps its layout text.
			mProductName = this.getIntent().getExtras().getString("product");
			mUserID = this.getIntent().getExtras().getString("userid");

			mLblUserName = (TextView) findViewById(R.id.lblUserName);
			// Mask the account name, keeping the first two characters and the mail domain
			int indexOfAt = mUserID.indexOf("@");
			String textuser = mUserID.substring(0, 2) + "****"
					+ mUserID.substring(indexOfAt, mUserID.length());
			mLblUserName.setText(textuser);
		} catch (Exception ex) {

		}
		// The unbind row is kept in a field because bindUserConfig clears the whole table and adds
		// this same view back as its first row.
		mTbRowUnbind = findViewById(R.id.tbRowUnbind);
		txtBtnUnbind = findViewById(R.id.txtBtnUnbind);
		txtBtnUnbind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Verify mode re-syncs first and only opens the unbind screen if the sync returns
				// status "0". The button stays disabled until that task's onPostExecute re-enables
				// it.
				new GetUserConfigList(true).execute();
				txtBtnUnbind.setEnabled(false);
			}
		});
		

		new GetUserConfigList(false).execute();
		txtBtnUnbind.setEnabled(true);
	}

	/**
	 * Rebuilds the switch table from the list cached by the last successful sync, not from the
	 * network.
	 */
	public void bindUserConfig() {
		JSONArray jsonArray = mApplication.getConfigList(mProductName, mUserID);
		TableLayout tblLayout = (TableLayout) findViewById(R.id.tblUserConfig);
		tblLayout.removeAllViews();
		tblLayout.addView(mTbRowUnbind);

		// Only a null cache hides the unbind row; an empty list still shows it, though both cases
		// fall through to the default entries below.
		if (jsonArray == null) {
			mTbRowUnbind.setVisibility(View.GONE);
		} else {
			mTbRowUnbind.setVisibility(View.VISIBLE);
		}

		// Fall back to the default configuration entries
		if (jsonArray == null || jsonArray.length() == 0) {
			try {
				// Two fixed switches, both with value "0", so they render unchecked.
				jsonArray = new JSONArray(
						"[{\"value\":\"0\",\"desc\":\"开启后禁止账号登录\",\"order\":1,\"displayName\":\"锁定账号\",\"name\":\"lockuser\"},{\"value\":\"0\",\"desc\":\"开启后输入动态密码才可登录\",\"order\":2,\"displayName\":\"登录保护\",\"name\":\"login\"}]");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if (jsonArray != null) {
			// Walking from the last index down puts rows in reverse array order under the unbind
			// row; the default list shows its order-2 entry above its order-1 entry.
			for (int i = jsonArray.length()-1; i >= 0; i--) {

				TableRow tr = (TableRow) View.inflate(this,
						R.layout.list_item_config_info, null);
				tblLayout.addView(tr);

				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				TextView lblDescription = (TextView) tr
						.findViewById(R.id.lblDescription);
				TextView lblDisplayName = (TextView) tr
						.findViewById(R.id.lblDisplayName);
				final CheckBox chkIsEnable = (CheckBox) tr
						.findViewById(R.id.chkIsEnable);

				try {
					final String name = jsonObject.getString("name");
					final String value = jsonObject.getString("value");
					String displayname = jsonObject.getString("displayName");
					String desc = jsonObject.getString("desc");

					// Only the exact string "1" checks the box; any other value leaves it
					// unchecked.
					if (value.equals("1")) {
						chkIsEnable.setChecked(true);
					} else {
						chkIsEnable.setChecked(false);
					}

					lblDisplayName.setText(displayname);
					lblDescription.setText(desc);

					chkIsEnable.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							CheckBox chk = (CheckBox) v;
							// The box has already toggled when onClick runs, so isChecked gives
							// the new state to send.
							String configValue = "0";
							if (chk.isChecked()) {
								configValue = "1";
							}
							// Blocks another toggle of this box until SetUserConfigTask's
							// onPostExecute re-enables it.
							chk.setEnabled(false);
							new SetUserConfigTask(mUserID, name, configValue,
									mProductName, chkIsEnable).execute();
						}
					});
				} catch (JSONException e) {

				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front, including after returning from the unbind
		// screen.
		new GetUserConfigList(false).execute();
	}

	class VerifyStokenTask extends AsyncTask<String, String, String> {

		String _userid;
		String _stoken;

		public VerifyStokenTask(String userid) {
			_userid = userid;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			String status = "-1";
			try {
				requestObject.put("userid", _userid);
				// The time step is whole minutes of the calibrated clock; for example 120000 ms
				// gives step 2, passed as a decimal string with "6" as the code length.
				long curr = mApplication.getCalibrationTime() / 60000;
				_stoken = TOTPGenerator.generateTOTP256(
						mApplication.getSNSecret(), (curr) + "", "6");
				requestObject.put("stoken", _stoken);
				requestObject.put("serialNumber",
						mApplication.getSerialNumber());
			} catch (Exception e1) {
			}

			try {
				JSONObject responseObject = post("/stoken/verify", requestObject);
				status = responseObject.getString("status");

				if (status.equals("0")) {
				}

			} catch (Exception ex) {

			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			if (status.equals("0")) {

			}
		}
	}

	class SetUserConfigTask extends AsyncTask<String, String, String> {

		String _userid;
		String _configName;
		String _configValue;
		String _product;
		CheckBox _chk;

		public SetUserConfigTask(String userid, String configName,
				String configValue, String product, CheckBox chk) {
			_userid = userid;
			_configName = configName;
			_configValue = configValue;
			_product = product;
			_chk = chk;
		}

		@Override
		protected void onPreExecute() {
			showIndicator("请稍后...");
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			// Stays "-1" if building, posting or parsing fails, which onPostExecute treats as a
			// failure.
			String status = "-1";
			try {
				requestObject.put("serialNumber",
						mApplication.getSerialNumber());
				requestObject.put("userid", _userid);
				requestObject.put("configName", _configName);
				requestObject.put("configValue", _configValue);
				requestObject.put("product", _product);
			} catch (Exception e1) {

			}

			try {
				JSONObject responseObject = post("/function/client/set",
						requestObject);
				status = responseObject.getString("status");
				if (status.equals("0")) {

				}
			} catch (Exception ex) {

			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {

			_chk.setEnabled(true);
			dismissIndicator();
			if (status.equals("0")) {
				showIndicator("修改完成");
				// A fresh sync makes the table show the values the server now stores.
				new GetUserConfigList(false).execute();
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
				// Revert the checkbox to its previous state
				if (!_chk.isChecked()) {
					_chk.setChecked(true);
				} else {
					_chk.setChecked(false);
				}
			}
		}
	}

	class GetUserConfigList extends AsyncTask<String, String, String> {

		/**
		 * When true the task only gates the unbind screen and does not rebuild the table.
		 */
		boolean _isverify = false;

		public GetUserConfigList(boolean isverify) {
			_isverify = isverify;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject requestObject = new JSONObject();
			String status = "-1";

			try {
				requestObject.put("serialNumber",
						mApplication.getSerialNumber());
				requestObject.put("userid", mUserID);
				requestObject.put("product", mProductName);
			} catch (Exception e1) {

			}

			try {
				JSONObject responseObject = post("/function/client/sync", requestObject);
				status = responseObject.getString("status");
				// Only a successful sync overwrites the cache; on failure the previously cached
				// list stays in place.
				if (status.equals("0")) {
					JSONArray configListJSONArray = responseObject.getJSONObject("data").getJSONArray("configList");
					mApplication.setConfigList(mProductName, mUserID, configListJSONArray.toString());
				}
			} catch (Exception ex) {

			}
			return status;
		}

		@Override
		protected void onPostExecute(String status) {
			
			if (!_isverify) {
				// The rebuild runs whatever the status, so a failed sync still shows the cached or
				// default switches.
				bindUserConfig();
			}
			txtBtnUnbind.setEnabled(true);

			if (status.equals("0")) {
				if (_isverify) {
					Intent intent = new Intent(CurrentAccountActivity.this,
							UnbindAccountActivity.class);
					// The action string tells the unbind screen which flow it is in; the product
					// and user id go along as extras.
					intent.setAction("unbinding");
					intent.putExtra("product", mProductName);
					intent.putExtra("userid", mUserID);
					startActivity(intent);
					overridePendingTransition(R.anim.move_right_in,
							R.anim.move_right_out);
				}
			} else {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
			}
		}
	}

}
