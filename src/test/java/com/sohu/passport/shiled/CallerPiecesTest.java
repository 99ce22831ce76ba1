package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sohu.passport.shiled.application.SohuShiledStatus;
import com.sohu.passport.shiled.application.Tip;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.network.HttpClient;
import com.sohu.passport.shiled.network.HttpsClient;
import com.sohu.passport.shiled.widget.CustomDialog;
import com.sohu.passport.shiled.widget.IndicatorDialog;
import com.sohu.passport.shiled.widget.ProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ShieldTestRunner.class)
public class CallerPiecesTest {

  private static final String INIT = "https://shield.example/api/stoken/init";
  private static final String REQUEST = "{\"guid\":\"g\",\"source\":\"2\"}";

  private Activity activity;

  @Before
  public void setUp() throws Exception {
    Host.setUp();
    Host.standIn();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  @Test
  public void theClientsAnswerTheServerOrNullAndEmptyOnFailure() {
    // post returns the server's body, which here carries status "0"; the HTTPS client's answer
    // carries a serial_number.
    assertTrue(HttpClient.post(INIT, REQUEST).contains("\"status\":\"0\""));
    assertTrue(HttpsClient.post(INIT, REQUEST).contains("\"serial_number\""));
    assertEquals("apk /download/a.apk", HttpClient.get("https://shield.example/download/a.apk"));

    // Port 1 cannot be reached. In that case post returns null and get returns an empty string.
    assertNull(HttpClient.post("https://shield.example:1/api/stoken/init", REQUEST));
    assertEquals("", HttpClient.get("https://shield.example:1/download/a.apk"));
    // The HTTPS client given an http URL answers with an empty string.
    assertEquals("", HttpsClient.post("http://shield.example/api/stoken/init", REQUEST));
  }

  @Test
  public void theDialogsShowTheirTextAndCloseAsWritten() {
    boolean[] dismissed = {false};
    CustomDialog custom = new CustomDialog(activity, "标题", "内容");
    // The lambda records that the dismiss listener was called.
    custom.setOnDialogDismissListener(() -> dismissed[0] = true);
    custom.show();
    Dialog shown = ShadowDialog.getLatestDialog();
    assertEquals("标题", text(shown, R.id.txtTitle));
    assertEquals("内容", text(shown, R.id.txtContent));
    // Clicking the image closes the dialog and fires the dismiss listener.
    shown.findViewById(R.id.image).performClick();
    assertFalse(shown.isShowing());
    assertTrue(dismissed[0]);

    new IndicatorDialog(activity, "加载中").show();
    shown = ShadowDialog.getLatestDialog();
    assertEquals("加载中", text(shown, R.id.lblContent));
    Host.drain();
    // The indicator closes without any click once Host.drain has run.
    assertFalse(shown.isShowing());

    new ProgressIndicator(activity, "标题", "处理中").show();
    shown = ShadowDialog.getLatestDialog();
    assertEquals("处理中", text(shown, R.id.txtContent));
    Host.drain();
    // The progress indicator also closes after a drain, with no click needed.
    assertFalse(shown.isShowing());

    // Tip uses the same title, content and close-image ids as CustomDialog.
    new Tip(activity, "提示", "说明").show();
    shown = ShadowDialog.getLatestDialog();
    assertEquals("提示", text(shown, R.id.txtTitle));
    assertEquals("说明", text(shown, R.id.txtContent));
    shown.findViewById(R.id.image).performClick();
    assertFalse(shown.isShowing());
  }

  @Test
  public void statusCodesMapToTheirTexts() {
    assertEquals("用户名或密码错误", SohuShiledStatus.getStatusDescription("412"));
    // Code "0" maps to an empty text.
    assertEquals("", SohuShiledStatus.getStatusDescription("0"));
    // A code without its own text and a null code both get the same fallback text.
    assertEquals("未知错误", SohuShiledStatus.getStatusDescription("430"));
    assertEquals("未知错误", SohuShiledStatus.getStatusDescription(null));
  }
}
