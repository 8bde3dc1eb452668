/*
 * Drives the UC bridge against the shared UCGameSDK object. Each test resets the fields that
 * launch writes, starts UCActivity and installs a callback that records each onEvent argument. It
 * then calls the bridge's static methods and checks what the SDK received and which event codes
 * reached the game. answerNextLogin and answerNextPay set one answer, which the SDK resets after
 * use.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.haxe.nme.HaxeObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UCActivityTest {
	/**
	 * defaultSDK returns one instance shared by every test, so its fields carry over unless reset.
	 */
	private final UCGameSDK sdk = UCGameSDK.defaultSDK();
	private final List<Object> events = new ArrayList<>();
	private ActivityController<UCActivity> controller;

	@Before
	public void launch() {
		// Cleared before launch so the start test proves launch set these values again.
		sdk.gameParams = null;
		sdk.logoutListener = null;
		FLStats.started = false;
		controller = Robolectric.buildActivity(UCActivity.class).setup();
		// Installed after setup, so events holds only what the test's own calls raise.
		CustomMainActivity.callback = new HaxeObject() {
			@Override
			public Object call(String function, Object[] args) {
				// Any call other than onEvent fails the test here.
				assertEquals("onEvent", function);
				events.add(args[0]);
				return null;
			}
		};
	}

	@Test
	public void startInitialisesTheSdkAndStats() {
		assertEquals(21378, sdk.gameParams.getCpId());
		assertEquals(536633, sdk.gameParams.getGameId());
		assertEquals(3135, sdk.gameParams.getServerId());
		assertFalse(sdk.debugMode);
		assertEquals(UCLogLevel.ERROR, sdk.logLevel);
		assertEquals(UCOrientation.PORTRAIT, sdk.orientation);
		assertEquals(UCLoginFaceType.USE_WIDGET, sdk.loginFaceType);
		assertNotNull(sdk.logoutListener);
		assertTrue(FLStats.started);
	}

	@Test
	public void signInSendsLoginAndOpensASession() {
		UCActivity.login();
		assertTrue(UCActivity.isLogin());
		assertEquals(Arrays.asList(902), events);
		assertNotNull(UCActivity.getSid());
		assertEquals(sdk.getSid(), UCActivity.getSid());
	}

	@Test
	public void signInExitReportsOnlyWhenSignedOut() {
		// Trace: -600 while signed out gives 903. The reset answer 0 then signs in and gives 902.
		// -600 again while signed in gives no event.
		sdk.answerNextLogin(-600);
		UCActivity.login();
		UCActivity.login();
		sdk.answerNextLogin(-600);
		UCActivity.login();
		assertEquals(Arrays.asList(903, 902), events);
		assertTrue(UCActivity.isLogin());
	}

	@Test
	public void signInRefusedReportsNotLoggedIn() {
		// -2 gives 901 and leaves the player signed out.
		sdk.answerNextLogin(-2);
		UCActivity.login();
		assertEquals(Arrays.asList(901), events);
		assertFalse(UCActivity.isLogin());
	}

	@Test
	public void signOutRemovesTheFloatButtonAndTellsTheGame() {
		UCActivity.login();
		UCActivity.createFloatButton();
		// Goes through the logout listener set at launch, which clears the session and gives 904.
		UCActivity.logout();
		assertFalse(sdk.floatButtonShown);
		assertEquals(Arrays.asList(902, 904), events);
		assertFalse(UCActivity.isLogin());
		assertNull(UCActivity.getSid());
	}

	@Test
	public void exitGameBySelfSignsOutAndEndsTheActivity() {
		UCActivity.login();
		controller.get().exitGameBySelf();
		assertFalse(UCActivity.isLogin());
		assertNull(UCActivity.getSid());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void destroyingTheActivityExitsTheSdk() {
		UCActivity.login();
		// Going through pause, stop and destroy must end the session as well.
		controller.pause().stop().destroy();
		assertFalse(UCActivity.isLogin());
		assertNull(UCActivity.getSid());
	}

	@Test
	public void roleDataReachesTheSdkOnlyAsJson() throws Exception {
		UCActivity.sdkSubmitExtendData("{\"roleId\":\"r7\",\"roleLevel\":3}");
		assertEquals("loginGameRole", sdk.extendDataType);
		assertEquals("r7", sdk.extendData.getString("roleId"));
		// Reset so that null afterwards proves the non-JSON text sent nothing.
		sdk.extendData = null;
		UCActivity.sdkSubmitExtendData("role r7");
		assertNull(sdk.extendData);
	}

	@Test
	public void floatButtonIsShownAtItsPlaceAndRemoved() {
		UCActivity.createFloatButton();
		assertTrue(sdk.floatButtonShown);
		assertEquals(100.0, sdk.floatButtonX, 0);
		assertEquals(50.0, sdk.floatButtonY, 0);
		UCActivity.destoryFloatButton();
		assertFalse(sdk.floatButtonShown);
	}

	@Test
	public void payHandsTheOrderOnAndReportsItsResult() {
		UCActivity.makePayment("order-1", 30, "user-7", "http://localhost/notify");
		PaymentInfo payment = sdk.payment;
		assertEquals("order-1", payment.getCustomInfo());
		assertEquals("user-7", payment.getRoleId());
		assertEquals(3135, payment.getServerId());
		assertEquals(30, payment.getAmount(), 0);
		assertEquals("http://localhost/notify", payment.getNotifyUrl());
		// The first payment got the default answer -2 and gives 905; this one answers 0 and gives
		// 906.
		sdk.answerNextPay(0);
		UCActivity.makePayment("order-2", 6, "user-7", "http://localhost/notify");
		assertEquals(Arrays.asList(905, 906), events);
	}
}
