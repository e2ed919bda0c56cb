/*
 * Drives an assistant-app payment from a Cordova plugin. start spawns a thread that builds a
 * payHandle request from data_dict and fetches it with NetworkTool. On a successful JSON reply it
 * launches AllinActivity for result with the returned payData and mode; failures reach the
 * CallbackContext through the msg field in a finally block. A second path, entered through
 * createAlertDialog, downloads the assistant APK on a worker thread, with mHandler carrying
 * progress and completion back before the installer opens. progress, interceptFlag and
 * LOCAL_APK_SAVEPATH are shared by that worker, the dialog's cancel button and the handler.
 */
package com.dravonex.kymh.payment.allinpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dravonex.kymh.R;
import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.utils.NetworkTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class AllinPayment {
	/**
	 * Created by showDownloadDialog before the download thread starts; mHandler updates and
	 * dismisses it, so it must exist before any message is posted.
	 */
	private ProgressDialog downloadDialog;
	private ProgressDialog loadingDialog;
	/**
	 * Error text set by getOrderNoFromService; a non-null value when that method exits makes its
	 * finally block send an ERROR result.
	 */
	private String msg;
	private Map<String, String> data_dict = null;
	private CordovaPlugin plugin;
	private CallbackContext callbackContext;

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	/**
	 * Set by the download dialog's cancel button and checked after each written chunk;
	 * showDownloadDialog resets it before each download.
	 */
	private boolean interceptFlag = false;
	private int progress;
	/**
	 * Set by the download thread before DOWN_OVER is posted, which is why installApk can rebuild
	 * the file path from it when handling that message.
	 */
	private String LOCAL_APK_SAVEPATH;

	/**
	 * Bound to the looper of the thread that constructs this object; the download thread posts
	 * DOWN_UPDATE and DOWN_OVER here, so dialog calls and installApk run on that thread rather
	 * than on the worker.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			default:
				break;
			}
		};
	};

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				String apkUrl = "http://downloads.example:8888/APP/apkupdate/TongLianPay/APPayAssistEx.apk";
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				// With external storage mounted, the APK goes to the app's external files
				// directory; otherwise it goes to the parent of the cache directory, the app's
				// private data directory.
				if (checkSDCard()) {
					LOCAL_APK_SAVEPATH = plugin.cordova.getActivity().getExternalFilesDir(null) + File.separator;
				} else {
					LOCAL_APK_SAVEPATH = plugin.cordova.getActivity()
							.getCacheDir().getParentFile() + File.separator;
				}
				File file = new File(LOCAL_APK_SAVEPATH);
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = LOCAL_APK_SAVEPATH + "APPayAssistEx.apk";
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[1024];

				// Reads in 1 KB chunks; a read of zero or fewer bytes marks the end of the stream,
				// posts DOWN_OVER and leaves before writing. A cancel stops only after the current
				// chunk is written and posts no DOWN_OVER, so nothing is installed.
				do {
					int numread = is.read(buf);
					count += numread;
					// Float division keeps the fraction from truncating to 0: after 512000 of
					// 1024000 bytes, 0.5 * 100 gives 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消停止下载

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Holds the plugin, order fields and callback for one payment; data_dict must hold the keys
	 * that getOrderNoFromService reads.
	 */
	public AllinPayment(CordovaPlugin plugin, Map<String, String> data_dict,
			CallbackContext callbackContext) {
		this.data_dict = data_dict;
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}

	public void start() {
		newTast2Payment();
	}

	private void newTast2Payment() {
		new Thread() {
			public void run() {
				getOrderNoFromService();
			}
		}.start();
	}

	/**
	 * Subject and body are URL-encoded as UTF-8, while the other values are appended as given and
	 * TRANS_CODE is fixed at 01. The reply must be JSON with success true and a data object
	 * holding payData and mode. On success the outcome reaches the plugin through its activity
	 * result, not from this method.
	 */
	private void getOrderNoFromService() {
		try {

			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
					+ "apppay/action/PayActionC.jspx?op=payHandle&hospitalID="
					+ data_dict.get("hospitalID") + "&USER_ID="
					+ data_dict.get("user_id") + "&SUBJECT="
					+ URLEncoder.encode(data_dict.get("subject"), "UTF-8")
					+ "&BODY="
					+ URLEncoder.encode(data_dict.get("body"), "UTF-8")
					+ "&AMOUNT=" + data_dict.get("total_fee") + "&TRADE_NO="
					+ data_dict.get("out_trade_no") + "&TRANS_CODE=01"
					+ "&opVersion="
					+ UpdateConfig.getVersionName(plugin.cordova.getActivity()) + "&PAY_TYPE="
					+ data_dict.get("payment_type");
            System.out.println(url);
			String paymentInfo = NetworkTool.getContent(url);

			// An empty reply, success false and any exception all set the same message, so the
			// callback cannot tell them apart.
			if (paymentInfo == null || paymentInfo.length() == 0) {
				msg = "连接服务器异常！";
				return;
			}

			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");
			if (!status) {
				msg = "连接服务器异常！";
				return;
			}

			JSONObject data = json.getJSONObject("data");
			String payData = data.getString("payData");
			String mode = data.getString("mode");

			Intent intent = new Intent(plugin.cordova.getActivity(), AllinActivity.class);
			intent.putExtra("pay_data", payData);
			intent.putExtra("server_model", mode);

			// Request code 0 is what the plugin receives back in its own onActivityResult.
			plugin.cordova.startActivityForResult(plugin, intent, 0);

		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接服务器异常！";
			return;
		} finally {
			if (loadingDialog != null)
				loadingDialog.cancel();
			if (msg != null)
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.ERROR, msg));
		}
	}

	/**
	 * 创建dialog
	 * */

	public void createAlertDialog() { // 创建对话框
		// Confirming dismisses the prompt and starts the download; cancelling just closes it and
		// sends no plugin result.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				plugin.cordova.getActivity());
		builder.setMessage("您需要下载或安装最新的通联移动支付插件");
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载的dialog
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		progress = 0;
		// Progress and the cancel flag are reset so that an earlier cancel does not stop this new
		// download at once.
		interceptFlag = false;
		// Honeycomb and later use the constructor that takes the holo light theme; older versions
		// use the default one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			downloadDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			downloadDialog = new ProgressDialog(plugin.cordova.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
		}
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("通联移动支付服务");
		downloadDialog.setIcon(R.drawable.icon);
		downloadDialog.setMessage("正在下载，请耐心等待...");
		downloadDialog.setMax(100);
		downloadDialog.setProgress(progress);
		downloadDialog.setIndeterminate(false);
		// Neither back nor an outside touch closes the dialog, so its cancel button, which sets
		// interceptFlag, is the only way to stop the download.
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);

		downloadDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
				interceptFlag = true;
			}
		});

		downloadDialog.show();

		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		Thread downLoadThread = new Thread(mdownApkRunnable);
		// Network I/O runs on this new thread; the runnable reports back only through mHandler.
		downLoadThread.start();
	}

	/**
	 * 安装apk文件
	 */
	private void installApk() {
		// Rebuilds the same path the download thread wrote to and returns quietly if the file is
		// not there.
		File apkfile = new File(LOCAL_APK_SAVEPATH + "APPayAssistEx.apk");
		if (!apkfile.exists())
			return;
		// 通过Intent安装APK文件

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(
				Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");

		plugin.cordova.getActivity().startActivity(i);
	}

	private boolean checkSDCard() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 显示加载等待的dialog
	 */

	private void showLoadingDialog() {
		// The spinner is stored in loadingDialog, which getOrderNoFromService cancels in its
		// finally block if it is set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
}
