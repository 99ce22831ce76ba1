/*
 * Shows the service agreement in a WebView loaded from a fixed URL, with a back button that
 * behaves like the system back key.
 */
package com.sohu.passport.shiled.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

public class SohuShiledAgreementActivity extends SohuActivity {

	private TextView mTxtBtnBack;
	private WebView mWvAgreement;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sohushiled_agreement);

		mTxtBtnBack = (TextView)findViewById(R.id.txtBtnBack);
		mTxtBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		mWvAgreement = (WebView)findViewById(R.id.wvAgreement);
		// The page is fetched again each time the activity is created.
		mWvAgreement.loadUrl("http://shield.example/wap/agreement.html");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
