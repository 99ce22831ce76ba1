/*
 * Hosts three activities as tabs of a TabHost and keeps them in step with a bottom RadioGroup.
 * arrRBID and arrTABNAME are parallel: one index picks both a radio button and a tab tag, so both
 * arrays must keep the order in which initTabs adds the tabs. onCreate builds the tabs before it
 * selects the start tab, which comes from the launching intent's "tabIndex" extra. onRestart and
 * onResume share the intent's action to choose the entry animation. The back key asks for
 * confirmation before the whole app is shut down.
 */
package com.sohu.passport.shiled.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.util.ArrayUtil;
import com.sohu.passport.shiled.util.Metric;

public class TabContainerActivity extends TabActivity {	
	
	/**
	 * Radio button ids in tab order; entry i belongs to the tab tagged arrTABNAME[i].
	 */
	private int[] arrRBID = {
			R.id.rb_home,
			R.id.rb_forum_list,
			R.id.rb_image_list
        };
	
	private String[] arrTABNAME = {
			TAB_HOME,
			TAB_ACCOUNT_MANAGE,
			TAB_SETTING
        };
	
	public static final String TAB_HOME = "HOME";
    public static final String TAB_ACCOUNT_MANAGE = "ACCOUNT_MANAGE";
    public static final String TAB_SETTING = "SETTING";
    
    private RadioGroup mRgMain;
    private TabHost mTabHost = null;
	private AlertDialog quitAlertDialog = null;
	
	/*适应UI布局，设置底部RadioGroup的高度*/
	public void adaptiveUI() {
		mRgMain = (RadioGroup) findViewById(R.id.rg_main);
		RelativeLayout.LayoutParams mRgMainParams = (RelativeLayout.LayoutParams) mRgMain
				.getLayoutParams();
		mRgMainParams.height = Metric.p(78, this);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_container);

        initTabs();
       
    	// Defaults to the first tab; a value outside 0 to 2 throws ArrayIndexOutOfBoundsException
    	// in setTabBar.
    	int index = this.getIntent().getIntExtra("tabIndex", 0);
        setTabBar(index);
    }
	
	public void setTabBar(int index) {
		setCurrentTab(index);
        ((RadioButton)findViewById(arrRBID[index])).setChecked(true);
	}
    
    /**
     * Called once from onCreate, before any tab is selected; TabHost.setup needs the local
     * activity manager before tabs backed by intents can be added.
     */
    public void initTabs() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this.getLocalActivityManager());

        mTabHost.addTab(mTabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME, null)
        		.setContent(new Intent(this, TabDynamicPasswordActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_ACCOUNT_MANAGE).setIndicator(TAB_ACCOUNT_MANAGE, null)
        		.setContent(new Intent(this, TabAccountManageActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_SETTING).setIndicator(TAB_SETTING, null)
        		.setContent(new Intent(this, TabSettingActivity.class)));
        
        RadioGroup rgMain = (RadioGroup)findViewById(R.id.rg_main);
		rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Turns the checked button id back into the shared index. setCurrentTab then
				// checks that same button again, and checking a button that is already checked
				// raises no new change, so the listener and setCurrentTab do not call each other
				// endlessly.
				int index = ArrayUtil.indexOf(arrRBID, checkedId);
				setCurrentTab(index);
			}
		});
    }
    
    public void setCurrentTab(int index) {
        mTabHost.setCurrentTabByTag(arrTABNAME[index]);
        ((RadioButton)findViewById(arrRBID[index])).setChecked(true);
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	// Marks the intent so the following onResume can tell a return from another screen apart
    	// from a first start.
    	this.getIntent().setAction("RESTART");
    }
    
	@Override
	@SuppressLint("NewApi")
    public void onResume() {
    	super.onResume();

		Intent intent = this.getIntent();
		String action = intent.getAction();
		// A null action, or any action other than "RESTART" and "Booting", keeps the default
		// transition.
		if (action != null) {
			if (action.equals("RESTART")) {
				TabContainerActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			} else if (action.equals("Booting")) {
				TabContainerActivity.this.overridePendingTransition(
						R.anim.fade_in, R.anim.top_move_y_fade_out);
			}
		}
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			/*没有正在显示的退出对话框时弹出退出确认框*/
			if (null == quitAlertDialog || !quitAlertDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TabContainerActivity.this);
				builder.setTitle("您确定要退出狐盾吗？");
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//销毁所有的activity
						((SohuShiledApplication) getApplication()).finishAllActivity();
						//彻底杀死这个app
						android.os.Process.killProcess(android.os.Process.myPid());
						android.os.Process.killProcess(android.os.Process.myPid());
						try {
							TabContainerActivity.this.moveTaskToBack(true);
						} catch (Exception e) {
						}
					}
				});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Clearing the reference lets the next back press build a new
								// dialog.
								quitAlertDialog = null;
							}
						});
				quitAlertDialog = builder.create();
				quitAlertDialog.show();
			}

		}
		// Every key event, back included, is still passed on to the default handling.
		return super.dispatchKeyEvent(event);
	}
}
