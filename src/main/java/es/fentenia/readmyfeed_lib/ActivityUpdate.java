/*
 * Fetches the feed of each ticked feed in list order on a background task, showing a "feed n of
 * total" line in a full-screen text view. Each download is parsed as XML, and every entry newer
 * than the feed's last update time is stored through Items. The item limit is then passed to
 * deleteOldItems. When all feeds are done the task sets RESULT_OK and finishes the activity;
 * leaving early cancels the task instead.
 */
package es.fentenia.readmyfeed_lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Downloads the RSS of every ticked feed and stores its new items. Ends with RESULT_OK, or
 * RESULT_CANCELED when left with back.
 */
public class ActivityUpdate extends Activity {

	private TextView mTextProgress;
	private TaskUpdate mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTextProgress = new TextView(this);
		setContentView(mTextProgress);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mTask = new TaskUpdate(new Feeds(this, prefs).getEnabledList(), new Items(this),
				Integer.parseInt(prefs.getString("max_items_per_feed", "250")));
		mTask.execute();
	}

	@Override
	protected void onDestroy() {
		// Left with back: the task ends without finishing the activity again
		mTask.cancel(false);
		super.onDestroy();
	}

	private class TaskUpdate extends AsyncTask<Void, String, Integer> {

		private final List<ModelFeed> mFeeds;
		private final Items mItems;
		private final int mMaxItems;

		TaskUpdate(List<ModelFeed> feeds, Items items, int maxItems) {
			mFeeds = feeds;
			mItems = items;
			mMaxItems = maxItems;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The English locale lets day and month names such as "Mon" and "Jan" parse whatever
			// the device language.
			SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
			mItems.open(true);
			// Cancellation is checked only between feeds, so a feed already being downloaded is
			// completed.
			for (int i = 0; i < mFeeds.size() && !isCancelled(); i++) {
				ModelFeed feed = mFeeds.get(i);
				// i + 1 makes the count start at 1, so the second of five feeds shows 2 and 5.
				publishProgress(getString(R.string.msg_updating, feed.getName(), i + 1, mFeeds.size()));
				try {
					// RSS 2.0: channel/item with title, link, description and pubDate
					List<Element> entries = Jsoup.connect(feed.getLink()).timeout(30000).userAgent("ReadMyFeed")
							.parser(Parser.xmlParser()).get().select("channel > item");
					// Entries not newer than this time are skipped, which keeps a second run from
					// storing them again.
					long lastUpdate = mItems.getLastFeedUpdate(feed.getId());
					for (Element entry : entries) {
						// An entry without a parseable pubDate throws and ends that feed's loop;
						// entries stored before it stay.
						long date = rfc822.parse(entry.select("pubDate").text()).getTime();
						if (date > lastUpdate)
							mItems.add(new ModelItem(0, feed.getId(), entry.select("title").text(),
									entry.select("link").text(), entry.select("description").text(), date));
					}
					// Runs after the feed's new items are added, with the max_items_per_feed
					// limit.
					mItems.deleteOldItems(feed.getId(), mMaxItems);
				} catch (Exception e) {
					// A feed that can't be downloaded or read is skipped
					e.printStackTrace();
				}
			}
			mItems.close();
			return 0;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mTextProgress.setText(progress[0]);
		}

		@Override
		protected void onPostExecute(Integer status) {
			// Not reached after cancel, because AsyncTask calls onCancelled instead of
			// onPostExecute.
			setResult(RESULT_OK);
			finish();
		}
	}
}
