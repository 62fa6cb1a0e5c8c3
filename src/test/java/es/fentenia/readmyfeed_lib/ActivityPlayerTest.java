/*
 * Drives the player screen end to end under Robolectric. play() stores feeds served by the rule's
 * stub server and runs the list's update. It then binds the app's speech service to a shadow
 * engine and starts the player. The tests read back what that engine spoke. play() must run before
 * titles() or any check on mList, mPlayer or mTTS, since it sets all three. Preferences written
 * before play(), such as play mode and sort order, set the reading order the tests expect.
 */
package es.fentenia.readmyfeed_lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ActivityPlayerTest {

	/**
	 * Starts the stub server before each test and stops it after; Host.startList points every
	 * stored feed at it.
	 */
	@Rule
	public final Host.Server mServer = new Host.Server();

	private ActivityList mList;
	private ActivityPlayer mPlayer;
	private TextToSpeech mTTS;

	/** Updates World Desk and Science Weekly from Play and starts the player with its speech service */
	private void play() {
		play(TextToSpeech.SUCCESS);
	}

	private void play(int engineStatus) {
		mList = Host.startList("world.xml", "science.xml");
		// Clears the list's last started-activity record, so startNext below checks the screen the
		// start button launches rather than an earlier one.
		shadowOf(mList).getNextStartedActivityForResult();
		mList.findViewById(R.id.btn_start).performClick();
		Host.returnTo(mList, Host.startNext(mList, ActivityUpdate.class));

		Context app = RuntimeEnvironment.getApplication();
		// The service is built first and registered as the binder that bindService returns for
		// TTSService, so the player binds to this very instance.
		TTSService service = Robolectric.setupService(TTSService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, TTSService.class), service.onBind(null));
		// The last engine created so far, during the service setup; every spoken text is read from
		// its shadow.
		mTTS = ShadowTextToSpeech.getLastTextToSpeechInstance();
		mPlayer = Host.startNext(mList, ActivityPlayer.class);
		// Reports engine start-up through the engine's own init listener with the chosen status;
		// ERROR lets a test take the failure path.
		shadowOf(mTTS).getOnInitListener().onInit(engineStatus);
	}

	/** Titles spoken, in order */
	private List<String> titles() {
		// Each non-empty text is cut at its first ". ", so "Summit opens in Geneva. Leaders meet
		// for three days." yields "Summit opens in Geneva"; every non-empty spoken text must
		// contain ". ".
		List<String> titles = new ArrayList<String>();
		for (String text : shadowOf(mTTS).getSpokenTextList())
			if (!text.isEmpty())
				titles.add(text.substring(0, text.indexOf(". ")));
		return titles;
	}

	@Test
	public void playReadsTheUnreadItemsFeedAfterFeedNewestFirst() {
		play();
		// Runs the main looper until it is empty, so the whole reading is over before the checks.
		Host.idle();
		// Default mode reads feed after feed in list order, each newest first: World Desk's three
		// items, then Science Weekly's two.
		assertEquals(List.of("Summit opens in Geneva", "Rivers rise after storms", "Markets close higher",
				"Comet seen from both poles", "New bird species found"), titles());
		assertEquals("Summit opens in Geneva. Leaders meet for three days.", shadowOf(mTTS).getSpokenTextList().get(1));
		assertEquals(mPlayer.getString(R.string.msg_reading_over), ((TextView) mPlayer.findViewById(R.id.tv_status)).getText());

		mPlayer.onBackPressed();
		Host.returnTo(mList, mPlayer);
		ListView feeds = (ListView) mList.findViewById(R.id.list_feeds);
		// After reading and returning to the list, neither feed counts any item as unread.
		assertEquals(0, ((ModelFeed) feeds.getAdapter().getItem(0)).getItemsCount());
		assertEquals(0, ((ModelFeed) feeds.getAdapter().getItem(1)).getItemsCount());
		assertEquals(mList.getString(R.string.msg_no_items), ((TextView) mList.findViewById(R.id.tv_info)).getText());
	}

	@Test
	public void anEngineThatFailsToStartIsShownAndNothingIsRead() {
		play(TextToSpeech.ERROR);
		Host.idle();
		assertEquals(List.of(), titles());
		assertEquals(mPlayer.getString(R.string.msg_tts_failed), ((TextView) mPlayer.findViewById(R.id.tv_status)).getText());
		// The "l" + feed id preference keeps its default 0 when the engine failed and nothing was
		// read.
		assertEquals(0, Host.prefs().getLong("l" + ((ModelFeed) ((ListView) mList.findViewById(R.id.list_feeds)).getAdapter().getItem(0)).getId(), 0));
	}

	@Test
	public void mixedPlayOldestFirstReadsAllFeedsByDate() {
		// PLAY_MIX with TIME_ASC merges both feeds by date, oldest first, so Science Weekly's "New
		// bird species found" falls between World Desk items.
		Host.prefs().edit().putString("play_mode", "PLAY_MIX").putString("sort_items", "TIME_ASC").commit();
		play();
		Host.idle();
		assertEquals(List.of("Markets close higher", "New bird species found", "Rivers rise after storms",
				"Summit opens in Geneva", "Comet seen from both poles"), titles());
	}

	@Test
	public void shakeReadsTheArticleOfTheItemBeingRead() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		play();
		for (String title : new String[] { "Summit opens in Geneva", "Rivers rise after storms" }) {
			// Run until the item is being read, then shake
			while (!shadowOf(mTTS).getLastSpokenText().startsWith(title))
				shadowOf(Looper.getMainLooper()).runOneTask();
			// Eight readings alternate 30 and 0 on x with gravity on z, a repeated jolt for the
			// player's shake handling.
			for (int i = 0; i < 8; i++)
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(accelerometer).setValues(new float[] { i % 2 == 0 ? 30f : 0f, 0f, 9.8f }).build());
			// Runs tasks until speech has moved past this item, so the next title's loop starts
			// clean.
			while (shadowOf(mTTS).getLastSpokenText().startsWith(title))
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Host.idle();
		List<String> spoken = shadowOf(mTTS).getSpokenTextList();
		// Text 2 is the first item's article, read after its shake; text 4 says the second item
		// has none; text 5 goes on with "Markets close higher".
		assertEquals("The full story Here is the whole article, read after a shake.", spoken.get(2));
		assertEquals(mPlayer.getString(R.string.msg_no_article), spoken.get(4));
		assertEquals("Markets close higher", spoken.get(5).substring(0, 20));
	}
}
