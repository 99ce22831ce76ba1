/*
 * Shows the settings tab, where five rows each open their own screen with the same slide-in
 * animation and the update row calls the inherited checkUpdate. The result of that check reaches
 * AfterCheck as a status code string: "0" produces no message, and every other code is turned into
 * toast text through SohuShiledStatus.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;

public class TabSettingActivity extends SohuActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_setting);
		// Each row id must exist in activity_tab_setting, or findViewById returns null and the
		// setOnClickListener call throws.
		View tbRowCheckSerialNumber = findViewById(R.id.tbRowCheckSerialNumber);
		tbRowCheckSerialNumber.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabSettingActivity.this, CheckSerialNumberActivity.class);
				startActivity(intent);
				// Called right after startActivity so that the slide animation replaces the
				// default transition for this change of screen.
				TabSettingActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});

		View tbRowBootPassword = findViewById(R.id.tbRowBootPassword);
		tbRowBootPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabSettingActivity.this, BootPasswordActivity.class);
				startActivity(intent);
				TabSettingActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});

		View tbRowCalibrationTime = findViewById(R.id.tbRowCalibrationTime);
		tbRowCalibrationTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabSettingActivity.this, CalibrationTimeActivity.class);
				startActivity(intent);
				TabSettingActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});
		
		View tbRowHelp = findViewById(R.id.tbRowHelp);
		tbRowHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabSettingActivity.this, HelpActivity.class);
				startActivity(intent);	
				TabSettingActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});
		
		View tbRowAboutSohuShiled = findViewById(R.id.tbRowAboutSohuShiled);
		tbRowAboutSohuShiled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabSettingActivity.this, AboutSohuShiledActivity.class);
				startActivity(intent);	
				TabSettingActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});
		
		View tbRowUpdate = findViewById(R.id.tbRowUpdate);
		tbRowUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the inherited check; its outcome arrives later in AfterCheck rather than
				// here.
				checkUpdate();
			}
		});	
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void AfterCheck(String upgrade) {
			// The upgrade argument must not be null, since equals is called on it directly.
			if(!upgrade.equals("0")){
				Toast.makeText(this, SohuShiledStatus.getStatusDescription(upgrade), Toast.LENGTH_SHORT).show();
			}
	}
}
