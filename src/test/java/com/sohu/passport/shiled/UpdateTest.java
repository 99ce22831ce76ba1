/*
 * Covers the update offer at startup. `Host.standIn` is given version code 2, with or without
 * force. An unforced offer shows ignore and update buttons. Update starts `AppUpgradeService` with
 * a download URL. The service, run by the test, writes the apk under the external files directory
 * and opens a package installer session, after which startup goes on to the tabs. A forced offer
 * shows exit instead of ignore, and after update nothing further starts. The settings update row
 * with no offer only shows a toast.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sohu.passport.shiled.activity.BootstrapActivity;
import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.TabSettingActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.service.AppUpgradeService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ShieldTestRunner.class)
public class UpdateTest {

  private final SohuShiledApplication app = (SohuShiledApplication) RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    Host.setUp();
  }

  private BootstrapActivity startWithOffer(boolean force) throws Exception {
    Host.standIn("2", force);
    // The app is initialised before the bootstrap screen opens, so startup goes straight to the
    // update check.
    app.init();
    BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
    Host.drain();
    return bootstrap;
  }

  @Test
  public void updateStartsTheServiceWhichDownloadsAndHandsOnTheFile() throws Exception {
    BootstrapActivity bootstrap = startWithOffer(false);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("检测到新版本", shadowOf(dialog).getTitle().toString());
    assertEquals("忽略", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.drain();

    // Starting a service is only recorded, so the test takes the intent and runs the service
    // itself.
    Intent service = shadowOf(app).getNextStartedService();
    assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
    assertEquals("https://shield.example/download/shield-2.apk", service.getStringExtra("downloadUrl"));
    AppUpgradeService upgrade = Robolectric.buildService(AppUpgradeService.class, service).create().get();
    // The service is created from the recorded intent, and `onStartCommand` is called directly,
    // since nothing else runs it.
    upgrade.onStartCommand(service, 0, 1);
    File apk = new File(upgrade.getExternalFilesDir(null), AppUpgradeService.APK_NAME);
    // The download runs off the test thread, so the test waits until an installer session exists.
    Host.await(() -> !app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    // The file must hold exactly what the server sends for that path, the text "apk " followed by
    // the path.
    assertEquals("apk /download/shield-2.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    // Accepting the unforced update does not stop startup, which still opens the tabs.
    Host.follow(bootstrap, TabContainerActivity.class);
  }

  @Test
  public void aForcedUpdateOffersToExitAndGoesNoFurther() throws Exception {
    BootstrapActivity bootstrap = startWithOffer(true);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Host.drain();
    assertEquals(AppUpgradeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    // With a forced offer, nothing further starts after update is accepted.
    assertNull(shadowOf(bootstrap).getNextStartedActivity());
  }

  @Test
  public void theSettingsRowSaysWhenThereIsNoNewerVersion() throws Exception {
    // `Host.initialised` uses `Host.standIn()` with no offer, which restarts the server if the
    // previous test asked for an offer.
    Host.initialised();
    TabSettingActivity settings = Robolectric.buildActivity(TabSettingActivity.class).setup().get();
    settings.findViewById(R.id.tbRowUpdate).performClick();
    Host.drain();
    assertEquals("已经是最新的版本", ShadowToast.getTextOfLatestToast());
    // `getLatestAlertDialog` may return null, so the check passes when no dialog was made or the
    // last one is closed.
    assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }
}
