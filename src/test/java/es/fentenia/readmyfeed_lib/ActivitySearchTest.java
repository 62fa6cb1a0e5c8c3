/*
 * Tests the feed search reached from the editor. The stub server answers with the served RSS files
 * whose channel title contains the typed text. One test follows a hit back into the editor, saves
 * it and updates it. The other checks the messages for a search that finds nothing and for one
 * that fails. add() must come before search(), which types into the editor that add() opened.
 */
package es.fentenia.readmyfeed_lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest {

	@Rule
	public final Host.Server mServer = new Host.Server();

	/** Opens the editor from the list's Add feed */
	private static ActivityEditor add(ActivityList list) {
		// Clears the list's last started-activity record so startNext checks the editor the Add
		// button opens.
		shadowOf(list).getNextStartedActivityForResult();
		list.findViewById(R.id.btn_add).performClick();
		return Host.startNext(list, ActivityEditor.class);
	}

	/** Types the name in the editor and searches from its action bar */
	private static ActivitySearch search(ActivityEditor editor, String name) {
		((EditText) editor.findViewById(R.id.edit_name)).setText(name);
		// The search item sits in the editor's menu; idling lets its work finish before the
		// started search screen is checked.
		shadowOf(editor).clickMenuItem(ActivityList.ID_FEED_SEARCH);
		Host.idle();
		return Host.startNext(editor, ActivitySearch.class);
	}

	private static String text(ActivitySearch search, int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFromTheEditorFillsItAndTheFeedIsAddedAndUpdated() {
		ActivityList list = Host.startList("world.xml");
		ActivityEditor editor = add(list);
		ActivitySearch search = search(editor, "sci");
		ListView results = search.getListView();
		assertEquals(1, results.getAdapter().getCount());
		// "sci" matches only Science Weekly's channel title, case-insensitively, so there is one
		// row.
		assertEquals("Science Weekly", text(search, android.R.id.text1));
		assertEquals(Host.SERVER + "science.xml", text(search, android.R.id.text2));

		// Clicking the result finishes the search screen; returnTo hands its result to the editor,
		// which fills the name.
		shadowOf(results).performItemClick(0);
		Host.returnTo(editor, search);
		assertEquals("Science Weekly", ((EditText) editor.findViewById(R.id.edit_name)).getText().toString());
		editor.findViewById(R.id.btn_save_feed).performClick();
		Host.returnTo(list, editor);
		ListView feeds = (ListView) list.findViewById(R.id.list_feeds);
		// The saved feed is appended after world.xml, so it is row 1.
		assertEquals(Host.SERVER + "science.xml", ((ModelFeed) feeds.getAdapter().getItem(1)).getLink());

		list.findViewById(R.id.btn_start).performClick();
		Host.returnTo(list, Host.startNext(list, ActivityUpdate.class));
		// The update fetches science.xml from the stub server, which holds two items.
		assertEquals(2, ((ModelFeed) feeds.getAdapter().getItem(1)).getItemsCount());
	}

	@Test
	public void aSearchThatFindsNothingOrFailsSaysSo() {
		ActivityEditor editor = add(Host.startList("world.xml"));
		ActivitySearch search = search(editor, "no such feed");
		assertEquals(0, search.getListView().getAdapter().getCount());
		assertEquals(editor.getString(R.string.msg_search_empty), text(search, android.R.id.empty));
		search.onBackPressed();
		Host.returnTo(editor, search);

		// With the server down the request fails, so the failed message shows instead of the empty
		// one.
		mServer.stop();
		search = search(editor, "sci");
		assertEquals(0, search.getListView().getAdapter().getCount());
		assertEquals(editor.getString(R.string.msg_search_failed), text(search, android.R.id.empty));
	}
}
