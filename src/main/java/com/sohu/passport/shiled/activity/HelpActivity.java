/*
 * Shows a back button and loads a fixed help page into a WebView.
 */
package com.sohu.passport.shiled.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

public class HelpActivity extends SohuActivity {

	private TextView mTxtBtnBack;
	private WebView mWvHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		mTxtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
		mTxtBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		mWvHelp = (WebView) findViewById(R.id.wvHelp);
		// Loaded only in onCreate; onResume does not reload it, so returning to this screen keeps
		// the page already shown.
		mWvHelp.loadUrl("http://helpdesk.example/help/help1.html");

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
