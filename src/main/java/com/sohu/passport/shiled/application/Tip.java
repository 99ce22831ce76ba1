/*
 * Wraps a non-cancelable Dialog that shows a title and a message using the
 * dialog_wrong_lock_pattern layout. Tapping the image view dismisses it by default, and show must
 * be called to display it.
 */
package com.sohu.passport.shiled.application;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sohu.passport.shiled.R;

/**
 * 弹出Tip类
 *
 */
public class Tip {
	private Dialog mDialog;
	private String mTitle;
	private String mContent;
	private View image;
	
	public Tip(Context context,String title, String content) {
		this.mTitle = title;
		this.mContent = content;
		this.mDialog = new Dialog(context, R.style.dialog);
		this.mDialog.setContentView(R.layout.dialog_wrong_lock_pattern);
		TextView txtTitle = (TextView) mDialog.findViewById(R.id.txtTitle);
		txtTitle.setText(this.mTitle);
		TextView txtContent = (TextView) mDialog.findViewById(R.id.txtContent);
		txtContent.setText(this.mContent);
		this.image = mDialog.findViewById(R.id.image);
		// The back key cannot close the dialog, so with the default listener the image click is
		// the only way out.
		mDialog.setCancelable(false);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tip.this.mDialog.dismiss();
			}
		});
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		// Replaces, rather than adds to, the dismissing listener set in the constructor.
		this.image.setOnClickListener(listener);
	}
	
	public void show() {
		this.mDialog.show();
	}
}
