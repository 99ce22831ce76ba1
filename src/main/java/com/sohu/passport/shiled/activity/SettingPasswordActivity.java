/*
 * Sets a startup lock pattern that must be drawn twice. An odd-numbered drawing is stored as a
 * string. An even-numbered one is compared with it: if they match, the pattern is saved in the
 * application and a tip is shown whose button goes back. If they differ, the view is put in Wrong
 * mode and cleared a second later. Resuming resets the counter so that the next drawing starts
 * over.
 */
package com.sohu.passport.shiled.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.Tip;
import com.sohu.passport.shiled.widget.LockPatternUtils;
import com.sohu.passport.shiled.widget.LockPatternView;

import java.util.List;

public class SettingPasswordActivity extends SohuActivity implements LockPatternView.OnPatternListener {

	private TextView mLblTip;
	private LockPatternView mLpvIn;
	private TextView mTxtBtnBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_password);
		
		init();
		
		mLpvIn.setOnPatternListener(SettingPasswordActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts the next drawing back in the "first draw" role.
		mRepeats = 0;
	}
	
	public void init()
	{	
		mLpvIn = (LockPatternView) findViewById(R.id.lockScreen);
		mLblTip = (TextView) findViewById(R.id.lblTip);
		mTxtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
		mTxtBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * mRepeats counts detected patterns and its parity decides each drawing's role;
	 * mPreCurrentPattern holds the first drawing as a string.
	 */
	private int mRepeats = 0;
	private String mPreCurrentPattern = "";

	@Override
	public void onPatternStart() {
		
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// The first drawing makes the count 1 (stored), the second makes it 2 (compared), and
		// after a mismatch the third makes it 3 and is stored as a new first drawing.
		mRepeats++;
		if (mRepeats % 2 == 0) {
			
			// 第二次的时候，校验两次图案输入是否一致
			if (!LockPatternUtils.patternToString(pattern).equals(mPreCurrentPattern)) {
				mLblTip.setText("两次图案输入不一致，请重新绘制");
				mLpvIn.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// 延时一秒后清除仍处于错误状态的图案
				new ClearWrongPatternAsyncTask(mLpvIn).execute();
				mPreCurrentPattern = "";
			}
			else{
				// 提示设置成功并保存图案
				Tip tip = new Tip(this,"启动密码设置成功", "如果遗忘密码，请卸载软件后，\n重新安装绑定");
				tip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				tip.show();
				mLblTip.setText("启动密码设置成功");
				// The stored first pattern equals the second at this point, so saving either one
				// gives the same string.
				mApplication.setLockPattern(mPreCurrentPattern);
			}
		}
		else{
			//第一次的时候，保存本次绘制图案结果
			mPreCurrentPattern = LockPatternUtils.patternToString(pattern);
			mLpvIn.clearPattern();
			mLblTip.setText("请再次绘制图案");
		}
	}
	
	/**
	 * Sleeps one second off the UI thread, then clears the pattern on the UI thread only if the
	 * view is still in Wrong mode, so a view whose mode changed during the wait is left alone.
	 */
	class ClearWrongPatternAsyncTask extends AsyncTask<String, String, String> {
		
		LockPatternView _lpv;
		public ClearWrongPatternAsyncTask(LockPatternView lpv)
		{
			_lpv = lpv;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			
			try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
			return "1";
		}

		@Override
		protected void onPostExecute(String retVal) {
			if (_lpv.mPatternDisplayMode == LockPatternView.DisplayMode.Wrong)
				_lpv.clearPattern();
		}
	}
}
