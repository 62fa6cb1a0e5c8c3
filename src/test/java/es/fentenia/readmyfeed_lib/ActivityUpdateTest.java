/*
 * Tests the update step between the list's start button and the player. update() presses start,
 * opens the ActivityUpdate launched, and hands its result back to the list. Tests check which
 * feeds were fetched, what the item store holds, the list's counts and whether the player follows.
 * Feed files come from the rule's stub server through Host.startList.
 */
package es.fentenia.readmyfeed_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ActivityUpdateTest {

	@Rule
	public final Host.Server mServer = new Host.Server();

	/** Play with the update tick on: the update runs and hands back to the list */
	private static ActivityUpdate update(ActivityList list) {
		list.findViewById(R.id.btn_start).performClick();
		ActivityUpdate update = Host.startNext(list, ActivityUpdate.class);
		Host.returnTo(list, update);
		return update;
	}

	private static List<ModelItem> stored(Activity activity) {
		// Every stored item, newest first, so index 0 is the latest date.
		return new Items(activity).getList(null, Items.ItemsColumns.DATE + " DESC");
	}

	@Test
	public void playUpdatesTheTickedFeedsThenOpensThePlayer() {
		ActivityList list = Host.startList("world.xml", "science.xml", "sports.xml");
		shadowOf(list).getNextStartedActivityForResult();
		ListView feeds = (ListView) list.findViewById(R.id.list_feeds);
		// Setting "e" + the third feed's id to false unticks sports.xml, so the update skips it.
		Host.prefs().edit().putBoolean("e" + feeds.getAdapter().getItemId(2), false).commit();

		assertEquals(Activity.RESULT_OK, shadowOf(update(list)).getResultCode());
		Intent player = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ActivityPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("updated", 0));
		// 5 is World Desk's three items plus Science Weekly's two; the unticked feed adds none.
		assertEquals("5 " + list.getString(R.string.msg_items), ((TextView) list.findViewById(R.id.tv_info)).getText());
		assertEquals(3, ((ModelFeed) feeds.getAdapter().getItem(0)).getItemsCount());
		assertEquals(2, ((ModelFeed) feeds.getAdapter().getItem(1)).getItemsCount());
		assertEquals(0, ((ModelFeed) feeds.getAdapter().getItem(2)).getItemsCount());
		assertEquals("Comet seen from both poles", stored(list).get(0).getTitle());

		// A second update stores nothing twice
		shadowOf(list).getNextStartedActivityForResult();
		// The second update fetches the same feeds again, yet the store stays at 5 items.
		update(list);
		assertEquals(5, stored(list).size());
	}

	@Test
	public void aFeedThatFailsIsSkipped() {
		// Port 1 fails to connect and article.html is no feed, so only science.xml stores items.
		ActivityList list = Host.startList("http://localhost:1/none.xml", "article.html", "science.xml");
		shadowOf(list).getNextStartedActivityForResult();
		update(list);
		List<ModelItem> items = stored(list);
		assertEquals(2, items.size());
		// The newest stored item belongs to row 2, science.xml.
		assertEquals(((ListView) list.findViewById(R.id.list_feeds)).getAdapter().getItemId(2), items.get(0).getFeedId());
	}

	@Test
	public void onlyTheNewestItemsAreKept() {
		// A limit of "2" keeps world.xml's two newest of three, so the older kept one is "Rivers
		// rise after storms".
		Host.prefs().edit().putString("max_items_per_feed", "2").commit();
		ActivityList list = Host.startList("world.xml");
		shadowOf(list).getNextStartedActivityForResult();
		update(list);
		List<ModelItem> items = stored(list);
		assertEquals(2, items.size());
		assertEquals("Rivers rise after storms", items.get(1).getTitle());
	}

	@Test
	public void backWhileUpdatingCancelsAndOpensNoPlayer() {
		ActivityList list = Host.startList("world.xml");
		shadowOf(list).getNextStartedActivityForResult();
		// An executor that drops tasks keeps the update running, so back arrives mid-update.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		list.findViewById(R.id.btn_start).performClick();
		ActivityUpdate update = Host.startNext(list, ActivityUpdate.class);
		update.onBackPressed();
		Host.returnTo(list, update);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
		// Null means the list started no player after the cancel.
		assertNull(shadowOf(list).getNextStartedActivityForResult());
	}
}
