/*
 * Shows the About screen and fills its version label with the version name of the installed
 * package, read from the package manager.
 */
package com.dravonex.kymh;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.update.UpdateManager;

public class AboutActivity extends Activity {

	public String verName; // 当前版本名
	public String verCode; // 当前版本号
	public String verInfo; // 版本信息

	private String serverUrl;
	private Context mcontext;

	KYMH kymh;
	UpdateConfig upConfig;
	UpdateManager upInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		PackageManager packageManager = this.getPackageManager();
		try {

			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);

			System.out.println(packInfo.versionCode);
			System.out.println(packInfo.versionName);
			System.out.println(packInfo.packageName);
			// Only the version name is kept; the version code and package name are just printed.
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView version = (TextView) findViewById(R.id.version);
		// If the package lookup throws, verName keeps its default null and the label shows that
		// null after the prefix.
		version.setText("V  " + verName);
	}
}
