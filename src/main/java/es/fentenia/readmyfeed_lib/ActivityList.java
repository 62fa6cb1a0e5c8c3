/*
 * Runs the feed list screen: it migrates older settings, fills a list from Feeds (used as the
 * ListView adapter, with Items passed to each reload), and starts the editor, settings, update and
 * player activities for results. A toggle stored as "update_feeds" decides whether Play goes
 * through ActivityUpdate first, and each returning activity triggers a reload that refreshes the
 * item count text. Startup also asks the TTS engine to check its data. A passing check creates a
 * TextToSpeech whose onInit shuts it down and may show the feedback dialog, gated by the static
 * mFeedbackInit flag and the "remind" preference.
 */
package es.fentenia.readmyfeed_lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

 public class ActivityList extends Activity implements TextToSpeech.OnInitListener {
	private TextToSpeech	mTTS;
	private Feeds			mFeeds;
	private Items			mItems;
	private Button			mBtnUpdate;
	private TextView		mTextInfo;
	/**
	 * Default shared preferences, read and written here under "update_feeds", "remind" and
	 * "_play".
	 */
	private SharedPreferences	mPrefs;
	
	private Ad				mAd;
	
	/**
	 * Request codes that onActivityResult switches on; each startActivityForResult call in this
	 * class passes one of them.
	 */
	private static final int	ACTIVITY_CHECK_TTS_DATA	= 1;
	private static final int	ACTIVITY_PLAYER			= 2;
	private static final int	ACTIVITY_EDITOR			= 3;
	private static final int	ACTIVITY_SETTINGS		= 4;
	private static final int	ACTIVITY_UPDATE			= 5;
	public static final int ID_FEED_SEARCH = 10000001;
	
	/**
	 * Request code sent with the READ_PHONE_STATE permission request in onStart.
	 */
	private static final int	PERM_READ_PHONE_STATE   = 11;
	
	/* Opened first time in this activity instance? */
	private static boolean		mFeedbackInit = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Preferences are loaded and migrated first because the Update button reads "update_feeds"
		// a few lines below.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		onUpdate();
		
	    setContentView(R.layout.activity_list);
	    
		/* Ads */
		mAd = new Ad(this,R.id.rl_list);
		
		/* Feeds */
		mFeeds = new Feeds(this,mPrefs);
		mItems = new Items(this);
		
		/* Button Update */
		mBtnUpdate = (Button)findViewById(R.id.btn_update);
		// The button's tag carries the Boolean state of the update toggle, which both click
		// handlers read; the top drawable mirrors it as a checkbox.
		mBtnUpdate.setTag(new Boolean(mPrefs.getBoolean("update_feeds", true)));
		mBtnUpdate.setCompoundDrawablesWithIntrinsicBounds(0,((Boolean)mBtnUpdate.getTag())?R.drawable.ic_checkbox_on:R.drawable.ic_checkbox_off,0,0);
		mBtnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the state and commits it so the next onCreate starts from it, then updates
				// the tag and icon together.
				boolean t = !(Boolean)mBtnUpdate.getTag();
				SharedPreferences.Editor edt_prefs = mPrefs.edit();
				edt_prefs.putBoolean("update_feeds", t);
				edt_prefs.commit();
				mBtnUpdate.setTag(new Boolean(t));
				mBtnUpdate.setCompoundDrawablesWithIntrinsicBounds(0,t?R.drawable.ic_checkbox_on:R.drawable.ic_checkbox_off,0,0);
			}
		});
		
		/* Button Play */
	    Button btnPlay = (Button)findViewById(R.id.btn_start);
	    final Activity activity=this;
	    btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Play checks in order: any feeds at all, then any enabled, then the toggle. With
				// the toggle on, playback starts only after ActivityUpdate returns RESULT_OK in
				// onActivityResult.
				if (mFeeds.getCount()>0) {
					if (mFeeds.getEnabledFeeds()>0) {
						if ((Boolean)mBtnUpdate.getTag()) {
							Intent intent=new Intent(activity,ActivityUpdate.class);
							startActivityForResult(intent,ACTIVITY_UPDATE);
						} else {
							openPlayer(false);
						}
					} else
						showMessage(getString(R.string.msg_warning),getString(R.string.msg_no_feeds_selected),R.drawable.ic_warning);
				} else
					showMessage(getString(R.string.msg_warning),getString(R.string.msg_no_feeds_created),R.drawable.ic_warning);
			}
		});
	    
	    /* Button Add */
	    Button btnAdd = (Button)findViewById(R.id.btn_add);
	    btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the editor with id 0, whereas tapping a list row passes that feed's id.
				editFeed(0L);
			}
		});
	    
	    /* Text view */
	    mTextInfo = (TextView)findViewById(R.id.tv_info);
		
        /* Select the feeds */
        ListView listview = (ListView)findViewById(R.id.list_feeds);
		listview.setAdapter (mFeeds);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions the adapter counts are looked up, and a null entry opens nothing.
				if (position<mFeeds.getCount()) {
					ModelFeed entry = (ModelFeed)mFeeds.getItem(position);
					if (entry!=null) {
						editFeed(entry.getId());
					}
				}
			}
		});
	    
	    /* Locale */
	    Locale locale = getResources().getConfiguration().locale;
	    
		/* Create Default Feeds */
		int items=mFeeds.reload(mItems);
		if (items<0) {
			if (locale.equals(Locale.US)) {
				mFeeds.addFeed(new ModelFeed(0,"Sky News","https://feeds.skynews.com/feeds/rss/home.xml",0,"en_US",99));
				mFeeds.addFeed(new ModelFeed(0,"Usa Today","https://rssfeeds.usatoday.com/usatodaycomnation-topstories&x=1",0,"en_US",99));
				mFeeds.addFeed(new ModelFeed(0,"The New York Times","https://rss.nytimes.com/services/xml/rss/nyt/HomePage.xml",0,"en_US",99));
				mFeeds.addFeed(new ModelFeed(0,"Wall Street Journal","https://feeds.a.dj.com/rss/RSSWorldNews.xml",0,"en_US",99));
			} else if (locale.equals(Locale.ITALY)) {
				mFeeds.addFeed(new ModelFeed(0,"Corriere della Sera","https://www.corriere.it/rss/homepage.xml",0,"it_IT",99));
				mFeeds.addFeed(new ModelFeed(0,"Repubblica","https://www.repubblica.it/rss/homepage/rss2.0.xml",0,"it_IT",99));
				mFeeds.addFeed(new ModelFeed(0,"La Stampa","http://feed.lastampa.it/Homepage.rss",0,"it_IT",99));
				mFeeds.addFeed(new ModelFeed(0,"Punto Informatico","https://www.punto-informatico.it/feed/",0,"it_IT",99));
			} else if (locale.equals(Locale.UK)) {
				mFeeds.addFeed(new ModelFeed(0,"The Guardian","https://feeds.theguardian.com/theguardian/uk-news/rss",0,"en_GB",99));
				mFeeds.addFeed(new ModelFeed(0,"Daily Telegraph","https://www.telegraph.co.uk/rss.xml",0,"en_GB",99));
				mFeeds.addFeed(new ModelFeed(0,"BBC","https://feeds.bbci.co.uk/news/rss.xml",0,"en_GB",99));
			} else if (locale.equals(Locale.GERMANY)) {
				mFeeds.addFeed(new ModelFeed(0,"S\u00fcddeutsche Zeitung","https://rss.sueddeutsche.de/rss/Eilmeldungen",0,"de_DE",99));
				mFeeds.addFeed(new ModelFeed(0,"Frankfurter Allgemeine Zeitung","https://www.faz.net/rss/aktuell/",0,"de_DE",99));
				mFeeds.addFeed(new ModelFeed(0,"Die Welt","https://www.welt.de/feeds/latest.rss",0,"de_DE",99));
			} else if (locale.equals(Locale.FRANCE)) {
				mFeeds.addFeed(new ModelFeed(0,"Le Monde","https://www.lemonde.fr/rss/une.xml",0,"fr_FR",99));
				mFeeds.addFeed(new ModelFeed(0,"Le Figaro","https://www.lefigaro.fr/rss/figaro_actualites-a-la-une.xml",0,"fr_FR",99));
			} else {
				mFeeds.addFeed(new ModelFeed(0,"Sky News","https://feeds.skynews.com/feeds/rss/home.xml",0,"en_US",99));
				mFeeds.addFeed(new ModelFeed(0,"Fox News","http://feeds.foxnews.com/foxnews/latest",0,"en_US",99));
				mFeeds.addFeed(new ModelFeed(0,"The Guardian","https://feeds.theguardian.com/theguardian/uk-news/rss",0,"en_US",99));
			}
			// Reloads so the adapter shows the feeds just added; in this branch the info text is
			// left unchanged and a toast reports the sample feeds instead.
			mFeeds.reload(mItems);
			Toast.makeText(this,R.string.msg_sample_feeds,Toast.LENGTH_LONG).show();
		} else if (items>0)
			mTextInfo.setText(items+" "+getString(R.string.msg_items));
		else
			mTextInfo.setText(getString(R.string.msg_no_items));
		
		// Started for result: a passing code creates the TTS engine in onActivityResult, and any
		// other code sends the user to install voice data. An exception here, such as no activity
		// handling the action, only shows a warning toast.
		try {
	    	Intent intent = new Intent();
	    	intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	    	startActivityForResult(intent,ACTIVITY_CHECK_TTS_DATA);
	    } catch(Exception e) {
	    	/* Warn about TTS */
	  		Toast.makeText(this,R.string.msg_tts_check,Toast.LENGTH_LONG).show();
	   	}
	}
	
	/**
	 * Create menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main,menu);
		return true;
	}
    
	/**
	 * On TTS initialization
	 */
	public void onInit(int status) {
		// mTTS is created only in onActivityResult with this activity as listener, so it is set
		// here. The engine is shut down at once whatever the status, and then the non-forced
		// feedback dialog gets its chance.
		mTTS.shutdown();
		feedbackDialog(false);
	}
    
	/**
	 * Menu options
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	int id=item.getItemId();
    	
		if (id==R.id.menu_about) {
        	/* Show About */
			AlertDialog.Builder alertbox=new AlertDialog.Builder(this);
			alertbox.setTitle(getString(R.string.app_name));
			alertbox.setMessage(getString(R.string.msg_about));
			alertbox.setIcon(R.drawable.ic_launcher);
			alertbox.setPositiveButton(android.R.string.ok,null);
			Dialog d=alertbox.create();
			d.show();
			// The message view is looked up only after show, then centered, given clickable web
			// links and the version name; if the package lookup throws, the version line is left
			// off.
			TextView tv=(TextView)d.findViewById(android.R.id.message);
			tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			Linkify.addLinks(tv,Linkify.WEB_URLS);
			try {
				tv.append("\nv"+getPackageManager().getPackageInfo(getPackageName(),0).versionName);
			} catch(Exception e){
			}
			return true;
		} else if (id==R.id.menu_privacy) {
        	/* Show privacy */
			AlertDialog.Builder alertbox=new AlertDialog.Builder(this);
			alertbox.setTitle(getString(R.string.dialog_privacy));
			// An empty message gives the dialog its message view, which is then filled with the
			// privacy text parsed as HTML; API 24 and later use the overload that takes a mode
			// flag.
			alertbox.setMessage("");
			alertbox.setIcon(R.drawable.ic_launcher);
			alertbox.setPositiveButton(android.R.string.ok,null);
			Dialog d=alertbox.create();
			d.show();
			TextView tv=(TextView)d.findViewById(android.R.id.message);
			
			if (Build.VERSION.SDK_INT>=24)
				tv.setText(Html.fromHtml(getString(R.string.msg_privacy),Html.FROM_HTML_MODE_COMPACT));
			else
				tv.setText(Html.fromHtml(getString(R.string.msg_privacy)));
			
			return true;
		} else if (id==R.id.menu_feedback) {
			feedbackDialog(true);
        	return true;
        } else if (id==R.id.menu_settings) {
			Intent intent=new Intent(this,ActivitySettings.class);
			startActivityForResult(intent,ACTIVITY_SETTINGS);
        	return true;
        }
		
        return super.onOptionsItemSelected(item);
    }
	
    public void openPlayer(boolean update) {
    	// Commits "_play" as true before starting the player. The update flag travels as the int
    	// extra "updated": 1 after a successful update and 0 otherwise.
    	mPrefs.edit().putBoolean("_play", true).commit();
    	Intent intent = new Intent(this,ActivityPlayer.class);
    	intent.putExtra("updated",(update?1:0));
    	startActivityForResult(intent,ACTIVITY_PLAYER);    		
    }
	
	@SuppressWarnings("incomplete-switch")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int items;
		
		switch (requestCode) {
			case ACTIVITY_CHECK_TTS_DATA: {
				if (resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					/* TTS is OK */
					mTTS=new TextToSpeech(this,this);
				} else {
					/* Missing TTS */
					Intent intent=new Intent();
					intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(intent);
				}
	        	break;
	        }
			// Player, editor and settings can all change feeds or items, so each return reloads
			// and refreshes the count; a result of 0 or below shows the no-items text.
			case ACTIVITY_PLAYER:
			case ACTIVITY_EDITOR:
			case ACTIVITY_SETTINGS: {
				/* Reload feeds */
				items = mFeeds.reload(mItems);
				if (items>0)
					mTextInfo.setText(items+" "+getString(R.string.msg_items));
				else
					mTextInfo.setText(getString(R.string.msg_no_items));
				break;
			}
			// Reloads to pick up what the update fetched, then plays only on RESULT_OK, telling
			// the player the feeds were updated.
			case ACTIVITY_UPDATE: {
				/* Reload feeds */
				items = mFeeds.reload(mItems);
				if (items>0)
					mTextInfo.setText(items+" "+getString(R.string.msg_items));
				else
					mTextInfo.setText(getString(R.string.msg_no_items));
				/* Play feeds */
				if (resultCode==RESULT_OK) {
					openPlayer(true);
				}
				break;
			}
		}
	}
    
	/**
	 * On application exit.
	 */
	protected void onDestroy() {
		/* Unload statics */
		mFeedbackInit = false;
		
		/* Hide notifications */
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		
		/* Ad */
		mAd.destroy();
		
		// super.onDestroy runs after the static feedback flag is cleared, notification 1 is
		// cancelled and mAd is destroyed; clearing the flag lets the next instance show the
		// feedback dialog once more.
		super.onDestroy();
	}	
	
	@Override
	protected void onPause() {
		// mAd is paused before the activity pauses and resumed after it resumes in onResume.
		mAd.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAd.resume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		/* Check permission */
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED) {
        	// Runs on every start while READ_PHONE_STATE is not granted: a toast explains the
        	// request before the system prompt, which is tagged with PERM_READ_PHONE_STATE.
        	Toast.makeText(this,R.string.msg_read_phone_state,Toast.LENGTH_LONG).show();
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},PERM_READ_PHONE_STATE);
		}
	}
	
	/**
	 * Edit Feed
	 */
	private void editFeed(long id) {
		Intent intent = new Intent(this,ActivityEditor.class);
		// The feed id goes in the "feed" extra as a long; the editor's result comes back as
		// ACTIVITY_EDITOR and triggers a reload.
		intent.putExtra("feed", id);
		startActivityForResult(intent,ACTIVITY_EDITOR);		
	}
	
	/**
	 * Show feedback dialog.
	 * @param forced Show it forced.
	 */
	private void feedbackDialog(boolean forced) {
		int opened;
		
		// A non-forced call acts at most once per activity lifetime, because the static flag is
		// cleared only in onDestroy, and then depends on "remind"; a forced call from the menu
		// always shows the dialog.
		if (!forced) {
			if (mFeedbackInit)
				return;
			mFeedbackInit = true;
			opened = mPrefs.getInt("remind", 0);
		} else {
			opened = 1;
		}
		// remind cycles like this: 0 means arm it to 1 without showing, and 1 shows the dialog.
		// "Later" writes 0, while "Hide", rate, email and buy write -1. So after Later the dialog
		// skips one opening and returns on the next; -1 is neither above 0 nor equal to 0, so it
		// never shows again unless forced.
		if (opened>0) {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			
			LinearLayout buttonsLayout = new LinearLayout(this);
			buttonsLayout.setOrientation(LinearLayout.VERTICAL);
			buttonsLayout.setPadding(20,10,20,10);
			
			Button btnRate = new Button(this);
			btnRate.setText(R.string.msg_feedback_rate);
	    	btnRate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((AlertDialog)v.getTag()).dismiss();
					// Opens the first store link followed by the package name; if startActivity
					// throws, the second link is tried instead. Either way the reminder is set to
					// -1.
					try {
						Intent i=new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.app_store_link1)+getString(R.string.app_pkg)));
						startActivity(i);
					} catch(Exception e) {
						Intent i=new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.app_store_link2)+getString(R.string.app_pkg)));
						startActivity(i);
					}
					setReminder(-1);
				}
			});
	    	buttonsLayout.addView(btnRate);
			
			Button btnEmail = new Button(this);
			btnEmail.setText(R.string.msg_feedback_email);
			btnEmail.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((AlertDialog)v.getTag()).dismiss();
					// Builds a send intent with the contact address and a subject naming the app,
					// shown through a chooser; failures are swallowed, but the reminder is still
					// set to -1.
					try {
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
						email.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.msg_feedback_subj)+" "+getString(R.string.app_name));
						email.putExtra(Intent.EXTRA_TEXT,"");
						email.setType("message/rfc822");
						startActivity(Intent.createChooser(email,getString(R.string.msg_feedback_send)));
					} catch(Exception e) {
					}
					setReminder(-1);
				}
			});
	    	buttonsLayout.addView(btnEmail);
			
	    	Button btnBuyFull = null;
	    	// The buy button is added only when app_pkg_adfree is not the string "-". It opens the
	    	// store the same way as the rate button, but with that package.
	    	if (!getString(R.string.app_pkg_adfree).equals("-")) {
				btnBuyFull = new Button(this);
				btnBuyFull.setText(R.string.msg_feedback_buy);
				btnBuyFull.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						((AlertDialog)v.getTag()).dismiss();
						try {
							Intent i=new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(getString(R.string.app_store_link1)+getString(R.string.app_pkg_adfree)));
							startActivity(i);
						} catch(Exception e) {
							Intent i=new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(getString(R.string.app_store_link2)+getString(R.string.app_pkg_adfree)));
							startActivity(i);
						}
						setReminder(-1);
					}
				});
		    	buttonsLayout.addView(btnBuyFull);
	    	}

	    	alertbox.setIcon(R.drawable.ic_launcher);
			alertbox.setTitle(R.string.msg_feedback_title);
			alertbox.setMessage(R.string.msg_feedback);
			alertbox.setView(buttonsLayout);
			alertbox.setNegativeButton(R.string.msg_feedback_hide,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {
					setReminder(-1);
				}
			});
			alertbox.setPositiveButton(R.string.msg_feedback_later,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {
					setReminder(0);
				}
			});
			AlertDialog d = alertbox.create();
			// Each custom button's tag holds the created dialog so its click handler can dismiss
			// it; the tags are set after create and before show.
			btnRate.setTag(d);
			btnEmail.setTag(d);
			if (btnBuyFull!=null)
				btnBuyFull.setTag(d);
			d.show();
		} else {
			if (opened==0)
				setReminder(1);
		}
	}
	
	/**
	 * Update preferences (between version)
	 */
	private void onUpdate() {
		// Migration runs only while the default preferences lack "update_feeds", and it always
		// ends by writing that key, so it happens once.
		if (!mPrefs.contains("update_feeds")) {
			SharedPreferences.Editor edt_prefs = mPrefs.edit();
			
			/* if not, copy from old preferences */
			SharedPreferences oldPrefs = getSharedPreferences("RMF",Context.MODE_PRIVATE);
			Map<String,?> keys = oldPrefs.getAll();
			final Set<String> keySet = keys.keySet();
			// Integers become strings: a stored max of 250 becomes "250"; sort_items 0 becomes
			// "TIME_DSC" and any other value "TIME_ASC"; play_mode 0 becomes "PLAY_SEQ" and any
			// other value "PLAY_MIX". Other keys starting with 'l' are copied as longs and those
			// starting with 'e' as booleans; remaining keys are dropped.
			for (String key:keySet) {
				if (key.equals("beep_before_each_item")) {
					edt_prefs.putBoolean(key,oldPrefs.getBoolean(key, true));
				} else if (key.equals("shake_to_read_article")) {
					edt_prefs.putBoolean(key,oldPrefs.getBoolean(key, true));
				} else if (key.equals("update_feeds")) {
					edt_prefs.putBoolean(key,oldPrefs.getBoolean(key, true));
				} else if (key.equals("max_items_per_feed")) {
					edt_prefs.putString(key,""+oldPrefs.getInt(key, 250));
				} else if (key.equals("sort_items")) {					
					edt_prefs.putString(key,(oldPrefs.getInt(key, 0)==0)?"TIME_DSC":"TIME_ASC");
				} else if (key.equals("play_mode")) {
					edt_prefs.putString(key,(oldPrefs.getInt(key, 0)==0)?"PLAY_SEQ":"PLAY_MIX");
				} else if (key.charAt(0)=='l') {
					/* Last and first item time */
					edt_prefs.putLong(key,oldPrefs.getLong(key, 0));
				} else if (key.charAt(0)=='e') {
					/* enable feeds */
					edt_prefs.putBoolean(key,oldPrefs.getBoolean(key, false));
				}
			}
			
			// Covers an old file that lacks the key, including an empty one, so the key that ends
			// the migration is always written.
			if (!oldPrefs.contains("update_feeds"))
				edt_prefs.putBoolean("update_feeds", true);
			
			edt_prefs.commit();
			
			/* Clean old preferences */
			SharedPreferences.Editor edt_old_prefs = oldPrefs.edit();
			// The old file is cleared only after the new values are committed.
			edt_old_prefs.clear();
			edt_old_prefs.commit();
			
			Log.i("ReadMyFeed","Feeds update: done.");
		}
	}
	
	/**
	 * Update the feedback reminder.
	 * @param remind Value to save.
	 */
	private void setReminder(int remind) {
		// Commits synchronously, so the value is stored before the dialog flow continues.
		SharedPreferences.Editor edt_prefs = mPrefs.edit();
		edt_prefs.putInt("remind",remind);
		edt_prefs.commit();
	}
	
	private void showMessage(String title,String message,int icon) {
			AlertDialog.Builder alertBox=new AlertDialog.Builder(this);
			alertBox.setPositiveButton(getString(R.string.label_btn_ok),null);
			AlertDialog d=alertBox.create();
			d.setTitle(title);
			d.setMessage(message);
			// Title and message are set on the created dialog; an icon id of 0 or less leaves it
			// without an icon.
			if (icon>0)
				d.setIcon(icon);
			d.show();	
	}
}
