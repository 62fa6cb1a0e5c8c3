/*
 * Builds a queue of unread items from the ticked feeds, binds TTSService and reads each item's
 * title and plain-text description aloud, one after another. Control runs through handleMessage.
 * The engine-started message calls readCurrent, and each end-of-speech message counts mPending
 * down. Only when mPending reaches zero is the current item marked read and the next one begun. A
 * shake downloads the current item's article with TaskGetArticle, and its message stops the speech
 * and speaks the article in its place. A feed's read mark is the preference "l"+id, which holds
 * the date of the newest item fully spoken.
 */
package es.fentenia.readmyfeed_lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Reads aloud the unread items of the ticked feeds through TTSService
 */
public class ActivityPlayer extends Activity implements Handler.Callback, ServiceConnection,
		ShakeListener.OnShakeListener {

	/**
	 * Where TTSService and TaskGetArticle send their messages: 1 the engine has started, with its
	 * status in arg1, 2 a spoken message has ended, 4 the article has been downloaded
	 */
	private static Messenger mMessenger;

	private SharedPreferences mPrefs;
	private Feeds mFeeds;
	private TTSService mService;
	private ShakeListener mShakeListener;
	private TaskGetArticle mTaskArticle;
	private TextView mTextStatus;
	private ListView mListItems;

	/**
	 * Items to read, in reading order; the list view's adapter shows this same list, so mCurrent
	 * is also the index of the row being read.
	 */
	private final List<ModelItem> mQueue = new ArrayList<ModelItem>();
	/** Index of the item being read */
	private int mCurrent = 0;
	/** Messages given to the service whose end has not been told yet */
	private int mPending = 0;
	private String mLanguage;

	static Messenger getMessenger() {
		return mMessenger;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		// Replaced on every onCreate, so messages reach the handler of the latest player.
		mMessenger = new Messenger(new Handler(this));
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mFeeds = new Feeds(this, mPrefs);

		// Unread items of the ticked feeds: feed after feed, or all together by date
		final boolean ascending = mPrefs.getString("sort_items", "TIME_DSC").equals("TIME_ASC");
		// Items gives one date order for both play modes; the loop below only filters it, so with
		// PLAY_SEQ each feed keeps that order inside its block. For example, feeds A then B in
		// list order give all of A's unread items, then all of B's.
		List<ModelItem> items = new Items(this).getList(null, Items.ItemsColumns.DATE + (ascending ? " ASC" : " DESC"));
		for (ModelFeed feed : mFeeds.getEnabledList()) {
			// A feed never read has no stored mark and gets 0, so all its items count as unread.
			long lastRead = mPrefs.getLong("l" + feed.getId(), 0);
			for (ModelItem item : items)
				if (item.getFeedId() == feed.getId() && item.getDate() > lastRead)
					mQueue.add(item);
		}
		// Mixing re-sorts the whole queue by date in the same direction, so items of different
		// feeds interleave.
		if (mPrefs.getString("play_mode", "PLAY_SEQ").equals("PLAY_MIX")) {
			Collections.sort(mQueue, new Comparator<ModelItem>() {
				@Override
				public int compare(ModelItem item1, ModelItem item2) {
					return ascending ? Long.compare(item1.getDate(), item2.getDate())
							: Long.compare(item2.getDate(), item1.getDate());
				}
			});
		}

		mTextStatus = (TextView) findViewById(R.id.tv_status);
		mListItems = (ListView) findViewById(R.id.list_items);
		mListItems.setAdapter(new ArrayAdapter<ModelItem>(this, android.R.layout.simple_list_item_1, mQueue));

		if (mPrefs.getBoolean("shake_to_read_article", true)) {
			mShakeListener = new ShakeListener(this);
			mShakeListener.setOnShakeListener(this);
		}

		// Reading can't start here: it waits for the engine-started message sent after the service
		// is bound.
		bindService(new Intent(this, TTSService.class), this, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Leaving the player stops the speech
		if (mShakeListener != null)
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mShakeListener);
		if (mService != null)
			mService.stop();
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		mService = ((TTSService.LocalBinder) binder).getService();
		mService.setPlayBeepBefore(mPrefs.getBoolean("beep_before_each_item", true));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// On engine failure nothing is spoken and the queue stays unread.
				if (msg.arg1 == TextToSpeech.SUCCESS)
					readCurrent();
				else
					mTextStatus.setText(R.string.msg_tts_failed);
				break;
			case 2:
				// An item is read when its message, and an article spoken over it, have ended
				if (--mPending == 0 && mCurrent < mQueue.size()) {
					ModelItem item = mQueue.get(mCurrent++);
					// The mark only moves forward: in descending order the first item read sets
					// it, and older items read after it leave it unchanged.
					if (item.getDate() > mPrefs.getLong("l" + item.getFeedId(), 0))
						mPrefs.edit().putLong("l" + item.getFeedId(), item.getDate()).commit();
					readCurrent();
				}
				break;
			case 4:
				// The stopped message still tells its end
				mService.stop();
				String article = mTaskArticle.getArticle();
				// Trace: while a title plays mPending is 1, and queuing the article raises it to
				// 2. The stopped title's end brings it to 1, and only the article's end reaches 0
				// and advances the item once. A failed download speaks msg_no_article instead.
				speak(article != null ? article : getString(R.string.msg_no_article));
				break;
		}
		return true;
	}

	@Override
	public void onShake() {
		// Once the queue is over, a shake has nothing to fetch.
		if (mCurrent < mQueue.size()) {
			try {
				// A link that is not a valid URL makes the shake do nothing.
				mTaskArticle = new TaskGetArticle(mQueue.get(mCurrent).getLink());
				mTaskArticle.execute();
			} catch (MalformedURLException e) {
			}
		}
	}

	private void readCurrent() {
		if (mCurrent < mQueue.size()) {
			ModelItem item = mQueue.get(mCurrent);
			String language = mFeeds.getFeed(item.getFeedId()).getLanguage();
			// An empty language becomes null, so the service is given no language.
			mLanguage = (language == null || language.isEmpty()) ? null : language;
			mTextStatus.setText(getString(R.string.msg_reading, item.getTitle()));
			// Scrolls the list to the row of the item being read.
			mListItems.setSelection(mCurrent);
			// Jsoup parses the description as HTML and text() keeps only its text, so tags are not
			// spoken.
			speak(item.getTitle() + ". " + Jsoup.parse(item.getDescription()).text());
		} else {
			// Past the last item, only the closing sound and the end status follow, and nothing
			// more is spoken.
			mService.soundClosing();
			mTextStatus.setText(R.string.msg_reading_over);
		}
	}

	private void speak(String text) {
		// Counted before handing over, so every end message has a matching spoken text to
		// subtract.
		mPending++;
		mService.speak(text, mLanguage);
	}
}
