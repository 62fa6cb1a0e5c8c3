package es.fentenia.readmyfeed_lib;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

/**
 * Text To Speech service for play text
 */
public class TTSService extends Service implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener
{
	private static TextToSpeech mTTS;

	/**
	 * Utterance identifier to execute when speaking the last received message
	 * queue is empty
	 */
	public static final String LAST_MESSAGE = "LAST_MESSAGE";

	/**
	 * Earcon name of the beep sound
	 */
	public static final String SND_BEEP1 = "[beep1]";

	/**
	 * Binder given to clients
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * TTS parameters for return event
	 */
	private static HashMap<String, String> mTTSoptions;

	/**
	 * Parameters for sounds
	 */
	private static HashMap<String, String> mSoundOptions;
	/**
	 * Last used language
	 */
	private String mLastLang = "";

	/**
	 * Flag for play initial sound tone
	 */
	private boolean mPlayBeepBefore = true;

	@Override
	public IBinder onBind(final Intent intent)
	{
		return mBinder;
	}

	@Override
	public void onCreate() {
		// The engine initialises asynchronously. onInit runs later and reports readiness to the
		// player.
		mTTS = new TextToSpeech(this, this);

		// Parameters for return event
		mTTSoptions = new HashMap<String, String>();
		// Only spoken text uses mTTSoptions, which carry the LAST_MESSAGE utterance id. Earcons
		// and silences use mSoundOptions, which has no id and so raises no completion callback.
		mTTSoptions.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_MUSIC));
		// Adds Utterance callback for tts to the return event when it ends
		mTTSoptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, LAST_MESSAGE);
		

		// Parameters for sounds
		mSoundOptions = new HashMap<String, String>();
		mSoundOptions.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_MUSIC));
	}

	@Override
	public void onDestroy()
	{
		if (mTTS != null)
		{
			// The listener is removed before shutdown so that no completion callback reaches the
			// destroyed service.
			mTTS.setOnUtteranceCompletedListener(null);
			mTTS.shutdown();
		}

		super.onDestroy();

	}

	@Override
	public void onInit(int status)
	{
		// Declare beep1 for signal the start of reading process
		mTTS.addEarcon(SND_BEEP1, getPackageName(), R.raw.beep1);

		// Adds Utterance callback for it call always when utterance is completed, even in interruption
		mTTS.setOnUtteranceCompletedListener(this);

		// Empty first call to the tts
		mTTS.speak("", TextToSpeech.QUEUE_FLUSH, null);

		// Send init complete message
		try
		{
			// Message 1 tells ActivityPlayer that initialisation is complete, with its status in
			// arg1. A RemoteException is ignored.
			ActivityPlayer.getMessenger().send(Message.obtain(null, 1, status, 0));
		}
		catch (RemoteException e)
		{
		}
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		// End reading of entries
		if (utteranceId.equals(LAST_MESSAGE))
		{
			// Every speak() tags its text with LAST_MESSAGE, so this fires after each message's
			// speech, while the trailing silence may still be queued.
			try
			{
				// Notify the player that the queue is empty
				ActivityPlayer.getMessenger().send(Message.obtain(null, 2, 0, 0));
			}
			catch (RemoteException e)
			{
			}
		}
	}
	
	/**
	 * Set if an initial tone is played at the beginning.
	 * 
	 * @param bPlayBeepBefore
	 */
	public void setPlayBeepBefore(boolean bPlayBeepBefore)
	{
		mPlayBeepBefore = bPlayBeepBefore;
	}

	/**
	 * Play the closing sound
	 */
	public void soundClosing() {
		// Queues two beeps 100 ms apart after anything already pending, only when beeps are
		// enabled.
		if (mPlayBeepBefore) {
			mTTS.playEarcon(SND_BEEP1, TextToSpeech.QUEUE_ADD,
					mSoundOptions);
			mTTS.playSilence(100, TextToSpeech.QUEUE_ADD, mSoundOptions);
			mTTS.playEarcon(SND_BEEP1, TextToSpeech.QUEUE_ADD,
					mSoundOptions);
		}
	}

	/**
	 * Add one message to the queue. Plays the corresponding sound if needed and silence at the end 1
	 * second
	 * 
	 * @param sMessage
	 *            Text to reproduce
	 * @param sLang
	 *            Language of the text
	 */
	public void speak(final String sMessage, final String sLang)
	{
		// Change language of Text To Speed for read next sentence
		
		// If exist new language and it's different from current language, change it in the TTS
		if (sLang != null)
		{
			// The language is only changed when it differs from the last one. mLastLang is updated
			// even when the language is unsupported, so following messages in that language are
			// read in the device locale without retrying.
			if (!sLang.equals(mLastLang))
			{
				mLastLang = sLang;

				Locale newLocale = new Locale(mLastLang);
				
				try 
				{
					// Values of zero or more mean the language is available. Negative values mean
					// missing data or not supported.
					if (mTTS.isLanguageAvailable(newLocale) >= 0)
					{
						mTTS.setLanguage(newLocale);
					}
					else
					{
						// Revert to current language when new leng is not supported, but do not update lastest
						mTTS.setLanguage(getResources().getConfiguration().locale);
					}
				} catch (IllegalArgumentException e) {
					mTTS.setLanguage(getResources().getConfiguration().locale);// Revert to current language when new leng is not supported, but do not update lastest
				}
			}
		}
		// In other cases restore current
		else if (mLastLang != null)
		{
			// A null language switches back to the device locale once. Later null calls change
			// nothing.
			mLastLang = null;
			
			mTTS.setLanguage(getResources().getConfiguration().locale);
		}

		// Before item play sound
		if (mPlayBeepBefore) {
			// Queued order is beep, 500 ms silence, message, then 1 s silence. QUEUE_ADD keeps
			// messages in arrival order.
			mTTS.playEarcon(SND_BEEP1, TextToSpeech.QUEUE_ADD,
					mSoundOptions);
			mTTS.playSilence(500, TextToSpeech.QUEUE_ADD, mSoundOptions);
		}
		// Add entry to TTS queue
		mTTS.speak(sMessage, TextToSpeech.QUEUE_ADD, mTTSoptions);
		// Add one second silence at the end
		mTTS.playSilence(1000, TextToSpeech.QUEUE_ADD, mSoundOptions);
	}
	
	/**
	 * Stops TTS
	 */
	public void stop()
	{
		// Drops the current and all queued utterances.
		mTTS.stop();
	}

	/**
	 * Returns the service instance
	 */
	public class LocalBinder extends Binder
	{
		/**
		 * Return service instance
		 * 
		 * @return this
		 */
		TTSService getService()
		{
			// Hands out the service object itself, which only works for clients in the same
			// process.
			return TTSService.this;
		}
	}
}
