/*
 * Follows `BootstrapActivity` through startup. Without a server the failed update check still
 * leads to the tabs, whose six digit images are all digit drawables. A first start against
 * `Host.standIn` stores serial number, secret, time offset and product list. A stored pattern
 * sends startup to the lock screen instead. A 416 reply makes the app drop its serial number and
 * initialise again. `DIGITS` and `DIGIT_VIEWS` are shared with `DynamicPasswordTest`.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.sohu.passport.shiled.activity.ActiveLockScreenActivity;
import com.sohu.passport.shiled.activity.BootstrapActivity;
import com.sohu.passport.shiled.activity.CalibrationTimeActivity;
import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.TabDynamicPasswordActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.util.PreferencesUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ShieldTestRunner.class)
public class StartupTest {

  /**
   * Position i holds the image for digit i, so `indexOf` of a drawable id gives the digit it
   * shows.
   */
  static final List<Integer> DIGITS = Arrays.asList(R.drawable.bg_middle0, R.drawable.bg_middle1,
      R.drawable.bg_middle2, R.drawable.bg_middle3, R.drawable.bg_middle4, R.drawable.bg_middle5,
      R.drawable.bg_middle6, R.drawable.bg_middle7, R.drawable.bg_middle8, R.drawable.bg_middle9);
  /**
   * The digit image views, in the order their digits are read.
   */
  static final int[] DIGIT_VIEWS = {R.id.ivNumber0, R.id.ivNumber1, R.id.ivNumber2, R.id.ivNumber3, R.id.ivNumber4, R.id.ivNumber5};

  private final SohuShiledApplication app = (SohuShiledApplication) RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Host.setUp();
  }

  private BootstrapActivity startInitialised() throws Exception {
    BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
    // Initialisation runs on the app's own threads, so the test waits until a serial number
    // exists. The drain that follows runs what startup queued after it.
    Host.await(() -> app.getSerialNumber() != null);
    Host.drain();
    return bootstrap;
  }

  @Test
  public void withNoServerTheFailedUpdateCheckLeadsOnToTheTabs() {
    Host.noServer();
    BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
    Host.drain();
    TabContainerActivity tabs = Host.follow(bootstrap, TabContainerActivity.class);

    TabDynamicPasswordActivity first = (TabDynamicPasswordActivity) tabs.getLocalActivityManager().getCurrentActivity();
    for (int id : DIGIT_VIEWS) {
      // Only membership in `DIGITS` is checked, since no secret was issued against a server here.
      assertTrue(DIGITS.contains(shadowOf(((ImageView) first.findViewById(id)).getDrawable()).getCreatedFromResId()));
    }
  }

  @Test
  public void firstStartStoresTheDeviceStateThenOpensTheTabs() throws Exception {
    Host.standIn();
    BootstrapActivity bootstrap = startInitialised();

    assertTrue(app.getSerialNumber().matches("\\d{12,}"));
    // The stored preference is read back to compare with the secret the app holds in memory.
    String stored = PreferencesUtils.getStringPreference(app, "App", "SNSecret", null);
    assertTrue(app.getSNSecret().matches("[0-9a-f]{32}"));
    // The in-memory secret is 32 lowercase hex characters, and the preference holds a different
    // string, so the secret is not stored as is.
    assertNotEquals(app.getSNSecret(), stored);
    assertNotNull(app.getTimeOffset());
    // The product list from initialisation has two entries, and product fields are looked up by
    // product key and field name.
    assertEquals(2, app.getProductNameList().length());
    assertEquals("邮箱", app.getProductKV("mail", "display_name"));
    Host.follow(bootstrap, TabContainerActivity.class);
  }

  @Test
  public void withAPatternStoredStartUpOpensTheLockScreen() throws Exception {
    Host.standIn();
    app.setLockPattern("0124");
    Host.follow(startInitialised(), ActiveLockScreenActivity.class);
  }

  @Test
  public void status416MakesTheAppForgetItsSerialNumberAndInitialiseAgain() throws Exception {
    Host.standIn();
    // The test name says status 416 leads to a new serial number; the calibration request is sent
    // with this serial number.
    app.setSerialNumber("999999999999");
    Robolectric.buildActivity(CalibrationTimeActivity.class).setup().get()
        .findViewById(R.id.txtBtnCalibrate).performClick();
    Host.drain();
    // The wait ends only when a serial number is set and it differs from the one given above, that
    // is, after initialising again.
    Host.await(() -> app.getSerialNumber() != null && !app.getSerialNumber().equals("999999999999"));
    assertTrue(app.getSNSecret().matches("[0-9a-f]{32}"));
  }
}
