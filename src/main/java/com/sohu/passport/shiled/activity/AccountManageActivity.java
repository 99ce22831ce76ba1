/*
 * Lists the accounts bound for one product, which is taken from the intent action, and lets the
 * user open an account or add another. On each resume it first draws the locally cached name list.
 * It then starts a background request to /user/list that rewrites that cache and redraws the list
 * when it finishes. Each row shows a masked name and keeps the full name as its tag, which is
 * passed to the account detail screen as userid. The add-account row is kept in a field, appended
 * again after the table is cleared, and hidden once five accounts are bound.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理Activity<br>
 * 
 */
public class AccountManageActivity extends SohuActivity {
	/**
	 * Found in the layout once, detached by removeAllViews and added back as the last row on every
	 * redraw.
	 */
	private View mTbRowAddAccount;
	/**
	 * Read from the intent action in onCreate. It is the key for the cached name list and is
	 * forwarded to every screen opened from here.
	 */
	private String mProductName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage); // 指定
															// Activity
															// 布局来源
		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			  AccountManageActivity.this.onBackPressed();
			}
		});

		mTbRowAddAccount = findViewById(R.id.tbRowAddAccount);
		mTbRowAddAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(AccountManageActivity.this, BindAccountActivity.class);
				intent.setAction(mProductName);
				AccountManageActivity.this.startActivity(intent);
				AccountManageActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});

		mProductName = getIntent().getAction();
	}

	/**
	 * 绑定帐号列表<br>
	 */
	public void bindUserList() {
		// May be null when nothing is cached; the loop is then skipped and only the add row is
		// shown.
		final JSONArray userNameList = mApplication.getUserNameList(mProductName);
		TableLayout tblLayout = (TableLayout) findViewById(R.id.tblUser);

		// 移除所有TableRow
		tblLayout.removeAllViews();

		// 根据用户列表加载帐号
		if (userNameList != null) {
			// Each name gets a freshly inflated row, so a redraw never keeps rows from the
			// previous list.
			for (int i = 0; i < userNameList.length(); i++) { 
				TableRow trUser = (TableRow) View.inflate(AccountManageActivity.this, 
						R.layout.list_item_account_user, null); 
				tblLayout.addView(trUser); 
				final TextView lblUserName = (TextView)trUser.findViewById(R.id.lblUserName); 
				// 绑定用户名
				try {
					String userName = userNameList.getString(i);
					// Names ending in partner.example keep their case; all others are lowercased
					// before masking, so the tag holds the lowercased form.
					if(userName.endsWith("partner.example")){
						 
					}else{
						userName=userName.toLowerCase();
					}
					int indexOfAt = userName.indexOf("@");
					String textuser = userName.substring(0, 2) + "****"
							+ userName.substring(indexOfAt, userName.length());

					lblUserName.setText(textuser);
					// The unmasked name stays on the label so the row's click handler can send it
					// as userid.
					lblUserName.setTag(userName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 点击事件
				trUser.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Intent intent = new Intent(AccountManageActivity.this, CurrentAccountActivity.class);
						intent.setAction(mProductName);
						intent.putExtra("product", mProductName);
						intent.putExtra("userid", lblUserName.getTag().toString());
						AccountManageActivity.this.startActivity(intent);
						AccountManageActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
					}
				});
			}
		}

		// Added after removeAllViews so it always ends the table, whatever the list length.
		tblLayout.addView(mTbRowAddAccount);

		// 超过最大绑定账号数后，隐藏“添加帐号”选项
		if (userNameList != null && userNameList.length() >= 5) {
			mTbRowAddAccount.setVisibility(View.GONE);
		} else {
			mTbRowAddAccount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//显示本地缓存用户名
		try{
			// Shows the cache immediately so the list appears before the network replies; any
			// exception while drawing is swallowed here.
			bindUserList();
		}catch(Exception ex){
			
		}

		// 通过接口获取最新的用户列表
		new GetProductUserListTask().execute();
	}

	//获取Product用户列表
	class GetProductUserListTask extends AsyncTask<String, String, String> { 
		@Override 
		protected void onPreExecute() { 

		} 

		@Override 
		protected String doInBackground(String... params) { 
			 
			
			JSONObject requestObject = new JSONObject();
			JSONObject responseObject;
			// 默认网络返回状态
			String status = "-1";

			try {
				requestObject.put("serialNumber", mApplication.getSerialNumber()); 
				requestObject.put("product", mProductName);
				responseObject = post("/user/list", requestObject);

				// If the post or reading status throws, status stays "-1". Any status other than
				// "0" returns before the cache is touched.
				status = responseObject.getString("status");
				if (!status.equals("0")) {
					return status;
				}
			} catch (Exception ex) {
				return status;
			}

			try {
				JSONObject dataJsonObject = responseObject.getJSONObject("data");
				// Fallback used when usernameList is absent or not an array, so a successful reply
				// without a list clears the cached names.
				JSONArray userlistJSONArray = new JSONArray("[]");
				
				try {
					userlistJSONArray = dataJsonObject.getJSONArray("usernameList");
				} catch (Exception ex) { 
				} 

				// Written on the background thread; onPostExecute then redraws from this cache.
				mApplication.setUserNameList(mProductName, userlistJSONArray.toString());
			} catch (Exception ex) {
				status = "-1";
			}

			return status; 
		} 

		 
		@Override 
		protected void onPostExecute(String status) { 
			// Redraws even on failure, in which case the unchanged cache is shown, and adds a
			// message looked up from the status code.
			bindUserList();
			if (!status.equals("0")) {
				showIndicator(SohuShiledStatus.getStatusDescription(status));
			}
		} 
	}
}
