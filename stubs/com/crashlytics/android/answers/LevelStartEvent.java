// Stand-in for the Answers level start event, which no registry reachable here serves.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {
	public LevelStartEvent putLevelName(String levelName) {
		return put("levelName", levelName);
	}
}
