/*
 * Checks the dynamic-password tab of an initialised app. The container opens on that tab. Its six
 * digit images must spell the six-digit `TOTPGenerator.generateTOTP256` code of the app's SN
 * secret, counted in minutes of the app's calibrated clock. The countdown label must hold a value
 * in range and the serial label the formatted serial number. Pressing calibrate must then give the
 * success toast. `shownDigits` reads the images back through the drawable and view tables kept in
 * `StartupTest`.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.TabDynamicPasswordActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.util.TOTPGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShieldTestRunner.class)
public class DynamicPasswordTest {

  @Before
  public void setUp() {
    Host.setUp();
  }

  /**
   * Builds the digits in the order of `StartupTest.DIGIT_VIEWS`, one character per image view.
   */
  private static String shownDigits(TabDynamicPasswordActivity tab) {
    StringBuilder shown = new StringBuilder();
    for (int id : StartupTest.DIGIT_VIEWS) {
      // Robolectric records which drawable resource each image was built from; that id is the only
      // trace of the digit shown.
      int res = shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
      // The index in `DIGITS` is the digit itself, because the list holds digits 0 to 9 in order.
      // An image outside the list appends "-1", and the comparison then fails.
      shown.append(StartupTest.DIGITS.indexOf(res));
    }
    return shown.toString();
  }

  @Test
  public void showsThePasswordOfTheIssuedSecretTheCountdownAndTheSerialNumber() throws Exception {
    // Initialising first gives the app its serial number and secret, so the tab has a code to
    // show.
    SohuShiledApplication app = Host.initialised();
    TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
    TabDynamicPasswordActivity tab = (TabDynamicPasswordActivity) tabs.getLocalActivityManager().getCurrentActivity();

    long minute;
    String shown;
    // Each pass waits 100 ms. It takes the minute before draining and checks it again after
    // reading the digits, so code and counter come from the same minute.
    do { // read again if the minute turned meanwhile
      Thread.sleep(100);
      // The counter is calibrated milliseconds divided by 60000. For example, 1 700 000 123 456 ms
      // gives minute 28 333 335, and that number goes to the generator as a decimal string.
      minute = app.getCalibrationTime() / 60000;
      Host.drain();
      shown = shownDigits(tab);
    } while (minute != app.getCalibrationTime() / 60000 || app.getCalibrationTime() % 60000 < 400);
    assertEquals(TOTPGenerator.generateTOTP256(app.getSNSecret(), String.valueOf(minute), "6"), shown);
    int count = Integer.parseInt(((TextView) tab.findViewById(R.id.lblTimerCount)).getText().toString());
    // The countdown is only checked to lie between 1 and 61 inclusive, since its exact value
    // depends on when in the minute the label was read.
    assertTrue(count >= 1 && count <= 61);
    assertEquals(app.getFormattedSerialNumber(), ((TextView) tab.findViewById(R.id.lblSerialNumber)).getText().toString());

    // Draining after the click lets the calibration task run and post its toast.
    tab.findViewById(R.id.txtBtnCalibrate).performClick();
    Host.drain();
    assertEquals("时间校对成功", ShadowToast.getTextOfLatestToast());
  }
}
