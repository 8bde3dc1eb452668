// Stand-in for the UC game SDK's sign-in face setting: the UC SDK is not rebuilt here.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
