/*
 * Shows a cancelable dialog with a progress layout and a message, then dismisses it automatically
 * after about one second. show() displays the dialog and hands it to a DismissAsyncTask. That task
 * waits on a background thread and closes the dialog back on the UI thread.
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
public class IndicatorDialog {
    private Context mContext;
    private String mContent;

    public IndicatorDialog(Context context, String content) {
        this.mContext = context;
        this.mContent = content;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog alert = builder.create();
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(R.layout.dialog_progress_indicator);
        // Since the dialog is cancelable, the user can close it before the timer does. The task
        // still calls dismiss afterwards.
        alert.setCancelable(true);

        TextView txtContent = (TextView) window.findViewById(R.id.lblContent);
        txtContent.setText(mContent);
        // Each call to show() creates a new dialog and its own task, so repeated calls stack
        // separate dialogs.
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
                // The sleep runs off the UI thread, so the dialog stays responsive while it waits.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return "1";
        }

        @Override
        protected void onPostExecute(String status) {
            try {
                // onPostExecute runs on the UI thread, where dismissing is allowed. Any exception
                // thrown by dismiss is swallowed so it does not propagate.
                _alert.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
