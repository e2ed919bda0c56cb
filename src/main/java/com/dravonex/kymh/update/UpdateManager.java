/*
 * Decides from a server VersionInfo whether the app shell needs updating, then shows a toast, an
 * optional-update dialog or a forced-update dialog, and on acceptance downloads the APK on a
 * background thread behind a progress dialog before launching the package installer and finishing
 * the activity. checkUpdateInfo is the entry point: it fills shellDownUrl, updateMsg and
 * focedstatus, which the dialogs and mdownApkRunnable read later, so it has to run before them.
 * Declining or cancelling an optional update passes control to the IJsUpdate callback for a script
 * version check. In forced mode, dismissing the dialogs finishes the activity.
 */
package com.dravonex.kymh.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dravonex.kymh.R;
import com.dravonex.kymh.interfaces.IJsUpdate;
import com.dravonex.kymh.model.Data;
import com.dravonex.kymh.model.VersionInfo;
import com.dravonex.kymh.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新管理类 自动更新
 */
public class UpdateManager {

	// shell更新
	public static final int SHELL_NO_UPDATE = 0;
	/**
	 * Values compared against Data.getShellState(); any value other than 0, 1 or 2 leads to
	 * APK_VERSION_EXCEPTION.
	 */
	public static final int SHELL_CAN_UPDATE = 1;
	public static final int SHELL_FORCE_UPDATE = 2;

	/**
	 * Message types passed from checkUpdateInfo to showUpdateInfo; 8 is the default when the info
	 * is null, unsuccessful or carries no data.
	 */
	public static final int APK_NEW_FLAG = 5;
	public static final int APK_EXSIT_FORCED_FLAG = 6;
	public static final int APK_EXSIT_NORMAL_FLAG = 7;
	public static final int APK_NOTFOUND_MSG_FLAG = 8;
	public static final int APK_VERSION_EXCEPTION = 17;

	public static final int ERROR_DOWN_FAILED = 10;
	public static final int ERROR_UNZIP_FAILED = 11;
	public static final int ERROR_COPY_ASSETS_FAILED = 12;
	public static final int ERROR_TIME_OUT = 13;

	// js更新
	public static final int JS_NO_UPDATE = 0;
	public static final int JS_NEED_UPDATE = 1;
	public static final int JS_UPDATE_ERROR = 10;
	public static final int JS_UPDATE_RELOAD_WEBVIEW = 9;
	public static final int JS_UPDATE_USED_TIME = 11;
	public static final int JS_REFRESH_LOADING = 12;
	public static final int JS_SHOW_LOADING_DIALOG = 13;
	public static final int JS_DISMISS_LOADING_DIALOG = 14;
	public static final int JS_CHECK_NEW_VERSION = 15;
	public static final int JS_UPDATE_ERROR_CHECING = 16;

	private Dialog noticeDialog;
	private Dialog forcedDialog;
	private ProgressDialog downloadDialog;
	private Thread downLoadThread;
	/**
	 * Set only by checkUpdateInfo for state 2; it removes the download cancel button and makes
	 * dismissing either dialog finish the activity.
	 */
	private boolean focedstatus = false; // apk强制更新标志
	/**
	 * Written by the cancel listener and read by the download thread after each chunk; nothing
	 * resets it, so it stays true for this instance.
	 */
	private boolean interceptFlag = false; // apk取消更新标志
	/**
	 * Set before the forced dialog is dismissed, so its dismiss listener can tell "update now"
	 * apart from other dismissals.
	 */
	private boolean nowUpdateFlag = false; // apk立即更新标志(强制更新)
	/**
	 * Both mdownApkRunnable and installApk build the APK path from savePath plus saveFileName, so
	 * the two must agree.
	 */
	private String savePath = FileUtil.DOWN_FILE_PATH;
	private String saveFileName = "quyiyuan.apk";
	private String updateMsg = ""; // 软件更新新特性
	private String shellDownUrl = ""; // shell下载路径
	private Activity activity;
	private IJsUpdate jsUpdateCallback;
	/**
	 * Percentage from 0 to 100, written by the download loop just before upProgress pushes it to
	 * the dialog.
	 */
	private int progress = 0;

	/**
	 * With no callback, checkJsVersionUpdate does nothing, so declines and cancels trigger no
	 * script check.
	 */
	public UpdateManager(Activity act) {
		activity = act;
	}
	
	public UpdateManager(Activity act, IJsUpdate callback) {
		activity = act;
		jsUpdateCallback = callback;
	}

	/**
	 * 普通更新
	 */
	public void showNoticeDialog() {
		AlertDialog.Builder builder;
		// The themed Builder constructor exists only from API 11; older devices get the default
		// theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(activity);
		} else {
			builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle(activity.getString(R.string.shell_update_title));
		// updateMsg stays empty unless checkUpdateInfo has seen shell state 1 or 2.
		builder.setMessage(updateMsg);
		// 更新
		builder.setPositiveButton(activity.getString(R.string.shell_update_down_btn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
					}
				});
		// 稍后更新
		builder.setNegativeButton(activity.getString(R.string.shell_update_later), new DialogInterface.OnClickListener() {
					// Only this button leads to the script check; cancelling with the back key
					// closes the dialog without one.
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						//js version update
						checkJsVersionUpdate();
					}
				});
		noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false); // 外面移动不取消dialog
		noticeDialog.show();
	}
	
	/**
	 * A no-op when the instance was built without an IJsUpdate callback.
	 */
	private void checkJsVersionUpdate() {
		if (jsUpdateCallback != null) {
			jsUpdateCallback.checkJsUpdate();
		}
	}

	/**
	 * 强制更新
	 */
	public void showforcedToUpgradeDialog() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(activity);
		} else {
			builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle(activity.getString(R.string.shell_update_title));
		builder.setMessage(updateMsg);
		// 立即更新
		builder.setPositiveButton(activity.getString(R.string.shell_update_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Must be set before dismiss, because the dismiss listener reads it to
						// decide whether to finish the activity.
						nowUpdateFlag = true;
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
					}
				});
		// 退出
		builder.setNegativeButton(activity.getString(R.string.shell_not_update), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//退出应用
						activity.finish();
					}
				});
		forcedDialog = builder.create();
		forcedDialog.show();
		// 监听Dismiss事件
		forcedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (focedstatus) {
							if (!nowUpdateFlag) {
								//退出应用
								activity.finish();
							}
						}
					}
				});
		forcedDialog.setCanceledOnTouchOutside(false); // 外面移动不取消dialog
	}

	/**
	 * Builds a 0 to 100 horizontal progress dialog and starts the download; dialog behaviour
	 * depends on focedstatus, so checkUpdateInfo must run first.
	 */
	private void showDownloadDialog() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			downloadDialog = new ProgressDialog(activity);
		} else {
			downloadDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
		}
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle(activity.getString(R.string.shell_update_title));
		downloadDialog.setIcon(R.drawable.download);
		downloadDialog.setMessage(activity.getString(R.string.shell_update_toast));
		downloadDialog.setMax(100);
		downloadDialog.setProgress(0);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(true);
		downloadDialog.setCanceledOnTouchOutside(false); // 外面移动不取消dialog
		// Only optional updates get a cancel button and cancel listener. A forced download is
		// still cancelable with the back key, and its dismiss listener then finishes the activity.
		if (!focedstatus) {
			downloadDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					activity.getString(R.string.shell_updating_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// 取消按钮或返回键
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// The download loop sees this after its current chunk and stops writing.
					interceptFlag = true;
					
					//js version update
					checkJsVersionUpdate();
				}
			});
		}
		// In forced mode every dismissal finishes the activity, including the one downOver makes
		// after a complete download.
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (focedstatus) {
					//退出
					activity.finish();
				}
			}
		});
		downloadDialog.show();
		// The dialog is shown before the thread starts, so upProgress always has a dialog to
		// update.
		downloadApk();
	}

	/**
	 * Maps the server reply to one message type and dispatches it. For example, state 2 fills
	 * shellDownUrl and updateMsg, sets focedstatus and shows the forced dialog; state 0 shows
	 * nothing; state 3 shows the version-exception toast.
	 */
	public void checkUpdateInfo(VersionInfo info) {
		int msgType = APK_NOTFOUND_MSG_FLAG;
		if (null != info) {
			if (info.isSuccess()) {
				Data mData = info.getData();
				if (null != mData) { 
					int shellUpdateState = mData.getShellState();
					if (shellUpdateState == SHELL_NO_UPDATE) {
						msgType = APK_NEW_FLAG;
					} else if(shellUpdateState == SHELL_NO_UPDATE || shellUpdateState == SHELL_CAN_UPDATE || shellUpdateState == SHELL_FORCE_UPDATE) {
						shellDownUrl = mData.getShellDownUrl();
						StringBuilder sb = new StringBuilder();
						// Builds a blank line, the latest-version label with the new version name,
						// a line break, then the feature label with the update text.
						sb.append("\r\n").append(activity.getString(R.string.shell_latest_version)).append(mData.getShellNewVersionName()).append("\r\n");
						sb.append(activity.getString(R.string.shell_new_feature)).append(mData.getShellUpdateInfo());
						updateMsg = sb.toString();

						if (shellUpdateState == SHELL_CAN_UPDATE) {
							msgType = APK_EXSIT_NORMAL_FLAG;
						} else if (shellUpdateState == SHELL_FORCE_UPDATE) {
							msgType = APK_EXSIT_FORCED_FLAG;
							focedstatus = true;
						}
						
					} else {
						msgType = APK_VERSION_EXCEPTION;
					}
				}
			}
		}
		showUpdateInfo(msgType);
	}
	
	private void showUpdateInfo(int type) {
		//update dialog
		switch (type) {
		case APK_NOTFOUND_MSG_FLAG:
			showToast2Screen(R.string.shell_not_find_new_version);
			break;
		// State 0 deliberately shows nothing.
		case APK_NEW_FLAG:
			
			break;
		case APK_EXSIT_NORMAL_FLAG:
			showNoticeDialog();
			break;
		case APK_EXSIT_FORCED_FLAG:
			showforcedToUpgradeDialog();
			break;
		case APK_VERSION_EXCEPTION:
			showToast2Screen(R.string.shell_version_except);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resolves the string resource, then defers to the String overload; Toast needs the UI thread,
	 * which is why the download error path goes through runOnUiThread.
	 */
	private void showToast2Screen(int stringId) {
		String info = activity.getString(stringId);
		showToast2Screen(info);
	}
	
	private void showToast2Screen(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下载apk
	 */
	public void downloadApk() {
		// Each call starts a new thread, which reads shellDownUrl only when it runs.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Reached from the download loop at end of stream: it closes the progress dialog, fires the
	 * installer intent for the saved file, then finishes the activity.
	 */
	public void downOver() {
		dismissDialog();
		installApk();
		// 退出应用
		activity.finish();
	}

	public void upProgress() {
		downloadDialog.setProgress(progress);
	}

	public void dismissDialog() {
		downloadDialog.dismiss();
	}

	/**
	 * 下载新版本
	 */
	public Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(shellDownUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// HttpURLConnection returns -1 here when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(savePath, saveFileName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					count += numread;
					// Worked example: with length 2048, after the first full 1024-byte read count
					// is 1024, so progress is (1024 / 2048) * 100 = 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					upProgress();
					// read returns -1 at end of stream, so this pass calls downOver without
					// writing anything.
					if (numread <= 0) {
						// 下载完成通知安装
						downOver();
						break;
					}
					fos.write(buf, 0, numread);
					// 取消下载
					if (interceptFlag) {
						break;
					}
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException, so this earlier catch takes
				// it and only logs it; no toast is shown.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 下载失败：提示并关闭下载框
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showToast2Screen(R.string.js_down_failed);
						downloadDialog.cancel();
					}
				});
			}
		}
	};

	/**
	 * 安装apk
	 */
	public void installApk() {
		File apkfile = new File(savePath, saveFileName);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			activity.startActivity(i);
		}
	}
}
