// Stand-in for the Answers analytics service, which no registry reachable here serves: it sends
// nothing, and writes each logged event with its kind and attributes to Android's log, tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", event.toString());
	}

	public void logLevelStart(LevelStartEvent event) {
		Log.i("Answers", event.toString());
	}

	public void logLevelEnd(LevelEndEvent event) {
		Log.i("Answers", event.toString());
	}
}
