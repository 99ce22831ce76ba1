/*
 * Covers the startup lock pattern from drawing to use. `draw` feeds synthetic touch gestures to a
 * `LockPatternView`. The tests set a pattern by ticking the box in `BootPasswordActivity` and
 * drawing it twice alike in `SettingPasswordActivity`, then clear it again. They check
 * `ActiveLockScreenActivity` both at startup and on return from the background, and that back on
 * the lock screen kills the process. Each pattern is compared as the string of its cell indexes.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sohu.passport.shiled.activity.ActiveLockScreenActivity;
import com.sohu.passport.shiled.activity.BootPasswordActivity;
import com.sohu.passport.shiled.activity.BootstrapActivity;
import com.sohu.passport.shiled.activity.SettingPasswordActivity;
import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.TabSettingActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.widget.LockPatternUtils;
import com.sohu.passport.shiled.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(ShieldTestRunner.class)
public class PatternJobsTest {

  private final SohuShiledApplication app = (SohuShiledApplication) RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Host.setUp();
  }

  /** Draws by touch: down on the first circle, moves over the next ones, up on the last. */
  static void draw(LockPatternView view, int... cells) {
    // The 3×3 grid is taken to fill the view's width. Cell n sits in column n % 3 and row n / 3.
    // For example, with a width of 300 the size is 100, so cell 5 is touched at x = 250, y = 150.
    float size = view.getWidth() / 3f;
    // All events of one gesture share this down time. Later events are stamped 10 ms apart, so the
    // view sees one ordered stroke.
    long down = SystemClock.uptimeMillis();
    for (int i = 0; i < cells.length; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
      float x = (cells[i] % 3 + 0.5f) * size, y = (cells[i] / 3 + 0.5f) * size;
      view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
      if (i == cells.length - 1) {
        // The up event comes 5 ms after the last move, at the same point, so it ends the stroke on
        // the last cell.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
      }
    }
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void aCellPassedTwiceIsAddedOnceAndPatternsAreToldApart() {
    SettingPasswordActivity setting = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
    LockPatternView view = setting.findViewById(R.id.lockScreen);
    List<String> detected = new ArrayList<>();
    // The listener keeps each detected pattern as its string of cell indexes, in the order the
    // patterns are finished.
    view.setOnPatternListener(new LockPatternView.OnPatternListener() {
      public void onPatternStart() {}
      public void onPatternCleared() {}
      public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {}
      public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        detected.add(LockPatternUtils.patternToString(pattern));
      }
    });
    // Cell 0 is passed a second time here, and the expected "012" shows it is not added again.
    draw(view, 0, 1, 0, 2);
    // Only cells 0 and 8 are touched, yet "048" is expected, so the view adds the centre cell the
    // stroke crosses.
    draw(view, 0, 8);
    // The same cells as the first stroke, drawn in reverse, must give a different string, so order
    // counts.
    draw(view, 2, 1, 0);
    assertEquals("012", detected.get(0));
    assertEquals("048", detected.get(1));
    assertNotEquals(detected.get(0), detected.get(2));
  }

  @Test
  public void theBoxSetsAPatternDrawnTwiceAlikeAndClearsIt() {
    // The controller is kept so the screen can be paused and resumed later, after the pattern is
    // stored.
    ActivityController<BootPasswordActivity> controller = Robolectric.buildActivity(BootPasswordActivity.class).setup();
    BootPasswordActivity boot = controller.get();
    // The reset row stays hidden while no pattern is stored.
    assertEquals(View.GONE, boot.findViewById(R.id.tbRowResetPassword).getVisibility());
    CheckBox box = boot.findViewById(R.id.chkEnableLock);
    // Ticking the box starts `SettingPasswordActivity`, which `Host.follow` then builds and
    // returns.
    box.performClick();
    SettingPasswordActivity setting = Host.follow(boot, SettingPasswordActivity.class);
    LockPatternView view = setting.findViewById(R.id.lockScreen);

    draw(view, 0, 1, 2);
    // A second draw that differs from the first gives the mismatch tip and the Wrong display mode.
    draw(view, 0, 4, 8);
    assertEquals("两次图案输入不一致，请重新绘制", text(setting, R.id.lblTip));
    assertEquals(LockPatternView.DisplayMode.Wrong, view.mPatternDisplayMode);
    // Draining runs the work the view queued on the main looper, which turns the display back to
    // Correct; the mismatch stores nothing.
    Host.drain();
    assertEquals(LockPatternView.DisplayMode.Correct, view.mPatternDisplayMode);
    assertNull(app.getLockPattern());

    draw(view, 0, 1, 2, 5);
    // After a first draw the tip asks for the pattern again. Only a second, equal draw stores it,
    // as the string "0125".
    assertEquals("请再次绘制图案", text(setting, R.id.lblTip));
    draw(view, 0, 1, 2, 5);
    Dialog tip = ShadowDialog.getLatestDialog();
    assertTrue(tip.isShowing());
    assertEquals("启动密码设置成功", ((TextView) tip.findViewById(R.id.txtTitle)).getText().toString());
    assertEquals("0125", app.getLockPattern());

    // Pausing and resuming makes the screen read the stored pattern again, which shows the reset
    // row.
    controller.pause().resume();
    assertEquals(View.VISIBLE, boot.findViewById(R.id.tbRowResetPassword).getVisibility());
    BootPasswordActivity reopened = Robolectric.buildActivity(BootPasswordActivity.class).setup().get();
    assertTrue(((CheckBox) reopened.findViewById(R.id.chkEnableLock)).isChecked());
    // A fresh screen with a pattern stored shows the box ticked and starts no activity by itself.
    assertNull(shadowOf(reopened).getNextStartedActivity());
    // Unticking the box clears the stored pattern and hides the row at once, without any other
    // screen.
    box.performClick();
    assertNull(app.getLockPattern());
    assertEquals(View.GONE, boot.findViewById(R.id.tbRowResetPassword).getVisibility());
  }

  @Test
  public void theLockScreenOpensTheTabsOnlyForTheStoredPattern() throws Exception {
    // The app is initialised first so that startup goes on to the lock screen once the pattern is
    // stored.
    Host.initialised();
    app.setLockPattern("0125");
    BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
    Host.drain();
    ActiveLockScreenActivity lock = Host.follow(bootstrap, ActiveLockScreenActivity.class);
    LockPatternView view = lock.findViewById(R.id.lock);

    // A wrong pattern sets the error tip, shows the failure dialog and leaves the view in Wrong
    // mode.
    draw(view, 0, 1, 2);
    assertEquals("启动图案输入错误，请重新绘制", text(lock, R.id.lblTip));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("验证失败", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
    assertEquals(LockPatternView.DisplayMode.Wrong, view.mPatternDisplayMode);
    // Tapping the dialog's image closes it and resets the view to Correct. No activity is started
    // after the wrong draw.
    dialog.findViewById(R.id.image).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(LockPatternView.DisplayMode.Correct, view.mPatternDisplayMode);
    assertNull(shadowOf(lock).getNextStartedActivity());

    draw(view, 0, 1, 2, 5);
    // The stored pattern opens the tabs, and the intent carries the action "Booting".
    assertEquals("Booting", Host.follow(lock, TabContainerActivity.class).getIntent().getAction());
  }

  @Test
  public void comingBackFromTheBackgroundOpensTheLockScreenWhichGoesBack() {
    app.setLockPattern("0125");
    // An empty process list means any lookup of running processes finds none, which the app meets
    // on its way back from the background.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
    ActivityController<TabSettingActivity> controller = Robolectric.buildActivity(TabSettingActivity.class).setup();
    // The full stop, restart and resume cycle makes the settings tab start the lock screen with
    // the action "reIn".
    controller.pause().stop().restart().start().resume();
    ActiveLockScreenActivity lock = Host.follow(controller.get(), ActiveLockScreenActivity.class);
    assertEquals("reIn", lock.getIntent().getAction());

    draw(lock.findViewById(R.id.lock), 0, 1, 2, 5);
    // With "reIn" the correct pattern finishes the lock screen, returning to the screen below
    // instead of opening the tabs.
    assertTrue(lock.isFinishing());
  }

  @Test
  public void backOnTheLockScreenEndsTheApp() {
    ActivityController<ActiveLockScreenActivity> controller = Robolectric.buildActivity(ActiveLockScreenActivity.class,
        new Intent(app, ActiveLockScreenActivity.class)).setup();
    // Killed processes are cleared first, so `wasKilled` reflects only the back key pressed below.
    ShadowProcess.clearKilledProcesses();
    controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(controller.get().isFinishing());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }
}
