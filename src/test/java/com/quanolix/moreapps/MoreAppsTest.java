/*
 * Tests the more-apps slide menu on DailyActivity and the MoreAppsActivity it opens. Each test
 * writes a catalogue into a temporary folder and serves it through FileServer. It then launches
 * the app and runs the DownloadAppsInfo service until the service stops itself. Finally it reads
 * the menu and taps rows, expecting store intents. restart nulls the static DBDailyCardsInfo
 * helper and Utility instance, so a later start behaves like a new process that keeps only what
 * was stored.
 */
package com.quanolix.moreapps;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanolix.DailyActivity;
import com.quanolix.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreAppsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A category name line is followed by its "Name|package" lines, and "Daily
	 * Quotes|com.quanolix" is this app itself. The menu shows categories and apps in reverse
	 * order, at most three apps in each, and leaves this app out.
	 */
	private static final String[] CAT = {"Calm", "Calm One|com.t.c1", "Calm Two|com.t.c2", "Daily Quotes|com.quanolix",
			"Calm Three|com.t.c3", "Calm Four|com.t.c4", "Wisdom", "Wise One|com.t.w1", "Wise Two|com.t.w2"};
	private Application app;

	@Before
	public void restart() throws Exception {
		for (Object[] f : new Object[][]{{DBDailyCardsInfo.class, "dbHelper"}, {Utility.class, "instance"}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
	}

	private File catalogue(String... lines) throws Exception {
		// Lays out apps/catalogue.txt with a blank line after every line. Each app also gets a 7
		// by 5 PNG icon named after its package, and menu later checks the width of 7 to confirm
		// that the served icon is shown.
		File root = tmp.newFolder(), icons = new File(root, "apps/icons");
		icons.mkdirs();
		StringBuilder text = new StringBuilder();
		for (String l : lines) {
			text.append(l).append("\n\n");
			if (l.contains("|")) {
				try (FileOutputStream out = new FileOutputStream(new File(icons, l.split("\\|")[1] + ".png"))) {
					Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
		}
		Files.write(new File(root, "apps/catalogue.txt").toPath(), text.toString().getBytes("UTF-8"));
		return root;
	}

	// Launches the app as Android would, runs its started service until it stops itself, lets the 500 ms menu build run.
	private DailyActivity start(File root) throws Exception {
		FileServer.serve(root);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(DailyActivity.class.getName(), launch.getComponent().getClassName());
		DailyActivity a = Robolectric.buildActivity(DailyActivity.class, launch).setup().get();
		Intent intent;
		int services = 0;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			// Polls at most 400 times at 25 ms, about ten seconds, and pumps the looper each time
			// so the service's posted work can finish.
			for (int i = 0; i < 400 && !shadowOf(s).isStoppedBySelf(); i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(shadowOf(s).isStoppedBySelf());
			services += s instanceof DownloadAppsInfo ? 1 : 0;
		}
		// Exactly one of the started services must be the apps download.
		assertEquals(1, services);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return a;
	}

	// The slide menu as shown: "Name: app,app | Name: ..." from the top.
	private static String menu(DailyActivity a) {
		// Each block in listIds holds a name view and, as child 1, the ListView. Rows come from
		// the adapter, so rows that are not laid out are read too.
		LinearLayout ids = a.listIds;
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ids.getChildCount(); i++) {
			View block = ids.getChildAt(i);
			s.append(i > 0 ? " | " : "").append(((TextView) block.findViewById(R.id.catName)).getText()).append(":");
			ListView lv = list(block);
			for (int p = 0; p < lv.getAdapter().getCount(); p++) {
				View row = lv.getAdapter().getView(p, null, lv);
				s.append(p > 0 ? "," : " ").append(((TextView) row.findViewById(R.id.text)).getText());
				// A width of 7 proves that the row's icon is the served PNG.
				assertEquals(7, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
			}
		}
		return s.toString();
	}

	private static ListView list(View block) {
		return (ListView) ((ViewGroup) block).getChildAt(1);
	}

	private static void tap(ListView lv, int position) {
		// The position doubles as the item id; performItemClick then calls the list's click
		// listener as a real tap would.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static void assertStore(Activity a, String pkg) {
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + pkg, store.getDataString());
	}

	@Test
	public void slideMenuShowsThreeNewestAppsACategoryAndRowsOpenTheirStorePages() throws Exception {
		DailyActivity a = start(catalogue(CAT));
		assertEquals("Wisdom: Wise Two,Wise One | Calm: Calm Four,Calm Three,Calm Two", menu(a));
		// Calm holds this app's own entry (catTobelong): its rows still map to the shown apps.
		ListView calm = list(a.findViewById(10)), wisdom = list(a.findViewById(11));
		tap(calm, 0);
		assertStore(a, "com.t.c4");
		// Row 2 is Calm Two, although this app's entry sits between Calm Two and Calm Three in the
		// catalogue.
		tap(calm, 2);
		assertStore(a, "com.t.c2");
		tap(wisdom, 1);
		assertStore(a, "com.t.w1");
		tap(wisdom, 0);
		assertStore(a, "com.t.w2");
	}

	@Test
	public void viewAllOpensMoreAppsWithTheCategoryAndBundledListTapsOpenStoreBackCloses() throws Exception {
		DailyActivity a = start(catalogue(CAT));
		// View 100 is Calm's view-all button, and its full list shows all four other apps, newest
		// first.
		MoreAppsActivity m = viewAll(a, 100, "Calm", "Calm Four,Calm Three,Calm Two,Calm One");
		// Adapter position 4 is Calm One, the fourth app, because position 0 is not an app row.
		tap(m.findViewById(R.id.card_listView), 4);
		assertStore(m, "com.t.c1");
		m.findViewById(R.id.back).performClick();
		assertTrue(m.isFinishing());
		Utility u = Utility.getInstance();
		// Wisdom's full list continues with Utility's bundled local apps after the two served
		// ones.
		m = viewAll(a, 101, "Wisdom", "Wise Two,Wise One," + String.join(",", u.mAppsName_local));
		ListView lv = m.findViewById(R.id.card_listView);
		tap(lv, 1);
		assertStore(m, "com.t.w2");
		tap(lv, 2);
		assertStore(m, "com.t.w1");
		tap(lv, 3);
		assertStore(m, u.mPackageName_local[0]);
		// Bundled apps start at position 3, so the last of them sits at 2 plus their count.
		tap(lv, 2 + u.mPackageName_local.length);
		assertStore(m, u.mPackageName_local[u.mPackageName_local.length - 1]);
	}

	private static MoreAppsActivity viewAll(DailyActivity a, int id, String title, String names) {
		a.findViewById(id).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());
		MoreAppsActivity m = Robolectric.buildActivity(MoreAppsActivity.class, intent).setup().get();
		assertEquals(title, ((TextView) m.findViewById(R.id.appCateName)).getText().toString());
		ListView lv = m.findViewById(R.id.card_listView);
		StringBuilder s = new StringBuilder();
		// Names are read from position 1 to the one before last, because the first and last
		// adapter positions are not app rows.
		for (int p = 1; p < lv.getAdapter().getCount() - 1; p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			s.append(p > 1 ? "," : "").append(((TextView) row.findViewById(R.id.app_name)).getText());
		}
		assertEquals(names, s.toString());
		return m;
	}

	@Test
	public void failedFetchStoresNothingAndTheStoredCatalogueIsKept() throws Exception {
		// An empty folder has no catalogue, so the menu stays empty.
		assertEquals("", menu(start(tmp.newFolder())));
		File noIcon = catalogue(CAT);
		assertTrue(new File(noIcon, "apps/icons/com.t.w2.png").delete());
		// A catalogue that lacks one icon is not stored at all.
		assertEquals("", menu(start(noIcon)));
		String stored = menu(start(catalogue(CAT)));
		assertEquals("Wisdom: Wise Two,Wise One | Calm: Calm Four,Calm Three,Calm Two", stored);
		// A new process: the stored catalogue shows; another served catalogue is not stored over it.
		restart();
		assertEquals(stored, menu(start(catalogue("Other", "Other App|com.t.o"))));
		restart();
		assertEquals(stored, menu(start(tmp.newFolder())));
	}
}
