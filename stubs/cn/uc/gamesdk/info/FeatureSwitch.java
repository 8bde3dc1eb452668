// Stand-in for the UC game SDK's feature switch: the UC SDK is not rebuilt here.
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	public FeatureSwitch(boolean first, boolean second) {
	}
}
