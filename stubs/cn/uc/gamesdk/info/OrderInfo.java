// Stand-in for the UC game SDK's order that pay answers with: the UC SDK is not rebuilt here.
package cn.uc.gamesdk.info;

public class OrderInfo {
}
