// Stand-in for the UC game SDK's screen orientation setting: the UC SDK is not rebuilt here.
package cn.uc.gamesdk;

public enum UCOrientation {
	PORTRAIT
}
