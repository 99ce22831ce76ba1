package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sohu.passport.shiled.activity.AccountManageActivity;
import com.sohu.passport.shiled.activity.BindAccountActivity;
import com.sohu.passport.shiled.activity.BindSuccessActivity;
import com.sohu.passport.shiled.activity.CurrentAccountActivity;
import com.sohu.passport.shiled.activity.IdentityComfirmActivity;
import com.sohu.passport.shiled.activity.IdentityVerifyActivity;
import com.sohu.passport.shiled.activity.InputVerifyCodeActivity;
import com.sohu.passport.shiled.activity.TabAccountManageActivity;
import com.sohu.passport.shiled.activity.TabContainerActivity;
import com.sohu.passport.shiled.activity.UnbindAccountActivity;
import com.sohu.passport.shiled.activity.UnbindSuccessActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;
import com.sohu.passport.shiled.host.Host;
import com.sohu.passport.shiled.host.ShieldTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shieldserver.ShieldServer;

@RunWith(ShieldTestRunner.class)
public class AccountJobsTest {

  private static final String ALICE = "alice@shield.example";

  /**
   * The application object holds each product's user list, which the tests seed with
   * setUserNameList and read back with getUserNameList.
   */
  private final SohuShiledApplication app = (SohuShiledApplication) RuntimeEnvironment.getApplication();
  private ShieldServer server;

  @Before
  public void setUp() throws Exception {
    Host.setUp();
    // The server is kept so that tests can read the SMS code it issued for a product and user.
    server = Host.standIn();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    // Every click is followed by a drain, so the next assertion sees what the click led to.
    Host.drain();
  }

  private static TabAccountManageActivity productsTab() {
    TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
    // Clicking the rb_forum_list tab makes the products tab the local activity manager's current
    // activity, which is then returned.
    click(tabs, R.id.rb_forum_list);
    return (TabAccountManageActivity) tabs.getLocalActivityManager().getCurrentActivity();
  }

  /** The product's accounts as they show from the cache, before the list comes from the stand-in. */
  private static AccountManageActivity accountsOf(String productName) {
    TabAccountManageActivity tab = productsTab();
    LinearLayout rows = tab.findViewById(R.id.llProductContainer);
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i).findViewById(R.id.itemPassport);
      // Product rows are tagged with the product name. A match clicks the row and builds
      // AccountManageActivity from the intent the tab started, so the screen receives the product
      // through that intent.
      if (row.getTag().equals(productName)) {
        row.performClick();
        return Robolectric.buildActivity(AccountManageActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
      }
    }
    // If no row carries that tag, the test fails with the product name as the message.
    throw new AssertionError(productName);
  }

  private static BindAccountActivity bindAccount(String userid, String password) {
    // Binding always starts from the "passport" product's list, through its add-account row.
    AccountManageActivity accounts = accountsOf("passport");
    click(accounts, R.id.tbRowAddAccount);
    BindAccountActivity bind = Host.follow(accounts, BindAccountActivity.class);
    type(bind, R.id.editTextAccount, userid);
    type(bind, R.id.editTextPassword, password);
    // The bind screen is returned whatever the outcome, so callers can check a toast or follow it
    // to the next screen.
    click(bind, R.id.txtBtnNext);
    return bind;
  }

  private InputVerifyCodeActivity enterCode(InputVerifyCodeActivity input, String userid) {
    type(input, R.id.editTextVerifyCode, server.smsCode("passport", userid));
    click(input, R.id.txtBtnNext);
    return input;
  }

  /** Binds alice, who has a mobile on file: BindAccount, IdentityComfirm, InputVerifyCode, BindSuccess. */
  private BindSuccessActivity bindAlice() {
    IdentityComfirmActivity confirm = Host.follow(bindAccount(ALICE, "alice123"), IdentityComfirmActivity.class);
    assertTrue(text(confirm, R.id.txtTip).contains("13******001"));
    click(confirm, R.id.txtBtnNext);
    InputVerifyCodeActivity input = Host.follow(confirm, InputVerifyCodeActivity.class);
    return Host.follow(enterCode(input, ALICE), BindSuccessActivity.class);
  }

  private CurrentAccountActivity currentAccount(String userid) {
    // This replaces the stored list with a JSON array holding only this user, so the first table
    // row is that account.
    app.setUserNameList("passport", "[\"" + userid + "\"]");
    AccountManageActivity accounts = accountsOf("passport");
    ((TableLayout) accounts.findViewById(R.id.tblUser)).getChildAt(0).performClick();
    return Host.follow(accounts, CurrentAccountActivity.class);
  }

  @Test
  public void theProductsTabListsTheProductsInReverseWithTheirIcons() throws Exception {
    // app.init runs first here. The no-serial-number test does not call it and instead expects a
    // product row click to show a toast and start nothing.
    app.init();
    LinearLayout rows = productsTab().findViewById(R.id.llProductContainer);
    assertEquals(2, rows.getChildCount());
    // Two products are listed, with the mail product first and the passport product second.
    assertEquals("邮箱", ((TextView) rows.getChildAt(0).findViewById(R.id.lblProductName)).getText().toString());
    assertEquals("通行证", ((TextView) rows.getChildAt(1).findViewById(R.id.lblProductName)).getText().toString());
    ImageView icon = rows.getChildAt(1).findViewById(R.id.ivProductIcon);
    // The passport row shows ic_unbound while no account is bound.
    assertEquals(R.drawable.ic_unbound, shadowOf(icon.getDrawable()).getCreatedFromResId());

    bindAlice();
    LinearLayout again = productsTab().findViewById(R.id.llProductContainer);
    // After a bind, rebuilding the tab shows ic_binding on the passport row.
    assertEquals(R.drawable.ic_binding, shadowOf(((ImageView) again.getChildAt(1).findViewById(R.id.ivProductIcon)).getDrawable()).getCreatedFromResId());
    // The mail row opens an account list whose intent action is the product name.
    assertEquals("mail", accountsOf("mail").getIntent().getAction());
  }

  @Test
  public void withNoSerialNumberAProductRowDoesNotOpen() {
    // noServer leaves the app without a serial number, so clicking the passport row shows the
    // initialisation-failure toast and opens nothing.
    Host.noServer();
    TabAccountManageActivity tab = productsTab();
    tab.findViewById(R.id.itemPassport).performClick();
    assertEquals("应用初始化失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(tab).getNextStartedActivity());
  }

  @Test
  public void accountsShowMaskedAndTheAddRowHidesAtFive() throws Exception {
    app.init();
    app.setUserNameList("passport", "[\"Alice@shield.example\"]");
    AccountManageActivity accounts = accountsOf("passport");
    TableLayout table = accounts.findViewById(R.id.tblUser);
    assertEquals("al****@shield.example", ((TextView) table.getChildAt(0).findViewById(R.id.lblUserName)).getText().toString());
    assertEquals(View.VISIBLE, accounts.findViewById(R.id.tbRowAddAccount).getVisibility());

    app.setUserNameList("passport", "[\"a1@x.example\",\"a2@x.example\",\"a3@x.example\",\"a4@x.example\",\"a5@x.example\"]");
    // bindUserList rebuilds the table from the stored list without recreating the activity.
    accounts.bindUserList();
    // Six children are five user rows plus the add row. At five accounts the add row is hidden
    // rather than removed.
    assertEquals(6, table.getChildCount());
    assertEquals(View.GONE, accounts.findViewById(R.id.tbRowAddAccount).getVisibility());
  }

  @Test
  public void anAccountWithAMobileIsBoundThroughTheConfirmScreen() throws Exception {
    app.init();
    BindSuccessActivity success = bindAlice();
    assertEquals("al****@shield.example", text(success, R.id.lblUserName));
    assertEquals(1, app.getUserNameList("passport").length());
    // A successful bind stores exactly the typed user id, unmasked, in the passport list.
    assertEquals(ALICE, app.getUserNameList("passport").getString(0));
    click(success, R.id.txtBtnExperience);
    // The experience button leads back to the tab container.
    Host.follow(success, TabContainerActivity.class);
  }

  @Test
  public void anAccountWithoutAMobileIsBoundThroughTheEnteredMobile() throws Exception {
    app.init();
    // This user has no mobile on file, so binding goes to the screen where a mobile must be
    // entered.
    IdentityVerifyActivity verify = Host.follow(bindAccount("bob@shield.example", "bob123"), IdentityVerifyActivity.class);
    // Ten digits are rejected with a toast; the eleven-digit number entered next is accepted.
    type(verify, R.id.editTextMobile, "1390000000");
    click(verify, R.id.txtBtnNext);
    assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    type(verify, R.id.editTextMobile, "13900000000");
    click(verify, R.id.txtBtnNext);
    InputVerifyCodeActivity input = Host.follow(verify, InputVerifyCodeActivity.class);
    Host.follow(enterCode(input, "bob@shield.example"), BindSuccessActivity.class);
    assertEquals(1, app.getUserNameList("passport").length());
  }

  @Test
  public void theBindMistakesAnswerAsWritten() throws Exception {
    app.init();
    // With empty fields the screen shows a toast and stays where it is.
    BindAccountActivity bind = bindAccount("", "");
    assertEquals("用户名、密码不能为空", ShadowToast.getTextOfLatestToast());
    type(bind, R.id.editTextAccount, ALICE);
    type(bind, R.id.editTextPassword, "wrong");
    click(bind, R.id.txtBtnNext);
    assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    // After the server rejects the password, the next button is enabled again so the user can
    // retry.
    assertTrue(bind.findViewById(R.id.txtBtnNext).isEnabled());

    type(bind, R.id.editTextPassword, "alice123");
    click(bind, R.id.txtBtnNext);
    IdentityComfirmActivity confirm = Host.follow(bind, IdentityComfirmActivity.class);
    click(confirm, R.id.txtBtnNext);
    InputVerifyCodeActivity input = Host.follow(confirm, InputVerifyCodeActivity.class);
    // Five digits are rejected on the screen itself; a code must be six digits.
    type(input, R.id.editTextVerifyCode, "12345");
    click(input, R.id.txtBtnNext);
    assertEquals("请输入六位数字验证码", ShadowToast.getTextOfLatestToast());
    String code = server.smsCode("passport", ALICE);
    // This picks a six-digit code certain to differ from the one issued: 000001 if the real code
    // is 000000, otherwise 000000.
    type(input, R.id.editTextVerifyCode, code.equals("000000") ? "000001" : "000000");
    click(input, R.id.txtBtnNext);
    assertEquals("手机验证码错误", ShadowToast.getTextOfLatestToast());
    // A wrong code starts no further screen.
    assertNull(shadowOf(input).getNextStartedActivity());

    // Once the passport list already holds ALICE, another click on the still-open bind screen
    // answers with the duplicate-binding toast.
    app.setUserNameList("passport", "[\"" + ALICE + "\"]");
    click(bind, R.id.txtBtnNext);
    assertEquals("绑定账号重复", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aRecreatedScreenKeepsWhatWasTypedAndOnlyLiveScreensAreHeld() throws Exception {
    ActivityController<BindAccountActivity> controller =
        Robolectric.buildActivity(BindAccountActivity.class, new Intent("passport")).setup();
    BindAccountActivity first = controller.get();
    type(first, R.id.editTextAccount, ALICE);
    // recreate destroys the first instance and builds a new one, and the typed account text comes
    // back.
    controller.recreate();
    assertEquals(ALICE, text(controller.get(), R.id.editTextAccount));
    // The private linkedActivity list is read by reflection. The destroyed instance must be gone
    // from it, and the new one held exactly once.
    Field held = SohuShiledApplication.class.getDeclaredField("linkedActivity");
    held.setAccessible(true);
    List<?> activities = (List<?>) held.get(app);
    assertFalse(activities.contains(first));
    assertEquals(1, Collections.frequency(activities, controller.get()));
  }

  @Test
  public void theSwitchesShowAndStoreTheStandInsValues() throws Exception {
    app.init();
    bindAlice();
    CurrentAccountActivity current = currentAccount(ALICE);
    TableLayout table = current.findViewById(R.id.tblUserConfig);
    // The switch table has three rows. Index 1 is the login protection row checked here.
    assertEquals(3, table.getChildCount());
    ViewGroup login = (ViewGroup) table.getChildAt(1);
    assertEquals("登录保护", ((TextView) login.findViewById(R.id.lblDisplayName)).getText().toString());
    CheckBox box = login.findViewById(R.id.chkIsEnable);
    assertFalse(box.isChecked());
    box.performClick();
    Host.drain();
    assertEquals("修改完成", ShadowToast.getTextOfLatestToast());

    CurrentAccountActivity again = currentAccount(ALICE);
    assertTrue(((CheckBox) ((TableLayout) again.findViewById(R.id.tblUserConfig)).getChildAt(1)
        .findViewById(R.id.chkIsEnable)).isChecked());
  }

  @Test
  public void aRefusedSwitchTurnsTheBoxBack() throws Exception {
    app.init();
    CurrentAccountActivity current = currentAccount("carol@shield.example");
    CheckBox box = ((TableLayout) current.findViewById(R.id.tblUserConfig)).getChildAt(1).findViewById(R.id.chkIsEnable);
    box.performClick();
    Host.drain();
    assertEquals("账号-产品-序列号的绑定关系不存在", ShadowToast.getTextOfLatestToast());
    // After the refusal the box goes back to unchecked.
    assertFalse(box.isChecked());
  }

  @Test
  public void unbindSendsTheSmsAtOnceAndTheStandInForgetsTheAccount() throws Exception {
    app.init();
    bindAlice();
    CurrentAccountActivity current = currentAccount(ALICE);
    click(current, R.id.txtBtnUnbind);
    UnbindAccountActivity unbind = Host.follow(current, UnbindAccountActivity.class);
    click(unbind, R.id.txtBtnNext);
    // An empty password is refused on the screen before anything else happens.
    assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    type(unbind, R.id.editTextPassword, "alice123");
    click(unbind, R.id.txtBtnNext);
    InputVerifyCodeActivity input = Host.follow(unbind, InputVerifyCodeActivity.class);
    // The same code-entry screen serves unbinding, and its intent action is "unbinding".
    assertEquals("unbinding", input.getIntent().getAction());
    UnbindSuccessActivity success = Host.follow(enterCode(input, ALICE), UnbindSuccessActivity.class);
    assertEquals("al****@shield.example", text(success, R.id.lblUserName));
    // After unbinding, the passport list is empty.
    assertEquals(0, app.getUserNameList("passport").length());
  }
}
