package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.sohu.passport.shiled.activity.CalibrationTimeActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.util.PreferencesUtils;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShieldTestRunner.class)
public class CalibrationTimeTest {

  private SohuShiledApplication app;
  private CalibrationTimeActivity activity;

  @Before
  public void setUp() throws Exception {
    Host.setUp();
    app = Host.initialised();
    activity = Robolectric.buildActivity(CalibrationTimeActivity.class).setup().get();
    Host.drain();
  }

  private String label(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void theButtonStoresTheServersOffsetAndSecret() {
    String secret = app.getSNSecret();
    // The raw stored preference is read before calibration so it can be compared afterwards.
    String stored = PreferencesUtils.getStringPreference(app, "App", "SNSecret", null);
    // The test starts with a 3-hour offset so that calibration has to replace it; afterwards the
    // offset must be within 5 seconds of zero.
    app.setTimeOffset(String.valueOf(3 * 3600 * 1000));
    activity.findViewById(R.id.txtBtnCalibrate).performClick();
    Host.drain();
    assertEquals("时间校对成功", ShadowToast.getTextOfLatestToast());
    assertTrue(Math.abs(Long.parseLong(app.getTimeOffset())) < 5000);
    // The stored form of the secret changes while getSNSecret still returns the same value, so
    // calibration re-stores the same secret in a new form.
    assertNotEquals(stored, PreferencesUtils.getStringPreference(app, "App", "SNSecret", null));
    assertEquals(secret, app.getSNSecret());
  }

  @Test
  public void thePickersStoreTheOffsetTheySet() {
    activity.findViewById(R.id.lblDate).performClick();
    DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Months are zero-based here, so 0 is January and the label reads 2030年01月02日.
    date.updateDate(2030, 0, 2);
    date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.drain();
    assertEquals("2030年01月02日", label(R.id.lblDate));
    // Date.getYear counts years from 1900, so this checks that the current time plus the stored
    // offset falls in 2030.
    assertEquals(2030 - 1900, new Date(System.currentTimeMillis() + Long.parseLong(app.getTimeOffset())).getYear());

    activity.findViewById(R.id.lblTime).performClick();
    TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
    time.updateTime(10, 5);
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.drain();
    assertEquals("10:05", label(R.id.lblTime));
    // Setting the time leaves the chosen date in place.
    assertEquals("2030年01月02日", label(R.id.lblDate));
  }
}
