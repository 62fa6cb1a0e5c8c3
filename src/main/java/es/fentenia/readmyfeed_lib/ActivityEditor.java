/*
 * Creates a new feed or edits an existing one. It fills a language spinner from the device locales
 * and loads the feed whose id comes in the intent's "feed" extra. Its buttons save, delete or
 * clear that feed through Feeds and Items, and save and delete then finish. mFeed holds the feed
 * id, and 0 means a new feed, which hides the delete, reset and position controls. Results
 * returned under request code ACTIVITY_SEARCH fill the name and link fields.
 */
package es.fentenia.readmyfeed_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivityEditor extends FragmentActivity implements DialogWindow.EventsManager {

	private Feeds mFeeds;
	private Items mItems;
	/**
	 * Maps each spinner label of the form "Language - Country" to a code of the form
	 * language_COUNTRY. When two locales give the same label, the first one keeps the entry.
	 */
	private HashMap<String, String> mLanguages;
	/**
	 * Id of the feed being edited, or 0 for a new one. It is set after the listeners are attached,
	 * which works because they read it only when clicked.
	 */
	private long mFeed;
	private EditText mEditTextName;
	private EditText mEditTextLink;
	private Spinner mSpinnerLanguage;
	private SharedPreferences mPrefs;
	private Spinner mSpinnerPosition;
	public static final int ACTIVITY_SEARCH = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

		setContentView(R.layout.activity_editor);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		mFeeds = new Feeds(this, mPrefs);
		mItems = new Items(this);

		mEditTextName = (EditText) findViewById(R.id.edit_name);
		mEditTextLink = (EditText) findViewById(R.id.edit_link);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLanguages = new HashMap<>();
		for (Locale locale : Locale.getAvailableLocales()) {
			// Locales without a country are skipped, so every stored code has both a language and
			// a country part.
			if (! locale.getDisplayCountry().isEmpty()) {
	            String name = locale.getDisplayLanguage()+ " - " + locale.getDisplayCountry();
	            if (! mLanguages.containsKey(name)) {
	            	mLanguages.put(name, locale.getLanguage() + "_" + locale.getCountry());
	            	adapter.add(name);
	            }
			}
        }
		adapter.sort(new Comparator<String>() {
			@Override
			public int compare(String name1, String name2) {
				return name1.compareTo(name2);
			}}
		);
		// The default entry goes in after sorting so it stays first. It has no key in mLanguages,
		// so saving with it selected gives null, which becomes an empty language.
		adapter.insert(getString(R.string.msg_default_lang), 0);
		
		final Activity thisActivity = this;
		
		TextView textLabelPosition = (TextView) findViewById(R.id.label_position);
		mSpinnerPosition = (Spinner) findViewById(R.id.spin_position);
		mSpinnerLanguage = (Spinner) findViewById(R.id.spin_language);
		mSpinnerLanguage.setAdapter(adapter);
		
		Button buttonSave = (Button) findViewById(R.id.btn_save_feed);
		buttonSave.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	String textName = mEditTextName.getText().toString().trim();
		    	String textLink = mEditTextLink.getText().toString().trim();
				if (textName.isEmpty() || textLink.isEmpty()) {
					Toast toast = Toast.makeText(thisActivity, thisActivity.getString(R.string.msg_empty_name_or_link), Toast.LENGTH_LONG);
					toast.show();
				} else {
					InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
					String selectedLanguage = (String) mSpinnerLanguage.getSelectedItem();
					String feedLanguage = mLanguages.get(selectedLanguage);
					if (feedLanguage == null) {
						feedLanguage = "";
					}
					// A new feed is added with id 0. An existing feed is updated under its own id,
					// and its order changes only if a position was picked.
					if (mFeed == 0) {
						mFeeds.addFeed(new ModelFeed(0, textName, textLink, 0, feedLanguage, 99));
					} else {
						mFeeds.update(new ModelFeed(mFeed, textName, textLink, 0, feedLanguage, -1));
						// Index 0 of the position spinner is the "don't change" option and is
						// ignored. Other indexes are shifted down by one, so picking index 2 calls
						// setOrder with 1.
						int position = mSpinnerPosition.getSelectedItemPosition();
						if (position > 0) {
							mFeeds.setOrder(mFeed, position - 1);
						}
					}
					finish();
				}
		    }
		});
		
		Button buttonDelete = (Button) findViewById(R.id.btn_delete_feed);
		buttonDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityEditor.this);
				dialog.setIcon(R.drawable.ic_delete);
				dialog.setTitle(getString(R.string.dialog_delete_feed));
				dialog.setMessage(getString(R.string.msg_delete_feed));
				dialog.setNegativeButton(getString(R.string.label_btn_cancel), null);
				dialog.setPositiveButton(getString(R.string.label_btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFeeds.delete(mFeed);
						mItems.deleteAllItems(mFeed);
						finish();
					}
				});
				AlertDialog alertDialog = dialog.create();
				alertDialog.show();
        	}
		});

		Button buttonReset = (Button) findViewById(R.id.btn_reset_feed);
		buttonReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor prefsEditor = mPrefs.edit();
				// Removes the preference stored under "l" plus the feed id, such as "l5" for feed
				// 5, and deletes the feed's items. The feed itself stays.
				prefsEditor.remove("l" + mFeed);
                prefsEditor.commit();
				mItems.deleteAllItems(mFeed);
				Toast toast = Toast.makeText(thisActivity, R.string.msg_clear_feed, Toast.LENGTH_SHORT);
				toast.show();
			}
		});

		mFeed = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFeed = extras.getLong("feed");
		}

		ModelFeed feedData;
		// If no feed matches the id, mFeed falls back to 0. The screen then acts as a new-feed
		// form, and saving adds a feed instead of updating one.
		if (mFeed > 0) {
			feedData = mFeeds.getFeed(mFeed);
			if (feedData != null) {
				mEditTextName.setText(feedData.getName());
				mEditTextLink.setText(feedData.getLink());
				String feedLanguage = feedData.getLanguage();
				if (feedLanguage != null && ! feedLanguage.equals("")) {
					// Looks up the label for the stored code by scanning the map. If no label
					// matches, the spinner stays on the default entry.
					for(Map.Entry<String, String> entry: mLanguages.entrySet()) {
					    if (entry.getValue().equals(feedLanguage)) {
					    	mSpinnerLanguage.setSelection(adapter.getPosition(entry.getKey()));
					    	break;
					    }
					}
				}
			} else {
				mFeed = 0;
			}
		}

		int feedsCount = mFeeds.getFeedsCount();
		
		if (mFeed == 0) {
			buttonDelete.setVisibility(View.INVISIBLE);
			buttonReset.setVisibility(View.INVISIBLE);
			textLabelPosition.setVisibility(View.GONE);
			mSpinnerPosition.setVisibility(View.GONE);
		} else {
			// The position spinner gets an adapter only when at least one feed exists.
			if (feedsCount > 0) {
				List<String> spinnerOptions = mFeeds.getFeedsNames(getString(R.string.msg_dont_change));
				ArrayAdapter<String> adapterPosition = new ArrayAdapter<>(this,
							android.R.layout.simple_spinner_item, spinnerOptions);
				adapterPosition.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerPosition.setAdapter(adapterPosition);
				mSpinnerPosition.setPrompt(getString(R.string.msg_set_position));
			}
		}
	}

	/**
	 * Does the same as the delete dialog's OK button: removes the feed and its items, then closes.
	 */
	@Override
	public void onDialogSuccess() {
		mFeeds.delete(mFeed);
		mItems.deleteAllItems(mFeed);
		finish();
	}

	@Override
	public void onDialogCancel() {}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide animation opposite to the one started in onCreate.
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, ActivityList.ID_FEED_SEARCH, Menu.NONE, R.string.menu_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
                return true;
            case ActivityList.ID_FEED_SEARCH:
            	// Appends the trimmed, URI-encoded name to the search_url string, so a name like
            	// "my feed" is sent as "my%20feed".
            	new TaskSearchFeeds(this).execute(getString(R.string.search_url) + Uri.encode(mEditTextName.getText().toString().trim()));
                return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch(requestCode) {
		    case ACTIVITY_SEARCH:
		    	// Only a RESULT_OK result overwrites the name and link fields. Any other result
		    	// leaves them unchanged.
		    	if (resultCode == RESULT_OK) {
	        		mEditTextName.setText(intent.getStringExtra("name"));
					mEditTextLink.setText(intent.getStringExtra("link"));
				}
		}
	}
}
