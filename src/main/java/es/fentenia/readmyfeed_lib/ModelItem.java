package es.fentenia.readmyfeed_lib;

/**
 * One stored feed entry. The fields mirror the columns of the items table, with the date kept as a
 * long like the DATE column.
 */
class ModelItem {

	/**
	 * Id of item in feed
	 */
	private long mId;

	/**
	 * Id of feed to which belongs
	 */
	private long mFeedId;
	private String mTitle;
	/**
	 * Link to post
	 */
	private String mLink;
	/**
	 * Content of post
	 */
	private String mDescription;
	private long mDate;

	ModelItem(long lId, long lFeedId, String sTitulo, String sLink,
			String sDescription, long lDate) {
		this.mId = lId;

		this.mFeedId = lFeedId;
		this.mTitle = sTitulo;
		this.mLink = sLink;
		this.mDescription = sDescription;
		this.mDate = lDate;
	}

	public long getId() {
		return mId;
	}

	long getFeedId() {
		return mFeedId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getLink() {
		return mLink;
	}

	public String getDescription() {
		return mDescription;
	}

	long getDate() {
		return mDate;
	}

	/**
	 * Returns the title, so list adapters show the entry title.
	 */
	@Override
	public String toString() {
		return mTitle;
	}
}
