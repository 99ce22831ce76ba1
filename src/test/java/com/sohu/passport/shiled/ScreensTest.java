/*
 * Walks the screens of an initialised app. `setUp` builds a fresh tab container for each test. The
 * tests check that the radio buttons switch tabs and that back asks before quitting. They also
 * check that each settings row opens its screen and that help, about and agreement load their
 * pages or start the web intent. `Host.follow` checks and builds each started screen, taking the
 * intent the last screen started.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sohu.passport.shiled.activity.AboutSohuShiledActivity;
import com.sohu.passport.shiled.activity.BootPasswordActivity;
import com.sohu.passport.shiled.activity.CalibrationTimeActivity;
import com.sohu.passport.shiled.activity.CheckSerialNumberActivity;
import com.sohu.passport.shiled.activity.HelpActivity;
import com.sohu.passport.shiled.activity.SohuShiledAgreementActivity;
import com.sohu.passport.shiled.activity.TabAccountManageActivity;
import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.TabDynamicPasswordActivity;
import com.sohu.passport.shiled.activity.TabSettingActivity;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ShieldTestRunner.class)
public class ScreensTest {

  private TabContainerActivity tabs;

  /**
   * `Host.setUp` runs before `Host.initialised` so the app's startup tasks go to the paused
   * executor that `Host.drain` runs.
   */
  @Before
  public void setUp() throws Exception {
    Host.setUp();
    Host.initialised();
    tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
  }

  /**
   * Clicks a radio button, drains so the switch runs, and returns the child activity now current
   * in the container.
   */
  private Activity tab(int radioButton) {
    tabs.findViewById(radioButton).performClick();
    Host.drain();
    return tabs.getLocalActivityManager().getCurrentActivity();
  }

  @Test
  public void theRadioButtonsSwitchTheTabsAndBackAsksToQuit() {
    // The dynamic-password tab is the one shown before any button is clicked.
    assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TabDynamicPasswordActivity);
    assertTrue(tab(R.id.rb_forum_list) instanceof TabAccountManageActivity);
    assertTrue(tab(R.id.rb_image_list) instanceof TabSettingActivity);
    assertTrue(tab(R.id.rb_home) instanceof TabDynamicPasswordActivity);

    // Back on the container shows a confirmation dialog instead of finishing.
    tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("您确定要退出狐盾吗？", shadowOf(quit).getTitle().toString());
    // The negative button only closes the dialog; after draining it is no longer showing.
    quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    Host.drain();
    assertFalse(quit.isShowing());
  }

  @Test
  public void eachSettingsRowOpensItsScreen() {
    Activity settings = tab(R.id.rb_image_list);
    // The two arrays run in parallel: row i must start screen i. Each click is followed at once,
    // because `Host.follow` reads only the next started intent and fails on any other class.
    int[] rows = {R.id.tbRowCheckSerialNumber, R.id.tbRowBootPassword, R.id.tbRowCalibrationTime, R.id.tbRowHelp, R.id.tbRowAboutSohuShiled};
    Class<?>[] screens = {CheckSerialNumberActivity.class, BootPasswordActivity.class, CalibrationTimeActivity.class, HelpActivity.class, AboutSohuShiledActivity.class};
    for (int i = 0; i < rows.length; i++) {
      settings.findViewById(rows[i]).performClick();
      // `asSubclass` turns the `Class<?>` element into the `Class<? extends Activity>` that
      // `follow` takes.
      Host.follow(settings, screens[i].asSubclass(Activity.class));
    }
  }

  @Test
  public void helpAboutAndAgreementShowTheirPages() {
    Activity settings = tab(R.id.rb_image_list);
    settings.findViewById(R.id.tbRowHelp).performClick();
    HelpActivity help = Host.follow(settings, HelpActivity.class);
    // The WebView shadow keeps the last URL loaded, so the help page is checked without any
    // network.
    assertEquals("http://helpdesk.example/help/help1.html", shadowOf((WebView) help.findViewById(R.id.wvHelp)).getLastLoadedUrl());

    settings.findViewById(R.id.tbRowAboutSohuShiled).performClick();
    AboutSohuShiledActivity about = Host.follow(settings, AboutSohuShiledActivity.class);
    assertEquals("V1.0 for Android", ((TextView) about.findViewById(R.id.lblVersion)).getText().toString());
    about.findViewById(R.id.lblWebUrl).performClick();
    // The web-address label starts a plain ACTION_VIEW intent carrying the page address as its
    // data, not a screen of the app.
    Intent web = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("http://shield.example", web.getDataString());
    // The agreement screen is reached from the about screen, not from the settings rows.
    about.findViewById(R.id.lblAgreement).performClick();
    SohuShiledAgreementActivity agreement = Host.follow(about, SohuShiledAgreementActivity.class);
    assertEquals("http://shield.example/wap/agreement.html",
        shadowOf((WebView) agreement.findViewById(R.id.wvAgreement)).getLastLoadedUrl());
  }
}
