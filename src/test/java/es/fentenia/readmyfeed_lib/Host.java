package es.fentenia.readmyfeed_lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part in the tests: it starts the screens an activity asks for, hands their results
 * back, and serves stubs/feeds on the port of R.string.search_url.
 */
final class Host {

	static final String SERVER = "http://localhost:8379/";

	private Host() {
	}

	/** Stores feeds named as their files, then starts the list as the launcher does */
	static ActivityList startList(String... files) {
		// Background tasks run in order on the thread that starts them; their results still go
		// through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Feeds feeds = new Feeds(RuntimeEnvironment.getApplication(), prefs());
		for (String file : files)
			feeds.addFeed(new ModelFeed(0, file, file.contains(":") ? file : SERVER + file, 0, "", 99));
		return Robolectric.buildActivity(ActivityList.class).setup().get();
	}

	static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the activity that "from" asked for last, after checking its class */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands the finished child's result back to the parent */
	static void returnTo(Activity parent, Activity child) {
		idle();
		ShadowActivity shadow = shadowOf(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	/** Stores one item of the feed and returns the store */
	static Items storeItem(long feedId) {
		Items items = new Items(RuntimeEnvironment.getApplication());
		items.open(true);
		items.add(new ModelItem(0, feedId, "t", "l", "d", 5));
		items.close();
		return items;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves stubs/feeds during each test of the class that holds it as its @Rule */
	static final class Server extends ExternalResource {
		private HttpServer mServer;

		@Override
		protected void before() throws Exception {
			mServer = (HttpServer) Class.forName("SearchServer").getMethod("start", int.class, File.class)
					.invoke(null, 8379, new File("stubs/feeds"));
		}

		@Override
		protected void after() {
			stop();
		}

		void stop() {
			mServer.stop(0);
		}
	}
}
