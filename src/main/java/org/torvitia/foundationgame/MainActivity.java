/*
 * Runs a game page in a full-screen WebView and links it to native sound, saved settings and
 * analytics. The page calls the "jsOut" bridge to play effects, toggle music, save the high score,
 * log level events or close the app, while back and menu presses are forwarded to page functions.
 * The music player and sound pool are shared state: onResume builds them and onPause releases
 * them. Bridge calls lock the activity and check for a released pool, because they run off the UI
 * thread. After each page load, the saved music setting and high score are pushed into the page.
 */
package org.torvitia.foundationgame;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class MainActivity extends ActionBarActivity {

	WebView webView;
	/**
	 * Handles returned by soundPool.load; they are only valid for the pool that loaded them, so
	 * onResume reloads them for every new pool.
	 */
	int titleSoundId, doorOpenSoundId, buttonSoundId, clickSoundId, correctSoundId, incorrectSoundId;
	MediaPlayer musicPlayer;
	/**
	 * Null from onPause until the next onResume; bridge methods check for this before playing.
	 */
	SoundPool soundPool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());

		musicPlayer = MediaPlayer.create(this, R.raw.music);
		//Hide status bar
  		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

		    //Config to prevent font scaling
			Configuration config = getResources().getConfiguration();
		    // Pins text scale so the system font-size setting cannot enlarge page text; with
		    // density 2.0, scaledDensity stays 2.0 instead of, say, 2.6 at a font scale of 1.3.
		    config.fontScale = 1.0f;
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    metrics.scaledDensity = config.fontScale * metrics.density;
		    getBaseContext().getResources().updateConfiguration(config, metrics);	  

		setContentView(R.layout.activity_main);
		
	    webView = (WebView) findViewById(R.id.webView);
	    WebSettings webSettings = webView.getSettings();
	      webSettings.setJavaScriptEnabled(true);
	      //register class containing methods to be exposed to JavaScript
	      webView.addJavascriptInterface(new JSInterface(), "jsOut");
	      
	      webView.loadUrl(getString(R.string.index_file));
	      webSettings.setDefaultTextEncodingName("utf-8");
	      webSettings.setLoadWithOverviewMode(true);
    	  webSettings.setUseWideViewPort(false);
	      
	      webView.setWebViewClient(new WebViewClient() {
	    	  // The page's turnMusicOff and setHighScore functions exist only once the page has
	    	  // loaded, so saved state is sent here rather than in onCreate.
	    	  public void onPageFinished(WebView webView, String url) {
	    		   SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
	    		   Boolean isMusicOff = pref.getBoolean("musicOff", false);
	    		   if (isMusicOff) webView.loadUrl("javascript:turnMusicOff()");
		    	   int highScore = pref.getInt("highScore", 0);
		    	   webView.loadUrl("javascript:setHighScore(" + highScore + ")");
	    	  }
	    	});
	      
	     logDemographics();
	}

    public void logDemographics(){
    	//Get argument for preferred language
    	String language = Locale.getDefault().getLanguage();
    	//Log values of predefined and custom demographics dimensions
    	Answers.getInstance().logCustom(new CustomEvent("Demographics")
	    .putCustomAttribute("Preferred Language", language));
    }

 	/**
 	 * Builds a fresh player on each call, because a stopped or released MediaPlayer cannot simply
 	 * be started again, and releases the one before it.
 	 */
 	public void startMenuMusic(){	    
	    if (musicPlayer != null) musicPlayer.release();
	    musicPlayer = MediaPlayer.create(this, R.raw.music);
	    musicPlayer.setLooping(true);
	    musicPlayer.start();
    }

 	@Override
 	protected synchronized void onPause() {
 	    super.onPause();
 	    if (musicPlayer != null) {
 	        musicPlayer.release();
 	        musicPlayer = null;
 	    }
	 	 if (soundPool != null){
	 		 soundPool.release();
	 		 soundPool = null;
	 	 } 
 	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
		Boolean isMusicOff = pref.getBoolean("musicOff", false);
		// When music is off, no new player is started here.
		if (!isMusicOff) startMenuMusic();
		//Check SDK version
		//Create new sound pool from API 21 / Lollipop
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			createNewSoundPool();
		} else {
			createOldSoundPool();
		}
		//Get audio resources
		titleSoundId = soundPool.load(this, R.raw.title_impact, 1);
		doorOpenSoundId = soundPool.load(this, R.raw.door_open, 1);
		buttonSoundId = soundPool.load(this, R.raw.button_click, 1);
		clickSoundId = soundPool.load(this, R.raw.water_drop, 1);
		correctSoundId = soundPool.load(this, R.raw.correct, 1);
		incorrectSoundId = soundPool.load(this, R.raw.wrong, 1); 
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void createNewSoundPool(){
	  AudioAttributes attributes = new AudioAttributes.Builder()
	  .setUsage(AudioAttributes.USAGE_MEDIA)
	  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	  .build();
	  soundPool = new SoundPool.Builder()
	  .setAudioAttributes(attributes)
	  .build();
	}

	@SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
	  // Older constructor: up to 3 sounds at once on the music stream; the final 0 is the
	  // sample-rate quality argument.
	  soundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,0);
	}

	@Override
	public void onBackPressed(){
		// super is not called, so the back key does not close the activity; the page decides, and
		// may call killApp.
		webView.loadUrl("javascript:systemBackButton()");
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		// The page is notified, and the default menu handling still runs.
		webView.loadUrl("javascript:systemMenuButton()");
		return super.onMenuOpened(featureId, menu);
	}

  	/**
  	 * Methods exposed to the page as "jsOut". WebView calls them on its own thread, not the UI
  	 * thread, so those that use the players lock the activity as onPause and onResume do, and
  	 * skip a released pool.
  	 */
  	class JSInterface {
  		
  		@JavascriptInterface
  		public void toggleMusic(){
  		  // Locks like onPause, so the player cannot be released between the isPlaying check and
  		  // stop or restart.
  		  synchronized (MainActivity.this) {
  			SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
  			SharedPreferences.Editor editor = pref.edit();
  			// the player is released in onPause and not recreated while music is off
  			boolean isPlaying = musicPlayer != null && musicPlayer.isPlaying();
  			// Stores the new state: if music was playing, musicOff becomes true and the player
  			// stops; otherwise musicOff becomes false and a fresh player starts.
  			editor.putBoolean("musicOff", isPlaying);
  			editor.apply();
  			if(isPlaying)
  				musicPlayer.stop();
  			else 
  				startMenuMusic();
  		  }
  		}
  		
  		@JavascriptInterface
  		public void playTitleSound(){
  			synchronized (MainActivity.this) {
  				// Arguments: full left and right volume, priority 1, no loop (0), normal rate 1.0.
  				// The same pattern is used by the other play methods.
  				if (soundPool != null) soundPool.play(titleSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  			}
  		}
  		
  		@JavascriptInterface
  		public void playDoorOpenSound(){
  			synchronized (MainActivity.this) {
  				if (soundPool != null) soundPool.play(doorOpenSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  			}
  		}
  		
  		@JavascriptInterface
  		public void playClickSound() {
  			synchronized (MainActivity.this) {
  				if (soundPool != null) soundPool.play(clickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  			}
  		}
  		
  		@JavascriptInterface
  		public void playIncorrectSound() {
  			synchronized (MainActivity.this) {
  				if (soundPool != null) soundPool.play(incorrectSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  			}
  		}
  		
  		@JavascriptInterface
  		public void playCorrectSound() {
  			synchronized (MainActivity.this) {
  				if (soundPool != null) soundPool.play(correctSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  			}
  		}
  		
  		@JavascriptInterface
  		public void playButtonSound() {
  			synchronized (MainActivity.this) {
  				if (soundPool != null) soundPool.play(buttonSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
  			}
  		}
      
		//Save high score to shared prefs when feature in JS used
		//passing the new score as an argument
		@JavascriptInterface
		public void saveHighScore(int score){
			// Not locked, since it touches only preferences; the stored value is read back in
			// onPageFinished after the next page load.
			SharedPreferences pref = getApplicationContext().
			getSharedPreferences("pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("highScore", score);
			editor.apply();
		}
		
		@JavascriptInterface
		public void levelStart(){
  			//Log values of predefined and custom dimensions
  			Answers.getInstance().logLevelStart(new LevelStartEvent()
			.putLevelName("Classic"));	
		}
		
		/**
		 * Success is logged only when score equals the highScore passed by the page: 120 and 120
		 * gives true, 90 and 120 gives false.
		 */
		@JavascriptInterface
		public void gameOver(int score, int highScore) {
  			//Log values of predefined and custom dimensions
  			Answers.getInstance().logLevelEnd(new LevelEndEvent()
					.putLevelName("Classic")
					.putScore(score)
					.putSuccess(score == highScore)
					.putCustomAttribute("High Score", highScore));
		}
		
  		@JavascriptInterface
  		public void killApp(){
  			// Ends the activity; onPause then releases the music player and sound pool.
  			finish();
  		}
  	}

}
