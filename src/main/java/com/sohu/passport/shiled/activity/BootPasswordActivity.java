/*
 * Lets the user turn the startup lock pattern on or off and reach the screen that sets it. The
 * checkbox and the reset row both mirror whether the application holds a lock pattern. onCreate
 * and onResume sync them to it. Checking the box with no pattern opens SettingPasswordActivity,
 * and unchecking it clears the pattern.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

public class BootPasswordActivity extends SohuActivity {

	private View tbRowResetPassword;
	private CheckBox chkEnableLock;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boot_password);
		View viewBack = findViewById(R.id.txtBtnBack);
		viewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BootPasswordActivity.this.onBackPressed();
			}
		});
		
		
		tbRowResetPassword = findViewById(R.id.tbRowResetPassword);
		tbRowResetPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BootPasswordActivity.this, SettingPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
			}
		});
		
		if (mApplication.getLockPattern() == null) {
			tbRowResetPassword.setVisibility(View.GONE);
		}
		
		chkEnableLock = (CheckBox)findViewById(R.id.chkEnableLock);
		
		// setChecked in the sync below and in onResume also fires this listener. With a pattern
		// set, checking does nothing; without one, unchecking just clears an already null pattern
		// and hides the row.
		chkEnableLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked && mApplication.getLockPattern() == null)
				{
					Intent intent = new Intent(BootPasswordActivity.this, SettingPasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
				}
				else if(!isChecked)
				{
					
					tbRowResetPassword.setVisibility(View.GONE);
					// Unchecking discards the stored pattern, so BootstrapActivity.Go will send
					// the next start to the main screen instead of the lock screen.
					mApplication.setLockPattern(null);
				}
			}
		});
		
		
		if (mApplication.getLockPattern() == null) {
			tbRowResetPassword.setVisibility(View.GONE);
			chkEnableLock.setChecked(false);
		}
		else
		{
			tbRowResetPassword.setVisibility(View.VISIBLE);
			chkEnableLock.setChecked(true);
		}	
		
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// This also runs on return from SettingPasswordActivity: if no pattern was saved
			// there, the box the user checked is turned back off.
			if (mApplication.getLockPattern() == null) {
				tbRowResetPassword.setVisibility(View.GONE);
				chkEnableLock.setChecked(false);
			}
			else
			{
				tbRowResetPassword.setVisibility(View.VISIBLE);
				chkEnableLock.setChecked(true);
			}
		}
		catch(Exception ex){
			
		}
	}
}
