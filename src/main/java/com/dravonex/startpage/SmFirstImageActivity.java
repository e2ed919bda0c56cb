/*
 * Runs the start-up guide: a paged layout with one indicator dot per page, and a start button that
 * opens KYMH. The scroll layout calls onViewChange on each page change, and the disabled state
 * then moves to the dot for that page. The start button records in shared preferences that the
 * guide was seen, along with the current version code, and then finishes this activity.
 */
package com.dravonex.startpage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravonex.kymh.KYMH;
import com.dravonex.kymh.R;
import com.dravonex.kymh.model.Constants;
import com.dravonex.kymh.update.UpdateConfig;
import com.dravonex.kymh.update.UpdateManager;

public class SmFirstImageActivity extends Activity implements
		OnViewChangeListener {
	private MyScrollLayout scrollLayout;

	private LinearLayout pointLayout;

	private int count;

	private ImageView[] imgs;

	private int currentItem;

	private RelativeLayout startBtn;

	private RelativeLayout mainRLayout;

	private LinearLayout leftLayout;
	private LinearLayout animLayout;

	private UpdateManager updateManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scroll_main);
		initView();

	}

	/**
	 * Opens KYMH with the same zoom transition but, unlike gotoHomeActivity, writes nothing to
	 * shared preferences.
	 */
	public void gotomain(View v) {
		Intent i = new Intent(SmFirstImageActivity.this, KYMH.class);
		startActivity(i);
		SmFirstImageActivity.this.overridePendingTransition(R.anim.zoomin,
				R.anim.zoomout);
		finish();
	}

	private void initView() {
		mainRLayout = (RelativeLayout) findViewById(R.id.mainRLayout);
		pointLayout = (LinearLayout) findViewById(R.id.pointLayout);
		scrollLayout = (MyScrollLayout) findViewById(R.id.scrollLayout);
		startBtn = (RelativeLayout) findViewById(R.id.startBtns);

		// The dot array is sized by the page count, so pointLayout must hold at least that many
		// ImageView children.
		count = scrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		// A disabled dot marks the current page, so page 0 starts disabled and every other dot
		// starts enabled.
		imgs[currentItem].setEnabled(false);
		scrollLayout.setOnViewChangeLintener(this);
		startBtn.setOnClickListener(listener);

	}

	@Override
	public void onViewChange(int postion) {
		setCurrentPoint(postion);
	}

	private void setCurrentPoint(int postion) {
		// Out-of-range positions and repeats of the current page are ignored. With 3 pages,
		// position 3 or -1 changes nothing.
		if (postion < 0 || postion > count - 1 || currentItem == postion) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[postion].setEnabled(false);
		currentItem = postion;

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.startBtns:
				scrollLayout.setVisibility(View.INVISIBLE);
				pointLayout.setVisibility(View.INVISIBLE);
				startBtn.setVisibility(View.INVISIBLE);
				gotoHomeActivity();

			}
		}

	};

	private void gotoHomeActivity() {
		SharedPreferences sp = getSharedPreferences(Constants.KEY_SP_DB_NAME, MODE_PRIVATE);
		// Stores isFirst as false and the current version code, each with its own synchronous
		// commit, before KYMH starts.
		sp.edit().putBoolean("isFirst", false).commit();
		sp.edit().putInt("code", UpdateConfig.getVersionCode(this)).commit();
		Intent intent = new Intent(SmFirstImageActivity.this, KYMH.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		finish();
	}
}
