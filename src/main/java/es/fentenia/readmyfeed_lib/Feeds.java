/*
 * Keeps the feeds in an SQLite table ordered by a position column and serves them as the rows of
 * the feed list. Writes go straight to the table, while getCount, getView and getEnabledList use
 * mList. mList is a copy read at construction and again by reload, so callers must reload to see
 * changes. Positions are kept as 0..n-1: a new feed goes last, and deleting or moving renumbers
 * the whole list through savePositions. Whether a feed is ticked and its read mark live in the
 * shared preferences as "e"+id and "l"+id.
 */
package es.fentenia.readmyfeed_lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of the feeds, in position order, and the adapter of the feed list
 */
class Feeds extends BaseAdapter {

	private static final String TABLE_FEEDS = "feeds";
	private static final String DATABASE_FILE = "feeds.db";
	private static final String NAME = "name";
	private static final String LINK = "link";
	private static final String GROUP_ID = "group_id";
	private static final String LANGUAGE = "language";
	private static final String POSITION = "position";

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final SQLiteDatabase mDB;
	private List<ModelFeed> mList;

	Feeds(Context context, SharedPreferences prefs) {
		mContext = context;
		mPrefs = prefs;
		mDB = context.openOrCreateDatabase(DATABASE_FILE, Context.MODE_PRIVATE, null);
		// Created on first use; AUTOINCREMENT gives each new feed an id not used before.
		mDB.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEEDS + " (" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + NAME + " TEXT," + LINK + " TEXT," + GROUP_ID + " INTEGER,"
				+ LANGUAGE + " TEXT," + POSITION + " INTEGER);");
		mList = query(null, null);
	}

	/**
	 * Reads the feeds again with their unread items, those newer than the feed's "l"+id time.
	 * 
	 * @return unread items of all feeds, or -1 when there is no feed
	 */
	int reload(Items items) {
		mList = query(null, null);
		int total = 0;
		// Each count uses the feed's "l"+id read mark, or 0 when the feed was never read.
		for (ModelFeed feed : mList) {
			feed.setItemsCount(items.getUnreadCount(feed.getId(), mPrefs.getLong("l" + feed.getId(), 0), true));
			total += feed.getItemsCount();
		}
		notifyDataSetChanged();
		// -1 tells "no feed at all" apart from feeds with nothing unread.
		return mList.isEmpty() ? -1 : total;
	}

	void addFeed(ModelFeed feed) {
		ContentValues values = values(feed);
		// Position 99 marks a new feed, which goes last
		values.put(POSITION, feed.getPosition() == 99 ? getFeedsCount() : feed.getPosition());
		// With three feeds at positions 0, 1 and 2, a new feed gets position 3.
		mDB.insert(TABLE_FEEDS, null, values);
	}

	void update(ModelFeed feed) {
		ContentValues values = values(feed);
		// Position -1 keeps the feed's place
		if (feed.getPosition() >= 0)
			values.put(POSITION, feed.getPosition());
		mDB.update(TABLE_FEEDS, values, BaseColumns._ID + " = ?", new String[] { "" + feed.getId() });
	}

	void delete(long lFeedId) {
		mDB.delete(TABLE_FEEDS, BaseColumns._ID + " = ?", new String[] { "" + lFeedId });
		// Renumbers the remaining feeds to close the gap: deleting the feed at 1 of 0, 1, 2 leaves
		// positions 0 and 1.
		savePositions(query(null, null));
	}

	/**
	 * Moves a feed to the index iOrder of the list
	 */
	void setOrder(long lFeedId, int iOrder) {
		// Reads the table rather than mList, so the order reflects every earlier write.
		List<ModelFeed> feeds = query(null, null);
		for (ModelFeed feed : feeds) {
			if (feed.getId() == lFeedId) {
				// The loop breaks right after the removal, so the iterator never moves on over the
				// changed list.
				feeds.remove(feed);
				// The index is capped at the size: [A, B, C] moving C to 0 gives [C, A, B], and
				// moving A to 5 puts it last.
				feeds.add(Math.min(iOrder, feeds.size()), feed);
				break;
			}
		}
		// An unknown id leaves the order as it is, but positions are still rewritten as 0..n-1.
		savePositions(feeds);
	}

	ModelFeed getFeed(long lFeedId) {
		List<ModelFeed> feeds = query(BaseColumns._ID + " = ?", new String[] { "" + lFeedId });
		// null when no row has the id.
		return feeds.isEmpty() ? null : feeds.get(0);
	}

	int getFeedsCount() {
		return (int) DatabaseUtils.queryNumEntries(mDB, TABLE_FEEDS);
	}

	/**
	 * Names of the feeds in list order, after sFirst
	 */
	List<String> getFeedsNames(String sFirst) {
		List<String> names = new ArrayList<String>();
		// sFirst takes index 0, so the feed at list index i is at i + 1.
		names.add(sFirst);
		for (ModelFeed feed : query(null, null))
			names.add(feed.getName());
		return names;
	}

	int getEnabledFeeds() {
		return getEnabledList().size();
	}

	/**
	 * Feeds ticked for playing, in list order. A feed without a stored "e"+id is ticked.
	 */
	List<ModelFeed> getEnabledList() {
		List<ModelFeed> enabled = new ArrayList<ModelFeed>();
		// Iterates mList, so feeds added or deleted since the last load or reload are not seen.
		for (ModelFeed feed : mList)
			if (mPrefs.getBoolean("e" + feed.getId(), true))
				enabled.add(feed);
		return enabled;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses the recycled row the list passes in, if there is one.
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.row_feed, parent, false);
		final ModelFeed feed = mList.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(feed.getName());
		((TextView) view.findViewById(R.id.tv_count)).setText("" + feed.getItemsCount());
		CheckBox tick = (CheckBox) view.findViewById(R.id.cb_enabled);
		tick.setChecked(mPrefs.getBoolean("e" + feed.getId(), true));
		// A new listener is set on each bind, so a recycled checkbox writes the tick of the feed
		// it now shows.
		tick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPrefs.edit().putBoolean("e" + feed.getId(), ((CheckBox) v).isChecked()).commit();
			}
		});
		return view;
	}

	private ContentValues values(ModelFeed feed) {
		ContentValues values = new ContentValues();
		values.put(NAME, feed.getName());
		values.put(LINK, feed.getLink());
		values.put(GROUP_ID, feed.getGroupId());
		values.put(LANGUAGE, feed.getLanguage());
		return values;
	}

	private void savePositions(List<ModelFeed> feeds) {
		for (int i = 0; i < feeds.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(POSITION, i);
			mDB.update(TABLE_FEEDS, values, BaseColumns._ID + " = ?", new String[] { "" + feeds.get(i).getId() });
		}
	}

	private List<ModelFeed> query(String sWhere, String[] args) {
		List<ModelFeed> feeds = new ArrayList<ModelFeed>();
		// Ties on position fall back to id order.
		Cursor csFeeds = mDB.query(TABLE_FEEDS, null, sWhere, args, null, null, POSITION + ", " + BaseColumns._ID);
		// Columns in creation order: _id, name, link, group_id, language, position
		while (csFeeds.moveToNext())
			feeds.add(new ModelFeed(csFeeds.getLong(0), csFeeds.getString(1), csFeeds.getString(2),
					csFeeds.getInt(3), csFeeds.getString(4), csFeeds.getInt(5)));
		csFeeds.close();
		return feeds;
	}
}
