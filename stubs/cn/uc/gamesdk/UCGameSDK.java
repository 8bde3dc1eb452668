// Stand-in for the UC game SDK: the UC sign-in and billing service is not rebuilt here. It keeps
// what the game hands it, for tests to read, and answers each listener at once: sign-in succeeds
// with a new session id and pay answers unpaid (-2); only a test's own call to answerNextLogin or
// answerNextPay changes the next answer.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
	private static final UCGameSDK sdk = new UCGameSDK();

	public UCOrientation orientation;
	public UCLoginFaceType loginFaceType;
	public UCLogLevel logLevel;
	public boolean debugMode;
	public GameParamInfo gameParams;
	public UCCallbackListener<String> logoutListener;
	public String extendDataType;
	public JSONObject extendData;
	public boolean floatButtonShown;
	public double floatButtonX;
	public double floatButtonY;
	public PaymentInfo payment;
	private String sid;
	private int nextLoginCode = 0;
	private int nextPayCode = -2;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void answerNextLogin(int code) {
		nextLoginCode = code;
	}

	public void answerNextPay(int code) {
		nextPayCode = code;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
		this.loginFaceType = loginFaceType;
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo gameParams,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		need(listener);
		this.logLevel = logLevel;
		this.debugMode = debugMode;
		this.gameParams = gameParams;
		listener.callback(0, "initialised");
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		need(listener);
		logoutListener = listener;
	}

	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		need(listener);
		int code = nextLoginCode;
		nextLoginCode = 0;
		if (code == 0) {
			sid = UUID.randomUUID().toString();
		}
		listener.callback(code, sid);
	}

	public String getSid() {
		return sid;
	}

	public void exitSDK() {
		sid = null;
	}

	public void logout() throws UCCallbackListenerNullException {
		need(logoutListener);
		sid = null;
		logoutListener.callback(0, "logged out");
	}

	public void submitExtendData(String type, JSONObject data) {
		extendDataType = type;
		extendData = data;
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		need(listener);
		listener.callback(0, "created");
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		floatButtonX = x;
		floatButtonY = y;
		floatButtonShown = visible;
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonShown = false;
	}

	public void pay(Context context, PaymentInfo payment, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		need(listener);
		int code = nextPayCode;
		nextPayCode = -2;
		this.payment = payment;
		listener.callback(code, new OrderInfo());
	}

	private static void need(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}
}
