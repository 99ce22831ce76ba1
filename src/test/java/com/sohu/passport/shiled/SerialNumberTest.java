/*
 * Opening `CheckSerialNumberActivity` starts initialisation, and `open` drains so its tasks
 * finish. With `Host.standIn` running, the label shows the serial number in dash-separated groups.
 * With no server, a toast reports that initialisation failed.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sohu.passport.shiled.activity.CheckSerialNumberActivity;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShieldTestRunner.class)
public class SerialNumberTest {

  @Before
  public void setUp() {
    Host.setUp();
  }

  private CheckSerialNumberActivity open() {
    CheckSerialNumberActivity activity = Robolectric.buildActivity(CheckSerialNumberActivity.class).setup().get();
    Host.drain();
    return activity;
  }

  @Test
  public void initialisesAndShowsTheSerialNumberInGroups() throws Exception {
    // The test starts `Host.standIn` but does not initialise the app itself, so the serial number
    // comes from the initialisation the screen starts.
    Host.standIn();
    String shown = ((TextView) open().findViewById(R.id.lblSerialNumber)).getText().toString();
    // Two groups of four digits, then four or more. For example, "1234-5678-9012" matches, and so
    // does "1234-5678-901234". The shown text is the failure message.
    assertTrue(shown, shown.matches("\\d{4}-\\d{4}-\\d{4,}"));
  }

  @Test
  public void withNoServerSaysTheInitFailed() {
    Host.noServer();
    open();
    assertEquals("初始化失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
  }
}
