/*
 * Runs a UnionPay phone payment for a Cordova plugin. start() spawns a thread that builds a query
 * from data_dict, asks the app server for a trade number and a mode, and launches UpmpActivity for
 * a result through Cordova. Failures of that request go back to the JavaScript callback as an
 * ERROR carrying msg. A separate path downloads and installs the payment control APK. It runs
 * through createAlertDialog, showDownloadDialog, mdownApkRunnable and mHandler. A worker thread
 * streams the file, the Handler updates the dialog on its own looper, and installApk opens the
 * system installer. progress, interceptFlag and LOCAL_APK_SAVEPATH are shared between the worker
 * and that looper.
 */
package com.dravonex.kymh.payment.upmp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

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

/**
 * 银联支付
 * 
 */
public class UpmpPayment {
	/**
	 * Only showLoadingDialog assigns this field. It is cancelled in the request's finally block
	 * when present.
	 */
	private ProgressDialog loadingDialog = null;
	/**
	 * The keys read are out_trade_no, hospitalID, user_id, subject, body, total_fee and
	 * payment_type. A null subject or body makes URLEncoder throw, and the catch turns that into
	 * the error message.
	 */
	private Map<String, String> data_dict = null;
	/**
	 * Stays null on success. A non-null value at the end of the request is sent as the ERROR
	 * result.
	 */
	private String msg;
	private CordovaPlugin plugin;
	private CallbackContext callbackContext;
	
	/**
	 * Stores the inputs only; nothing happens until start().
	 */
	public UpmpPayment(CordovaPlugin plugin, Map<String, String> data_dict, CallbackContext callbackContext) {
		this.data_dict = data_dict;
		this.plugin = plugin;
		this.callbackContext = callbackContext;
	}
	
	/**
	 * Returns immediately. The network work runs on a new thread, so the callback fires later.
	 */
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
	 * Runs on the worker thread. It either launches UpmpActivity or leaves an error in msg for the
	 * finally block.
	 */
	private void getOrderNoFromService() {
		try {
			// Only subject and body are URL-encoded; the other values are joined in raw. transType
			// is fixed at 01 here, while WxPayment sends 02.
			String url = plugin.cordova.getActivity().getString(R.string.ServerUrl)
				+ "payment/action/PaymentActionC.jspx?op=upmpPayment&loc=c&out_trade_no="
				+ data_dict.get("out_trade_no") + "&hospitalID=" + data_dict.get("hospitalID") + "&USER_ID="
				+ data_dict.get("user_id") + "&SUBJECT=" + URLEncoder.encode(data_dict.get("subject"), "UTF-8")
				+ "&BODY=" + URLEncoder.encode(data_dict.get("body"), "UTF-8") + "&AMOUNT="
				+ data_dict.get("total_fee") + "&payment_type=" + data_dict.get("payment_type")
				+ "&transType=01&opVersion=" + UpdateConfig.getVersionName(plugin.cordova.getActivity());
			System.out.println(url);
			String paymentInfo = NetworkTool.getContent(url);
			// Returning here still runs the finally block, which reports msg.
			if ((paymentInfo == null) || (paymentInfo.length() == 0)) {
				msg = "连接服务器异常！";
				return;
			}
			// 解析数据
			JSONObject json = new JSONObject(paymentInfo);
			// getBoolean throws if "success" is absent or not a boolean, and the catch then sets
			// the generic message.
			boolean status = json.getBoolean("success");
			if (!status) {
				msg = "连接服务器异常！";
				return;
			}
			// The reply must hold data.OUT_TRADE_NO and data.MODE_TYPE. Either one missing throws
			// into the catch.
			JSONObject data = json.getJSONObject("data");
			String tradeNo = data.getString("OUT_TRADE_NO"); // 交易流水号
			String modeType = data.getString("MODE_TYPE"); // 渠道号
			Intent intent = new Intent(plugin.cordova.getActivity(), UpmpActivity.class);
			intent.putExtra("out_trade_no", tradeNo);
			intent.putExtra("modeType", modeType);
			// Request code 0 routes UpmpActivity's result to the plugin's onActivityResult. This
			// class sends nothing on this success path.
			plugin.cordova.startActivityForResult(plugin, intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			msg = "连接服务器异常！";
		} finally {
			// The finally block runs on every exit, including early returns. On success msg is
			// still null, so no callback is sent from here.
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			if (msg != null) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, msg));
			}
		}
	}
	
	/**
	 * These are message codes for mHandler. Code 5 is used as a literal for a failed download.
	 */
	private static final int DOWN_UPDATE = 1; // 更新进度
	private static final int DOWN_OVER = 2; // 下载完成
	/**
	 * A directory path with a trailing separator. The download worker sets it and installApk
	 * reuses it, so both must build the same file name.
	 */
	private String LOCAL_APK_SAVEPATH; // 要保存的文件路径
	private ProgressDialog downloadDialog = null; // 下载控件
	private int progress; // 下载进度
	/**
	 * The cancel button sets this on the UI thread. The worker checks it after each chunk it
	 * writes.
	 */
	private boolean interceptFlag = false; // 是否取消下载
	
	/** 提示安装 */
	public void createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(plugin.cordova.getActivity());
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
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// Reads the progress value the worker wrote just before posting DOWN_UPDATE.
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case 5:
				Toast.makeText(plugin.cordova.getActivity(), "下载支付插件异常，请去官网或应用市场下载控件apk！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tries up to four connections in turn, moving on whenever the reported content length is zero
	 * or less. It then streams the body to a file.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 依次尝试各个下载地址，直到取得有效的文件长度
				String apkUrl = "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin";
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				// getContentLength returns -1 when the server sends no length, so that case also
				// triggers the next attempt.
				if (length <= 0) {
					String apkRealUrl = "https://mpay.unionpay.com/res/client/UPPayPluginExPro.apk";
					conn = (HttpURLConnection) new URL(apkRealUrl).openConnection();
					conn.connect();
					length = conn.getContentLength();
				}
				// Repeats the same address once more before trying the last file name.
				if (length <= 0) {
					String apkRealUrl = "https://mpay.unionpay.com/res/client/UPPayPluginExPro.apk";
					conn = (HttpURLConnection) new URL(apkRealUrl).openConnection();
					conn.connect();
					length = conn.getContentLength();
				}
				if (length <= 0) {
					String apkRealUrl = "https://mpay.unionpay.com/res/client/UPPayPluginExPro3.0.apk";
					conn = (HttpURLConnection) new URL(apkRealUrl).openConnection();
					conn.connect();
					length = conn.getContentLength();
				}
				// If no attempt gave a positive length, code 5 shows the toast and no file is
				// written.
				if (length <= 0) {
					mHandler.sendEmptyMessage(5);
				} else if (length > 0) {
					InputStream is = conn.getInputStream();
					// 检查SD卡是否存在
					if (checkSDCard()) {
						LOCAL_APK_SAVEPATH = plugin.cordova.getActivity().getExternalFilesDir(null) + File.separator;
					} else {
						File cachedir = plugin.cordova.getActivity().getCacheDir();
						File rootfile = cachedir.getParentFile();
						LOCAL_APK_SAVEPATH = rootfile + File.separator;
					}
					File dir = new File(LOCAL_APK_SAVEPATH);
					if (!dir.exists()) {
						// mkdir creates only the last directory level.
						dir.mkdir(); // 创建改目录
					}
					// The file name is fixed, so each download overwrites the previous file.
					String apkfile = LOCAL_APK_SAVEPATH + "upmp.apk";
					File file = new File(apkfile);
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at the end of the stream, which ends the loop and posts
						// DOWN_OVER so the dialog closes and installation begins.
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
						// Cancelling breaks out without DOWN_OVER, so installApk is not called and
						// the partial file stays on disk.
						if (interceptFlag) { // 用户取消了下载
							break;
						}
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				// A malformed URL is only logged. An IOException also posts code 5 so the user
				// sees the toast.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(5);
			}
		}
	};
	
	/** 显示下载框 */
	private void showDownloadDialog() {
		// Clears any previous progress and cancel flag, so an earlier cancel does not stop this
		// download.
		progress = 0;
		interceptFlag = false;
		// Before Honeycomb, the dialog is built without the Holo theme argument.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			downloadDialog = new ProgressDialog(plugin.cordova.getActivity());
		} else {
			downloadDialog = new ProgressDialog(plugin.cordova.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
		}
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("银联手机支付服务");
		downloadDialog.setIcon(R.drawable.icon);
		downloadDialog.setMessage("正在下载，请耐心等待...");
		// A maximum of 100 matches the percentage the worker computes.
		downloadDialog.setMax(100);
		downloadDialog.setProgress(progress);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(true);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// Closes the dialog and sets the flag, so the worker stops after its current
				// chunk.
				dialog.cancel();
				interceptFlag = true;
			}
		});
		downloadDialog.show();
		// 开始下载
		downloadApk();
	}
	
	/** 下载apk */
	private void downloadApk() {
		// 启动新线程下载软件
		Thread downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	/** 安装apk */
	private void installApk() {
		// Builds the same path the worker wrote to, and does nothing if that file is absent.
		File apkfile = new File(LOCAL_APK_SAVEPATH + "upmp.apk");
		if (apkfile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			plugin.cordova.getActivity().startActivity(intent);
		}
	}
	
	/** 检查SD卡 */
	private boolean checkSDCard() {
		// Returns true only when the state is MEDIA_MOUNTED. A read-only mount gives false.
		String flag = Environment.MEDIA_MOUNTED;
		String state = Environment.getExternalStorageState();
		if (flag.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Shows a spinner that cannot be cancelled; the request's finally block cancels it when it has
	 * been shown.
	 */
	private void showLoadingDialog() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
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
