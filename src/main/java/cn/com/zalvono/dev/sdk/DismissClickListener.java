/*
 * Handles the dialog's "later" button. It only dismisses the dialog, and it does not use the
 * client reference it holds.
 */
package cn.com.zalvono.dev.sdk;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	
	final ZalvonoApiUpdateClient client;

	DismissClickListener(ZalvonoApiUpdateClient client) {
		this.client = client;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
