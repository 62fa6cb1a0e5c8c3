/*
 * Runs a feed search off the main thread. onPreExecute shows a progress dialog, doInBackground
 * fetches the given URL and parses its JSON into SearchResult entries in the static mSearchList,
 * and onPostExecute dismisses the dialog and starts ActivitySearch with the status code. Status 0
 * means the request and parsing worked, even when no entry had a URL. -1 is a non-200 reply, -2 is
 * unparsable or mis-shaped JSON, and -3 is any other failure. -4 is a failure closing the stream
 * and overwrites any earlier code.
 */
package es.fentenia.readmyfeed_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * AsyncTask for searching feeds on the Internet
 */
class TaskSearchFeeds extends AsyncTask<String, Void, Integer> {

	static SearchResult[] mSearchList;

	private final Activity mActivity;
	private ProgressDialog mDialog;
	private int mStatus;

	TaskSearchFeeds(Activity act) {
		mActivity = act;
		mDialog = new ProgressDialog(mActivity);
	}

	@Override
	protected void onPreExecute() {
		mDialog.setMessage(mActivity.getString(R.string.msg_searching));
		mDialog.show();
	}
	
	@Override
	protected Integer doInBackground(String... query) {
		mStatus = 0;

		InputStream inputStream = null;
		HttpURLConnection connection = null;
		// Cleared on each run so that an empty or failed search leaves no earlier results behind.
		mSearchList = null;

		try {

			URL url = new URL(query[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Starts the query
			connection.connect();

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				StringBuilder sBuf = new StringBuilder("");
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				char[] rawBuffer = new char[10 * 1024];
				int readSize = reader.read(rawBuffer);
				// read returns -1 at the end of the stream, which ends the loop; text arrives in
				// chunks of up to 10240 chars.
				while (readSize > 0) {
					sBuf.append(rawBuffer, 0, readSize);
					readSize = reader.read(rawBuffer);
				}
				String sResults = sBuf.toString();

				try {
					ArrayList<SearchResult> entries = new ArrayList<SearchResult>();
					JSONObject responseObject = new JSONObject(sResults);
					// The reply must hold responseData.entries as an array of objects with url and
					// title keys; a missing key throws and gives status -2.
					JSONObject responseData = responseObject.getJSONObject("responseData");
					JSONArray jEntries = responseData.getJSONArray("entries");
					
					JSONObject tEntry;
					
					// Get results
					for (int i=0; i < jEntries.length(); i++) {
						tEntry = jEntries.getJSONObject(i);
						
						// Only include if el feed have an URL
						if (!tEntry.getString("url").trim().isEmpty())
						{
							entries.add(new SearchResult(tEntry.getString("title"), tEntry.getString("url")));
						}
					}
					
					// With no usable entry the list stays null rather than becoming an empty
					// array.
					if (entries.size() > 0) 
						mSearchList = entries.toArray(new SearchResult[0]);
			
				} catch (Exception je) {
					mStatus = -2;
				}
			} else {
				// Http response different of 200
				mStatus = -1;
			}
		}
		catch (Exception ignore) {
			mStatus = -3;

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ignore) {
				mStatus = -4;
			}
		}

		return mStatus;
	}
	
	@Override
	protected void onPostExecute(Integer status) {
		if (mDialog.isShowing())
			mDialog.dismiss();
		
		// Open activity Search Results
		Intent i = new Intent(mActivity, ActivitySearch.class);
		// The status travels as the "status" extra, with the editor's request code ACTIVITY_SEARCH.
		i.putExtra("status", mStatus);
		mActivity.startActivityForResult(i, ActivityEditor.ACTIVITY_SEARCH);
	}
	

	class SearchResult {
		String mTitle;
		String mURL;
		
		SearchResult(String sTitle, String sURL) {
			// Title markup is reduced to plain text, so "<b>News</b>" becomes "News"; a null title
			// becomes an empty string.
			mTitle = (sTitle != null ? Jsoup.parse(sTitle).text() : "");
			mURL = sURL.trim();
		}
	}
}
