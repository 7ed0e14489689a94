// Stand-in for the Answers custom event, which no registry reachable here serves.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
	public CustomEvent(String name) {
		put("name", name);
	}
}
