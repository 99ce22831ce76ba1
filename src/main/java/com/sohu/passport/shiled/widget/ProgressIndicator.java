/*
 * Shows a cancelable dialog built from the custom alert layout with only its content text filled
 * in, then closes it after about one second. The flow matches the indicator dialog: show()
 * displays the dialog and starts a DismissAsyncTask that sleeps off the UI thread, then dismisses
 * it on the UI thread.
 */
package com.sohu.passport.shiled.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.TextView;

import com.sohu.passport.shiled.R;

/**
 * 加载指示
 */
public class ProgressIndicator {
    private Context mContext;
    private String mContent;

    /**
     * The title argument is not stored, so the layout's title view is not set here.
     */
    public ProgressIndicator(Context context, String title, String content) {
        this.mContext = context;
        this.mContent = content;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final AlertDialog alert = builder.create();
        alert.show();
        Window window = alert.getWindow();
        // The layout is applied after show(), and the content view is looked up only after that.
        window.setContentView(R.layout.dialog_custom_alert);
        alert.setCancelable(true);


        TextView txtContent = (TextView) window.findViewById(R.id.txtContent);

        txtContent.setText(mContent);

        // A new task is created per show(), and each one closes only its own dialog.
        new DismissAsyncTask(alert).execute();



    }

    class DismissAsyncTask extends AsyncTask<String, String, String> {
        AlertDialog _alert;

        public DismissAsyncTask(AlertDialog alert) {
            _alert = alert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A one-second sleep on the background thread sets how long the dialog stays up.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String status) {
            try {
                // Exceptions from dismiss are caught and ignored. This includes the case where the
                // user already cancelled the dialog.
                _alert.dismiss();
            } catch (Exception e) {
            }
        }
    }

}
