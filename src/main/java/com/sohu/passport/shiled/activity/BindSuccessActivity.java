/*
 * Confirms that an account was bound, showing the user name masked from the product and userid
 * extras. On each resume it refreshes the cached user list for the product from /user/list in the
 * background and ignores the result. The experience button opens the tab screen with the RESTART
 * action.
 */
package com.sohu.passport.shiled.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sohu.passport.shiled.R;
import com.sohu.passport.shiled.application.SohuActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定成功Activity<br>
 * 
 */
public class BindSuccessActivity extends SohuActivity {

  String mProductName;
  String mUserID;
  String mAction;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bind_success);

    // Both extras must be present; a missing one makes toString throw and the screen fails to
    // open.
    mProductName = getIntent().getExtras().get("product").toString();
    mUserID = getIntent().getExtras().get("userid").toString();

    TextView txtTip = (TextView) findViewById(R.id.lblUserName);

    mAction = getIntent().getAction();
    
    int indexOfAt = mUserID.indexOf("@");
    String textuser = mUserID.substring(0, 2) + "****"
        + mUserID.substring(indexOfAt, mUserID.length());

    txtTip.setText(textuser);

    View viewNext = findViewById(R.id.txtBtnExperience);
    viewNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {       

        //跳转到主界面
        final Intent intent = new Intent(BindSuccessActivity.this, TabContainerActivity.class);
        intent.setAction("RESTART");
        BindSuccessActivity.this.startActivity(intent);
        BindSuccessActivity.this.overridePendingTransition(R.anim.move_right_in, R.anim.move_right_out);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();

    // Runs on every resume so later screens that read the cached list see the server's current
    // list.
    new GetProductUserListTask().execute();
  }

  class GetProductUserListTask extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {

    }

    @Override 
    protected String doInBackground(String... params) {

      JSONObject requestObject = new JSONObject();
      JSONObject responseObject;
      // 默认网络返回状态
      String status = "-1";

      try {
        requestObject.put("serialNumber", mApplication.getSerialNumber()); 
        requestObject.put("product", mProductName);
        responseObject = post("/user/list", requestObject);

        status = responseObject.getString("status");
        if (!status.equals("0")) {
          return status;
        }
      } catch (Exception ex) {
        return status;
      }

      try {
        JSONObject dataJsonObject = responseObject.getJSONObject("data");
        // Fallback used when a successful reply has no usable usernameList, in which case an empty
        // list is stored.
        JSONArray userlistJSONArray = new JSONArray("[]");

        try {
          userlistJSONArray = dataJsonObject.getJSONArray("usernameList");
        } catch (Exception ex) { 
        } 

        mApplication.setUserNameList(mProductName,
            userlistJSONArray.toString());
      } catch (Exception ex) {
        status = "-1";
      }

      return status; // 执行完后执行 onPostExecute 参数即从doInBackground中返回 
    } 


    @Override 
    protected void onPostExecute(String status) { 

    } 
  }
}
