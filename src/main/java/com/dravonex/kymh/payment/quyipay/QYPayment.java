/*
 * Runs a Cordova payment request through the UnionPay plugin, and can also download and install
 * that plugin. start() moves to a background thread that sends the order fields in data_dict to
 * the server. That thread writes the returned trade number and mode back into data_dict and opens
 * QYPayActivity, whose result goes to the plugin; on failure it sends an ERROR through
 * callbackContext. Separately, createAlertDialog leads to showDownloadDialog, whose worker thread
 * writes upmp.apk and posts to mHandler, which updates the dialog and finally starts the
 * installer. The worker and the main thread share progress, interceptFlag and LOCAL_APK_SAVEPATH.
 */
package com.dravonex.kymh.payment.quyipay;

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

public class QYPayment {
	private CordovaPlugin plugin;
	private Map<String, String> data_dict = null;
	private CallbackContext callbackContext;
	/**
	 * Error text for the callback; it stays null on the success path, so getOrderNoFromService
	 * sends nothing itself once the activity is launched.
	 */
	private String msg;
	// Set when the user cancels the plugin download
	private boolean interceptFlag = false;
	private ProgressDialog loadingDialog;
	private ProgressDialog downloadDialog;

	
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	
	/**
	 * Download percentage, written by the download thread and read by mHandler.
	 */
	private int progress;
	/**
	 * Directory ending in a separator, chosen by the download thread before it posts any message;
	 * installApk rebuilds the file path from it.
	 */
	private String LOCAL_APK_SAVEPATH;
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this QYPayment; the worker routes its dialog updates through here instead of touching the
	 * dialog itself.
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
		@Override
		public void run() {
			try {
				String apkUrl = "https://mpay.unionpay.com/YFNzma";
				URL url = new URL(apkUrl);
				      
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Total byte count from the response, used as the denominator of the progress
				// percentage.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				

				// With external storage mounted, the file goes to the app's external files
				// directory; otherwise it goes to the parent of the cache directory.
				if (checkSDCard()) {
					LOCAL_APK_SAVEPATH = plugin.cordova.getActivity().getExternalFilesDir(null) + File.separator;
				} else {
					LOCAL_APK_SAVEPATH = plugin.cordova.getActivity()
							.getCacheDir().getParentFile()
							+ File.separator;
				}

				File file = new File(LOCAL_APK_SAVEPATH);
				// mkdir makes only the final directory, and its result is not checked; a failure
				// surfaces as an IOException from FileOutputStream, caught below.
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = LOCAL_APK_SAVEPATH + "upmp.apk";
				File ApkFile = new File(apkFile);
				// An existing upmp.apk is overwritten from the start.
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				// Each pass reads up to 1024 bytes and updates the percentage before checking for
				// the end, e.g. 1024 of 2048 bytes gives (1024/2048)*100 = 50, then posts
				// DOWN_UPDATE.
				do {
					int numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// read returns -1 at end of stream; only this branch posts DOWN_OVER, so a
					// download stopped by interceptFlag never reaches installApk.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);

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
	 * Keeps the caller's map itself; getOrderNoFromService later writes out_trade_no and modeType
	 * into it, so the caller sees those values.
	 */
	public QYPayment(CordovaPlugin plugin, Map<String, String> data_dict,
			CallbackContext callbackContext) {
		this.data_dict = data_dict;
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}

	public void start() {
		// Returns at once; the server request and everything after it run on a new thread.
		newTast2Payment();
	}

	private void newTast2Payment() {
		new Thread() {
			@Override
			public void run() {
				getOrderNoFromService();
			}
		}.start();
	}

	private void getOrderNoFromService() {
		try {
			// Only SUBJECT and BODY are URL-encoded as UTF-8, and the other values are appended as
			// they are. A null subject or body makes encode throw, which lands in the catch below.
			String url = plugin.cordova.getActivity().getString(
					R.string.ServerUrl)
					+ "payment/action/PaymentActionC.jspx?op=qyPay&loc=c&out_trade_no="
					+ data_dict.get("out_trade_no")
					+ "&hospitalID="
					+ data_dict.get("hospitalID")
					+ "&USER_ID="
					+ data_dict.get("user_id")
					+ "&SUBJECT="
					+ URLEncoder.encode(data_dict.get("subject"),
							"UTF-8")
					+ "&BODY="
					+ URLEncoder.encode(data_dict.get("body"), "UTF-8")
					+ "&AMOUNT="
					+ data_dict.get("total_fee")
					+ "&payment_type="
					+ data_dict.get("payment_type")
					+ "&transType=02&opVersion="
					+ UpdateConfig.getVersionName(plugin.cordova.getActivity());
			System.out.println(url);
			String paymentInfo = NetworkTool.getContent(url);
			// An empty or missing reply and success=false both set msg and return; the finally
			// block then sends the ERROR.
			if (paymentInfo == null || paymentInfo.length() == 0) {
				msg = "连接服务器异常！";
				return;
			}
			System.out.println(paymentInfo);

			JSONObject json = new JSONObject(paymentInfo);
			boolean status = json.getBoolean("success");
			if (!status) {
				msg = "连接服务器异常！";
				return;
			}
			JSONObject data = json.getJSONObject("data");
			// The server's trade number replaces the one that was sent, so the activity receives
			// the server's value.
			data_dict.put("out_trade_no", data.getString("out_trade_no"));
			data_dict.put("modeType", data.getString("modeType"));

			Intent intent = new Intent(plugin.cordova.getActivity(),
					QYPayActivity.class);
			intent.putExtra("out_trade_no", data_dict.get("out_trade_no"));
			intent.putExtra("modeType", data_dict.get("modeType"));
			// Uses request code 0 with the plugin as receiver, so the payment outcome goes to the
			// plugin, not to this object.
			plugin.cordova.startActivityForResult(plugin,
					intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接服务器异常！";
		} finally {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			if (msg != null) {
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.ERROR, msg));
			}
		}
	}

	/**
	 * Asks before downloading: confirming dismisses the prompt and starts the download, while
	 * cancelling only dismisses it.
	 */
	public void createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				plugin.cordova.getActivity());
		builder.setMessage("您需要下载或安装最新的银联手机支付插件");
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

	private void showDownloadDialog() {
		// Resets the shared state so a repeat download starts at zero and is not stopped at once
		// by an earlier cancel.
		progress = 0;
		interceptFlag = false;
		// THEME_HOLO_LIGHT exists only from Honeycomb on, so older devices get the default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			downloadDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			downloadDialog = new ProgressDialog(plugin.cordova.getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
		}
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("银联手机支付服务");
		downloadDialog.setIcon(R.drawable.icon);
		downloadDialog.setMessage("正在下载，请耐心等待...");
		// A maximum of 100 matches the percentage the download thread computes.
		downloadDialog.setMax(100);
		downloadDialog.setProgress(progress);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(true);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
		    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.cancel();
						// Only signals the worker, which stops after its current chunk; the
						// partial file stays on disk.
						interceptFlag = true;
					}
				});
		downloadDialog.show();
		downloadApk();
	}
	
	private void downloadApk() {
		Thread downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	private void installApk() {
		// Rebuilds the path the worker wrote and returns silently when the file is missing.
		File apkfile = new File(LOCAL_APK_SAVEPATH + "upmp.apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
      				"application/vnd.android.package-archive");
		plugin.cordova.getActivity().startActivity(i);
	
	}

	private boolean checkSDCard() {
		// True only for the fully mounted state; read-only or absent storage sends the download to
		// internal storage.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * A spinner the user cannot dismiss; getOrderNoFromService cancels it in its finally block
	 * when it was set.
	 */
	private void showLoadingDialog() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			loadingDialog = new ProgressDialog(plugin.cordova.getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
		}
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
}
