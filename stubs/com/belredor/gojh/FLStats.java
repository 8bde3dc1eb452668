// Stand-in for the stats SDK that the game starts: that SDK is not rebuilt here. It only records
// that it was started.
package com.belredor.gojh;

public class FLStats {
	public static boolean started;

	public static void initMiniSDK() {
		started = true;
	}
}
