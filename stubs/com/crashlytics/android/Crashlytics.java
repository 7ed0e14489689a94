// Stand-in for the Crashlytics kit, which no registry reachable here serves: it reports no crash.
package com.crashlytics.android;

public class Crashlytics {
}
