/*
 * Collects a user name and password to bind an account to the product passed as the intent action.
 * The next button checks that both fields are filled and that the name is not already in the
 * cached list. It then runs VerifyPasswordAsyncTask, which posts the trimmed name and the MD5 of
 * the password to /user/verify. On success, a bound mobile number from the reply is parked in the
 * application's account state. onPostExecute reads it back to choose the identity-verify screen
 * (no mobile) or the identity-confirm screen (mobile known). Each hint label is visible only while
 * its field is empty.
 */
package com.sohu.passport.shiled.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledStatus;
import com.sohu.passport.shiled.util.EncryptUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户绑定Activity<br>
 * 
 */
public class BindAccountActivity extends SohuActivity {

  /**
   * Product from the intent action; also part of the product|userid key for account state.
   */
  String mProductName;
  /**
   * Set from the trimmed fields in doInBackground and read again in onPostExecute, so the request
   * and the next screen use the same name.
   */
  String mUserID;
  String mPassword;
  TextView mTxtBtnLostPassword;

  EditText mEditTextAccount;
  EditText mEditTextPassword;
  View mTxtBtnNext;

  LinearLayout mPBLayout;

  private TextView mLblUserNameTip;
  private TextView mLblPasswordTip;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bind_account);

    View viewBack = findViewById(R.id.txtBtnBack);
    viewBack.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        BindAccountActivity.this.onBackPressed();
      }
    });

    mProductName = getIntent().getAction();
    
    mLblUserNameTip= (TextView)findViewById(R.id.lblUserNameTip);
    mLblPasswordTip= (TextView)findViewById(R.id.lblPasswordTip);

    mTxtBtnLostPassword = (TextView) findViewById(R.id.txtBtnLostPassword);
    mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
    mEditTextAccount = (EditText) findViewById(R.id.editTextAccount);
    mEditTextAccount.setFocusable(true);
    mEditTextAccount.requestFocus();
    
    // Sets the hint for the initial empty field; the watchers below keep it in step afterwards.
    updateTip(mEditTextAccount, mLblUserNameTip);

    mTxtBtnLostPassword.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Uri uri = Uri.parse("http://m.account.example/f");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
      }
    });
    
    mEditTextAccount.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){ 
      } 

      public void beforeTextChanged(CharSequence s, int start, int count,int after){
        
      } 

      public void onTextChanged(CharSequence s,int start,int before,int count){ 
        updateTip(mEditTextAccount, mLblUserNameTip);
      }
    });
    
    mEditTextPassword.addTextChangedListener(new TextWatcher(){
      public void afterTextChanged(Editable s){ 
      } 

      public void beforeTextChanged(CharSequence s, int start, int count,int after){ 
      } 

      public void onTextChanged(CharSequence s,int start,int before,int count){ 
        updateTip(mEditTextPassword, mLblPasswordTip);
      }
    });

    mTxtBtnNext = findViewById(R.id.txtBtnNext);
    mTxtBtnNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // 已取得的用户账号
        String userName = mEditTextAccount.getText().toString();
        // 验证输入内容不能为空
        if (!(userName.length() > 0 && mEditTextPassword.getText().toString().length() > 0)) {
          showIndicator("用户名、密码不能为空");
          return;
        }

        // 验证帐号是否重复，终端已绑定、服务器端已验证通过的的帐号
        JSONArray userNameList = mApplication.getUserNameList(mProductName);
        boolean flag = false;
        for (int i = 0; i < userNameList.length(); i++) {
          try {
            if (userNameList.get(i).equals(userName)) {
              flag = true;
              break;
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        if (!flag) {
          // Disabled so a second tap cannot start another request; it is enabled again on failure
          // in onPostExecute and on every resume.
          mTxtBtnNext.setEnabled(false);
          new VerifyPasswordAsyncTask().execute();
        } else {
          showIndicator("绑定账号重复");
        }

      }
    });

  }

  private void updateTip(EditText editText, TextView lblTip){
    if(editText.getText().length()==0){
      lblTip.setVisibility(View.VISIBLE);
    }else{
      lblTip.setVisibility(View.GONE);
    }
  }

  /**
   * 验证用户名、密码是否能通过<br>
   * 通过接口/user/verify，验证输入的用户名、密码
   * 同时获取用户绑定手机状态，如果已绑定则同时获取相应手机号<br>
   * 每个异步线程只能执行一次，所以定义一个类继承AsyncTask
   */
  class VerifyPasswordAsyncTask extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
      showIndicator("请稍等...");
    }

    @Override
    // 相当于Thread.run()
    protected String doInBackground(String... params) {

      JSONObject requestObject = new JSONObject();
      JSONObject responseObject;
      // 默认网络返回状态
      String status = "-1";
      mUserID = mEditTextAccount.getText().toString().trim();
      mPassword = mEditTextPassword.getText().toString().trim();
      try {
        requestObject.put("serialNumber", mApplication.getSerialNumber());
        requestObject.put("product", mProductName);
        requestObject.put("userid", mUserID);
        // Only the MD5 hash of the password is sent. If building the request throws, it is still
        // posted with whatever fields were set.
        requestObject.put("password", EncryptUtil.encryptByMD5(mPassword));
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        responseObject = post("/user/verify", requestObject);

        // An exception below keeps the last status. That is "-1" if the post failed, or "0" if
        // only reading data failed, which then leads to the no-mobile path.
        status = responseObject.getString("status");
        if (responseObject.getString("status").equals("0")) {
          JSONObject dataJsonObject = responseObject.getJSONObject("data");

          String mobile = dataJsonObject.getString("mobile");

          // A mobile is stored only when it is non-blank and flag is "1"; otherwise nothing is
          // stored.
          if (!mobile.trim().equals("") && dataJsonObject.getString("flag").equals("1")) { 
            mApplication.setUserAccountState(mProductName + "|" + mUserID, "bindmobile", 
                mobile); 
          }
        }
      } catch (Exception ex) {
      }

      return status; // 执行完后执行 onPostExecute 参数即从doInBackground中返回
    }

    @Override
    protected void onPostExecute(String status) {
      if (status.equals("0")) {
        // 读取缓存的手机号
        String mobile = mApplication.getUserAccountState(mProductName + "|" + mUserID, "bindmobile");
        // Cleared right after reading, so the number is used once and a later attempt cannot pick
        // up a stale one.
        mApplication.setUserAccountState(mProductName + "|" + mUserID, "bindmobile", null);

        // 用户名密码正确后根据返回情况跳转页面
        if (mobile == null || mobile.trim().equals("")) {// 验证手机号是否存在
          // 跳转到身份验证与绑定
          final Intent intent = new Intent(BindAccountActivity.this, IdentityVerifyActivity.class);

          intent.putExtra("product", mProductName);
          intent.putExtra("userid", mUserID);
          intent.setAction("binding");

          BindAccountActivity.this.startActivity(intent);
          BindAccountActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
        } else {
          // 跳转到身份验证与确认
          final Intent intent = new Intent(BindAccountActivity.this, IdentityComfirmActivity.class);

          intent.putExtra("product", mProductName);
          intent.putExtra("userid", mUserID);
          intent.putExtra("mobile", mobile);
          intent.setAction("binding");

          BindAccountActivity.this.startActivity(intent);
          BindAccountActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
        }
      } else {
        // Message looked up from the status code; "-1" covers request and network failures.
        showIndicator(SohuShiledStatus.getStatusDescription(status));
        mTxtBtnNext.setEnabled(true);
      }

    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // After 200 ms, toggles the soft keyboard for the focused account field; the timer cancels
    // itself after that one run.
    final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        timer.cancel();
      }
    }, 200);
    
    // Enabled again on every return, for example after backing out of the identity screens.
    mTxtBtnNext.setEnabled(true);
  }


}
