/*
 * Displays an about screen whose labels act as links. One opens a web page outside the app, one
 * slides in the agreement screen, one behaves like the back key, and one shows the app version.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

/**
 * 关于Activity<br>
 * 
 */
public class AboutSohuShiledActivity extends SohuActivity {

	private TextView mLblWebUrl;
	private TextView mLblAgreement;
	private TextView mTxtBtnBack;
	private TextView mLblVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_sohushiled); 
		mLblWebUrl = (TextView) findViewById(R.id.lblWebUrl);
		mLblWebUrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The address goes to whatever app handles ACTION_VIEW, and this screen stays on
				// the back stack underneath.
				Uri uri = Uri.parse("http://shield.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		mLblAgreement = (TextView) findViewById(R.id.lblAgreement);
		mLblAgreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(AboutSohuShiledActivity.this, 
						SohuShiledAgreementActivity.class); 
				AboutSohuShiledActivity.this.startActivity(intent); 
				// Called right after startActivity so the slide animation applies to this
				// transition.
				AboutSohuShiledActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out); 
			} 
		});

		mTxtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
		mTxtBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutSohuShiledActivity.this.onBackPressed();
			}
		});
		mLblVersion = (TextView) findViewById(R.id.lblVersion);
		// With a version name of 2.1 the label reads "V2.1 for Android".
		mLblVersion.setText("V" + getVersionName() + " for Android");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
