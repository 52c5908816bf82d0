/*
 * Entry point of the update check. The constructor gathers device, SIM, screen and app details
 * once and sets the API endpoint. requestClient starts a background task that calls
 * requestNewClient to build an ApiInvoker with those details as request parameters, invokes it,
 * and then calls showUpdateDialog on the UI thread. The invoker field is the state these steps
 * share. The dialog appears only when the response reports success and includes a new client with
 * a download URL.
 */
package cn.com.zalvono.dev.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;

public class ZalvonoApiUpdateClient {
	
	private static final String HOST_NAME = "203.0.113.12";
	
	private static final String API_ROOT_PATH = "/ckapi";
	
	private Context context;
	
	private Configuration config;
	
	private String sdkVersion;
	
	private String osRelease;
	
	private String packageName;
	
	private String imei;
	
	private String imsi;
	
	private String iccid;
	
	private String screenWidth;
	
	private String screenHeight;
	
	private String appVersion;
	
	private String serialNumber;
	
	/**
	 * ClientUpdateTask sets this in the background and showUpdateDialog reads it afterwards; it is
	 * null when no request was made.
	 */
	ApiInvoker invoker;

	public ZalvonoApiUpdateClient(Context context, String serialNumber) {
		super();
		this.context = context;
		sdkVersion = Build.VERSION.SDK;
		osRelease = Build.VERSION.RELEASE;
		// If the package lookup throws, the constructor returns at once, and the identifiers,
		// screen size, serial number and config all stay unset.
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),  
				        PackageManager.GET_ACTIVITIES);
			packageName = pinfo.packageName;
			appVersion = pinfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			//can not handle this
			return;
		}
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        // Each identifier falls back to "0" when the telephony service returns null, so these
        // request parameters still get a value.
        imei = tm.getDeviceId() == null ? "0" : tm.getDeviceId();  
        imsi = tm.getSubscriberId() == null ? "0" : tm.getSubscriberId();  
        iccid = tm.getSimSerialNumber() == null ? "0" : tm.getSimSerialNumber();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// rotated by 90 degrees: width and height are swapped
		if(display.getOrientation() == Surface.ROTATION_90) {
			// Only ROTATION_90 swaps the values. For example, a reported width of 800 and height
			// of 480 are stored as width 480 and height 800, while ROTATION_270 keeps them as
			// reported.
			screenWidth = "" + display.getHeight();
			screenHeight = "" + display.getWidth();
		} else {
			screenWidth = "" + display.getWidth();
			screenHeight = "" + display.getHeight();
		}
        this.serialNumber = serialNumber;
        this.config = new Configuration();
		this.config.setApiHttpPort(8080);
    	// The "zalvono.host" system property can override the host; the port and root path are
    	// fixed at 8080 and "/ckapi".
    	this.config.setApiHostname(System.getProperty("zalvono.host", HOST_NAME));
    	this.config.setApiRootPath(API_ROOT_PATH);
	}

	final void showUpdateDialog() {
		if(invoker != null) {
			CheckClientVersionRet ret = (CheckClientVersionRet) invoker.getRet();
			// Each condition guards a later read: the message reads the description and the button
			// handler reads the download URL. A failed or unparsed response therefore shows
			// nothing.
			if(ret != null && ret.isSuccess() && ret.getNewClient() != null && ret.getNewClient().getDownloadUrl() != null) {
				createNewClientAlertDialog(context, ret).show();
			}
		}
	}
	
	public AlertDialog createNewClientAlertDialog(Context context, CheckClientVersionRet ret) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("更新提示");
		builder.setMessage(ret.getNewClient().getDesc());
		builder.setPositiveButton("立即更新", new UpdateClickListener(this, ret, context));
		builder.setNegativeButton("下次再说", new DismissClickListener(this));
		return builder.create();
	}
	
	/**
	 * The parameter names are the server's short keys. "time" is read fresh on each call, and
	 * "snum" is added only for a non-empty serial number.
	 */
	public List createRequestParams() {
		List list = new ArrayList();
		list.add(new BasicNameValuePair("packageName", packageName));
		list.add(new BasicNameValuePair("aver", sdkVersion));
		list.add(new BasicNameValuePair("arel", osRelease));
		list.add(new BasicNameValuePair("model", Build.MODEL));
		list.add(new BasicNameValuePair("cpu", Build.CPU_ABI));
		list.add(new BasicNameValuePair("brand", Build.BRAND));
		list.add(new BasicNameValuePair("cver", appVersion));
		list.add(new BasicNameValuePair("lang", Locale.getDefault().toString()));
		TimeZone tz = TimeZone.getDefault();
		list.add(new BasicNameValuePair("tzid", tz.getID()));
		list.add(new BasicNameValuePair("tzrawoffset", tz.getRawOffset() + ""));
		String time = "" + System.currentTimeMillis(); 
		list.add(new BasicNameValuePair("time", time));
		list.add(new BasicNameValuePair("imei", imei));
		list.add(new BasicNameValuePair("imsi", imsi));
		list.add(new BasicNameValuePair("iccid", iccid));
		list.add(new BasicNameValuePair("dvc", Build.MODEL));
		list.add(new BasicNameValuePair("wpx", screenWidth));
		list.add(new BasicNameValuePair("hpx", screenHeight));
		if(serialNumber != null && serialNumber.length() > 0) {
			list.add(new BasicNameValuePair("snum", serialNumber));
		}
		return list;
	}
	
	/**
	 * AsyncTask.execute must be called on the UI thread, and each call starts a new task and a new
	 * request.
	 */
	public void requestClient() {
		ClientUpdateTask task = new ClientUpdateTask(this);
		task.execute();
	}
	
	public ApiInvoker requestNewClient() {
		// This returns null when there is no network; ClientUpdateTask then has nothing to invoke
		// and showUpdateDialog has nothing to show.
		if(!NetworkUtils.isNetworkOpen(context)) {
			return null;
		}
		String requestURL = config.getApiHttpURL() + "/api/checkotherappsup/all";
		ApiDataParseHandler parseHandler = ApiDataParseHandler.UPDATE_CLIENT;
		List list = createRequestParams();
		ApiInvoker apiInvoker = new ApiInvoker(config, parseHandler, requestURL, list);
		return apiInvoker;
	}

}
