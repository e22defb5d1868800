/*
 * Detects at runtime whether the Android device has a screen notch and reports the result to
 * Unity. StartScreenAdaption reads the manufacturer string, maps it to an AndroidPhoneType by
 * substring match, and dispatches to a per-vendor routine. Those routines probe vendor-specific
 * APIs through reflection, system properties or package features. Each step is written to logcat
 * and echoed through UnitySendMessage to the ScreenAdaptationManager object's AndroidLogDebug or
 * AndroidLogError method, and a detected notch is reported by calling that object's
 * ScreenAdaptation method. All members are static and no field changes between calls, so
 * StartScreenAdaption can be run again with the same outcome on the same device.
 */
package com.allato.spooky;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class ScreenAdaptation
{
    /**
     * Settings.Secure key read only by the Huawei path, with 0 as the default when the setting is
     * absent; the value read is only logged and does not affect what is sent to Unity.
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    // 本项目标识
    private static String LogTag = "ScreenAdaptation";
    private static String ANDROID_LOG = "AndroidLog";
    /**
     * Unity method names receiving log text: AndroidLogDebug gets progress messages and
     * AndroidLogError gets caught exceptions; both go to the object named by
     * SCREEN_ADAPTATION_MANAGER.
     */
    private static String ANDROID_LOG_DEBUG = "AndroidLogDebug";
    private static String ANDROID_LOG_ERROR = "AndroidLogError";
    /**
     * Name of the Unity GameObject that every UnitySendMessage call in this class targets, for
     * both log lines and the notch report.
     */
    private static String SCREEN_ADAPTATION_MANAGER = "ScreenAdaptationManager";

    private static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008; // 1:R角,
    /**
     * Passed as the int feature argument to FtFeature.isFeatureSupport in hasNotchInScreen_Vivo.
     */
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020; // 1:刘海屏

    // 平台标识
    public enum AndroidPhoneType
    {
        /**
         * NONE is the value GetAndriodPhoneType keeps when no vendor substring matches, and it
         * lands in the default branch of the dispatch switch.
         */
        NONE,
        HUA_WEI,
        XIAO_MI,
        OPPO,
        VIVO,
        ONE_PLUS
    }

    /**
     * Entry point: logs the context, resolves the vendor from Build.MANUFACTURER, and runs exactly
     * one vendor routine, which alone decides whether a ScreenAdaptation message is sent to Unity.
     */
    public static void StartScreenAdaption( Context context )
    {
        String log = "context:" + context;
        Log.i( LogTag, log );
        UnityPlayer.UnitySendMessage( SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

        // 获取手机制造商
        String phoneModel = GetManufature();

        log = "phoneModel:" + phoneModel;
        Log.i( LogTag, log );
        UnityPlayer.UnitySendMessage( SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

        // 处理各个平台适配问题
        AndroidPhoneType phoneType = GetAndriodPhoneType( phoneModel );
        // Each case calls one vendor routine and breaks, so at most one probe runs per call.
        switch( phoneType )
        {
            case HUA_WEI:
            {
                huaWeiScreenAdaptation( context );
            }
            break;
            case XIAO_MI:
            {
                xiaomiScreenAdaptation( context );
            }
            break;
            case OPPO:
            {
                oppoScreenAdaptation( context );
            }
            break;
            case VIVO:
            {
                vivoScreenAdaptation( context );
            }
            break;
            case ONE_PLUS:
            {
                onePlusScreenAdaptation( context );
            }
            break;
            // Handles NONE and any type without its own case; it only logs, so Unity gets no
            // ScreenAdaptation call and receives nothing to tell it whether a notch exists.
            default:
            {
                log = "invalid phoneModel:" + phoneModel;
                Log.i( LogTag, log );
                UnityPlayer.UnitySendMessage( SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
                break;
            }
        }
    }

    /*
      根据制造商名称判断平台类型
    */
    private static AndroidPhoneType GetAndriodPhoneType( String phoneModel )
    {
        // 获得平台标识
        AndroidPhoneType phoneType = AndroidPhoneType.NONE;
        // Upper-casing makes the match case-insensitive, e.g. "Xiaomi" becomes "XIAOMI" and
        // matches the second test.
        String phoneUpperModel = phoneModel.toUpperCase();

        String log = "phoneUpperModel:" + phoneUpperModel;
        Log.i( LogTag, log );
        UnityPlayer.UnitySendMessage( SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

        // Tests run in order and the first hit wins; contains means extra text around the brand
        // still matches, e.g. "HUAWEI TECH" maps to HUA_WEI.
        if( phoneUpperModel.contains( "HUAWEI" ) )
        {
            phoneType = AndroidPhoneType.HUA_WEI;
        }
        else if( phoneUpperModel.contains( "XIAOMI" ) )
        {
            phoneType = AndroidPhoneType.XIAO_MI;
        }
        else if( phoneUpperModel.contains( "OPPO" ) )
        {
            phoneType = AndroidPhoneType.OPPO;
        }
        else if( phoneUpperModel.contains( "VIVO" ) )
        {
            phoneType = AndroidPhoneType.VIVO;
        }

        log = "phoneType:" + phoneType;
        Log.i( LogTag, log );
        UnityPlayer.UnitySendMessage( SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

        return phoneType;
    }

    // 获取手机型号
    private static String GetModel()
    {
        String model = android.os.Build.MODEL;

        String log = "GetModel " + model;
        Log.i( LogTag, log );
        UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

        return model;
    }

    // 获取手机制造商
    private static String GetManufature()
    {
        // Build.MANUFACTURER is the brand string the vendor dispatch is keyed on, as opposed to
        // the model name returned by GetModel.
        String manufacturer = android.os.Build.MANUFACTURER;

        String log = "GetManufature " + manufacturer;
        Log.i( LogTag, log );
        UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

        return manufacturer;
    }

    // 华为
    private static void huaWeiScreenAdaptation( Context context )
    {
        // The size lookup and the Unity report happen only when the Huawei probe returns true;
        // otherwise nothing is sent or logged here.
        if( hasNotchInScreen_huaWei( context ) )
        {
            // When the reflective call fails, getNotchSize_huawei returns its {0, 0} default, so
            // Unity then receives "0|0".
            int[] iwh = getNotchSize_huawei( context );
            // The notch-switch setting defaults to 0 when absent and is included only in the log
            // line below.
            int mIsNotchSwitchOpen = Settings.Secure.getInt( context.getContentResolver(), ScreenAdaptation.DISPLAY_NOTCH_STATUS, 0 );

            // Unlike the other vendors, the Huawei report carries "width|height", e.g. a 100 by 80
            // notch sends "100|80"; the other routines send an empty string.
            String log = "huaWeiScreenAdaptation " + iwh[0] + "|" + iwh[1] + ",mIsNotchSwitchOpen:" + mIsNotchSwitchOpen;
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

            // 发送 刘海屏宽高数据到 Unity
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, "ScreenAdaptation", iwh[0] + "|" + iwh[1] );
        }
    }

    // 判断是否有刘海屏 huaWei
    private static boolean hasNotchInScreen_huaWei( Context context )
    {
        // Stays false unless the call below succeeds and yields a value whose text is "true", so
        // any failure reads as no notch.
        boolean ret = false;
        try
        {
            ClassLoader cl = context.getClassLoader();
            // The vendor utility class is loaded by name through the context's class loader; on
            // other firmware this throws ClassNotFoundException and the first catch handles it.
            Class HwNotchSizeUtil = cl.loadClass( "com.huawei.android.util.HwNotchSizeUtil" );
            Method get = HwNotchSizeUtil.getMethod( "hasNotchInScreen" );
            // hasNotchInScreen is invoked as a static method, so the receiver argument is ignored
            // by reflection.
            Object obj = get.invoke( HwNotchSizeUtil );
            if( obj != null )
            {
                String log = "hasNotchInScreen_huaWei. 000:" + obj.toString();
                Log.e( LogTag, log );
                UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

                // The boxed result is compared by text, e.g. Boolean.TRUE gives "true",
                // upper-cased to "TRUE", which sets ret.
                if( obj.toString().toUpperCase().equals( "TRUE" ) )
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }

            String log = "hasNotchInScreen_huaWei. 000:" + ret;
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
        }
        catch( ClassNotFoundException e )
        {
            String log = "hasNotchInScreen_huaWei. error hasNotchInScreen ClassNotFoundException. " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( NoSuchMethodException e )
        {
            String log = "hasNotchInScreen_huaWei. error hasNotchInScreen NoSuchMethodException. " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( Exception e )
        {
            String log = "hasNotchInScreen_huaWei. error hasNotchInScreen Exception. " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        finally
        {
            // Returning from finally makes the method always return ret and discards any exception
            // raised inside the catch blocks, such as from the logging calls.
            return ret;
        }
    }

    // 获取刘海屏的宽和高 huawei
    private static int[] getNotchSize_huawei( Context context )
    {
        // Default size used when the reflective call throws, because the assignment below is then
        // skipped.
        int[] ret = new int[]{ 0, 0 };
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass( "com.huawei.android.util.HwNotchSizeUtil" );
            Method get = HwNotchSizeUtil.getMethod( "getNotchSize" );
            // The static getNotchSize result is cast to int[]; index 0 is sent as width and index
            // 1 as height by the caller.
            ret = (int[]) get.invoke( HwNotchSizeUtil );
        }
        catch( ClassNotFoundException e )
        {
            String log = "error getNotchSize_huawei ClassNotFoundException. " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( NoSuchMethodException e )
        {
            String log = "error getNotchSize_huawei NoSuchMethodException. " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( Exception e )
        {
            String log = "error getNotchSize_huawei Exception. " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        finally
        {
            // As in the Huawei probe, the finally return hands back ret whichever path was taken.
            return ret;
        }
    }

    // 判断是否有刘海屏 xiaomi
    private static void xiaomiScreenAdaptation( Context context )
    {
        // A notch reported by the MIUI property gates the status bar lookup; otherwise only a log
        // line is emitted.
        if( hasNotchInScreen_Xiaomi( context ) )
        {
            // getIdentifier returns 0 when the system dimen is missing, which the check below
            // treats as not found.
            int resourceId = context.getResources().getIdentifier( "status_bar_height", "dimen", "android" );
            // The Unity notch report is sent only when the status_bar_height resource exists; its
            // pixel height is logged but not sent.
            if( resourceId > 0 )
            {
                int result = context.getResources().getDimensionPixelSize( resourceId );
                String log = "xiaomiScreenAdaptation:" + result;
                Log.i( LogTag, log );
                UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

                // 通知 Unity 存在刘海屏
                UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, "ScreenAdaptation", "" );
            }
            // Runs after the inner check whether or not the resource was found, logging the
            // resource id, which is 0 when it was missing.
            String log = "xiaomiScreenAdaptation. 00000:" + resourceId;
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
        }
        else
        {
            String log = "xiaomiScreenAdaptation. 222222222. hasNotchInScreen_Xiaomi false";
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
        }
    }

    private static boolean hasNotchInScreen_Xiaomi( Context context )
    {
        // Defaults to false, so a missing property, a reflection failure or any value other than
        // "1" all mean no notch.
        boolean result = false;
        try
        {
            ClassLoader cl = context.getClassLoader();
            // SystemProperties is reached through reflection with the context's class loader and
            // its static get(String) method.
            Class SystemProperties = cl.loadClass( "android.os.SystemProperties" );
            Method get = SystemProperties.getMethod( "get", String.class );
            // Reads the ro.miui.notch system property; only the exact string "1" counts as a
            // notch, e.g. "" or "0" leave result false.
            Object obj = get.invoke( SystemProperties, "ro.miui.notch" );
            if( obj != null )
            {
                String notch = (String) obj;
                String log = "hasNotchInScreen_Xiaomi. notch: " + notch;
                Log.i( LogTag, log );
                UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

                if( notch.equals( "1" ) )
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }

            String log = "hasNotchInScreen_Xiaomi. curResult:" + result;
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
        }
        catch( ClassNotFoundException e )
        {
            String log = "error hasNotchInScreen_Xiaomi ClassNotFoundException " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( NoSuchMethodException e )
        {
            String log = "error hasNotchInScreen_Xiaomi NoSuchMethodException " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( Exception e )
        {
            String log = "error hasNotchInScreen_Xiaomi Exception " + e.getMessage();
            Log.e( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        finally
        {
            // The finally return yields result on every path, including after any of the three
            // catch blocks.
            return result;
        }
    }

    // oppo
    private static void oppoScreenAdaptation( Context context )
    {
        // The OPPO check is a single PackageManager feature query with no reflection, so it has no
        // failure path beyond the call itself.
        if( context.getPackageManager().hasSystemFeature( "com.oppo.feature.screen.heteromorphism" ) )
        {
            String log = "oppoScreenAdaptation true";
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

            // 通知 Unity 存在刘海屏
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, "ScreenAdaptation", "" );
        }
        else
        {
            String log = "oppoScreenAdaptation false";
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
        }
    }

    // vivo
    private static void vivoScreenAdaptation( Context context )
    {
        // When the vivo probe is true, an empty ScreenAdaptation message is sent; unlike Huawei,
        // no notch size reaches Unity.
        if( hasNotchInScreen_Vivo( context ) )
        {
            String log = "vivoScreenAdaptation true";
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );

            // 通知 Unity 存在刘海屏
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, "ScreenAdaptation", "" );
        }
        else
        {
            String log = "vivoScreenAdaptation false";
            Log.i( LogTag, log );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
        }
    }

    private static boolean hasNotchInScreen_Vivo( Context context )
    {
        // Starts false; a null result from isFeatureSupport is logged and leaves it false.
        boolean ret = false;
        try
        {
            ClassLoader cl = context.getClassLoader();
            // FtFeature is loaded through the context's class loader; when the class is missing,
            // the first catch logs the error and ret stays false.
            Class FtFeature = cl.loadClass( "android.util.FtFeature" );
            Method get = FtFeature.getMethod( "isFeatureSupport", int.class );
            // isFeatureSupport(int) is called statically with NOTCH_IN_SCREEN_VOIO, and Java
            // autoboxes that constant to an Integer for invoke.
            Object obj = get.invoke( FtFeature, NOTCH_IN_SCREEN_VOIO );
            if( obj != null )
            {
                String log = "hasNotchInScreen_Vivo. 000:" + obj.toString();
                Log.e( LogTag, log );
                UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
                // As in the Huawei probe, the boxed Boolean is compared by its upper-cased text
                // against "TRUE".
                if( obj.toString().toUpperCase().equals( "TRUE" ) )
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }
            else
            {
                String log = "hasNotchInScreen_Vivo. obj is null!";
                Log.e( LogTag, log );
                UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_DEBUG, log );
            }
        }
        catch( ClassNotFoundException e )
        {
            String log = "hasNotchInScreen_Vivo ClassNotFoundException " + e.getMessage();
            Log.e( LogTag, "hasNotchInScreen ClassNotFoundException " + e.getMessage() );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( NoSuchMethodException e )
        {
            String log = "hasNotchInScreen_Vivo NoSuchMethodException " + e.getMessage();
            Log.e( LogTag, "hasNotchInScreen ClassNotFoundException " + e.getMessage() );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        catch( Exception e )
        {
            String log = "hasNotchInScreen_Vivo Exception " + e.getMessage();
            Log.e( LogTag, "hasNotchInScreen ClassNotFoundException " + e.getMessage() );
            UnityPlayer.UnitySendMessage( ScreenAdaptation.SCREEN_ADAPTATION_MANAGER, ANDROID_LOG_ERROR, log );
        }
        finally
        {
            // The finally return hands back ret on every path and discards any exception thrown
            // inside the catch blocks.
            return ret;
        }
    }

    private static void onePlusScreenAdaptation( Context context )
    {

    }
}
