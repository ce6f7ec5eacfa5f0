// Stand-in for the Android support library's android.support.v4.app.Fragment: arguments and a view.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	private Bundle mArguments;
	Activity mActivity;
	View mView;

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public final Bundle getArguments() {
		return mArguments;
	}

	public final Activity getActivity() {
		return mActivity;
	}

	public final Resources getResources() {
		// Not attached gives a NullPointerException here; the library throws
		// IllegalStateException.
		return mActivity.getResources();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
