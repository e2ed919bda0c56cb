/*
 * Starts a Cordova web view and loads the address passed in the launching intent's "url" extra.
 */
package com.dravonex.kymh;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class OneActivity extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    super.init();
	    Bundle bundle = this.getIntent().getExtras();
	    String url = bundle.getString("url");
	    String model = bundle.getString("model");
	    super.loadUrl(url);
	}
}
