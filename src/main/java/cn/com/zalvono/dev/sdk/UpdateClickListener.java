/*
 * Handles the dialog's "update now" button: it opens the new client's download URL with an
 * ACTION_VIEW intent and then closes the dialog.
 */
package cn.com.zalvono.dev.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateClickListener implements android.content.DialogInterface.OnClickListener {
	
	final ZalvonoApiUpdateClient client;
	
	private final CheckClientVersionRet ret;
	
	private final Context context;

	UpdateClickListener(ZalvonoApiUpdateClient client, CheckClientVersionRet ret, Context context) {
		this.client = client;
		this.ret = ret;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This line depends on showUpdateDialog having checked that newClient and its URL are
		// non-null before the dialog was built; those checks keep null from reaching Uri.parse.
		Uri uri = Uri.parse(ret.getNewClient().getDownloadUrl());  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        context.startActivity(intent); 
		dialog.dismiss();
	}
	
}
