/*
 * Fetches a web page in the background and extracts its article text, then sends message 4 to
 * ActivityPlayer's messenger. The receiver reads the text through getArticle, which stays null
 * when no selector matches or the fetch fails.
 */
package es.fentenia.readmyfeed_lib;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class TaskGetArticle extends AsyncTask<Long, String, Integer> {

	private URL mURL;
	private String mArticle;

	TaskGetArticle(String sURL) throws MalformedURLException {
		mURL = new URL(sURL);
	}
	
	String getArticle() {
		return mArticle;
	}

	@Override
	protected Integer doInBackground(Long... params) {
		Connection jc;
		Elements element;
		mArticle = null;
		
		// Building connection
		jc = Jsoup.connect(mURL.toString());
		jc.timeout(30000);
		jc.userAgent("ReadMyFeed");

		try {
			Document doc = jc.get();
			// Selectors run from most to least specific: schema.org articleBody, an article tag,
			// #articleText or #content, then .post-content. Only the first element of the first
			// matching selector is kept, as plain text.
			element = doc.select("[itemprop=articleBody]"); // microdata => schema.org
			if (element.size() > 0)
			{
				mArticle = element.get(0).text();
			}
			else
			{
				element = doc.select("article");
				if (element.size() > 0)
				{
					mArticle = element.get(0).text();
				}
				else
				{
					element = doc.select("#articleText,#content");
					if (element.size() > 0)
					{
						mArticle = element.get(0).text();
					}
					
					else
					{
						element = doc.select(".post-content");
						if (element.size() > 0)
						{
							mArticle = element.get(0).text();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The result code is 0 in every case, so success shows only in mArticle.
		return 0;
	}

	@Override
	protected void onPostExecute(Integer status) {
		// Notify that the article has been received
		Message msg = Message.obtain(null, 4, 0, 0);

		try {
			ActivityPlayer.getMessenger().send(msg);
		} catch (RemoteException e) {
		}

	}
}  // END TaskGetArticle()
