// Stand-in for the UC game SDK's log level setting: the UC SDK is not rebuilt here.
package cn.uc.gamesdk;

public enum UCLogLevel {
	ERROR
}
