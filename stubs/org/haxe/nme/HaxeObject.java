// Stand-in for the game's callback object that the NME engine hands to Java: the game is not
// rebuilt here, so each call it gets is printed.
package org.haxe.nme;

import java.util.Arrays;

public class HaxeObject {
	public Object call(String function, Object[] args) {
		System.out.println("game <- " + function + Arrays.toString(args));
		return null;
	}
}
