/*
 * Asks for the stored unlock pattern before the app can be used. The pattern view reports each
 * finished gesture to onPatternDetected. That method turns the gesture into a string with
 * LockPatternUtils and compares it with the pattern read from the application in onCreate. A
 * mismatch marks the drawing wrong and shows a dialog that clears it on dismiss. A match either
 * returns to the caller when the action is reIn or opens the tab screen. The back key here
 * finishes every activity and kills the process.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.widget.CustomDialog;
import com.sohu.passport.shiled.widget.LockPatternUtils;
import com.sohu.passport.shiled.widget.LockPatternView;

import java.util.List;

/**
 * 锁屏Activity<br>
 * 
 */
public class ActiveLockScreenActivity extends SohuActivity implements LockPatternView.OnPatternListener {

  // 锁屏状态View
  private LockPatternView mLpvIn;
  /**
   * Gestures detected since the last resume; onResume resets it to zero.
   */
  private int mRepeats = 0;

  private TextView mLblTip;
  private String mCurrentPattern;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main); // 指定Activity 布局来源

    init();

    // 添加监听 Pattern 的监听获取
    mLpvIn.setOnPatternListener(this);

    // 获取屏幕分辨率
    DisplayMetrics dm = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Read once here; every later comparison uses this copy. If it is null, equals returns false
    // and every attempt fails.
    mCurrentPattern = mApplication.getLockPattern();
    mLblTip = (TextView) findViewById(R.id.lblTip);
  }

  /**
   * 初始化<br>
   * 初始化安全控件
   */
  public void init() {
    mLpvIn = (LockPatternView) findViewById(R.id.lock);
  }

  // 手势监听
  @Override
  public void onPatternStart() {
  }

  // 手势监听
  @Override
  public void onPatternCleared() {
  }

  // 手势监听
  @Override
  public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each visit starts with an empty drawing.
    mLpvIn.clearPattern();
    // 手势输入次数
    mRepeats = 0;
  }

  /**
   * 启动密码验证成功后跳转到Tab页面
   */
  @Override
  public void onPatternDetected(List<LockPatternView.Cell> pattern) {

    mRepeats++;

    // 输入的启动密码错误
    if (!LockPatternUtils.patternToString(pattern).equals(mCurrentPattern)) {
      mLblTip.setText("启动图案输入错误，请重新绘制");
      mLpvIn.setDisplayMode(LockPatternView.DisplayMode.Wrong);

      CustomDialog dialog = new CustomDialog(ActiveLockScreenActivity.this, "验证失败", "启动密码验证失败，请重试！如果遗忘启动密码，请卸载软件后，重新安装并绑定");
      dialog.setOnDialogDismissListener(new CustomDialog.OnDialogDismissListener() {
        @Override
        public void OnDialogDismiss() {
          // The red wrong drawing is cleared only once the user dismisses the dialog, so the next
          // attempt starts on a clean grid.
          mLpvIn.clearPattern();
        }
      });
      dialog.show();

    } else {
      // action为reIn时，验证通过后返回上一界面
      String action = getIntent().getAction();
      // Null-checked first because a launch without an action is the normal boot path that leads
      // to the tab screen.
      if (action != null && action.equals("reIn")) {
        onBackPressed();

      } else {
        // 跳转到Tab页面
        final Intent intent = new Intent(ActiveLockScreenActivity.this, TabContainerActivity.class);
        // Tags this launch of the tab screen with the Booting action.
        intent.setAction("Booting");
        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      }
    }
  }

  /**
   * 按返回键时结束所有Activity并退出进程
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back never returns to an earlier screen from here. All activities are finished and the
    // process is killed, so back cannot lead past the lock into other screens.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 重写返回键方法
      mApplication.finishAllActivity();
      android.os.Process.killProcess(android.os.Process.myPid());
      android.os.Process.killProcess(android.os.Process.myPid());
      try {
        moveTaskToBack(true);
      } catch (Exception e) {
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * 输入错误后清除手势轨迹<br>
   * 每个异步线程只能执行一次，所以定义一个类继承AsyncTask
   */
  class ClearWrongPatternAsyncTask extends AsyncTask<String, String, String> {
    /**
     * The pattern view to clear, held so onPostExecute can reach it on the UI thread.
     */
    LockPatternView _lpv;

    public ClearWrongPatternAsyncTask(LockPatternView lpv) {
      _lpv = lpv;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    // 相当于Thread.run()
    protected String doInBackground(String... params) {
      // 停留1秒钟
      try {
        // Waits off the UI thread so the wrong drawing stays visible for one second.
        Thread.sleep(1000);
      } catch (Exception ex) {
      }
      return "1";
    }

    @Override
    protected void onPostExecute(String status) {
      // Clears only if the view is still in Wrong mode, so a drawing whose mode changed during the
      // wait is left alone.
      if (_lpv.mPatternDisplayMode == LockPatternView.DisplayMode.Wrong) {
        _lpv.clearPattern();
      }
    }
  }

}
