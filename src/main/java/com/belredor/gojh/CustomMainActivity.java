package com.belredor.gojh;

import org.haxe.nme.GameActivity;
import org.haxe.nme.HaxeObject;

/**
 * The game's activity base: the game hands in its callback object, which receives every platform
 * event.
 */
public class CustomMainActivity extends GameActivity {
	public static HaxeObject callback;

	public static CustomMainActivity getInstance() {
		return (CustomMainActivity) getContext();
	}

	public void exitGameBySelf() {
		finish();
	}
}
