// Stand-in for the Android support library's android.support.v4.app.FragmentManager: the activity its fragments belong to.
package android.support.v4.app;

import android.app.Activity;

public class FragmentManager {
	final Activity mActivity;

	public FragmentManager(Activity activity) {
		mActivity = activity;
	}
}
