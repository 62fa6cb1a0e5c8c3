package es.fentenia.readmyfeed_lib;

/**
 * Class for the items displayed when readmyfeed starts to read one feed.
 */
class ModelFeed {

	private long mId;

	private int mItemsCount;
	private int mGroupId;
	private String mName; // Title of the feed
	private String mLink;
	private String mLanguage;
	private int mPosition;
	
	/**
	 * The item count starts at 0 until setItemsCount is called.
	 */
	ModelFeed(long lId, String sTitulo, String sLink, int iGroup, String sLanguage, int iPosition)
	{
		mId = lId;
		mName = sTitulo;
		mLink = sLink;
		mGroupId = iGroup;
		mLanguage = sLanguage;
		mPosition = iPosition;

		mItemsCount = 0;
	}

	/**
	 * Returns the name, so list adapters that render this object show the feed title.
	 */
	@Override
	public String toString() {
		return mName;
	}

	public long getId() {
		return mId;
	}

	/**
	 * Get the number of items in the feed
	 * 
	 * @return number of items
	 */
	int getItemsCount() {
		return mItemsCount;
	}

	int getGroupId() {
		return mGroupId;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getLink() {
		return mLink;
	}

	public String getName() {
		return mName;
	}

	int getPosition() {
		return mPosition;
	}

	void setItemsCount(int tItems) {
		mItemsCount = tItems;
	}
}
