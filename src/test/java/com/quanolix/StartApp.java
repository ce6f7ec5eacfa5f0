/*
 * Runs the app once under Robolectric with native graphics, as a device would. It serves
 * stubs/data through FileServer, launches the launcher activity, and lets started services and the
 * main looper run for a while. It then prints what the screen shows and saves a 480 by 800 picture
 * of it to target/start.png.
 */
package com.quanolix;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

import static org.robolectric.Shadows.shadowOf;

/** The start (mvn test -Pstart): Robolectric plays the device and does the host's part, nothing more. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Serving starts before the activity is built, so the server is in place for anything
		// requested during startup.
		FileServer.serve(new File("stubs/data"));
		Application app = RuntimeEnvironment.getApplication();
		// The device's media: the app's music track plays (MyApplication names it).
		int music = ((MyApplication) app).getMusic_raw();
		// The track is registered as 60 seconds long with no preparation delay, since
		// ShadowMediaPlayer cannot prepare a source it lacks media info for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + music), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Runs ten rounds of starting queued services, advancing looper time by one second and
		// sleeping 300 ms of real time. The sleep gives background threads a chance to post
		// results that the next round can run.
		for (int i = 0; i < 10; i++) {
			runStartedServices(app);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(300);
		}
		View root = activity.getWindow().getDecorView();
		ViewPager pager = activity.findViewById(R.id.viewPager);
		View page = pager.getChildAt(0);
		// Child order need not follow item order. The shown page is therefore the visible child
		// whose left edge equals the pager's scroll offset, and child 0 is only the fallback.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getVisibility() == View.VISIBLE && pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Title: " + text(activity, R.id.top_title));
		System.out.println("Page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
		System.out.println("Quote: " + ((TextView) page.findViewById(R.id.text_item)).getText());
		System.out.println("Category: " + ((TextView) page.findViewById(R.id.category_name)).getText());
		System.out.println("Date label: " + text(activity, R.id.date));
		int[] buttons = {R.id.start_logo, R.id.alarm_logo, R.id.volume_logo};
		for (int id : buttons) {
			System.out.println("Button " + app.getResources().getResourceEntryName(id) + ": " + (activity.findViewById(id).isShown() ? "shown" : "hidden"));
		}
		// Measuring and laying out at exactly 480 by 800 makes the view tree match the bitmap it
		// is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen image: " + png.getAbsolutePath());
	}

	/** Android would create each started service and hand it its start command. */
	private static void runStartedServices(Application app) {
		Intent intent;
		// The queue is drained until empty, so a service started during another's start command is
		// run as well. Each service gets flags 0 and start id 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
