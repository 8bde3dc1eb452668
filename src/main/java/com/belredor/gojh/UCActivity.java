/*
 * Activity that sets up the UCGameSDK in onCreate and offers static methods the game calls for
 * login, logout, the float button, extended role data and payment. Results from the SDK's
 * asynchronous callbacks reach the game as onEvent calls on the inherited callback object. Each
 * call passes an event code from the constants below and an empty string. Login state is a static
 * flag set by a successful login callback and reset by logout and exit. exit also runs when the
 * activity is destroyed or the game exits by itself.
 */
package com.belredor.gojh;

import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class UCActivity extends  CustomMainActivity {
	
	/**
	 * Codes passed as the first onEvent argument; the receiving game code must use the same
	 * numbers.
	 */
	public static int EVT_PLATFORM_UC_INIT_COMPLETE = 900;
	public static int EVT_PLATFORM_UC_NOT_LOGIN = 901;
	public static int EVT_PLATFORM_UC_LOGIN = 902;
	public static int EVT_PLATFORM_UC_LOGIN_EXIT = 903;
	public static int EVT_PLATFORM_UC_LOGOUT = 904;
	public static int EVT_PLATFORM_UC_BUY_FAIL = 905;
	public static int EVT_PLATFORM_UC_BUY_SUCCESS = 906;
	
    public static int LOGIN_SUCCESS = 1;
	public static int serverId = 3135;
    public static int cpId = 21378;
    public static int gameId = 536633;
    /**
     * The initial true is replaced by false in onCreate before initSDK reads it, so the SDK starts
     * in non-debug mode.
     */
    public static boolean debugMode = true;
    
    /**
     * 0 means not logged in and LOGIN_SUCCESS means logged in; isLogin reads only this flag.
     */
    private static int loginStatus = 0;
    
    /**
     * Status 0 sends BUY_SUCCESS and -2 sends BUY_FAIL; any other status sends nothing to the
     * game.
     */
    public static UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>(){
    	@Override
		public void callback(int statuscode, OrderInfo orderInfo){
    		if(statuscode == 0){
    			callback.call("onEvent", new Object[]{EVT_PLATFORM_UC_BUY_SUCCESS, ""});
			}
    		if(statuscode == -2){
    			callback.call("onEvent", new Object[]{EVT_PLATFORM_UC_BUY_FAIL, ""});
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	GameParamInfo gpi = new GameParamInfo();
        gpi.setCpId(cpId);
        gpi.setGameId(gameId);
        gpi.setServerId(serverId);
        gpi.setFeatureSwitch(new FeatureSwitch(true, true));
        UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
        UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
        
    	debugMode = false;
    	loginStatus = 0;
        try {
        	// This callback only logs the code and message; the game is sent no event from it.
        	UCGameSDK.defaultSDK().initSDK(CustomMainActivity.getInstance(), UCLogLevel.ERROR, debugMode, gpi,new UCCallbackListener<String>() {
				@Override
				public void callback(int code, String msg) {
					Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据 msg:" + msg + ",code:"+ code + ",debug:"+UCActivity.debugMode+"\n");
				}
			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
        
        
		try {
			// On status 0 the float button is removed before the game is told of the logout.
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
				@Override
				public void callback(int statuscode, String msg) {
					String message = "游戏接收到用户退出通知。" + msg + statuscode;
					Log.e("UCGameSDK", message);
					if (statuscode == 0) {
						destoryFloatButton();
						callback.call("onEvent", new Object[]{EVT_PLATFORM_UC_LOGOUT, ""});
					}
				}
			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
		FLStats.initMiniSDK();
	}
	
    /**
     * Code 0 sets the flag and sends LOGIN. Code -600 sends LOGIN_EXIT only when not already
     * logged in, so a -600 after a successful login is not reported. Code -2 sends NOT_LOGIN, and
     * other codes send nothing.
     */
    public static void login()
	{
		try {
			UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
                @Override
                public void callback(int code, String msg) {
                    Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);
                    if (code == 0) {
                    	loginStatus = LOGIN_SUCCESS;
                    	callback.call("onEvent", new Object[]{EVT_PLATFORM_UC_LOGIN, ""});
                    } else if (code == -600) {
                    	if(!isLogin()){
                    		callback.call("onEvent", new Object[]{EVT_PLATFORM_UC_LOGIN_EXIT, ""});
                    	}
                    } else if(code == -2){
                    	//No LogIn
                    	callback.call("onEvent", new Object[]{EVT_PLATFORM_UC_NOT_LOGIN, ""});
                    }
                }
            };
            UCGameSDK.defaultSDK().login(CustomMainActivity.getInstance(), loginCallbackListener);
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        }
	}
	
    public static boolean isLogin(){
    	return loginStatus == LOGIN_SUCCESS;
    }
    
    public static String getSid(){
    	return UCGameSDK.defaultSDK().getSid();
    }
    
    /**
     * Resets the flag without sending any event to the game.
     */
    public static void exit(){
		UCGameSDK.defaultSDK().exitSDK();
		loginStatus = 0;
    }
	
    /**
     * The flag is reset only when the SDK call does not throw.
     */
    public static void logout(){
		try {
			UCGameSDK.defaultSDK().logout();
			loginStatus = 0;
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
    }
    @Override
	 protected void onDestroy() {
	    exit();
		super.onDestroy();	}
    
	//所需扩展数据数据
    public static void  sdkSubmitExtendData(String jsonStr){
    	try {
    	JSONObject jsonExData=new  JSONObject(jsonStr);
    	UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
    	Log.e("UCGameSDK", "提交游戏扩展数据功能调用成功");
    	} catch (Exception e) {
    	e.printStackTrace();
    	}
    	}
	
    /**
     * The button can be shown twice: once right after the create call and again from the callback
     * on status 0.
     */
    public static void createFloatButton(){
    	  try {
    	UCGameSDK.defaultSDK().createFloatButton(CustomMainActivity.getInstance(), new UCCallbackListener<String>(){
    	 @Override
    	 public void callback(int statuscode, String data){
    	 Log.d("SelectServerActivity`floatButton Callback", "statusCode == "
    	 +statuscode + "  data == " +data);
    	 if (statuscode == 0) {
    		 showFloatButton();
    	 }
    	 }
    	 });
    	  } catch (UCCallbackListenerNullException e) {
    	 e.printStackTrace();
    	  } catch (UCFloatButtonCreateException e) {
    	 e.printStackTrace();
    	  }
    	showFloatButton(); //默认展示浮标图标
    }
    
	//显示浮标
	public static void showFloatButton(){
		try {
		UCGameSDK.defaultSDK().showFloatButton(CustomMainActivity.getInstance(),100.0,50.0,true);
		} catch (UCCallbackListenerNullException e) {
		e.printStackTrace();
		}
	}
	
	//删除浮标
	public static void destoryFloatButton(){
        UCGameSDK.defaultSDK().destoryFloatButton(CustomMainActivity.getInstance());
    }
	
	/**
	 * orderId goes into the custom info field and userId into the role id. The result arrives
	 * later through payResultListener, and a listener exception is dropped without any log.
	 */
	public static void makePayment(String orderId,int amount, String userId,String url) {
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo(orderId);
		pInfo.setServerId(serverId);
		pInfo.setRoleId(userId);
		
		pInfo.setNotifyUrl(url);
		
		pInfo.setAmount(amount);
		
		try {
			UCGameSDK.defaultSDK().pay(CustomMainActivity.getContext(), pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
		}
	}
    
    /**
     * Runs the same SDK exit and flag reset as onDestroy before the superclass handles the exit.
     */
    @Override
	public void exitGameBySelf() { 
    	exit();
		super.exitGameBySelf();    	
	}   
}
