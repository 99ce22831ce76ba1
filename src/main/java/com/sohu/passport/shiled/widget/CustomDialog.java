/*
 * Shows a non-cancelable alert that fills its own layout with the given title and content. The
 * dialog closes only when the layout's image view is tapped, which also notifies an optional
 * dismiss listener.
 */
package com.sohu.passport.shiled.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sohu.passport.shiled.R;

/**
 * 自定义弹出框
 */
public class CustomDialog {

    private Context mContext;
    private String mTitle;
    private String mContent;
    private OnDialogDismissListener mDismissListener;

    public CustomDialog(Context context, String title, String content) {
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // The layout is set on the window after show(), and the views below are looked up only
        // after that. findViewById needs this order to find them.
        final AlertDialog alert = builder.create();
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(R.layout.dialog_custom_alert);
        // Because the dialog cannot be cancelled, the back key does not close it. Tapping the
        // image is the only path that calls the listener.
        alert.setCancelable(false);


        View image = window.findViewById(R.id.image);
        TextView txtTitle = (TextView) window.findViewById(R.id.txtTitle);

        TextView txtContent = (TextView) window.findViewById(R.id.txtContent);

        txtTitle.setText(mTitle);
        txtContent.setText(mContent);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alert.dismiss();
                // The listener field is read at click time, so setOnDialogDismissListener also
                // works when it is called after show(). With no listener set, the tap only
                // dismisses.
                if (mDismissListener != null) {
                    mDismissListener.OnDialogDismiss();
                }
            }
        });
    }

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        mDismissListener = l;
    }

    public interface OnDialogDismissListener {
        public void OnDialogDismiss();
    }


}
