// Stand-in for the NME engine's game activity: the engine is not rebuilt here. It only keeps the
// running activity so that getContext() can hand it out.
package org.haxe.nme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class GameActivity extends Activity {
	private static GameActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	public static Context getContext() {
		return activity;
	}
}
