/*
 * Runs a Cordova web app whose HTML and JS load either from the APK assets or from a www folder
 * under the app's files directory, and keeps that folder updated from a server. onCreate picks
 * which index.html to load, copies the assets into the files directory on a background task when
 * www is missing, then requests version info. The HTTP response leads to shell handling through
 * UpdateManager and, for JS, to a download of assets.zip, an unzip on the app's executor and a
 * WebView reload. Boolean fields shared by the main thread, the download thread and pooled tasks
 * gate re-entry, and worker threads reach the UI through mHandler messages. Network changes,
 * returning from the background and EventBus events start further checks.
 */
package com.dravonex.kymh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.pc.ioc.download.FileLoaderManager;
import com.android.pc.ioc.download.FileResultEntity;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttp;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Json;
import com.android.pc.util.Handler_SharedPreferences;
import com.dravonex.kymh.application.KymhApp;
import com.dravonex.kymh.interfaces.IJsUpdate;
import com.dravonex.kymh.interfaces.IRecevier;
import com.dravonex.kymh.model.Constants;
import com.dravonex.kymh.model.Data;
import com.dravonex.kymh.model.EnumType;
import com.dravonex.kymh.model.EventBusMessage;
import com.dravonex.kymh.model.RequestParams;
import com.dravonex.kymh.model.VersionInfo;
import com.dravonex.kymh.receiver.HomeKeyPressReceiver;
import com.dravonex.kymh.receiver.NetworkReceiver;
import com.dravonex.kymh.update.UpdateManager;
import com.dravonex.kymh.utils.AppInfoUtil;
import com.dravonex.kymh.utils.AssetCopyer;
import com.dravonex.kymh.utils.DecompressZip;
import com.dravonex.kymh.utils.FileUtil;
import com.dravonex.kymh.utils.NetUtil;
import com.dravonex.kymh.utils.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONObject;

public class KYMH extends CordovaActivity implements IJsUpdate, IRecevier {

	private static final String MY_TAG = "KYMH";

	// 检查js版本的时间间隔
	private final long VERSION_CHECKING_GAP = 30 * 1000;

	// js更新后进行重新加载webview的超时时间
	private final long WEBVIEW_RELOAD_TIME_OUT = 20000L;
	/**
	 * Value written under the APK's version-code key by updateCurrentApkStartedFlag;
	 * isCurrentApkFirstStart treats any other stored value as a first start of this APK version.
	 */
	private final int STARTED_FLAG = 1;

	/**
	 * When true, configVersionUpdateUrl leaves the relative paths unprefixed, and
	 * requestNewVersionInfo sends the default URL without query parameters.
	 */
	private boolean isUseTestAddress = false;

	/**
	 * 默认用户的版本检查地址
	 */
	public String versionUpdateUrl = "/version/action/VersionManagerActionC.jspx?op=checkUpdateDetails";

	/**
	 * 产品化用户的版本检查地址
	 */
	public String personalityVersionUpdateUrl = "/version/action/VersionPersonalityManagerActionC.jspx?op=checkUpdateDetails";

	/**
	 * "0" selects the default check URL and skips reading intent parameters. "1" reads the
	 * "paramsArray114" extra, and any other value reads "thirdPartyParamsArray"; both of those use
	 * the personality URL.
	 */
	private String userSource = "0";

	/**
	 * 用户登录后的用户标识
	 */
	public static String loginUserId = "";

	/**
	 * 第三方系统传递过来的参数
	 */
	public static String[] thirdPartyParams;
	
	/**
	 * Filled from TelephonyManager in getImeiId and reset to empty in onDestroy, since a static
	 * field outlives the activity instance.
	 */
	public static String IMEI_ID = "";

	/**
	 * 百度推送传过来的数据
	 */
	public static JSONObject baiduPushParams;

	/**
	 * 更新js的进度条
	 */
	private ProgressDialog loadingDialog;

	/**
	 * The app's files directory, which is the parent of both www and the downloaded assets.zip.
	 */
	private String operateFolder = "";

	/**
	 * 正在进行js版本更新的标识，为了防止并发访问的问题，使用此标识，进行js
	 * 版本更新确保时刻只有一个线程在获取资源文件
	 */
	private boolean isUpdatingJsVersion = false;

	/**
	 * 主界面是否已显示（splash页面是否已消失），如果没消失，则在更新加载完js文件时先不用
	 * reload页面
	 */
	private boolean isMainUiShow = false;

	/**
	 * 是否处于后台的标识
	 */
	private boolean isAppBackground = false;

	/**
	 * 检查是否有新版本的标识位，防止同时进行多次无用的检查更新
	 */
	private boolean isCheckingNewVersion = false;

	/**
	 * 是否解压成功的标志
	 */
	private boolean isUnzipSuccess = false;

	/**
	 * 标志位：是否拷贝resource文件
	 */
	private boolean isCopyingAssetFile = false;

	/**
	 * 标志位：js下载完成，是否可以进行解压操作
	 */
	private boolean isReady4Unzip = false;

	/**
	 * 标志位：是否处理JS版本更新
	 */
	private boolean isDealJsUpdate = false;

	/**
	 * 标志位：是否处理SHELL更新
	 */
	private boolean isDealShellUpdate = false;

	/**
	 * webview重新加载成功的标识，收到splash隐藏消息时置为true
	 */
	private boolean isReloadWebviewSuccess = false;

	/**
	 * 正在reload新版本的js版本
	 */
	private boolean isReloadingNewVersion = false;

	/**
	 * 最近一次检查新版本的开始时间
	 */
	private long lastTimeOfCheckingNewVersion = 0;

	/**
	 * 记录开始下载时的时间
	 */
	private long startTimeOfDownNewVersion = 0;

	/**
	 * 检查新版本返回的JSON对象
	 */
	private VersionInfo versionInfo;

	/**
	 * 进度条的百分比
	 */
	private int percent = 0;

	/**
	 * Set by downloadWww just before the download thread starts, and read by that thread as the
	 * source URL.
	 */
	private String jsUpdateDownUrl;

	/**
	 * Default bus instance, registered in initialize so the onEventMainThread overloads receive
	 * download, splash and version-check events; it is unregistered in onDestroy.
	 */
	private EventBus eventBus;

	/**
	 * 监听网络变化的receiver
	 */
	private NetworkReceiver netStateReceiver;

	/**
	 * Registered in onResume and dropped in onPause, so home presses only count while the activity
	 * is in the foreground.
	 */
	private HomeKeyPressReceiver homeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init creates appView, which the next statement needs before a client can be set on it.
		super.init();

		appView.setWebViewClient(new CordovaWebViewClient(KYMH.this, appView) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself; only the final
				// branch asks the default client.
				boolean result = true;
				// Pay links are handed to the external app with ACTION_VIEW, but only when its SDK
				// reports an API level at or above a fixed minimum. Otherwise a toast asks the
				// user to install or update it.
				if (url.startsWith("weixin://wap/pay?")) {
					IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(),
							null);

					boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;

					if (isPaySupported) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						KYMH.this.startActivity(intent);
					} else {
						Toast.makeText(KYMH.this, "您需要下载或安装最新版的微信",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// tel: links open the dialer with the number filled in rather than loading in
					// the page.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(
		                        Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
					} else {
						result = super.shouldOverrideUrlLoading(view, url);
					}
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		// Assigned here because removeWwwOnData, called just below, builds its path from
		// operateFolder.
		operateFolder = getFilesDir().getPath();

		// On the first start of a new APK version, any previously downloaded www is deleted so the
		// newly bundled assets take over. The started flag is written only afterwards.
		if (isCurrentApkFirstStart()) {
			Log.d(MY_TAG, "apk version first start remove www on data");
			removeWwwOnData();
			updateCurrentApkStartedFlag();
		}
		getImeiId();
		// Runs before initialize, so the page source is chosen from whether www exists at this
		// moment; a missing www is then copied in the background by initialize.
		loadUrl();
		initialize();

		// Receivers and the version check come after initialize because the check's response
		// handling posts to eventBus, which initialize creates.
		registerReceiver();

		// 检查app和js版本更新
		checkVersionUpdate();

	}

	/**
	 * Resolves the analytics channel from Util.getChannel, falling back to the UMENG_CHANNEL
	 * meta-data entry. It then adds the legacy menu-key window flag and stores the device ID.
	 */
	private void getImeiId()
	{
		PackageManager packageManager = getPackageManager();
		String channel = "";
		try {
			// 读取meta-data以获取channel
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					channel = Util.getChannel(this);
					if("".equals(channel))
					{
						channel = (String) metaData.get("UMENG_CHANNEL");
					}
				}
			}
			System.out.println("读取到channnel="+channel);
			// update analytics channel
			AnalyticsConfig.setChannel(channel);
			// The flag is looked up by reflection. If the field is absent, or any earlier step in
			// this block throws, the catch only logs, so channel setup and the flag can be skipped
			// together.
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField(
							"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (Exception e) {
			Log.w(TAG,
					"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
					e);
		}
		TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		IMEI_ID=tm.getDeviceId();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onCreate runs before onResume, so writeDefaultJSVersionCode in initialize still sees the
		// first-launch state before this call stores true.
		if (isFirstLaunch()) {
			updateFirstLaunchState();
		}

		// 从后台返回时检查版本更新
		if (isAppBackground) {
			// Skipped while a check is running or the progress dialog is visible. isAppBackground
			// then stays true, so a later resume retries; the 30 s gap also applies here.
			if (!isCheckingNewVersion
					&& !setLoadingProgress().isShowing()) {
				isAppBackground = false;
				boolean checkShellUp = true;
				boolean checkJsUp = true;
				boolean checkGap = true;
				checkVersionUpdate(checkShellUp, checkJsUp, checkGap);
			}
		}
		registeHomeReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisteHomeReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		loginUserId = "";
		IMEI_ID ="";
		eventBus.unregister(this);
		unregisteReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * The key is the version code as a string, so each new APK version code reads its own entry.
	 */
	private boolean isCurrentApkFirstStart() {
		// 默认第一次启动
		int value = (Integer) Handler_SharedPreferences.getValueByName(
				Constants.KEY_SP_DB_NAME,
				String.valueOf(AppInfoUtil.getVersionCode(this)),
				1);
		return value != STARTED_FLAG;
	}

	private void updateCurrentApkStartedFlag() {
		Handler_SharedPreferences.WriteSharedPreferences(Constants.KEY_SP_DB_NAME,
				String.valueOf(AppInfoUtil.getVersionCode(this)), STARTED_FLAG);
	}

	/**
	 * 加载应用主页
	 */
	private void loadUrl() {

		// data目录下不存在www时，从assets目录加载
		if (!isAppDataFolderExist()) {

			// 清除已生成的html的缓存，若不清除，即使更换了html，仍会加载之前的代码
			appView.clearCache(true);

			loadWebUrl("file:///android_asset/www/index.html");

		} else {

			loadWebUrl("file://" + getFilesDir() + "/www/index.html");

		}
	}

	private void initialize() {
		isAppBackground = false;
		isCheckingNewVersion = false;

		// 初始化EventBus
		eventBus = EventBus.getDefault();
		eventBus.register(this);

		// Paths built by configVersionUpdateUrl and check2CopyAssetFiles depend on operateFolder,
		// so it is set again before they run.
		operateFolder = getFilesDir().getPath();

		// 配置版本检查链接
		configVersionUpdateUrl();

		// 先检查是否将assets资源拷贝到data目录，然后再加载html，防止空页面
		check2CopyAssetFiles();

		// 下载进度条
		initLoadingView();

		// 配置默认的js版本号
		writeDefaultJSVersionCode();

		setParams();

	}

	/**
	 * 读取第三方系统传递过来的参数
	 */
	private void setParams() {
		Intent intent;
		intent = this.getIntent();

		if (!"0".equals(userSource)) {
			boolean hasParams = true;
			if ("1".equals(userSource)) {
				thirdPartyParams = intent
						.getStringArrayExtra("paramsArray114");
			} else {
				if (intent.getStringArrayExtra("thirdPartyParamsArray") != null) {
					thirdPartyParams = intent
							.getStringArrayExtra("thirdPartyParamsArray");
				} else
					hasParams = false;
			}

			if (hasParams) {
				String[] paramsWithSource = Arrays.copyOf(thirdPartyParams,
						thirdPartyParams.length + 1);
				paramsWithSource[paramsWithSource.length - 1] = userSource;
				thirdPartyParams = paramsWithSource;

				System.out.println("参数最后" + Arrays.toString(thirdPartyParams));
			}
		}
		if (thirdPartyParams == null) {
			thirdPartyParams = new String[] { "no data" };
		}
	}

	/**
	 * 注册网络监听receiver
	 */
	private void registerReceiver() {

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		if (netStateReceiver == null) {
			netStateReceiver = new NetworkReceiver(this);
			this.registerReceiver(netStateReceiver, filter);
		}
	}

	/**
	 * 注册Home键按键监听
	 */
	private void registeHomeReceiver() {
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		if (homeReceiver == null) {
			homeReceiver = new HomeKeyPressReceiver(this);
			this.registerReceiver(homeReceiver, homeFilter);
		}

	}

	/**
	 * 注销网络监听receiver
	 */
	private void unregisteReceiver() {
		if (netStateReceiver != null) {
			this.unregisterReceiver(netStateReceiver);
			netStateReceiver = null;
		}
	}

	/**
	 * 注销Home键按键监听
	 */
	private void unregisteHomeReceiver() {
		if (homeReceiver != null) {
			this.unregisterReceiver(homeReceiver);
			homeReceiver = null;
		}
	}

	/**
	 * 检查版本更新地址配置的配置
	 */
	private void configVersionUpdateUrl() {
		// The server base comes from the ServerUrl string resource, for example ServerUrl +
		// "/version/action/...".
		if (!isUseTestAddress) {
			versionUpdateUrl = getString(R.string.ServerUrl)
					+ versionUpdateUrl;
			personalityVersionUpdateUrl = getString(R.string.ServerUrl)
					+ personalityVersionUpdateUrl;
		}
	}

	private void updateFirstLaunchState() {
		Handler_SharedPreferences.WriteSharedPreferences(
				Constants.KEY_SP_DB_NAME, Constants.KEY_SP_FIRST_LAUNCH_APP, true);
	}

	/**
	 * Returns true until updateFirstLaunchState has stored true under KEY_SP_FIRST_LAUNCH_APP.
	 */
	private boolean isFirstLaunch() {
		boolean isFirstLaunch = (Boolean) Handler_SharedPreferences
				.getValueByName(Constants.KEY_SP_DB_NAME,
						Constants.KEY_SP_FIRST_LAUNCH_APP, 2);
		return !isFirstLaunch;
	}

	/**
	 * 加载页面并记录耗时
	 */
	private void loadWebUrl(String url) {
		// WebView loading is asynchronous, so the logged time covers only dispatching the load,
		// not rendering the page.
		long beginTime = System.currentTimeMillis();
		super.loadUrl(url);

		long endTime = System.currentTimeMillis();

		Log.d(MY_TAG, "load url:" + url + " used time:" + (endTime - beginTime));
	}

	/**
	 * Checks only that the www folder exists; its contents are not inspected, which is why a
	 * failed copy removes the folder again.
	 */
	private boolean isAppDataFolderExist() {

		boolean result = false;

		File appDataFolder = new File(operateFolder + File.separator + "www");
		if (appDataFolder.exists()) {
			result = true;
		}

		Log.d(MY_TAG, "is app data folder exist:" + result);

		return result;
	}

	/**
	 * 配置默认的js版本
	 */
	private void writeDefaultJSVersionCode() {

		// Written only on first launch, so a JS version stored by a later update is not
		// overwritten by the resource default.
		int defaultJsVersionCode = getResources().getInteger(
				R.integer.default_js_version);

		if (isFirstLaunch()) {
			updateLocalJSVersionCode(defaultJsVersionCode);
		}

	}

	/**
	 * 检查更新
	 */
	private void checkVersionUpdate() {

		boolean checkShellUp = true;
		boolean checkJsUp = true;
		boolean isNeedGapCheck = false;

		checkVersionUpdate(checkShellUp, checkJsUp, isNeedGapCheck);

	}

	/**
	 * 检查更新
	 */
	private void checkVersionUpdate(boolean isCheckShellUp, boolean isCheckJsUp,
			boolean isNeedGapCheck) {

		if (!isNetAvaliable())
			return;

		// Example: with a last check at 100000 ms and now at 120000 ms, the gap is 20000 < 30000,
		// so a gap-checked call does nothing. lastTimeOfCheckingNewVersion starts at 0, so the
		// first call passes.
		long nowTime = System.currentTimeMillis();
		long gap = nowTime - lastTimeOfCheckingNewVersion;

		Log.d(MY_TAG, "checking new version gap: " + gap);

		if ((!isNeedGapCheck) || (gap >= VERSION_CHECKING_GAP)) {

			// These flags are read later by dealVersionUpdate and checkJsVersionUpdate when the
			// asynchronous response arrives.
			isDealShellUpdate = isCheckShellUp;
			isDealJsUpdate = isCheckJsUp;

			lastTimeOfCheckingNewVersion = System.currentTimeMillis();
			isCheckingNewVersion = true;

			// 请求服务器的，检查新版本
			requestNewVersionInfo();

		}
	}

	private boolean isNetAvaliable() {
		return NetUtil.isNetworkAvailable(this);
	}

	/**
	 * 向服务器请求检查是否有新版本
	 */
	private void requestNewVersionInfo() {

		InternetConfig config = new InternetConfig();
		// Key 1 routes the response to the method annotated @InjectHttp(1), which is
		// rspOfVersionRequest.
		config.setKey(1);
		RequestParams params = new RequestParams();
		params.setApkVersion(AppInfoUtil.getVersionCode(this));
		params.setJsVersion(getLocalJSVersionCode());
		params.setUserId(loginUserId);

		Log.d(MY_TAG, "params send to server:" + params.toString());

		if (isUseTestAddress) {
			FastHttpHander.ajaxGet(versionUpdateUrl, config, this);
		} else {
			if ("0".equals(userSource)) {
				FastHttpHander.ajaxGet(versionUpdateUrl, params.getParams(),
						config, this);
			} else {
				params.setUserSource(userSource);
				params.setPhoneSystem("ANDROID");
				System.out.println("MY_PARAMS" + params.getParams());
				FastHttpHander.ajaxGet(personalityVersionUpdateUrl,
						params.getParams(), config, this);
			}
		}
	}

	@InjectHttp(1)
	private void rspOfVersionRequest(ResponseEntity rsp) {
		switch (rsp.getStatus()) {
		case 0: {

			versionInfo = parseVersionJson(rsp);
			if (versionInfo != null) {
				dealVersionUpdate();
			} else {
				isCheckingNewVersion = false;
				Log.d(MY_TAG, "request versionInfo is null");
			}

			break;
		}
		case 1: {
			isCheckingNewVersion = false;
			Log.d(MY_TAG, "request version failed");

			break;
		}
		}
	}

	private VersionInfo parseVersionJson(ResponseEntity rsp) {

		String response = rsp.getContentAsString();

		Log.d(MY_TAG, "verion info: " + response);

		// Maps the JSON body onto VersionInfo through Handler_Json.
		VersionInfo info = (VersionInfo) Handler_Json.JsonToBean(
				VersionInfo.class, response);

		return info;
	}

	/**
	 * 处理版本更新
	 */
	private void dealVersionUpdate() {

		Data updateInfo = getNewVersionInfo();

		if (updateInfo != null) {

			// 壳更新属性
			int shellVersionState = updateInfo.getShellState();

			// 不处理壳和js更新时，只发送壳更新状态
			if (!(isDealJsUpdate) && !(isDealShellUpdate)) {
				// Posts a Boolean telling whether a shell update exists; this is the only effect
				// of newVersionFlag4Js, which clears both flags.
				eventBus.post(shellVersionState != UpdateManager.SHELL_NO_UPDATE);
			}

			// 进行壳版本更新
			dealShellVersionUpdate();

			// 壳有更新时，只有在只处理js更新的情况下才进行js版本更新
			if (shellVersionState != UpdateManager.SHELL_NO_UPDATE) {

				if (isDealShellUpdate || !isDealJsUpdate) {
					isCheckingNewVersion = false;
					return;
				}

			}

			checkJsVersionUpdate();

		} else {
			isCheckingNewVersion = false;
		}

	}

	/**
	 * 检查js版本更新
	 */
	private void checkJsVersionUpdate() {

		if (!isDealJsUpdate) {
			isCheckingNewVersion = false;
			int currentJSVersion = getLocalJSVersionCode();
			Log.d(MY_TAG, "only check shell update,local js version:"
					+ currentJSVersion);
		} else {
			if (!isNetAvaliable()) {
				isCheckingNewVersion = false;
				return;
			}

			if (versionInfo != null) {

				// new version info
				Data updateInfo = versionInfo.getData();
				if (updateInfo != null) {

					// js更新属性
					int jsVersionState = updateInfo.getJsState();

					if (jsVersionState == UpdateManager.JS_NO_UPDATE) {

						isCheckingNewVersion = false;

						return;

					}

					// 下载js文件并更新
					Log.d(MY_TAG, "防止并发访问标识 " + isUpdatingJsVersion);
					// Only one download may run at a time. A second call while isUpdatingJsVersion
					// is true leaves isCheckingNewVersion set until the running update finishes or
					// fails.
					if (!isUpdatingJsVersion) {

						isUpdatingJsVersion = true;
						// Clears the stored unzip result so a splash-hide event during the
						// download does not trigger a reload of stale files.
						setUnzipJsResult(false);
						percent = 0;

						// 主界面显示时才显示进度条
						if (isMainUiShow) {
							mHandler.sendEmptyMessage(UpdateManager.JS_SHOW_LOADING_DIALOG);
						}

						startTimeOfDownNewVersion = System.currentTimeMillis();

						Log.d(MY_TAG, "begin download new version, time: "
								+ startTimeOfDownNewVersion);

						int downThreadNum = getAvaiableDownThreadNum();
						String downFileName = getJsNewVersionDownName();

						// From Android M on, the zip is fetched on a single thread by
						// mdownJsRunnable. Older versions use FileLoaderManager with several
						// threads, whose progress comes back as FileResultEntity events; both
						// routes write the same assets.zip path.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							downloadWww(updateInfo.getJsDownUrl());
						} else {
							FileLoaderManager.download(updateInfo.getJsDownUrl(),
									downFileName, downThreadNum);
						}

					}
				}

			}

		}

	}

	/**
	 * Status 3 is completion, 2 is failure and 0 is progress. Progress of 100 is held at 99 so the
	 * bar does not look finished before the unzip and reload. Every event ends with a refresh
	 * message.
	 */
	public void onEventMainThread(FileResultEntity entity) {

		if (entity.getStatus() == 3) {
			// 记录时间
			long endTime = System.currentTimeMillis();
			long usedTime = endTime - startTimeOfDownNewVersion;
			Log.d(MY_TAG, "download file success,used time: " + usedTime);

			sendMsg2Screen("download new version used time:" + usedTime);

			percent = 99;
			isReady4Unzip = true;
			updateJsVersion();

		} else if (entity.getStatus() == 2) {

			Log.d(MY_TAG, "download new JS version failed");
			isUpdatingJsVersion = false;

			isCheckingNewVersion = false;

			String info = getString(R.string.js_down_failed);
			showUpdateErrorMsgOnScreen(info, UpdateManager.ERROR_DOWN_FAILED);
		} else if (entity.getStatus() == 0) {

			percent = entity.getProgress();
			if (percent == 100)
				percent = 99;

		}
		mHandler.sendEmptyMessage(UpdateManager.JS_REFRESH_LOADING);

	}

	private void downloadWww(String downPath) {
		jsUpdateDownUrl = downPath;
		Thread downLoadThread = new Thread(mdownJsRunnable);
		downLoadThread.start();
	}
	/**
	 * Streams the response into operateFolder/assets.zip in 1 KB reads, the same path
	 * unzipJsNewVersion expects.
	 */
	private Runnable mdownJsRunnable = new Runnable() {

		@Override
		public void run() {
			FileOutputStream os=null;
			InputStream is=null;
			try {
				String saveFilePath = operateFolder + File.separator;
				String saveFileName = "assets.zip";
				URL url = new URL(jsUpdateDownUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(saveFilePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File zipFile = new File(saveFilePath, saveFileName);
				os = new FileOutputStream(zipFile);
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// Example: 51200 bytes read of a 102400-byte content length gives 50 percent.
					percent = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(UpdateManager.JS_REFRESH_LOADING);
					// End of stream: the zip is marked ready, and updateJsVersion is called from
					// this thread; it only submits a task to the executor.
					if (numread <= 0) {
						isReady4Unzip = true;

						updateJsVersion();
						break;
					}
					os.write(buf, 0, numread);
				} while (true);
			} catch (Exception e) {
				isUpdatingJsVersion = false;
				isCheckingNewVersion = false;
				showUpdateErrorMsgOnScreen(11);
			}finally{
				try {
					if(os!=null){
						os.close();
					}
					if(is!=null){
					is.close();
					}
				} catch (Exception e) {
					showUpdateErrorMsgOnScreen(11);
				}
			}

		}
	};

	/**
	 * Returns null when there is no response or it is not marked successful, which makes
	 * dealVersionUpdate and applyNewJsVersion2Webview do nothing.
	 */
	private Data getNewVersionInfo() {

		Data updateInfo = null;

		if (versionInfo != null) {
			boolean isSuccess = versionInfo.isSuccess();
			if (isSuccess) {
				updateInfo = versionInfo.getData();
			}
		}

		return updateInfo;

	}

	/**
	 * 处理应用版本更新
	 */
	private void dealShellVersionUpdate() {

		if (isDealShellUpdate) {

			// UpdateManager receives the cached response and decides what to do for the shell
			// update.
			UpdateManager upManager = new UpdateManager(this, this);

			upManager.checkUpdateInfo(versionInfo);

		}

	}

	/**
	 * 根据设备CPU核心数来设置下载线程数，如果小于4，则设置为4，准备使用4个下载线程 如果大于8，则设置为8
	 */
	private int getAvaiableDownThreadNum() {

		int num;
		int cpuNums = Runtime.getRuntime().availableProcessors();

		num = cpuNums * 2;

		if (num < 4) {
			num = 4;
		}

		if (num > 8) {
			num = 8;
		}

		return num;

	}

	private void sendMsg2Screen(String toast) {
	}

	/**
	 * 用于下载zip文件的路径和文件名
	 */
	private String getJsNewVersionDownName() {
		String downFileName = operateFolder + File.separator
				+ "assets.zip";

		return downFileName;
	}

	private void removeWwwOnData() {
		FileUtil.removeFile(new File(operateFolder, "www"));
	}

	/**
	 * 在应用的第一次加载页面之前，开启任务拷贝资源文件到data目录下
	 */
	private void check2CopyAssetFiles() {

		// 合法性验证
		if (!isAppDataFolderExist()) {
			// 清除已有的文件，保证data目录下只有一个正确的www文件夹
			removeWwwOnData();

			final Runnable task = new Runnable() {

				@Override
				public void run() {
					boolean copyResult = copyAssets2DataFolder();
					if (!copyResult) {
						// Removing the partial copy keeps isAppDataFolderExist from treating a
						// half-copied folder as valid.
						removeWwwOnData();
						if (isReady4Unzip) {
							sendMsg2Screen("copy assets 2 sdcard failed");
							showUpdateErrorMsgOnScreen(UpdateManager.ERROR_COPY_ASSETS_FAILED);
						}
					} else {
						if (isReady4Unzip)
							updateJsVersion();
					}
				}
			};

			KymhApp.app.getService().submit(task);

		}
	}

	/**
	 * 从assets文件夹下拷贝所有文件到data/data/[package name]/files/ 文件夹中
	 */
	private boolean copyAssets2DataFolder() {

		boolean result = false;

		Log.d(MY_TAG, "copy assets folder to data/data folder");
		AssetCopyer copyer = new AssetCopyer(this);
		// While true, updateJsVersion tasks return at once; the copy task itself resumes the
		// update when it ends.
		isCopyingAssetFile = true;
		try {

			long timeBegin = System.currentTimeMillis();

			copyer.copy2DestFolder(new File(operateFolder));

			long timeEnd = System.currentTimeMillis();
			long usedTime = timeEnd - timeBegin;
			Log.d(MY_TAG, "copy assets used time:" + usedTime);

			sendMsg2Screen("copy assets file used time:" + usedTime);

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(MY_TAG, "copy catch exception:" + e.getMessage());
		}
		isCopyingAssetFile = false;
		return result;

	}

	private int getLocalJSVersionCode() {

		// Defaults to 1 when nothing has been stored.
		int currentVersion = (Integer) Handler_SharedPreferences
				.getValueByName(Constants.KEY_SP_DB_NAME,
						Constants.KEY_SP_JS_VERSION, 1);

		return currentVersion;

	}

	private void updateLocalJSVersionCode(int newVersion) {
		Handler_SharedPreferences.WriteSharedPreferences(Constants.KEY_SP_DB_NAME,
				Constants.KEY_SP_JS_VERSION, newVersion);
	}

	/**
	 * 子线程进行更新js版本的操作
	 */
	private void updateJsVersion() {

		final Runnable task = new Runnable() {
			@Override
			public void run() {

				if (isCopyingAssetFile)
					return;

				if (!isAppDataFolderExist()) {
					check2CopyAssetFiles();
				} else {
					try {

						boolean result = unzipJsNewVersion();
						updateUIByResult(result);
					} catch (Exception e) {
						isUpdatingJsVersion = false;
						isCheckingNewVersion = false;
						showUpdateErrorMsgOnScreen(UpdateManager.ERROR_UNZIP_FAILED);
					}

				}
			}

		};

		KymhApp.app.getService().submit(task);

	}

	/**
	 * Saves the unzip result for the splash handler. Success reloads the page only when the main
	 * UI is visible; otherwise the SPLASH_SCREEN hide event sends the reload later.
	 */
	private void updateUIByResult(boolean result) {

		setUnzipJsResult(result);

		if (!result) {
			isUpdatingJsVersion = false;
			isCheckingNewVersion = false;
			Log.e(MY_TAG, "unzip file failed, error occoured");

			showUpdateErrorMsgOnScreen(UpdateManager.ERROR_UNZIP_FAILED);

		} else {

			Log.d(MY_TAG, "is main ui show: " + isMainUiShow);

			// 主界面已显示时才reload
			if (isMainUiShow) {

				Log.d(MY_TAG, "send reload msg");
				mHandler.sendEmptyMessage(UpdateManager.JS_UPDATE_RELOAD_WEBVIEW);

			}

		}

	}

	/**
	 * 执行解压zip的方法，进行js版本的更新
	 */
	private boolean unzipJsNewVersion() {

		// Cleared first so the asset-copy task does not start this update a second time.
		isReady4Unzip = false;
		boolean result = false;
		File zipFile = new File(getJsNewVersionDownName());
		if (!zipFile.exists()) {
			Log.d(MY_TAG, "assets.zip not exists");
		} else {

			long beginTime = System.currentTimeMillis();

			// Extracts into the files directory; the zip is deleted afterwards whether or not
			// extraction succeeded.
			result = unzipFile(new File(getJsNewVersionDownName()), new File(
					operateFolder));
			Log.d(MY_TAG, "unzip result:" + result);

			long endTime = System.currentTimeMillis();
			long usedTime = endTime - beginTime;
			Log.d(MY_TAG, "unzip total used time:" + usedTime);

			sendMsg2Screen("Unzip used time:" + usedTime);

			long deleteBeginTime = System.currentTimeMillis();

			new File(getJsNewVersionDownName()).delete();
			long deleteEndTime = System.currentTimeMillis();
			Log.d(MY_TAG, "delete zip used time:" + (deleteEndTime - deleteBeginTime));
		}

		return result;

	}

	protected boolean unzipFile(File zipFile, File destination) {

		DecompressZip decomp = new DecompressZip(zipFile.getPath(),
				destination.getPath() + File.separator);
		return decomp.unzip();

	}

	/**
	 * Returns the in-memory flag that setUnzipJsResult keeps.
	 */
	private boolean getUnZipJsResult() {

		boolean state = (Boolean) Handler_SharedPreferences.getValueByName(
				Constants.KEY_SP_DB_NAME, Constants.KEY_SP_JS_UNZIP_RESULT, 2);

		return isUnzipSuccess;

	}

	/**
	 * Stores the result both in preferences and in isUnzipSuccess.
	 */
	private void setUnzipJsResult(boolean state) {
		Handler_SharedPreferences.WriteSharedPreferences(
				Constants.KEY_SP_DB_NAME, Constants.KEY_SP_JS_UNZIP_RESULT, state);

		isUnzipSuccess = state;
	}

	/**
	 * Reload webview之后如果超过webview_reload_time_out毫秒之后，页面还没有加载完成，则 进行错误提示
	 */
	private void checkReloadWebviewError() {

		if (!isReloadWebviewSuccess) {
			String msg = getString(R.string.js_update_failed);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * 显示下载新版本包的loadingView
	 */
	private void showLoadingView() {

		// 正在更新js版本时才显示
		if (isUpdatingJsVersion) {
			setLoadingProgress().show();
		}
	}

	/**
	 * 刷新loadingView的进度
	 */
	private void refreshLoadingView() {

		setLoadingProgress().setProgress(percent);

	}

	/**
	 * 将新js版本运用到webview中显示
	 */
	private void applyNewJsVersion2Webview() {

		Data updateInfo = getNewVersionInfo();
		if (updateInfo != null) {

			int newJsVersion = updateInfo.getJsVersion();

			updateLocalJSVersionCode(newJsVersion);

			reloadWebview();
		}
	}

	/**
	 * 出现更新错误时的处理
	 */
	private void error2UpdateNewJsVersion(String msg) {

		dismissLoadingDialog();
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

	}

	/**
	 * reload整个应用webview
	 */
	private void reloadWebview() {

		// 显示等待对话框
		showJsLoadingDialog();

		Log.d(MY_TAG, "reload webview now, time:" + System.currentTimeMillis());
		sendMsg2Screen("start loading new version");

		isUpdatingJsVersion = false;
		isCheckingNewVersion = false;

		// 合法性验证
		if (!isAppDataFolderExist()) {

			Log.d(MY_TAG, "reload from assets folder");
			appView.loadUrl("file:///android_asset/www/index.html");

		} else {

			appView.clearCache(true);

			Log.d(MY_TAG, "reload from data folder");

			String url = "file://" + getFilesDir() + "/www/index.html";
			appView.loadUrlIntoView(url, false);
		}

		isReloadingNewVersion = true;
		isReloadWebviewSuccess = false;

		// 开始计时，留webview一点点reload的时间，如果超过webview_reload_time_out毫秒之后，页面还没有reload完成，进行错误提示
		mHandler.sendEmptyMessageDelayed(UpdateManager.JS_UPDATE_ERROR_CHECING,
				WEBVIEW_RELOAD_TIME_OUT);

		percent = 99;

		// 刷新进度
		refreshLoadingView();
	}

	private void showJsLoadingDialog() {
		// 主界面显示时才显示等待对话框
		if (isMainUiShow) {
			mHandler.sendEmptyMessage(UpdateManager.JS_SHOW_LOADING_DIALOG);
		}
	}

	private void dismissLoadingDialog() {
		Log.d(MY_TAG, "dismiss dialog now");
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();

		}
	}

	private void showUpdateErrorMsgOnScreen(int errorCode) {
		String info = getString(R.string.js_update_failed);
		showUpdateErrorMsgOnScreen(info, errorCode);
	}

	/**
	 * Worker threads call this, so the toast is shown through JS_UPDATE_ERROR on the main thread.
	 */
	private void showUpdateErrorMsgOnScreen(String info, int errorCode) {
		Message msg = new Message();
		msg.what = UpdateManager.JS_UPDATE_ERROR;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

	/**
	 * Horizontal 0–100 bar that cannot be cancelled, so it stays up until dismissed by code; the
	 * holo light theme is used from Honeycomb on.
	 */
	private void initLoadingView() {

		if (loadingDialog == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				loadingDialog = new ProgressDialog(this);
			} else {
				loadingDialog = new ProgressDialog(this,
						ProgressDialog.THEME_HOLO_LIGHT);
			}

			String msg = getString(R.string.js_update_loading_msg);

			loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			loadingDialog.setMessage(msg);
			loadingDialog.setProgress(0);
			loadingDialog.setMax(100);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);

		}

	}

	/**
	 * Lazily creates the dialog and syncs it to percent. onResume and onNetStateChanged also use
	 * it just to ask whether the dialog is showing.
	 */
	private ProgressDialog setLoadingProgress() {
		if (loadingDialog == null) {
			initLoadingView();
		}
		loadingDialog.setProgress(percent);
		return loadingDialog;
	}

	/**
	 * 供js调用的版本检查，检查壳和js版本更新
	 */
	private void versionCheck4JsCall() {

		boolean checkShellUp = true;
		boolean checkJsUp = true;
		boolean isNeedGapCheck = false;

		checkVersionUpdate(checkShellUp, checkJsUp, isNeedGapCheck);

	}

	/**
	 * 只检查新版本标记，不处理壳和js更新
	 */
	private void newVersionFlag4Js() {

		boolean checkShellUp = false;
		boolean checkJsUp = false;
		boolean isNeedGapCheck = false;

		checkVersionUpdate(checkShellUp, checkJsUp, isNeedGapCheck);

	}

	/**
	 * 如果是后台静默更新，当splash页面消失之后，需要主线程发消息通知异步下载js的线程 如果未下载完，则通知，如果已下载完，则发消息通知解压
	 */
	public void onEventMainThread(EventBusMessage.SPLASH_SCREEN splashState) {

		Log.d(MY_TAG, "receive msg from splash hide");

		if (splashState == EventBusMessage.SPLASH_SCREEN.hide) {
			isMainUiShow = true;

			Log.d(MY_TAG, "is updating js version:" + isUpdatingJsVersion);

			// 如果正在升级
			if (isUpdatingJsVersion) {

				// Dialog前台显示
				mHandler.sendEmptyMessage(UpdateManager.JS_SHOW_LOADING_DIALOG);

				// 如果js已解压完成，发消息开始替换
				if (getUnZipJsResult()) {
					mHandler.sendEmptyMessage(UpdateManager.JS_UPDATE_RELOAD_WEBVIEW);
				}
			} else {
				// 隐藏进度对话框
				mHandler.sendEmptyMessageDelayed(
						UpdateManager.JS_DISMISS_LOADING_DIALOG, 1000);
			}

		}

		// 关于reload webview成功与否的标识，详见该变量定义处注释
		if (isReloadingNewVersion) {

			isReloadingNewVersion = false;
			isReloadWebviewSuccess = true;

		}
	}

	/**
	 * 业务相关的消息类型
	 */
	public void onEventMainThread(EventBusMessage.VERSION_CHECK type) {
		if (type == EventBusMessage.VERSION_CHECK.check) {
			versionCheck4JsCall();
		} else if (type == EventBusMessage.VERSION_CHECK.newVersionFlag) {
			newVersionFlag4Js();
		}
	}

	/* ------------------------- J S 调 用 A P I （ b e g i n ） ------------------- */

	/**
	 * 验证js版本
	 */
	@Override
	public void checkJsUpdate() {

		checkJsVersionUpdate();

	}

	/* ------------------------- J S 调 用 A P I （ E n d ） --------------------- */

	@Override
	public void onMsgReceive(String msg) {
	}

	/**
	 * 监听网络变化的消息
	 */
	@Override
	public void onNetStateChanged(boolean isNetConnected) {

		if (!isNetConnected)
			return;

		if (!isCheckingNewVersion
				&& !setLoadingProgress().isShowing()) {

			Log.d(MY_TAG, "receive network connection");

			boolean checkShellUp = false;
			boolean checkJsUp = true;
			boolean isNeedGapCheck = true;
			checkVersionUpdate(checkShellUp, checkJsUp, isNeedGapCheck);
		}

	}

	@Override
	public void onHomeKeyPressed(EnumType.HOME_KEY_TYPE type) {
		if (type == EnumType.HOME_KEY_TYPE.shortPress) {
			isAppBackground = true;
		}
	}

	/**
	 * 屏蔽menu键的抬起事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Menu key-up events are consumed by returning true; all other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode,
				event);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so every
	 * case below runs on the main thread even when a worker thread sends the message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 显示进度条
			case UpdateManager.JS_SHOW_LOADING_DIALOG: {
				showLoadingView();
				break;
			}

			// 关闭进度显示条
			case UpdateManager.JS_DISMISS_LOADING_DIALOG: {
				dismissLoadingDialog();
				break;
			}

			// 刷新进度
			case UpdateManager.JS_REFRESH_LOADING: {
				refreshLoadingView();
				break;
			}

			// 在主线程中Reload Webview
			case UpdateManager.JS_UPDATE_RELOAD_WEBVIEW: {
				applyNewJsVersion2Webview();
				break;
			}

			// 在主线程中弹出错误提示
			case UpdateManager.JS_UPDATE_ERROR: {
				error2UpdateNewJsVersion(msg.obj.toString());
				break;
			}

			case UpdateManager.JS_CHECK_NEW_VERSION: {
				checkJsVersionUpdate();
				break;
			}

			case UpdateManager.JS_UPDATE_ERROR_CHECING: {
				checkReloadWebviewError();
				break;
			}

			default:
				break;
			}

		}

	};
}
