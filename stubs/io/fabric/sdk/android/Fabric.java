// Stand-in for the Fabric SDK, which no registry reachable here serves: it starts no service.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
