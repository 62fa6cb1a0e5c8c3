/*
 * Robolectric tests of adding, editing, moving, deleting and resetting a feed. Each test starts
 * ActivityList through Host with feeds named after the given files, then opens ActivityEditor from
 * it. After the editor finishes, Host.returnTo brings the list back, so the checks read its
 * adapter after the edit. Feeds and Items are used directly when a test needs to set up or check
 * stored data.
 */
package es.fentenia.readmyfeed_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityEditorTest {

	private static ListView feeds(ActivityList list) {
		return (ListView) list.findViewById(R.id.list_feeds);
	}

	/** Taps the row at the position and opens the editor it asks for */
	private static ActivityEditor edit(ActivityList list, int position) {
		shadowOf(feeds(list)).performItemClick(position);
		return Host.startNext(list, ActivityEditor.class);
	}

	@Test
	public void addAFeedWithNameLinkAndLanguage() {
		// Saving with only a name shows the empty-name-or-link toast and keeps the editor open;
		// once a link and language are added, saving finishes it.
		ActivityList list = Host.startList("world.xml");
		list.findViewById(R.id.btn_add).performClick();
		ActivityEditor editor = Host.startNext(list, ActivityEditor.class);
		((EditText) editor.findViewById(R.id.edit_name)).setText("Science");
		editor.findViewById(R.id.btn_save_feed).performClick();
		assertTrue(ShadowToast.showedToast(editor.getString(R.string.msg_empty_name_or_link)));
		assertFalse(editor.isFinishing());

		((EditText) editor.findViewById(R.id.edit_link)).setText(Host.SERVER + "science.xml");
		Spinner language = (Spinner) editor.findViewById(R.id.spin_language);
		// The spinner shows language labels; choosing "French - France" is stored as the code
		// "fr_FR".
		language.setSelection(((ArrayAdapter<String>) language.getAdapter()).getPosition("French - France"));
		editor.findViewById(R.id.btn_save_feed).performClick();
		assertTrue(editor.isFinishing());
		Host.returnTo(list, editor);

		// The new feed is appended after the one feed the list started with.
		assertEquals(2, feeds(list).getAdapter().getCount());
		ModelFeed added = (ModelFeed) feeds(list).getAdapter().getItem(1);
		assertEquals("Science", added.getName());
		assertEquals(Host.SERVER + "science.xml", added.getLink());
		assertEquals("fr_FR", added.getLanguage());
	}

	@Test
	public void editAFeedKeepsItsLanguageAndMovesIt() {
		ActivityList list = Host.startList("world.xml", "science.xml", "sports.xml");
		// Position -1 keeps the feed's place, so only its language changes before the editor
		// opens.
		new Feeds(list, Host.prefs()).update(new ModelFeed(feeds(list).getAdapter().getItemId(2), "sports.xml",
				Host.SERVER + "sports.xml", 0, "de_DE", -1));
		ActivityEditor editor = edit(list, 2);
		assertEquals("sports.xml", ((EditText) editor.findViewById(R.id.edit_name)).getText().toString());
		assertEquals(Host.SERVER + "sports.xml", ((EditText) editor.findViewById(R.id.edit_link)).getText().toString());
		assertEquals("German - Germany", ((Spinner) editor.findViewById(R.id.spin_language)).getSelectedItem());

		Spinner position = (Spinner) editor.findViewById(R.id.spin_position);
		assertEquals(4, position.getCount()); // "don't change" and the three feeds
		// Entry 1 is the first place: saving moves the feed to index 0 and shifts the other two
		// down by one.
		position.setSelection(1);
		((EditText) editor.findViewById(R.id.edit_name)).setText("Sports");
		editor.findViewById(R.id.btn_save_feed).performClick();
		Host.returnTo(list, editor);

		ModelFeed moved = (ModelFeed) feeds(list).getAdapter().getItem(0);
		assertEquals("Sports", moved.getName());
		assertEquals("de_DE", moved.getLanguage());
		assertEquals("world.xml", feeds(list).getAdapter().getItem(1).toString());
		assertEquals("science.xml", feeds(list).getAdapter().getItem(2).toString());

		// "don't change" keeps the place
		editor = edit(list, 1);
		// Saving without touching the position spinner leaves it on "don't change".
		editor.findViewById(R.id.btn_save_feed).performClick();
		Host.returnTo(list, editor);
		assertEquals("world.xml", feeds(list).getAdapter().getItem(1).toString());
	}

	@Test
	public void deleteAFeedWithItsItemsAfterConfirming() {
		ActivityList list = Host.startList("world.xml", "science.xml");
		long id = feeds(list).getAdapter().getItemId(0);
		Items items = Host.storeItem(id);

		ActivityEditor editor = edit(list, 0);
		editor.findViewById(R.id.btn_delete_feed).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only dismisses the dialog, so the editor stays open.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(editor.isFinishing());

		editor.findViewById(R.id.btn_delete_feed).performClick();
		// The positive button confirms the deletion, which finishes the editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Host.returnTo(list, editor);
		assertEquals(1, feeds(list).getAdapter().getCount());
		assertEquals("science.xml", feeds(list).getAdapter().getItem(0).toString());
		// Both the feed row and its stored item are gone.
		assertNull(new Feeds(list, Host.prefs()).getFeed(id));
		assertEquals(0, items.getUnreadCount(id, 0, true));
	}

	@Test
	public void resetAFeedClearsItsItemsAndReadMark() {
		ActivityList list = Host.startList("world.xml");
		long id = feeds(list).getAdapter().getItemId(0);
		// A read mark of 3 and a stored item give the reset something to clear in both places.
		Host.prefs().edit().putLong("l" + id, 3).commit();
		Items items = Host.storeItem(id);

		ActivityEditor editor = edit(list, 0);
		editor.findViewById(R.id.btn_reset_feed).performClick();
		assertTrue(ShadowToast.showedToast(editor.getString(R.string.msg_clear_feed)));
		assertFalse(Host.prefs().contains("l" + id));
		assertEquals(0, items.getUnreadCount(id, 0, true));
	}
}
