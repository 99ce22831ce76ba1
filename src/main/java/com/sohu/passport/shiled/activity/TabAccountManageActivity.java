/*
 * Rebuilds the product list every time the screen resumes, using the product names stored in the
 * application and falling back to a single passport row when there are none. Each row's icon shows
 * as bound when a non-empty user-name list is already cached. Otherwise a background task fetches
 * that product's user list, caches it and then sets the bound or unbound icon. Tapping a row opens
 * AccountManageActivity with the product name as the intent action, once a serial number exists.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理页面，列出产品及其绑定状态
 */
public class TabAccountManageActivity extends SohuActivity {

	LinearLayout llProductContainer;
	/**
	 * Shows the current row count and a timestamp after each row is added.
	 */
	TextView lblTest;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tab_account_manage);
		
		llProductContainer = (LinearLayout)findViewById(R.id.llProductContainer);
		lblTest = (TextView)findViewById(R.id.lblTest);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	protected void bindProductList() {
		
		JSONArray products = mApplication.getProductNameList();
		
		// Removes the previous rows first so that repeated resumes do not pile up duplicates.
		llProductContainer.removeAllViewsInLayout();
		
		if (products != null && products.length() > 0) {
			// Walks the array backwards, so entries [A, B, C] are shown as C, B, A.
			for (int i = products.length() - 1; i >= 0; i--) {
				try {
					String productName = products.getJSONObject(i).getString("name");
					String displayName = products.getJSONObject(i).getString("display_name");
					// An entry missing "name" or "display_name" throws JSONException and is
					// skipped without a row.
					addProductLayout(productName, displayName);
				} catch (JSONException e) {}
			}
		}else{
			addProductLayout("passport","搜狐通行证");
		}
	}
	
	public void addProductLayout(String productName, String displayName)
	{
		RelativeLayout relativeLayout = (RelativeLayout)View.inflate(TabAccountManageActivity.this, R.layout.list_item_product, null);
		llProductContainer.addView(relativeLayout);

		View v = relativeLayout.findViewById(R.id.itemPassport);
		// The tag carries the product name to the click handler, which sends it as the intent
		// action.
		v.setTag(productName);
		
		ImageView ivProductIcon = (ImageView)relativeLayout.findViewById(R.id.ivProductIcon);
		// With no cached non-empty list, one request is started per row, and this happens again on
		// every resume until a non-empty list is cached.
		if(mApplication.getUserNameList(productName) != null && mApplication.getUserNameList(productName).length() > 0)
			ivProductIcon.setImageResource(R.drawable.ic_binding);
		else
			new GetProductUserListTask(productName, ivProductIcon).execute();
		
		TextView lblProductName = (TextView)relativeLayout.findViewById(R.id.lblProductName);
		lblProductName.setText(displayName);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null serial number means initialisation did not finish, so the user gets a
				// message instead of navigation.
				if(mApplication.getSerialNumber()==null){
					showIndicator("应用初始化失败，请检查网络连接");
				}else{
					Intent intent = new Intent(TabAccountManageActivity.this, AccountManageActivity.class);
					intent.setAction((String)v.getTag());
					TabAccountManageActivity.this.startActivity(intent);
					TabAccountManageActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
				}
			}
		});
		
		llProductContainer.setVisibility(View.VISIBLE);
		// With three rows this reads like "3~~" followed by the current time in GMT.
		lblTest.setText(llProductContainer.getChildCount() + "~~" + new Date().toGMTString());
	}

	@Override
	public void onResume() 
	{
		super.onResume();		
		
		bindProductList();
	}
	
	
	/**
	 * Fetches the user list for one product, caches it in the application and then updates the
	 * icon of that product's row.
	 */
	class GetProductUserListTask extends AsyncTask<String, String, String> {
		
		String mProductName;
		ImageView mIvProductIcon;
		
		public GetProductUserListTask(String productName, ImageView ivProductIcon)
		{
			mProductName = productName;
			mIvProductIcon = ivProductIcon;
		}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject requestJSON = new JSONObject();
			String status = "-1"; // -1表示异常

			try {		
				requestJSON.put("serialNumber", mApplication.getSerialNumber());
				requestJSON.put("product", mProductName);
			} catch (Exception e) {
			}
			try 
			{
				JSONObject responseJSON = post("/user/list", requestJSON);
				status = responseJSON.getString("status");

				if (status.equals("0")) {
					try 
					{
						JSONArray userlistJSONArray = responseJSON.getJSONObject("data").getJSONArray("usernameList");
						// The list is cached as a JSON string under the product name; if "data" or
						// "usernameList" is missing, null is cached instead.
						mApplication.setUserNameList(mProductName, userlistJSONArray.toString());
					} catch (Exception e) {
						mApplication.setUserNameList(mProductName, null);
					}
				} 
			} 
			catch (Exception e) {
				// Any failure to send or parse gives "-1", which leaves the row's icon unchanged.
				status = "-1";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String retVal) 
		{	
			// Only a "0" status changes the icon, and it shows as bound only when the cached list
			// is non-empty.
			if(retVal.equals("0") )
			{
				if( mApplication.getUserNameList(mProductName) != null && mApplication.getUserNameList(mProductName).length() > 0)
					mIvProductIcon.setImageResource(R.drawable.ic_binding);
				else
					mIvProductIcon.setImageResource(R.drawable.ic_unbound);
			}
		}
	}
}
