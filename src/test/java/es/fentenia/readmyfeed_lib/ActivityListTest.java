/*
 * Robolectric tests of the feed list screen. They cover first-run sample feeds, carrying over an
 * older preferences file, the voice-data check and the feedback reminder, and the update toggle.
 * They also cover the Play button's warnings and next screens, settings and the menu dialogs. Each
 * test starts ActivityList through Host and drives it with clicks, menu items and results fed back
 * with shadowOf. It then checks the views, the started intents and the default shared preferences.
 */
package es.fentenia.readmyfeed_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

	private static String info(ActivityList list) {
		return ((TextView) list.findViewById(R.id.tv_info)).getText().toString();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Opens Feedback from the menu: the buttons the dialog holds */
	private static ViewGroup feedbackButtons(ActivityList list) {
		shadowOf(list).clickMenuItem(R.id.menu_feedback);
		// The dialog's custom view holds one container whose children are the buttons.
		return (ViewGroup) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void firstStartAddsSampleFeedsOnce() {
		// A start with no feeds adds four sample feeds and shows a toast; a second start adds none
		// and reports no items, since nothing has been downloaded.
		ActivityList list = Host.startList();
		ListView feeds = (ListView) list.findViewById(R.id.list_feeds);
		assertEquals(4, feeds.getAdapter().getCount());
		assertEquals("Sky News", ((ModelFeed) feeds.getAdapter().getItem(0)).getName());
		assertTrue(ShadowToast.showedToast(list.getString(R.string.msg_sample_feeds)));

		ActivityList again = Host.startList();
		assertEquals(4, ((ListView) again.findViewById(R.id.list_feeds)).getAdapter().getCount());
		assertEquals(list.getString(R.string.msg_no_items), info(again));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void sampleFeedsFollowTheLocale() {
		ListView feeds = (ListView) Host.startList().findViewById(R.id.list_feeds);
		// Under a German locale three samples are added, with a different first feed.
		assertEquals(3, feeds.getAdapter().getCount());
		assertEquals("S\u00fcddeutsche Zeitung", feeds.getAdapter().getItem(0).toString());
	}

	@Test
	public void oldPreferencesAreCarriedOverOnce() {
		SharedPreferences old = RuntimeEnvironment.getApplication().getSharedPreferences("RMF", Context.MODE_PRIVATE);
		// The old file stores these settings as ints.
		old.edit().putInt("max_items_per_feed", 100).putInt("sort_items", 1).putInt("play_mode", 0)
				.putBoolean("e3", false).putLong("l3", 1234L).putString("other", "x").commit();
		Host.startList();
		SharedPreferences prefs = Host.prefs();
		// They are converted to the strings the settings lists use: 100 becomes "100", sort 1
		// becomes "TIME_ASC", and play mode 0 becomes "PLAY_SEQ".
		assertEquals("100", prefs.getString("max_items_per_feed", null));
		assertEquals("TIME_ASC", prefs.getString("sort_items", null));
		assertEquals("PLAY_SEQ", prefs.getString("play_mode", null));
		// Tick and read-mark keys keep their values, the unknown "other" key is dropped,
		// update_feeds is switched on and the old file is emptied.
		assertFalse(prefs.getBoolean("e3", true));
		assertEquals(1234L, prefs.getLong("l3", 0));
		assertFalse(prefs.contains("other"));
		assertTrue(prefs.getBoolean("update_feeds", false));
		assertTrue(old.getAll().isEmpty());

		// A second start with sort 0 in the old file leaves "TIME_ASC", so the value is not
		// carried over again.
		old.edit().putInt("sort_items", 0).commit();
		Host.startList();
		assertEquals("TIME_ASC", prefs.getString("sort_items", null));
	}

	@Test
	public void voiceCheckPassedMakesTheEngineAndRemindsOfFeedback() {
		ActivityList list = Host.startList();
		// The first start launches the voice-data check for a result.
		Intent check = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());

		shadowOf(list).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The engine is made only for the check and is shut down after init; the first pass shows
		// no prompt and sets remind to 1.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(shadowOf(tts).isShutdown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, Host.prefs().getInt("remind", 0));

		// Next start: the prompt shows
		Robolectric.buildActivity(ActivityList.class).setup().destroy();
		// After further starts, the same passed check shows the feedback prompt.
		ActivityList next = Host.startList();
		shadowOf(next).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(next.getString(R.string.msg_feedback), message(dialog));

		// "Don't ask again": never shown again
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals(-1, Host.prefs().getInt("remind", 0));
	}

	@Test
	public void voiceCheckFailedAsksToInstallVoiceData() {
		ActivityList list = Host.startList();
		Intent check = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		// A failed check opens the install-voice-data screen.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(list).getNextStartedActivity().getAction());
	}

	@Test
	public void updateToggleFlipsIconAndPreference() {
		ActivityList list = Host.startList();
		Button update = (Button) list.findViewById(R.id.btn_update);
		// update_feeds starts on, so the first click turns it off with the off icon, and the
		// second click restores both.
		update.performClick();
		assertFalse(Host.prefs().getBoolean("update_feeds", true));
		// Index 1 of the compound drawables is the top one.
		assertEquals(R.drawable.ic_checkbox_off, shadowOf(update.getCompoundDrawables()[1]).getCreatedFromResId());
		update.performClick();
		assertTrue(Host.prefs().getBoolean("update_feeds", false));
		assertEquals(R.drawable.ic_checkbox_on, shadowOf(update.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void playWarnsWithoutTickedFeedsThenStartsUpdateOrPlayer() {
		ActivityList list = Host.startList("world.xml");
		// Takes the voice-check intent so later lookups see the next started screen.
		shadowOf(list).getNextStartedActivityForResult();
		ListView feeds = (ListView) list.findViewById(R.id.list_feeds);
		CheckBox tick = (CheckBox) feeds.getChildAt(0).findViewById(R.id.cb_enabled);
		assertTrue(tick.isChecked());

		// Unticking writes "e"+id as false, and Play then warns that no feed is ticked.
		tick.performClick();
		assertFalse(Host.prefs().getBoolean("e" + feeds.getAdapter().getItemId(0), true));
		list.findViewById(R.id.btn_start).performClick();
		assertEquals(list.getString(R.string.msg_no_feeds_selected), message(ShadowAlertDialog.getLatestAlertDialog()));

		tick.performClick();
		list.findViewById(R.id.btn_start).performClick();
		// With the tick back and update_feeds on, Play opens ActivityUpdate.
		Host.startNext(list, ActivityUpdate.class);

		list.findViewById(R.id.btn_update).performClick();
		list.findViewById(R.id.btn_start).performClick();
		// With updates off, Play starts the next screen directly with an "updated" extra of 0.
		assertEquals(0, shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("updated", -1));
	}

	@Test
	public void playWarnsWithoutFeeds() {
		ActivityList list = Host.startList("world.xml");
		// The only feed is deleted through a second Feeds, and the list comes back from an empty
		// editor before Play, which then warns that no feed exists.
		new Feeds(list, Host.prefs()).delete(((ListView) list.findViewById(R.id.list_feeds)).getAdapter().getItemId(0));
		list.findViewById(R.id.btn_add).performClick();
		ActivityEditor editor = Host.startNext(list, ActivityEditor.class);
		editor.finish();
		Host.returnTo(list, editor);
		list.findViewById(R.id.btn_start).performClick();
		assertEquals(list.getString(R.string.msg_no_feeds_created), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void settingsHoldThePreferencesAndTheListReloadsOnReturn() {
		ActivityList list = Host.startList("world.xml");
		shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		PreferenceActivity settings = Host.startNext(list, ActivitySettings.class);
		ListPreference sort = (ListPreference) settings.findPreference("sort_items");
		// Each list preference shows its default value.
		assertEquals("TIME_DSC", sort.getValue());
		assertEquals("250", ((ListPreference) settings.findPreference("max_items_per_feed")).getValue());
		assertEquals("PLAY_SEQ", ((ListPreference) settings.findPreference("play_mode")).getValue());
		assertTrue(settings.findPreference("beep_before_each_item") != null && settings.findPreference("shake_to_read_article") != null);
		sort.setValue("TIME_ASC");
		// Changing a value writes it to the default shared preferences at once.
		assertEquals("TIME_ASC", Host.prefs().getString("sort_items", null));

		// One stored item is counted once the list is back, giving "1 " followed by msg_items.
		Host.storeItem(((ListView) list.findViewById(R.id.list_feeds)).getAdapter().getItemId(0));
		settings.finish();
		Host.returnTo(list, settings);
		assertEquals("1 " + list.getString(R.string.msg_items), info(list));
	}

	@Test
	public void aboutPrivacyAndFeedbackDialogs() {
		ActivityList list = Host.startList();
		shadowOf(list).clickMenuItem(R.id.menu_about);
		// The About message ends with the version line.
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).endsWith("\nv1.0"));

		shadowOf(list).clickMenuItem(R.id.menu_privacy);
		String privacy = message(ShadowAlertDialog.getLatestAlertDialog());
		// The privacy text is rendered from HTML, so no "<p>" tag remains.
		assertTrue(privacy.startsWith("The app keeps") && !privacy.contains("<p>"));

		shadowOf(list).clickMenuItem(R.id.menu_feedback);
		// The feedback prompt's positive button sets remind to 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(0, Host.prefs().getInt("remind", 1));

		ViewGroup buttons = feedbackButtons(list);
		assertEquals(2, buttons.getChildCount()); // rate, e-mail; no ad-free package to buy
		// The first button opens the app's store page and sets remind to -1.
		buttons.getChildAt(0).performClick();
		assertEquals("market://details?id=es.fentenia.readmyfeed_lib", shadowOf(list).getNextStartedActivity().getDataString());
		assertEquals(-1, Host.prefs().getInt("remind", 0));

		feedbackButtons(list).getChildAt(1).performClick();
		// The second button opens a chooser wrapping an e-mail intent of type message/rfc822.
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}
}
