/*
 * A ProgressDialog subclass that adds nothing but its context constructor.
 */
package com.quavato.faceanalysis;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
