package com.gartetor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the framework's message dialog: a chained AlertDialog builder.
 */
public class CustomerDialog {
	private final AlertDialog.Builder mBuilder;

	public CustomerDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public CustomerDialog setMessage(int messageId) {
		mBuilder.setMessage(messageId);
		return this;
	}

	public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		mBuilder.setNegativeButton(textId, listener);
		return this;
	}

	public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(textId, listener);
		return this;
	}

	public void show() {
		mBuilder.show();
	}
}
