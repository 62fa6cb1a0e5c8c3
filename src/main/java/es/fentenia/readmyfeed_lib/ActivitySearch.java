/*
 * Lists the feeds found by TaskSearchFeeds, read from its static mSearchList, with each row
 * showing the title above the URL. A non-zero "status" extra marks a failed search and leaves the
 * list empty. Tapping a row returns that result to the caller and closes the screen.
 */
package es.fentenia.readmyfeed_lib;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of TaskSearchFeeds. A tap returns the feed's "name" and "link".
 */
public class ActivitySearch extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		boolean failed = getIntent().getIntExtra("status", 0) != 0;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A null result list also gives an empty list.
		if (!failed && TaskSearchFeeds.mSearchList != null) {
			for (TaskSearchFeeds.SearchResult result : TaskSearchFeeds.mSearchList) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("title", result.mTitle);
				row.put("url", result.mURL);
				rows.add(row);
			}
		}
		((TextView) findViewById(android.R.id.empty)).setText(failed ? R.string.msg_search_failed : R.string.msg_search_empty);
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "url" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows were built in mSearchList order, so the tapped position is the result's index.
		TaskSearchFeeds.SearchResult result = TaskSearchFeeds.mSearchList[position];
		setResult(RESULT_OK, new Intent().putExtra("name", result.mTitle).putExtra("link", result.mURL));
		finish();
	}
}
