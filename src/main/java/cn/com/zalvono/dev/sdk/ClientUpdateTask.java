/*
 * Runs the version check off the main thread and shows the dialog afterwards. doInBackground
 * builds and invokes the request and stores the invoker on the client. onPostExecute then runs on
 * the UI thread and reads that stored invoker to decide on the dialog.
 */
package cn.com.zalvono.dev.sdk;

import android.os.AsyncTask;

class ClientUpdateTask extends AsyncTask<Void, Void, Void> {
	
	final ZalvonoApiUpdateClient client;

	ClientUpdateTask(ZalvonoApiUpdateClient client) {
		this.client = client;
	}

	protected Void fetchNewClient(Void... params) {
		// The invoker is stored on the client rather than returned, because showUpdateDialog reads
		// client.invoker; a null value means no network and no dialog.
		client.invoker = client.requestNewClient();
		if(client.invoker != null) {
			client.invoker.invoke();
		}
		return null;
	}

	protected void onFetchFinished(Void result) {
		client.showUpdateDialog();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return fetchNewClient(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onFetchFinished(result);
	}
	
}
