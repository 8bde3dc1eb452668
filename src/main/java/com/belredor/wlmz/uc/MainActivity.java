/*
 * Defines an activity subclass that inherits all behavior from GameActivity unchanged.
 */
package com.belredor.wlmz.uc;

import org.haxe.nme.GameActivity;

public class MainActivity extends GameActivity {
}
