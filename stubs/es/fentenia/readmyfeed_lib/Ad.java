// Stand-in for the ad banner service, which is not rebuilt here: it shows no ad.
package es.fentenia.readmyfeed_lib;

import android.app.Activity;

/**
 * Ad banner placed in the layout with the given id. This stand-in shows nothing.
 */
class Ad {

	Ad(Activity activity, int layoutId) {
	}

	void pause() {
	}

	void resume() {
	}

	void destroy() {
	}
}
