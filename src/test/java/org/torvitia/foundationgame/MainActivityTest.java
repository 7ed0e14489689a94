/*
 * Tests the activity under Robolectric: before each test it builds and resumes a fresh activity,
 * takes the shadow of its WebView and the bridge object the page sees as "jsOut", then drives that
 * bridge, the lifecycle and the system buttons. Checks read back shared preferences, the media
 * player, the sound pool, the URLs sent to the page and the analytics events. Events are read from
 * Android's log under the tag "Answers", where the analytics class writes each one with its kind
 * and attributes.
 */
package org.torvitia.foundationgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowWebView page;
	private MainActivity.JSInterface jsOut;

	@Before
	public void start() {
		// Registers the music resource's URI with the shadow player, with a length of 2000 ms and
		// no preparation delay, so the activity can open and start it during setup.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://org.torvitia.foundationgame/"
				+ R.raw.music), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Font scale is set to 2 before the activity is built; the first test expects 1.0, so the
		// activity is what resets it.
		RuntimeEnvironment.setFontScale(2f);
		// setup() runs create, start and resume in order, so music is already playing when a test
		// begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		page = shadowOf(activity.webView);
		jsOut = (MainActivity.JSInterface) page.getJavascriptInterface("jsOut");
	}

	private SharedPreferences pref() {
		return activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	private String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Answers");
		// Needs at least one logged event; on an empty list get(-1) throws.
		return logs.get(logs.size() - 1).msg;
	}

	private List<String> pageFinishedCalls() {
		List<String> calls = new ArrayList<>();
		// Calls onPageFinished directly with a WebView whose loadUrl only records the URL, so the
		// scripts the activity pushes on each page load come back in order.
		page.getWebViewClient().onPageFinished(new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				calls.add(url);
			}
		}, "file:///android_asset/index.html");
		return calls;
	}

	@Test
	public void startShowsThePageFullScreenAndLogsTheLanguage() {
		assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
		assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
		assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("CustomEvent {name=Demographics, Preferred Language=" + Locale.getDefault().getLanguage() + "}",
				lastLog());
	}

	@Test
	public void pageLoadPushesTheSavedSettings() {
		// With nothing saved, only the high score is pushed, with its default of 0.
		assertEquals(List.of("javascript:setHighScore(0)"), pageFinishedCalls());
		pref().edit().putBoolean("musicOff", true).putInt("highScore", 7).apply();
		// The music-off call must come before the high score call.
		assertEquals(List.of("javascript:turnMusicOff()", "javascript:setHighScore(7)"), pageFinishedCalls());
	}

	@Test
	public void musicLoopsTogglesAndStopsInTheBackground() {
		assertTrue(activity.musicPlayer.isPlaying());
		assertTrue(activity.musicPlayer.isLooping());
		jsOut.toggleMusic();
		assertTrue(pref().getBoolean("musicOff", false));
		// Kept so that after the second toggle it can be checked for release, since the activity
		// then holds a new player.
		MediaPlayer stopped = activity.musicPlayer;
		assertFalse(stopped.isPlaying());
		jsOut.toggleMusic();
		// END is the state a released shadow player is in, so turning music back on discards the
		// old player rather than restarting it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		assertFalse(pref().getBoolean("musicOff", true));
		assertTrue(activity.musicPlayer.isPlaying());

		// Music is turned off again, which is why resume must not create a player.
		jsOut.toggleMusic();
		controller.pause();
		assertNull(activity.musicPlayer);
		assertNull(activity.soundPool);
		controller.resume();
		assertNull(activity.musicPlayer);
	}

	@Test
	public void eachSoundPlaysItsOwnResource() {
		Runnable[] plays = {jsOut::playTitleSound, jsOut::playDoorOpenSound, jsOut::playButtonSound,
				jsOut::playClickSound, jsOut::playCorrectSound, jsOut::playIncorrectSound};
		int[] sounds = {R.raw.title_impact, R.raw.door_open, R.raw.button_click, R.raw.water_drop, R.raw.correct,
				R.raw.wrong};
		ShadowSoundPool pool = shadowOf(activity.soundPool);
		for (int i = 0; i < plays.length; i++) {
			plays[i].run();
			assertTrue("sound " + i, pool.wasResourcePlayed(sounds[i]));
			pool.clearPlayed();
		}
		// After pause the sound pool is null, so this call passes only if playing a sound then
		// throws nothing.
		controller.pause();
		jsOut.playTitleSound();
	}

	@Test
	public void savedHighScoreReachesTheNextPageLoad() {
		jsOut.saveHighScore(42);
		assertEquals(List.of("javascript:setHighScore(42)"), pageFinishedCalls());
	}

	@Test
	public void levelStartAndEndAreLogged() {
		jsOut.levelStart();
		assertEquals("LevelStartEvent {levelName=Classic}", lastLog());
		jsOut.gameOver(5, 5);
		// success is true here because the score equals the high score of 5; with 3 below 5 it is
		// false.
		assertEquals("LevelEndEvent {levelName=Classic, score=5, success=true, High Score=5}", lastLog());
		jsOut.gameOver(3, 5);
		assertEquals("LevelEndEvent {levelName=Classic, score=3, success=false, High Score=5}", lastLog());
	}

	@Test
	public void systemButtonsGoToThePageWhichClosesTheApp() {
		activity.onBackPressed();
		assertEquals("javascript:systemBackButton()", page.getLastLoadedUrl());
		// Back is handed to the page, and only killApp finishes the activity.
		assertFalse(activity.isFinishing());
		activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		assertEquals("javascript:systemMenuButton()", page.getLastLoadedUrl());
		jsOut.killApp();
		assertTrue(activity.isFinishing());
	}
}
