/*
 * Callback through which a paging layout reports the index of the page now shown.
 */
package com.dravonex.startpage;

public interface OnViewChangeListener {
	public void onViewChange(int postion); 
}
