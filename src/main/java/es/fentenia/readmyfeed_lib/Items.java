package es.fentenia.readmyfeed_lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creation of class for control Rss_Item
 */

class Items
{
	/**
	 * Column names of the items table. _ID comes from BaseColumns and is the integer primary key
	 * created in TABLE_CREATION.
	 */
	static final class ItemsColumns implements BaseColumns
		{
			// This class cannot be instantiated
			private ItemsColumns()
			{
				
			}
				
			static final String FEED_ID = "feed_id";
			
			static final String TITLE = "title";
			
			static final String LINK = "link";
			
			static final String DESCRIPTION = "description";
			
			static final String DATE = "date";
		}
	
	private static final String TABLE_ITEMS = "items";
	private static final String DATABASE_FILE = "items.db";
	
	private File mFile;
	
	private SQLiteDatabase mDB;
	
	/**
	 * Creates the database file and table if needed, then closes the connection. Every later
	 * method reopens it through open() unless the caller already has it open.
	 */
	Items(final Context context)
	{
		// Base de Datos
		mFile =
			new File(
					(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
							: context.getCacheDir()), DATABASE_FILE);
		
		// Se crea la base de datos si no existe o se abre si ya se habia creado. Se pasa a WRITEABLE
		mDB = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
			
			// IF NOT EXISTS keeps the stored items when the file already exists.
			createTable();
		mDB.close();
	}

	public long add(ModelItem item) throws SQLException
	{

		ContentValues initialValues = new ContentValues();
		initialValues.put(ItemsColumns.FEED_ID, item.getFeedId());
		initialValues.put(ItemsColumns.TITLE, item.getTitle());
		initialValues.put(ItemsColumns.LINK, item.getLink());
		initialValues.put(ItemsColumns.DESCRIPTION, item.getDescription());
		initialValues.put(ItemsColumns.DATE, item.getDate());

		long id = mDB.insert(TABLE_ITEMS, null, initialValues);
		// insert returns -1 on failure. Generated rowids start at 1, so any value of zero or less
		// is reported as a failed insert.
		if (id <= 0)
			throw new SQLException("Failed to insert row into " + TABLE_ITEMS);

		return id;
	}

	void close()
	{
		if (mDB.isOpen())
		{
			mDB.close();
		}
	}

	void deleteAllItems(long lFeedId)
	{
		// Only a connection opened here is closed here, so a caller that opened the database
		// beforehand keeps it open.
		boolean closeOnEnd = mDB.isOpen();
		if (!closeOnEnd)
			open(true);

		// Delete all items of the feed
		mDB.delete(TABLE_ITEMS, ItemsColumns.FEED_ID + " = " + lFeedId, null);

		if (!closeOnEnd)
			close();
	}

	/**
	 * Delete the items of a feed older than the newest ones kept
	 * 
	 * @param lFeedId id of the feed
	 * @param iItems number of newest items to keep
	 */
	void deleteOldItems(final long lFeedId, final int iItems)
	{
		// LIMIT iItems,1 skips the iItems newest rows and returns the date of the next one. For
		// example, iItems = 20 returns the 21st newest date, and every item at or before that date
		// is deleted. Items sharing that date are deleted too. With iItems or fewer items the
		// cursor is empty and nothing is deleted.
		boolean closeOnEnd = mDB.isOpen();
		if (!closeOnEnd)
			open(true);
		
		// Get last date of items that should be deleted
		String sOldDateQuery =
		"SELECT " + ItemsColumns.DATE + " FROM " + TABLE_ITEMS +
				" WHERE " + ItemsColumns.FEED_ID + " = " + lFeedId + " ORDER BY " + ItemsColumns.DATE + " DESC" +
				" LIMIT " + iItems + ",1";


		Cursor csOldDate = mDB.rawQuery(sOldDateQuery, null);
		
		if (csOldDate.moveToFirst())
		{
			// Delete old items
			mDB.delete(TABLE_ITEMS, ItemsColumns.FEED_ID + " = " + lFeedId + " AND " +ItemsColumns.DATE + " <= " + csOldDate.getLong(0), null);
		}

		csOldDate.close();
		
		if (!closeOnEnd)
			close();
	}

	long getLastFeedUpdate(long lFeedId) {
		boolean closeOnEnd = mDB.isOpen();
		if (!closeOnEnd)
			open(false);

		// Get last item date of that feed
		String sQuery = "SELECT MAX( " + ItemsColumns.DATE + " ) FROM " + TABLE_ITEMS + " WHERE "
				+ ItemsColumns.FEED_ID + " = " + lFeedId;

		// With no items for the feed, MAX returns a single row holding NULL.
		Cursor csLastFeedUpdate = mDB.rawQuery(sQuery, null);
		long lFeedUpdate = 0;

		if (csLastFeedUpdate.moveToFirst())
		{
			lFeedUpdate = csLastFeedUpdate.getLong(0);
		}
		csLastFeedUpdate.close();

		if (!closeOnEnd)
			close();

		return lFeedUpdate;
	}

	/**
	 * sQuery is a WHERE clause without the keyword and sHow an ORDER BY clause. Null for either
	 * means no filter or no ordering.
	 */
	List<ModelItem> getList(String sQuery, String sHow)
	{
		// Open DB if necessary
		boolean closeOnEnd = mDB.isOpen();
		if (!closeOnEnd)
			open(false);

		ArrayList<ModelItem> items = new ArrayList<ModelItem>();

		Cursor csItems =
				mDB.query(TABLE_ITEMS, null, sQuery, null, null, null, sHow);

		while (csItems.moveToNext())
		{
			// These indexes follow the column order in TABLE_CREATION: _id, feed_id, title, link,
			// description, date. Reordering the table changes what is read here.
			items.add(new ModelItem(csItems.getInt(0), csItems.getInt(1), csItems.getString(2),
					csItems.getString(3), csItems.getString(4),
					csItems.getLong(5)));
		}
		csItems.close();

		// Close DB
		if (!closeOnEnd)
			close();

		return items;
	}

	/**
	 * Get number of unread items from one or all feeds
	 * 
	 * @param lFeedId id of the feed
	 *            lFeedId<=0 Return items of all feeds
	 * @param lLastDate time of last read item
	 * @param isLast true = count only items newer than that date
	 *            false = count only items older than that date
	 * @return Unread items
	 */
	int getUnreadCount(long lFeedId, long lLastDate, boolean isLast)
	{
		// Open DB if necessary
		boolean closeOnEnd = mDB.isOpen();
		if (!closeOnEnd)
			open(false);

		int unreadCount = 0;

		String sWhere = "";
		
		// Prepare query to select the correct items
		if (lFeedId > 0)
		{
			// When lFeedId <= 0 no WHERE is added, so items of all feeds are counted and lLastDate
			// is ignored. A lLastDate of 0 or less counts every item of the feed.
			sWhere += " WHERE "+ ItemsColumns.FEED_ID + " = " + lFeedId;
			if (lLastDate > 0)
				sWhere += " AND " + ItemsColumns.DATE + (isLast ? " > " : " < ") + lLastDate;
		}

		// Get number of unread items
		Cursor csItems =
				mDB.rawQuery("SELECT COUNT(*) FROM " + TABLE_ITEMS + sWhere, null);

		if (csItems.moveToFirst())
			unreadCount = csItems.getInt(0);
		csItems.close();

		// Close DB
		if (!closeOnEnd)
			close();

		return unreadCount;
	}

	public boolean isOpen()
	{
		return mDB.isOpen();
	}

	/**
	 * Open feeds database
	 * 
	 * @param bWrite
	 *            open readonly or writable
	 */
	public void open(final boolean bWrite)
	{
		// Replaces mDB with a new connection. Reads open it read-only and deletes open it
		// read-write.
		mDB = SQLiteDatabase.openDatabase(mFile.getAbsolutePath(), null,
				!bWrite ? SQLiteDatabase.OPEN_READONLY
				: SQLiteDatabase.OPEN_READWRITE);
	}

	private void createTable()
	{
		mDB.execSQL(TABLE_CREATION);
	}

	/** Table query lines **/
	private final static String TABLE_CREATION = "CREATE TABLE IF NOT EXISTS " + TABLE_ITEMS + " (" + ItemsColumns._ID
			+ " INTEGER PRIMARY KEY," + ItemsColumns.FEED_ID + " INTEGER," + ItemsColumns.TITLE + " TEXT,"
			+ ItemsColumns.LINK + " TEXT," + ItemsColumns.DESCRIPTION + " TEXT," + ItemsColumns.DATE + " INTEGER);";
}
