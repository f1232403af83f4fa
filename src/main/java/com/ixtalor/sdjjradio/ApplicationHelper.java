/*
 * Process-wide Application that holds session state (customer, ids, screen size, login flags,
 * pending uploads) and exposes the running instance through static accessors. onCreate stores the
 * instance and context first. It then sets up crash handling, the image loader, a
 * version-dependent database reset and virtual id, the stats channel, update checks and push.
 * Other code reads and writes this state through getApplicationHelper() and its getters and
 * setters. addActivity registers screens so that exit() can stop live playback, clear the
 * notification, finish every registered activity and end the process.
 */
package com.ixtalor.sdjjradio;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.crash.CrashHandler;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.pojos.HD_MyHdObj;
import com.ixtalor.sdjjradio.sqlite.CommonSQLiteOpenHelper;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class ApplicationHelper<T> extends Application implements CheckUpdateListener,PostChoiceListener {
	private ArrayList<HD_MyHdObj> uploadFileList;
	private Customer customer = new Customer();	
	private static boolean uploading = false;
	private CheckUpdateListener mCheckUpdateResponse;
	private PostChoiceListener mPostUpdateChoiceListener;
	public static FinalBitmap fb;
	private String telPhoneNum;
	private String virtualID = "";
	private String platformRecordId = ""; 
	private String customerId = "-1";
	private int ScreenWidth;
    private int ScreenHeight;
    private boolean isFirstLogin = true;
    private boolean isQilulogin = false;
	private static Context context;
	private static ApplicationHelper ApplicationInstense;
	private String activeWay;
	private String code;
	
	private LinkedList<Activity> exitActivityList = new LinkedList<Activity>();
	/**
	 * Before onCreate assigns ApplicationInstense, this returns a new, separate object, and values
	 * set on that object are not seen by later callers.
	 */
	public static ApplicationHelper<?> getApplicationHelper() {
		if (ApplicationInstense != null) {
			return ApplicationInstense;
		}else {
			return new ApplicationHelper();
		}
		
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// These are set first so that getApplicationHelper() and getAppContext() return this
		// instance while the rest of onCreate runs; createVirtualId and the preference reads depend on
		// this.
		ApplicationInstense = this;
		context = getApplicationContext();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
		fb=FinalBitmap.create(ApplicationInstense);
		// The loader uses three threads and a 10 × 1024 × 1024 = 10,485,760-byte disk cache under
		// the app's files directory. The same drawable is shown while loading and after a failure.
		fb.configBitmapLoadThreadSize(3);
		fb.configDiskCachePath(getApplicationContext().getFilesDir()
				.toString());
		fb.configDiskCacheSize(10 * 1024 * 1024);
		fb.configLoadingImage(R.drawable.listimgdefault);
		fb.configLoadfailImage(R.drawable.listimgdefault);

		uploadFileList = new ArrayList<HD_MyHdObj>();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo("com.ixtalor.sdjjpd", 0);
			int versionCode = pi.versionCode;
			SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this); 
			int versionCode_pre = prefs.getInt("version_key", 0);
			// A stored version_key below the installed versionCode marks a fresh install or an
			// upgrade, and the stored value defaults to 0 on first install. In that case the
			// database is deleted and a new virtual id is created and saved, and storing the new
			// code makes this run once per version. Example: stored 0 and installed 5 triggers the
			// reset, while stored 5 and installed 5 reloads the saved virtualId.
			if(versionCode>versionCode_pre){
				CommonSQLiteOpenHelper.deleteDatabase(context);
				createVirtualId();
				prefs.edit().putInt("version_key", versionCode).commit();
			}else{
				String deviceId =SharedPreUtils.getPreStringInfo(getApplicationHelper(), "virtualId");
				ApplicationHelper.getApplicationHelper().setVirtualID(deviceId);
			}
		}  catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		code =SharedPreUtils.getPreStringInfo(getAppContext(), "code");
		if(code==null || "".equals(code)){
		}else{
			ApplicationHelper.getApplicationHelper().setCode(code);
		}
		
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			 String channel = ai.metaData.getString("qudao");
			 // A qudao meta-data value that is missing, empty or the literal "channel" falls back
			 // to WAP before it is reported as the stats channel.
			 if(channel==null||"".equals(channel)||"channel".equals(channel)){
				 channel="WAP";
			 }
			  StatService.setAppChannel(this, channel, true); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		StatService.setOn(this, 1 );
		StatService.setDebugOn(true);
		// The update callbacks passed below are this object's own empty implementations, so check
		// results arrive but nothing acts on them.
		mCheckUpdateResponse = this;
		mPostUpdateChoiceListener = this;
		StatUpdateAgent.setTestMode();
		
		StatUpdateAgent.checkUpdate(this, true, mCheckUpdateResponse);
		StatUpdateAgent.checkUpdate(this, false, mCheckUpdateResponse);
		PrintLog.printInfor("ApplicationHelper", "initializing getuisdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());
  
	}
	
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	private boolean session_enter=false;
	
	public boolean isSession_enter() {
		return session_enter;
	}

	public void setSession_enter(boolean session_enter) {
		this.session_enter = session_enter;
	}

	public String getVirtualID() {
		return virtualID;
	}

	public void setVirtualID(String virtualID) {
		this.virtualID = virtualID;
	}

	public String getPlatformRecordId() {
		return platformRecordId;
	}

	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public int getScreenWidth() {
		return ScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		ScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return ScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		ScreenHeight = screenHeight;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public static Context getAppContext()
	{
		return context;
	}
	

	/**
	 * Takes the id from the native stringFromJNI and logs it. It stores the id on the running
	 * instance and in shared preferences under virtualId, the key onCreate reads back on later
	 * launches of the same version.
	 */
	private void createVirtualId()
	{
		String deviceId = String.valueOf(stringFromJNI());
		PrintLog.printError("ApplicationHelper:", "deviceId: "+deviceId);
		ApplicationHelper.getApplicationHelper().setVirtualID(deviceId);
		SharedPreUtils.setStringToPre(getAppContext(), "virtualId", deviceId);
	}
	
	public native String stringFromJNI(); 
	static {
		// The static block loads the native library when the class is initialised, which is before
		// onCreate, so stringFromJNI can be called from it.
		System.loadLibrary("hello-jni");
	}

	public String getActiveWay() {
		return activeWay;
	}

	public void setActiveWay(String activeWay) {
		this.activeWay = activeWay;
	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject arg0) {	
		
	}

	@Override
	public void checkUpdateResponse(KirinCheckState arg0,	HashMap<String, String> arg1) {
		
	}
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * uploading is static, so the flag is shared by any instance that getApplicationHelper
	 * returns.
	 */
	public static boolean isUploading() {
		return uploading;
	}

	public static void setUploading(boolean uploading) {
		ApplicationHelper.uploading = uploading;
	}
	
	public ArrayList<HD_MyHdObj> getUploadFileList() {
		return uploadFileList;
	}

	public void setUploadFileList(ArrayList<HD_MyHdObj> uploadFileList) {
		this.uploadFileList = uploadFileList;
	}

	public void addFileList(HD_MyHdObj fileType) {
		uploadFileList.add(fileType);
	}

	public void removeFile(HD_MyHdObj fileType) {
		uploadFileList.remove(fileType);
	}
	
	/**
	 * Gives a random UUID with its hyphens removed, which leaves 32 hex characters.
	 */
	public static String createGUID ()
	{
		UUID uuid = UUID.randomUUID();
		return uuid.toString().replace("-", "");
	}
	
	/**
	 * Finishing activities are pruned first through the iterator's remove, which avoids a
	 * ConcurrentModificationException during the walk. The new activity is then appended, and
	 * duplicates are not checked.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> it = exitActivityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		exitActivityList.add(activity);
	}
	
	/**
	 * Calls the live service's onDestroy directly and cancels notification id 1. It then finishes
	 * each registered activity, ignoring any exception, and System.exit(0) ends the process, so
	 * nothing after this call runs.
	 */
	public void exit() {
		if(LiveAudioPlayService.jjpdAudioServie!=null){
			LiveAudioPlayService.jjpdAudioServie.onDestroy();
		}
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    nm.cancel(1);
		for (Activity activity : exitActivityList) {
			try {
				activity.finish();
			} catch (Exception e) {
			}
		}
		System.exit(0);
	}
	
}
