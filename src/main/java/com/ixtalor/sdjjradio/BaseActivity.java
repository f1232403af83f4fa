/*
 * Runs the app's main screen: a container whose fragment is swapped by four bottom tabs, plus a
 * header, a player button and a history button. Startup goes from onCreate either to a first-run
 * help screen or to checkNetWork. Only the outcomes of the network dialogs call initUI, which
 * binds the views, loads the recommendation fragment and handles pending push or notification
 * jumps, so the view fields stay null until then. When a network is usable it also reports install
 * details and may log in automatically, both through DataLoadAsyncTask callbacks that write to
 * ApplicationHelper's shared state. Other screens reach a static loading dialog with a 15-second
 * auto-dismiss, push URL routing to detail activities and a notification builder through the
 * static instance field.
 */
package com.ixtalor.sdjjradio;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.activity.AnnouncementDetailsActivity;
import com.ixtalor.sdjjradio.activity.ColumnDetailsActivity;
import com.ixtalor.sdjjradio.activity.CustomerHistoryActivity;
import com.ixtalor.sdjjradio.activity.LoginHelpActivity;
import com.ixtalor.sdjjradio.activity.MicroblogDetailsActivity;
import com.ixtalor.sdjjradio.activity.MicroblogHomeActivity;
import com.ixtalor.sdjjradio.activity.StarDetailsActivity;
import com.ixtalor.sdjjradio.fragement.BaseFragment;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.fragement.RecomFragment;
import com.ixtalor.sdjjradio.fragement.SearchFragment;
import com.ixtalor.sdjjradio.lockscreen.ZdLockService;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.paike.HDAudioDetailActivity;
import com.ixtalor.sdjjradio.paike.HDVideoDetailActivity;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.pojos.InstallRecords;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.utils.NavigationStack;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.PlayerImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity{
	/**
	 * Uses the runtime class's simple name, so a subclass logs under its own name.
	 */
	public final String TAG=getClass().getSimpleName();
	public static final int MSG_LOGIN_OUT = 1;
	private FrameLayout contentContainer;
	private RelativeLayout headerContainer;
	private RelativeLayout menuContainer;
	private RelativeLayout recommend;
	private RelativeLayout sort;
	private RelativeLayout management;
	private RelativeLayout more;
	/**
	 * Set to the most recently created instance in onCreate. Static helpers such as
	 * getProgressDialog and the async callbacks below use it as their Context.
	 */
	public static BaseActivity BaseActivityInstanse;
	/**
	 * Reset to false at the start of each loadFragment and set to true only when the visible
	 * listener pushes a new stack entry.
	 */
	private boolean isCurrentFragmentShowed=false; 
	/**
	 * Id of the tab whose fragment is shown. The click listener compares against it so that
	 * tapping the active tab does not reload it.
	 */
	private int  mCurrentSelectedMenuId=R.id.bottom_menu_radio_recommend;  
	/**
	 * Holds the current fragment and the navigation stack; entries are pushed from loadFragment's
	 * visible listener.
	 */
	private FrgmentStackManager stackManager =new FrgmentStackManager();
	private PlayerImageView jumpIntoPlayer;
	private ImageView jumpToHistory;
	/**
	 * Set by checkNetWork to empty (no network), "wwan" (mobile) or "wlan" (any other type).
	 * addInstallRecords sends it, so it must be assigned before netIsUseful runs.
	 */
	private String netState;
	private ImageView splashImageView;
	/**
	 * Static, so it stays available to other screens; filled only by the addInstallRecords
	 * callback when exactly one record comes back.
	 */
	public static InstallRecords installRecords;
	/**
	 * Static flag: true between onPause and onResume.
	 */
	public static boolean isAPPPasued=false;
	/**
	 * Time in ms of the last accepted tap on a network-settings button. It starts at 0, so the
	 * first tap always passes the 3000 ms check.
	 */
	private long setNetLimit;
	
	/**
	 * Stores the screen size in ApplicationHelper, starts ZdLockService and inflates base_layout.
	 * On the first launch (stored loginCount 0) it adds a launcher shortcut, opens
	 * LoginHelpActivity with request code 1010 and stores loginCount 1; the network check then
	 * waits for onActivityResult. On any later launch it calls checkNetWork at once. initUI is not
	 * called here in either case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Constants.SDK_VERSION>Build.VERSION_CODES.GINGERBREAD_MR1) Constants.solveNetWorkForHighSDK();
		super.onCreate(savedInstanceState);
		// Must be set before anything uses the static instance, including the service intent on
		// the next line.
		BaseActivityInstanse=this;
		startService(new Intent(BaseActivityInstanse, ZdLockService.class));
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		ApplicationHelper.getApplicationHelper().setScreenWidth(dm.widthPixels); 
		ApplicationHelper.getApplicationHelper().setScreenHeight(dm.heightPixels); 
		
		setContentView(R.layout.base_layout);	
		isAPPPasued=false;
		
		splashImageView = (ImageView) findViewById(R.id.recomment_splash_img);
		ImageView recomImg=(ImageView)findViewById(R.id.bottom_menu_radio_recommend_img);
		recomImg.setImageResource(R.drawable.index_home_present);
		int  loginCount=SharedPreUtils.getPreIntInfo(this, "loginCount");
		if (loginCount==0) {
			createShortCut();
			Intent intent=new Intent(this,LoginHelpActivity.class);
			startActivityForResult(intent, 1010);
			SharedPreUtils.setIntToPre(this, "loginCount", loginCount+1);
		}else {
			checkNetWork();
			recomImg.setImageResource(R.drawable.index_home_present);
		}
	}
	/**
	 * Only result code 1011 continues startup. It reruns checkNetWork after 100 ms on a Handler
	 * created here on the main thread. Any other result leaves startup where it is, without
	 * initUI.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "BaseActivity:: onActivityResult");
		if (1011==resultCode){
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					checkNetWork();
				}}, 100);
		}
	}
	/**
	 * Handles a pending push jump once. The URL and ID come from the launching intent's extras,
	 * with a fallback to the stored preferences if either extra is null. It goes on only when both
	 * are non-empty and the boolean preference keyed "pushInfoID" plus the ID is true. It then
	 * reports the ID through CommonDoBack.addTuiSong, routes with dealPushJump, and removes the
	 * flag and both stored values so the same push is not handled again.
	 */
	public void addTuisong(){
		String content = getIntent().getStringExtra("pushInfor");
		String pushInfoID = getIntent().getStringExtra("pushInfoID");
		if (null == content || null == pushInfoID) {
			content = SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "pushInfor");
			pushInfoID = SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "pushInfoID");
		}
		if (null != content && !"".equals(content) && null != pushInfoID && !"".equals(pushInfoID)) {
			boolean flag = SharedPreUtils.getPreBooleanInfo(BaseActivityInstanse, "pushInfoID"+pushInfoID);
			if(flag){
				CommonDoBack.addTuiSong(BaseActivityInstanse, pushInfoID);
				dealPushJump(content);
				SharedPreUtils.removePre(BaseActivityInstanse, "pushInfoID"+pushInfoID);
				SharedPreUtils.removePre(BaseActivityInstanse, "pushInfoID");
				SharedPreUtils.removePre(BaseActivityInstanse, "pushInfor");
			}
		}
	}
	
	/**
	 * Broadcasts the launcher's install-shortcut action with the app icon and an ACTION_MAIN
	 * intent for this activity's class. The "duplicate" extra set to false asks the launcher not
	 * to add a second copy. Only the first-launch branch of onCreate calls it.
	 */
	private void createShortCut(){  
		  
        Intent intentCreatShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,"鲸彩");
        intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
        
        ComponentName comp = new ComponentName("com.ixtalor.sdjjpd",this.getClass().getName());  
        intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));  
        intentCreatShortcut.putExtra("duplicate", false);
          
        sendBroadcast(intentCreatShortcut);
          
    } 
	
	/**
	 * headerContainer is null until initUI runs, so a call made before then does nothing. Any
	 * exception is swallowed.
	 */
	public void setShowHeader(boolean show) {
		try {
			if(headerContainer!= null) {

				if(show) headerContainer.setVisibility(View.VISIBLE);
				else headerContainer.setVisibility(View.GONE);
			
			}
		} catch (Exception e) {}
		
	}
	public PlayerImageView getJumpIntoPlayer() {
		return jumpIntoPlayer;
	}

	public void setJumpIntoPlayer(PlayerImageView jumpIntoPlayer) {
		this.jumpIntoPlayer = jumpIntoPlayer;
	}

	/**
	 * Binds views and click handlers. It is reached only through netIsUseful or netIsNotUseful, so
	 * the view fields stay null until a dialog outcome leads there. The first fragment is loaded
	 * 2000 ms later on the main thread, while addTuisong runs right away at the end, so a push
	 * jump can start before the recommendation fragment is attached.
	 */
	private void initUI(){
		headerContainer=  (RelativeLayout) findViewById(R.id.base_title);
		menuContainer=  (RelativeLayout) findViewById(R.id.base_botoom);
		contentContainer=(FrameLayout)findViewById(R.id.base_container);
		recommend=(RelativeLayout)findViewById(R.id.bottom_menu_radio_recommend);
		sort=(RelativeLayout)findViewById(R.id.bottom_menu_radio_sort);
		management=(RelativeLayout)findViewById(R.id.bottom_menu_radio_person);
		more=(RelativeLayout)findViewById(R.id.bottom_menu_radio_more);
		jumpIntoPlayer = (PlayerImageView) findViewById(R.id.index_play_button);
		jumpIntoPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonDoBack.JumpToAudioPlayer(BaseActivityInstanse);
			}
		});
		jumpToHistory = (ImageView) findViewById(R.id.index_recent_view_button);
		jumpToHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "首页跳转进入---观看历史");
				Intent intent = new Intent(BaseActivity.this, CustomerHistoryActivity.class);
				startActivity(intent);
			}
		});
		// All four tabs share one listener, which dispatches on the clicked view's id.
		recommend.setOnClickListener(iconClickListener);
		sort.setOnClickListener(iconClickListener);
		management.setOnClickListener(iconClickListener);
		more.setOnClickListener(iconClickListener);
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				loadFragment(new RecomFragment(), true);
				// A live-audio launch is pending only if both the order and fromNotification
				// preferences exist and fromNotification equals liveAudio. Both are removed before
				// the player starts, so it happens once.
				if(null!=SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "order")
						&&null!=SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "fromNotification")
						&&(SharedPreUtils.getPreStringInfo(BaseActivityInstanse, "fromNotification")).equals("liveAudio")){
					SharedPreUtils.removePre(BaseActivityInstanse, "order");
					SharedPreUtils.removePre(BaseActivityInstanse, "fromNotification");
					Intent intent = new Intent();
					// The program comes from the launching intent's order extra, not from the
					// preference. A missing or empty extra returns without starting the player.
					String program = getIntent().getStringExtra("order");
					AudioBean audioBean=new AudioBean();
					audioBean.setAudioType("liveAudio");
					if(program==null||"".equals(program)) return ;
					// Only a program containing this marker gets an audioBean extra with ID 96.
					// Any other program starts the live player with no bean.
					if (program.contains("sdjjpd96")) {
						audioBean.setAudioId("96");
						intent.putExtra("audioBean", audioBean);
					 }
					intent.setClass(BaseActivity.this, LiveAudioPlayerActivity.class);
					startActivity(intent);
				 }
			}}, 2000);
		addTuisong();
	}
	
	public FrgmentStackManager getStackManager()
	{
		return stackManager;
	}
	
	/**
	 * Swaps the container's fragment and, when addToHistory is true, adds the transaction to the
	 * back stack. Before that it empties DataLoadAsyncTask.errorDataLoadList, replaces it with a
	 * new queue and forces the header visible. commitAllowingStateLoss lets the commit go ahead
	 * even after state was saved. executePendingTransactions then runs the replace at once, so the
	 * fragment is attached before this method returns. Exceptions are only logged.
	 */
	public void loadFragment(final BaseFragment fragment, boolean addToHistory) {
		isCurrentFragmentShowed=false;
		if(DataLoadAsyncTask.errorDataLoadList != null) {
			try {
				for (DataLoadAsyncTask temp : DataLoadAsyncTask.errorDataLoadList) {
					DataLoadAsyncTask.errorDataLoadList.remove(temp);
				}
				DataLoadAsyncTask.errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();
			} catch (Exception e) { }
		}

		setShowHeader(true);
		try{
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();			
			trans.replace(R.id.base_container, fragment);
			if (addToHistory) {
				trans.addToBackStack(null);
			}
			// Runs when the fragment reports itself visible. The check compares classes, not
			// instances, so loading a fragment of the current fragment's class adds no entry, even
			// when it is a new instance. The pushed item records footer and header visibility as
			// they are at the moment the fragment shows.
			fragment.setOnFragmentVisibleListener(new BaseFragment.OnFragmentVisibleListener() {
				@Override
				public void showed() {
					// Only push onto the navigation stack when the shown fragment differs from the current one
					if(stackManager!=null&&stackManager.getmCurrentFragment()!=null&&stackManager.getmCurrentFragment().getClass()!=null&&stackManager.getmCurrentFragment().getClass().equals(fragment.getClass()))
					{
					}
					else
					{
						isCurrentFragmentShowed=true;
						
						stackManager.setCurrentFragment(fragment);
						
						NavigationStack.NavigationStackItem item = new NavigationStack.NavigationStackItem();
						item.mFragment = fragment;
						item.footMenuVisibileStatus = menuContainer.getVisibility();
						item.headerVisibleStatus=headerContainer.getVisibility();
						stackManager.getStack().push(item);
					}
			}});
			trans.commitAllowingStateLoss();
			manager.executePendingTransactions();
		} catch (Exception e) { 
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	public boolean isAPPPasued()
	{
		return isAPPPasued;
	}
	
	/**
	 * Pairs the current fragment with the stack returned by NavigationStack.getInstance().
	 * loadFragment writes to it and onKeyDown reads the current fragment from it.
	 */
	public static class FrgmentStackManager
	{
		private NavigationStack stack=NavigationStack.getInstance();
		private BaseFragment mCurrentFragment;
		public BaseFragment getmCurrentFragment() {
			return mCurrentFragment;
		}
		public void setCurrentFragment(BaseFragment mCurrentFragment) {
			this.mCurrentFragment = mCurrentFragment;
		}
		
		public NavigationStack getStack()
		{
			return stack;
		}
	}
	

	/**
	 * Marks the app paused before the framework pause and reports the pause to StatService.
	 */
	@Override
	protected void onPause()
	{
		isAPPPasued=true;
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * jumpIntoPlayer is null until initUI runs, so the player icon refresh is skipped on any
	 * resume that happens before a network dialog is answered.
	 */
	@Override
	protected void onResume()
	{
		if(jumpIntoPlayer != null)
			CommonDoBack.audioPlayImg(jumpIntoPlayer, BaseActivityInstanse);
		isAPPPasued=false;
		super.onResume();
		StatService.onResume(this);
	}
	/**
	 * Removes a pending show runnable, cancels the auto-dismiss task and dismisses the static
	 * dialog so that it does not outlive this window. The Timer is cancelled last, which ends its
	 * background thread.
	 */
	@Override
	protected void onDestroy()
	{
		if(showDialogRunnable != null)
			showHandler.removeCallbacks(showDialogRunnable);
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Classifies the active network, stores the result in netState and decides how startup
	 * continues. Every branch ends either in a dialog or in a call to netIsUseful. The returned
	 * string equals netState.
	 */
	private String checkNetWork()
	{
		netState = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();   
		// No active network: a dialog that cannot be cancelled offers network settings, offline
		// use (initUI without server calls) or leaving through finish().
		if(activeNetInfo == null)
		{
			netState = "";
			CommonUtils.getBuilder(this)
			.setCancelable(false)
			.setTitle("提示")
			.setMessage(R.string.noNetMessage)
			.setPositiveButton("设置网络",new Dialog.OnClickListener() 
			{ 
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					long currentTime = System.currentTimeMillis();
					// Ignore repeated taps within 3 seconds
					if(currentTime - setNetLimit> 3000){
						// Example: an accepted tap at t=10000 ms stores about 10000; a tap at
						// 12000 gives 2000, which is not over 3000, so it is ignored.
						dialog.dismiss();
						// Opens Wi-Fi settings and at once shows afterSetNetOk's dialog, so that
						// dialog is waiting when the user comes back.
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						afterSetNetOk();
						setNetLimit= System.currentTimeMillis();
					}
				}
			})
			.setNeutralButton("离线观看", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					netIsNotUseful();
				}
			})
			.setNegativeButton("稍后再来", new Dialog.OnClickListener() 
			{ 
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						finish();
					}
					catch(Exception e)
					{
						
					}
				}
			})
			.show();
		}
		else
		{
			// Mobile data: warns first, and acknowledging goes on with netIsUseful while still on
			// mobile data. Any other active type, such as Wi-Fi, is recorded as wlan and goes on
			// without a dialog.
			if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				netState = "wwan";
				CommonUtils.getBuilder(this)
				.setCancelable(false)
				.setTitle("提示")
				.setMessage(getResources().getText(R.string.setNetMessage))
				.setPositiveButton("设置网络",new Dialog.OnClickListener() 
				{ 
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						long currentTime = System.currentTimeMillis();
						if(currentTime - setNetLimit> 3000){
							dialog.dismiss();
							startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
							afterSetNetOk();
							setNetLimit= System.currentTimeMillis();
						}
					}
				})
				.setNegativeButton("知道了", new Dialog.OnClickListener() 
				{ 
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						netIsUseful();
					}
				})
				.show();
			}
			else
			{
				netState = "wlan";
				netIsUseful();
			}
		}
		
		return netState;
	}
	
	/**
	 * Asks whether the network is set up. Confirming reruns checkNetWork, which may show its
	 * dialogs again, so the user loops until a network is found, offline use is chosen or the
	 * activity finishes.
	 */
	private void afterSetNetOk()
	{
		CommonUtils.getBuilder(this)
		.setCancelable(false)
		.setTitle("提示")
		.setMessage("设置好网络了吗？")
		.setPositiveButton("好了", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				checkNetWork();
			}
		})
		.setNegativeButton("稍后再来", new Dialog.OnClickListener() 
		{ 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				try
				{
					finish();
				}
				catch(Exception e)
				{
					
				}
			}
		})
		.show();
	}
	
	/**
	 * Offline path: builds the UI but skips install reporting and auto-login.
	 */
	private void netIsNotUseful()
	{
		initUI();
	}
	/**
	 * Reports the install first, then builds the UI. autoLogin runs only when ApplicationHelper
	 * reports a first login and both stored credentials are non-null; empty strings still pass
	 * this check.
	 */
	private void netIsUseful()
	{
		addInstallRecords();
		initUI();
		String userName = SharedPreUtils.getPreStringInfo(this, "jjradio_userName");
		String pass = SharedPreUtils.getPreStringInfo(this, "jjradio_password");
		if (ApplicationHelper.getApplicationHelper().isFirstLogin()&&userName!=null&&pass!=null)
		{
			autoLogin(userName, pass);
		}
	}
	
	
	/**
	 * Sends one install record request when CommonUtils reports the network is usable. The map
	 * carries fixed app identifiers, the stored loginCount, the manifest channel, netState and a
	 * device description.
	 */
	private void addInstallRecords(){
		if (CommonUtils.isNetOk(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "InstallRecords_addAndroid");
			map.put("channelName", "sdjjpd98_sdjjpd96");
			map.put("platformVersion", "android-v2.3");
			map.put("model", "Phone");
			map.put("loginCount", SharedPreUtils.getPreIntInfo(this, "loginCount"));
			PackageManager packageManager;
			ApplicationInfo applicationInfo;
			String channel ="";
			try {
			    packageManager = getPackageManager();
			    applicationInfo = packageManager.getApplicationInfo(getPackageName(),
			                                          PackageManager.GET_META_DATA);
			   // Reads the qudao value from the manifest meta-data. A null, empty or literal
			   // "channel" value is sent as WAP. If the package lookup fails, no channel key is
			   // added.
			   channel =applicationInfo.metaData.getString("qudao");
			   PrintLog.printError(TAG, " channel :"+channel);
			   if (null==channel||"".equals(channel)||"channel".equals(channel)) {
				   map.put("channel", "WAP");
			   }else {
				   map.put("channel", channel);
			   }
			} catch (PackageManager.NameNotFoundException e) {
			            e.printStackTrace();
			}
			Log.e(TAG, "channel:"+channel);
			// checkNetWork set netState before netIsUseful called this method.
			map.put("network", netState);
			map.put("systemVersion", "android-v2.3");
			map.put("systemName", "Android");
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int width= dm.widthPixels; 
			int height= dm.heightPixels;
			// Joins release, brand, model, screen size such as 1080x1920, display build and CPU
			// ABI with commas.
			map.put("description", (Build.VERSION.RELEASE+","+Build.BRAND+","+Build.MODEL+","+width+"x"+height+","+Build.DISPLAY+","+Build.CPU_ABI).trim());
			String[] attrStrings = {"appName","appDescription","appUrl","verCode","verAction","advertisementID","advertisementUrl"};
			
			DataLoadAsyncTask<InstallRecords> task = new DataLoadAsyncTask<InstallRecords>(BaseActivity.this, map,InstallRecords.class,attrStrings,new DataLoadAsyncTask.OnDataLoadedSuccessListener<InstallRecords>() {
							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<InstallRecords> result) {
								// Accepts only a success with exactly one record. That record goes
								// into the static installRecords, and a positive advertisement ID
								// starts loading the advertisement image, built from a fixed host
								// plus its URL, into the splash view.
								if(result.getResult()==ResultSetsUtils.SUCCESS&&result.getResultSet().size()==1){
									installRecords = result.getResultSet().get(0);
									if (installRecords.getAdvertisementID()>0) {
										downLoadSplashImg("http://img.radio.example/"+installRecords.getAdvertisementUrl());
									}
								}
							}
						});
			task.execute();
			}
		}
	
	/**
	 * Hands the splash ImageView and URL to ApplicationHelper.fb.display, together with the begin
	 * drawable converted by drawable2Bitmap.
	 */
	private void downLoadSplashImg(String imgUrl){
		ApplicationHelper.fb.display(splashImageView, imgUrl,drawable2Bitmap(getResources().getDrawable(R.drawable.begin)));
	}
	
	/**
	 * A BitmapDrawable returns its own bitmap. A NinePatchDrawable is drawn at its intrinsic size
	 * onto a new bitmap, which uses ARGB_8888 when it is not opaque, so transparency is kept, and
	 * RGB_565 when it is. Any other type, or null, yields null.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
	    Bitmap bitmap = null;
	    if (drawable instanceof BitmapDrawable) {
	        bitmap = ((BitmapDrawable) drawable).getBitmap();
	    } else if(drawable instanceof NinePatchDrawable) {
	        bitmap = Bitmap
	                .createBitmap(
	                        drawable.getIntrinsicWidth(),
	                        drawable.getIntrinsicHeight(),
	                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565 );
	                Canvas canvas = new Canvas(bitmap);
	                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
	                drawable.draw(canvas);
	    }
	    return bitmap;
	}
	
	
	
	
	/**
	 * Logs in with the stored credentials when the network is usable. On a success with at least
	 * one record it updates the shared customer, saves the credentials and the customer ID, marks
	 * the session active, queries the Weibo binding and shows a toast. Any other result changes
	 * nothing.
	 */
	private void autoLogin(final String userName,final String password) {
		if (CommonUtils.isNetOk(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Customer");
			map.put("method", "login");
			map.put("password", password);
			map.put("customer",userName);
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(BaseActivity.this, map, Customer.class,new String[]{"customerID","accessToken","weiboShareId","uid"}, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
					if(result.getResult() == ResultSetsUtils.SUCCESS) {
						if(result.getResultSet()!=null&&result.getResultSet().size()>0)
						{
							Customer cus=result.getResultSet().get(0);
							Customer tempCus=ApplicationHelper.getApplicationHelper().getCustomer();

							// Fields are copied onto the existing customer object from
							// ApplicationHelper instead of replacing it. Appending an empty string
							// makes each value a String; a null becomes the text "null".
							tempCus.setCustomerID(cus.getCustomerID());
							tempCus.setAccessToken(cus.getAccessToken()+"");
							tempCus.setUid(cus.getUid()+"");
							tempCus.setWeiboShareId(cus.getWeiboShareId()+"");
							
							SharedPreUtils.setStringToPre(BaseActivityInstanse, "jjradio_userName", userName);
							SharedPreUtils.setStringToPre(BaseActivityInstanse, "jjradio_password", password);
							SharedPreUtils.setStringToPre(BaseActivityInstanse, "jjradio_customerID", cus.getCustomerID());
							
							// While this flag stays false, a later netIsUseful call does not
							// repeat the login.
							ApplicationHelper.getApplicationHelper().setFirstLogin(false);
							ApplicationHelper.getApplicationHelper().setCustomer(tempCus);
							ApplicationHelper.getApplicationHelper().setSession_enter(true);
							// Reads the customer ID stored just above, so it must follow
							// setCustomer.
							queryWeiBo();
							ToaskShow.showToast(BaseActivityInstanse, "自动登录成功", Toast.LENGTH_SHORT);
						}
					}
					
				}
			});
			task.execute();
			}
	}
	
	/**
	 * Message code for the loading dialog's timeout, handled by showHandler.
	 */
	public static final int MSG_WHAT_LOADING_DIALOG_TIMER_OUT = 1;

	private ShowLoadingDialogRunnable showDialogRunnable;
	/**
	 * Created on the main thread with the activity, so a message sent from the Timer thread is
	 * handled on the UI thread, where the dialog may be dismissed.
	 */
	private Handler showHandler = new Handler() {
		

		@Override
	    public void handleMessage(Message msg) {
	
		    switch (msg.what) {
		       case MSG_WHAT_LOADING_DIALOG_TIMER_OUT:
		    	   if(progressDialog != null && progressDialog.isShowing()) {
		    		   progressDialog.dismiss();
		    	   }
		    	   break;
		    }
	    }
	};
		
	/**
	 * The pending 15-second dismiss. At most one is kept, because each new schedule cancels the
	 * one before it.
	 */
	private TimerTask timerTask;
	
	/**
	 * One Timer per activity, running its tasks on its own background thread.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Posted by showLoadingDialog. When it runs, it shows the static dialog only if an anchor was
	 * set, and it starts the timeout in either case.
	 */
	private class ShowLoadingDialogRunnable implements Runnable {

		
		private View mAnchorView;
		private int location;
		

		
		public void setAnchorView(View anchorView, int location) {
			this.mAnchorView = anchorView;
			this.location = location;
		}

		@Override
		public void run() {

			if (mAnchorView != null) {
				progressDialog.show();
			}
			
			// Example: a dialog shown at t=0 gets a dismiss message at t=15 s unless a hide or a
			// newer show cancels the task first.
			synchronized (this) {
				if(timerTask != null)
					timerTask.cancel();
				
				// Dismiss the loading dialog automatically after 15 seconds
				timerTask = new TimerTask() {
					@Override
					public void run() {
						showHandler.obtainMessage(MSG_WHAT_LOADING_DIALOG_TIMER_OUT).sendToTarget();
					}
				};
				
				timer.schedule(timerTask, 15000);
			}
		}
	}

	
	/**
	 * Each short overload passes the window's decor view as the anchor, so the anchor is never
	 * null and a show request always displays the dialog.
	 */
	public void showLoadingDialog(boolean isShow) {
		
		showLoadingDialog(isShow, getWindow().getDecorView(), 0);
	}
	
	public void showLoadingDialog(boolean isShow, int location) {
		
		showLoadingDialog(isShow, getWindow().getDecorView(), location);
	}
	
	public void showLoadingDialog(boolean isShow, View anchorView) {
		
		showLoadingDialog(isShow, getWindow().getDecorView(), 0);
	}
	
	/**
	 * Static, so it is shared by all instances. It is created lazily with BaseActivityInstanse as
	 * context, and hiding sets it to null so the next show builds a fresh dialog.
	 */
	private static Dialog progressDialog;
	
	/**
	 * Creates the dialog on first use with the current static instance as context, then returns
	 * the same dialog until a hide clears it.
	 */
	public static Dialog getProgressDialog()
    {
		if(progressDialog == null){
			progressDialog = createLoadingDialog(BaseActivityInstanse);
		}
		return progressDialog;
    }
    /**
     * Builds a cancelable dialog in the loading_dialog style that ignores outside touches. Back
     * dismisses it, and returning false lets the key go on to default handling.
     */
    public static Dialog createLoadingDialog(Context context) {
		LayoutInflater.from(context).inflate(R.layout.sdmtv_loading_dialog, null);

		Dialog loadingDialog = new Dialog(context,R.style.loading_dialog );
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		loadingDialog.setContentView(R.layout.sdmtv_loading_dialog);
		return loadingDialog;
	}

	/**
	 * Show: cancels any visible dialog, drops a pending show and its timeout, then posts a new
	 * runnable after 10 ms, so several calls within that time display it once. Hide: removes the
	 * pending runnable and timeout, cancels the dialog and clears the static field. The null check
	 * at the top recreates the dialog after a hide.
	 */
	public void showLoadingDialog(boolean isShow, View anchorView, int location) {
				
		if(progressDialog == null){
			progressDialog = getProgressDialog();
		}

		if (isShow) {
			progressDialog.cancel();
			if(showDialogRunnable!=null){
				showHandler.removeCallbacks(showDialogRunnable);
				if(timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
			}
			showDialogRunnable = new ShowLoadingDialogRunnable();
			showDialogRunnable.setAnchorView(anchorView,location);
			showHandler.postDelayed(showDialogRunnable, 10);
    	} else {
    		
    		if(showDialogRunnable!= null)
    			showHandler.removeCallbacks(showDialogRunnable);
    		
    		if(timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
    		
    		progressDialog.cancel();
			progressDialog = null;
    	}
		
			
	}
	
	/**
	 * Back with a current fragment goes first to that fragment's onKeyDown. If that returns false,
	 * the recommendation tab is loaded, except from SearchFragment, which switches only while
	 * SearchFragment.isCilckKey is set. isExit stays true on this path, so Back is consumed and
	 * never finishes the activity here. Other keys, or no current fragment, fall through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isExit=true;
		BaseFragment currentFragment=stackManager.getmCurrentFragment();
		if(keyCode==KeyEvent.KEYCODE_BACK&&currentFragment!=null)
		 {			 
			boolean isParentBackDo=currentFragment.onKeyDown(keyCode, event);
				if (!isParentBackDo)
				{
					if(currentFragment instanceof SearchFragment)
					{
						if(SearchFragment.isCilckKey)
						{
							changePage(recommend,recommend.getId());
						}
					}
					else
					{
						changePage(recommend,recommend.getId());
					}
				}
		 }
		else
		{
			isExit=super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
	
	/**
	 * Tapping a different tab switches pages. Tapping the active tab does nothing, except on the
	 * recommendation tab, where it calls upToTop on the RecomFragment instance.
	 */
	private View.OnClickListener iconClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(v.getId()!=mCurrentSelectedMenuId)
			{
				changePage(v,v.getId());
			}
			else if(v.getId()==mCurrentSelectedMenuId&&mCurrentSelectedMenuId==R.id.bottom_menu_radio_recommend)
			{
				RecomFragment.getInStance().upToTop();
			}
		}
	};
	
	/**
	 * Sets all four tab icons: the tab whose id equals buttonID gets its present image and the
	 * rest get their normal image. Each call looks every ImageView up again by id. An id that
	 * matches no tab leaves all four normal.
	 */
	public void changeMenuAnimation(int buttonID)
	{
		for (int i = 0; i < 4; i++) 
		{	
			switch(i){
			case 0:
				ImageView selectorImg = (ImageView)findViewById(R.id.bottom_menu_radio_recommend_img);
				if(buttonID == R.id.bottom_menu_radio_recommend)
				{
					selectorImg.setImageResource(R.drawable.index_home_present);
				}else{
					selectorImg.setImageResource(R.drawable.index_normal);
				}
				break;
			case 1:
				ImageView selectorImg2 = (ImageView)findViewById(R.id.bottom_menu_radio_sort_img);
				if(buttonID == R.id.bottom_menu_radio_sort){
					selectorImg2.setImageResource(R.drawable.index_search_present);
				}else{
					selectorImg2.setImageResource(R.drawable.index_search_normal);
				}
				break;
			case 2:				
				ImageView selectorImg3 = (ImageView)findViewById(R.id.bottom_menu_radio_person_img);
				if(buttonID == R.id.bottom_menu_radio_person)
				{
					selectorImg3.setImageResource(R.drawable.index_my_present);
				}else
				{
					selectorImg3.setImageResource(R.drawable.index_my_normal);
				}
				break;
			case 3:
				ImageView selectorImg4 = (ImageView)findViewById(R.id.bottom_menu_radio_more_img);
				if(buttonID == R.id.bottom_menu_radio_more)
				{
					selectorImg4.setImageResource(R.drawable.index_more_present);
				}else
				{
					selectorImg4.setImageResource(R.drawable.index_more_normal);
				}
				break;
			}
		}
	}
	
	/**
	 * Highlights the tab, then loads that tab's fragment, reusing its static instance when one
	 * exists. Reusing the recommendation fragment also calls JudgeNet on it. The selected id is
	 * recorded after loading, and an unknown id only changes the icons.
	 */
	private void changePage(View button,int checkedId) 
	{
		changeMenuAnimation(button.getId());
		switch(checkedId)
		{
		case R.id.bottom_menu_radio_recommend:
			if(RecomFragment.getInStance()!=null)
			{
				loadFragment(RecomFragment.getInStance(), true);
				RecomFragment.getInStance().JudgeNet();			
			}
			else
			{
				loadFragment(new RecomFragment(), true);
			}
			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);
			break;
		case R.id.bottom_menu_radio_sort:
			
			if(SearchFragment.instance!=null){
				loadFragment(SearchFragment.instance, true);
			}else{
				loadFragment(new SearchFragment(), true);
			}
			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_sort);
			break;
		case R.id.bottom_menu_radio_person:
			setShowHeader(false);
			if(MyBroadcastFragment.instance!=null){
				loadFragment(MyBroadcastFragment.instance, true);
			}else{
				loadFragment(new MyBroadcastFragment(), true);
			}
			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_person);
			break;
		case R.id.bottom_menu_radio_more:
			setShowHeader(false);
			if(MoreFragment.instance!=null){
				loadFragment(MoreFragment.instance, true);
			}else{
				loadFragment(new MoreFragment(), true);
			}
			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_more);
			break;
		}
	}

	public int getmCurrentSelectedMenuId() {
		return mCurrentSelectedMenuId;
	}
	public void setmCurrentSelectedMenuId(int mCurrentSelectedMenuId) {
		this.mCurrentSelectedMenuId = mCurrentSelectedMenuId;
	}
	public static Dialog dialog;
	/**
	 * Asks the server for the customer's sina binding when the network is usable, using the
	 * customer ID that autoLogin has just stored. Any exception while building the request is only
	 * printed.
	 */
	private void queryWeiBo()
	{
		 if (!CommonUtils.isNetOk(this))
			 return;
		 try {
				PrintLog.printError(TAG, "queryWeiBo===============================");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Weibo_queryBindInfo");
				map.put("weiboKey", "sina");
				map.put("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
				DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(BaseActivityInstanse, map, Customer.class,null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						if(result.getResult() == ResultSetsUtils.SUCCESS) {
							if(result.getResultSet()!=null&&result.getResultSet().size()>0)
							{
								List<Customer> tempList=result.getResultSet();
								for (int i = 0; i < tempList.size(); i++) {
									Customer customer=tempList.get(i);
									// A record is copied only when all three values are non-null.
									// If several records qualify, the last one's values remain.
									if (customer.getWeiboShareId()!=null&&customer.getAccessToken()!=null&&customer.getUid()!=null) {
										Log.e("LogActivity:", "weibo bind info received");
										ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(customer.getWeiboShareId());
										ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(customer.getAccessToken());
										ApplicationHelper.getApplicationHelper().getCustomer().setUid(customer.getUid());
								    }
							     }
						      }
					       }
					  } 
				   });
				task.execute();
			}catch (Exception e) {
				e.printStackTrace();
		    }
	   }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Routes a push URL. A URL starting with http opens through ACTION_VIEW. One starting with
	 * sdjjgb is typed by checkJumpType, and its ID is pulled out by getJumpIDByURL. Type 0 matches
	 * no case and does nothing. Null or any other prefix is ignored, and each ID case opens
	 * nothing when no ID is found.
	 */
	public void dealPushJump(String pushInfor){
		if (null != pushInfor) {
			if (pushInfor.startsWith("http")) {
				Uri content_url = Uri.parse(pushInfor);
				Intent intent = new Intent("android.intent.action.VIEW", content_url);
				startActivity(intent);
			}
			else if (pushInfor.startsWith("sdjjgb")) {
				String jumpID=null ;
				int jumpType =checkJumpType(pushInfor);
				// "END" marks the end of the URL so the ID pattern can match the last parameter
				switch(jumpType)
				{
				// Types 1, 12 and 13 all open AnnouncementDetailsActivity with the same fromPage
				// and differ only in the type extra.
				case 1: 
					jumpID=getJumpIDByURL("AnnID", pushInfor+"END");
					if(jumpID != null){
						Intent intent = new Intent(BaseActivityInstanse,AnnouncementDetailsActivity.class );
						intent.putExtra("fromPage", "Announcement");
						intent.putExtra("newsId",jumpID);
						intent.putExtra("type", "announcement");
						startActivity(intent);
					}
					break;
				case 2:
					jumpID=getJumpIDByURL("HostID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent = new Intent(BaseActivityInstanse,StarDetailsActivity.class );
						intent.putExtra("hostId",jumpID);
						startActivity(intent);
					}
					break;
				case 3:
					jumpID=getJumpIDByURL("ColumnID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent = new Intent(BaseActivityInstanse,ColumnDetailsActivity.class );
						intent.putExtra("columnID",jumpID);
						startActivity(intent);
					}
					break;
				case 4:
					jumpID=getJumpIDByURL("WeiboID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent = new Intent(BaseActivityInstanse,MicroblogDetailsActivity.class );
						intent.putExtra("weiboId",jumpID);
						startActivity(intent);
					}
					break;
				case 5:
					jumpID=getJumpIDByURL("userID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent = new Intent(BaseActivityInstanse,MicroblogHomeActivity.class );
						intent.putExtra("offcialID",jumpID);
						startActivity(intent);
					}
					break;
				case 6:
					// Also opens AnnouncementDetailsActivity, but with a different fromPage and no
					// type extra.
					jumpID=getJumpIDByURL("LottID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent = new Intent(BaseActivityInstanse,AnnouncementDetailsActivity.class);
						intent.putExtra("fromPage","LuckyListActivity");
						intent.putExtra("newsId", jumpID);
						startActivity(intent);
					}
					break;
				case 7: 
					// Live audio needs no ID.
					Intent intent = new Intent(BaseActivityInstanse,LiveAudioPlayerActivity.class);
					startActivity(intent);
					break;
				case 8:
					// Fetches the audio record first. The player opens with
					// FLAG_ACTIVITY_CLEAR_TOP and request code 1 only when the URL is non-blank;
					// otherwise a toast is shown.
					jumpID = getJumpIDByURL("audioId", pushInfor+"END");
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("cls", "Audio_view");
						map.put("audioId", jumpID);
						String[] attrStrings = {"audioId","audioName","audioUrl","playTime","isMonth","columnID"};
						DataLoadAsyncTask<AudioBean> task = new DataLoadAsyncTask<AudioBean>(BaseActivityInstanse, map,AudioBean.class, attrStrings, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<AudioBean>() {
							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<AudioBean> result) {
								if (ResultSetsUtils.SUCCESS == result.getResult() && result.getResultSet() != null && result.getResultSet().size() > 0) {
									AudioBean audioBean = result.getResultSet().get(0);
									// Normalizes isMonth to exactly "1" or "0"; anything else,
									// including null, becomes "0".
									if ("1".equals(audioBean.getIsMonth())) {
										audioBean.setIsMonth("1");
									} else {
										audioBean.setIsMonth("0");
									}
									if (null != audioBean.getSonTypeString()) {
										audioBean.setColumnName(audioBean.getSonTypeString());
									}
									// When present, the sonType values overwrite the column name
									// and column ID, so the player receives them as the column.
									if (null != audioBean.getSonType()) {
										audioBean.setColumnID(audioBean.getSonType());
									}
									Intent intent = new Intent();
									intent.setClass(BaseActivityInstanse, AudioPlayerActivity.class);
									intent.putExtra("audio", audioBean);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									if (audioBean.getAudioUrl() != null&& audioBean.getAudioUrl().trim().length() > 0)
										startActivityForResult(intent, 1);
									else 
										Toast.makeText(BaseActivityInstanse,"该节目暂时不能播放", Toast.LENGTH_SHORT).show();	
								}
							}
						});
						task.execute();
					} catch (Exception e) {
						Log.e("s", "该节目暂时不能播。" +e.toString()+","+e.getMessage());
					}
					break;
				case 9:
					// Types 9 and 11 both open the video detail screen and type 10 opens the audio
					// one. Each passes only the activity ID inside a new HDListBean.
					jumpID=getJumpIDByURL("PkActivityID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent1 = new Intent(BaseActivityInstanse,HDVideoDetailActivity.class);
						HDListBean hb=new HDListBean();
						hb.setPkActiveId(jumpID);
						intent1.putExtra("hdBean", hb);
						startActivity(intent1);
					}
					break;
				case 10:
					jumpID=getJumpIDByURL("PkActivityID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent2 = new Intent(BaseActivityInstanse,HDAudioDetailActivity.class);
						HDListBean hb=new HDListBean();
						hb.setPkActiveId(jumpID);
						intent2.putExtra("hdBean", hb);
						startActivity(intent2);
					}
					break;
				case 11:
					jumpID=getJumpIDByURL("PkActivityID", pushInfor+"END");
					if(jumpID != null)
					{
						Intent intent3 = new Intent(BaseActivityInstanse,HDVideoDetailActivity.class);
						HDListBean hb=new HDListBean();
						hb.setPkActiveId(jumpID);
						intent3.putExtra("hdBean", hb);
						startActivity(intent3);
					}
					break;
				case 12: 
					jumpID=getJumpIDByURL("AnnID", pushInfor+"END");
					if(jumpID != null){
						Intent intent4 = new Intent(BaseActivityInstanse,AnnouncementDetailsActivity.class );
						intent4.putExtra("fromPage", "Announcement");
						intent4.putExtra("newsId",jumpID);
						intent4.putExtra("type", "channelNews");
						startActivity(intent4);
					}
					break;
				case 13: 
					jumpID=getJumpIDByURL("AnnID", pushInfor+"END");
					if(jumpID != null){
						Intent intent5 = new Intent(BaseActivityInstanse,AnnouncementDetailsActivity.class );
						intent5.putExtra("fromPage", "Announcement");
						intent5.putExtra("newsId",jumpID);
						intent5.putExtra("type", "ReporterAction");
						startActivity(intent5);
					}
					break;
				
					
				}
			}
		}
	}
	private int checkJumpType(String url){
		int type =0;
		if(url.contains("Announcement"))
			type=1;
		else if(url.contains("Host"))
			type=2;
		else if(url.contains("Column"))
			type=3;
		else if(url.contains("WeiboList"))
			type=5;
		else if(url.contains("Weibo"))
			type=4;
		else if(url.contains("LotteryTicket"))
			type=6;
		else if(url.contains("LiveAudio"))
			type=7;
		else if(url.contains("PaikeAudio"))
			type=10;
		else if(url.contains("Audio"))
			type=8;
		else if(url.contains("PaikeVideo")) type=9;
		else if(url.contains("PaikePic"))
			type=11;
		else if(url.contains("DongTai"))
			type=12;
		else if(url.contains("ReporterAction"))
			type=13;
		return type;
	}
	
	private String getJumpIDByURL(String type,String url){
		Pattern pa=Pattern.compile(type+"=(.*?)END");
		Matcher ma=pa.matcher(url);
		String ID =null;
		while(ma.find()){
			 ID=ma.group(1);
		}
		return ID;
	}
	
	/**
	 * Static, so the last manager fetched is kept across instances.
	 */
	private static NotificationManager pushNotification;
	/**
	 * optString turns the aps member into text, which is then parsed as JSON holding alert, url
	 * and d. A missing aps yields an empty string, which fails to parse, and any parse error
	 * returns without notifying. The notification opens this activity with url and d as the
	 * pushInfor and pushInfoID extras that addTuisong reads. Request code 0 with
	 * FLAG_UPDATE_CURRENT, plus notify id 1, means a newer push replaces both the earlier intent's
	 * extras and the earlier notification.
	 */
	public void createPushNotification(Context context,String pushContent){
			pushNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.weixin;
			// With FLAG_NO_CLEAR, clear-all does not remove it; it stays until it is cancelled or
			// replaced.
			notification.flags = Notification.FLAG_NO_CLEAR;
			String alert = "";
			String pushUrl = "";
			String pushInfoID = "";
			JSONObject json;
			try {
				json = new JSONObject(pushContent);
				alert = json.optString("aps");
				JSONObject alertjson = new JSONObject(alert);
				alert = alertjson.getString("alert");
				pushUrl = alertjson.getString("url");
				pushInfoID = alertjson.getString("d");
				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			Intent pushIntent = new Intent(context,BaseActivity.class);
			pushIntent.putExtra("pushInfor", pushUrl);
			pushIntent.putExtra("pushInfoID", pushInfoID);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "鲸彩", alert, contentIntent);
			pushNotification.notify(1, notification);
	}
}
