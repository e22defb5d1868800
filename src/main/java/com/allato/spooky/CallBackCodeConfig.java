/*
 * Holds the result codes and Unity method names that MainActivity's callback helper puts into its
 * JSON replies. Several operations share 0 as their success code, so Unity tells results apart by
 * the method name the reply is sent to, not by the code alone.
 */
package com.allato.spooky;

public class CallBackCodeConfig {
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL = -10; //初始化失败
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CANCEL = -20; //登录哟好取消
	public static final int LOGIN_FAIL = -21; //登录异常
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = -30; //充值用户取消
	public static final int PAY_FAIL = -31; //充值异常
	public static final int PAY_SUBMIT_ORDER = -32; //支付订单提交成功
	/**
	 * These two are not final, so they can be reassigned at runtime; MainActivity reads their
	 * current values when it builds price-query replies.
	 */
	public static int ZEUS_PRICE_SUCCESS = 0;
	public static int ZEUS_PRICE_FAIL = -33;
	public static final int SESSION_INVALID = 0;
	public static final int ON_LOGOUT_SUCC = 0;
	public static final int ON_LOGOUT_FAILED = -40;
	public static final int ON_EXIT_SUCC = 0;
	public static final int ON_EXIT_CANCELED = -50;

	/**
	 * Each string is the name of a method on the Unity game object named by SDK_MANAGER, which
	 * UnitySendMessage calls with the JSON reply.
	 */
	public static final String PLATFORM_EXIT = "OnPlatformExit";
	public static final String PLATFORM_LOGIN = "OnPlatformLogin";
	public static final String PLATFORM_ZEUS = "OnPlatformZeus";
	public static final String PLATFORM_ZEUS_PRICE = "OnPlatformZeusPrice";
	public static final String PLATFORM_LOGOUT = "OnPlatformLogout";
	public static final String SDK_MANAGER = "SDKManager";
}
