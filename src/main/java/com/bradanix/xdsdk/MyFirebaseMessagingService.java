/*
 * Receives Firebase Cloud Messaging pushes and shows each one as a notification that opens the
 * app's launcher activity. While isForeground is false, handleIntent checks the switch stored
 * under Constants.FIREBASE_MESSAGE_SWITCH and, if it is on, copies the intent extras into a
 * RemoteMessage for onMessageReceived. onMessageReceived sets isForeground, checks the same
 * switch, and takes the title and body from the notification part or from data keys.
 * showNotification then picks an icon, builds the notification and posts it under the static
 * counter nId.
 */
package com.bradanix.xdsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFirebaseMsgService";
	
	/**
	 * Static, so ids keep rising across service instances in the same process and a new
	 * notification does not replace an earlier one; it is also the PendingIntent request code.
	 */
	private static int nId = 0;
	
	@Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, " 推送服务：MyFirebaseMessagingService onCreate");
    }
	
	
	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "接收到推送消息--onMessageReceived");
        // From here on, handleIntent skips its own path and leaves delivery to the default handling.
        isForeground = true;
        // Defaults to true, so pushes are shown unless the stored switch has been turned off.
        boolean isShow = SP.getBoolean(MyFirebaseMessagingService.this, Constants.FIREBASE_MESSAGE_SWITCH, true);
        LogUtil.d(TAG, "是否显示推送：" + isShow);
        if(isShow){
            String title = "";
            String body = "";
            // If remoteMessage is null, title and body stay empty strings.
            if (remoteMessage != null && remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
                body = remoteMessage.getNotification().getBody();
            } else if (remoteMessage != null) {
                // A message rebuilt in handleIntent keeps a notification's title and body among its
                // data; a data-only message has neither.
                title = remoteMessage.getData().get("gcm.notification.title");
                body = remoteMessage.getData().get("gcm.notification.body");
            }
            showNotification(title, body);
        }
    }
	
	/**
	 * Starts false; the only assignment shown is in onMessageReceived.
	 */
	boolean isForeground = false;
	
	/**
	 * While isForeground is false, background intents are rebuilt as a RemoteMessage from their
	 * extras and sent to onMessageReceived. Once it is true, each intent goes to super.
	 */
	@Override
    public void handleIntent(Intent intent) {
        if(!isForeground){
            LogUtil.d(TAG, "程序在后台");
            boolean isShow = SP.getBoolean(MyFirebaseMessagingService.this, Constants.FIREBASE_MESSAGE_SWITCH, true);
            LogUtil.d(TAG, "我在后台，是否显示推送："+isShow);
            // With the switch off, the message is dropped here and super.handleIntent is not
            // called.
            if(!isShow){
                return;
            }
            try{
                if(intent.getExtras() != null){
                    RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                    // Every extra is copied into the data map as its toString value.
                    for (String key : intent.getExtras().keySet()) {
                        builder.addData(key, intent.getExtras().get(key).toString());
                    }
                    onMessageReceived(builder.build());
                }else{
                    // An intent with no extras gets the default handling.
                    super.handleIntent(intent);
                }

            }catch(Exception e){
                // Any exception while rebuilding the message falls back to the default handling.
                super.handleIntent(intent);
            }
        } else {
            super.handleIntent(intent);
        }


        LogUtil.d(TAG, "接收到推送消息 handleIntent");

    }
	
	/**
	 * Does nothing when the package has no launch intent; otherwise posts one auto-cancelling
	 * notification that opens the launcher activity.
	 */
	public void showNotification(String title, String body) {
		Log.d(TAG, "---notify---title: " + title);
		Log.d(TAG, "---notify---body: " + body);
		Context context = getApplicationContext();
		PackageManager packageManager = context.getPackageManager();
		Intent i = packageManager.getLaunchIntentForPackage(context
				.getPackageName());

		if (i == null)
			return;

		// -1 means no icon was found; getInt also returns -1 when the meta-data key is missing.
		int ico = -1;
		
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			if(info != null && info.metaData != null){
				ico = info.metaData.getInt("com.google.firebase.messaging.default_notification_icon",-1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(ico == -1){
			LogUtil.d(TAG, "获得icon失败");
			// The fallback icon is the one of the activity the launch intent resolves to.
			ResolveInfo resolveInfo = packageManager.resolveActivity(i,
					PackageManager.MATCH_DEFAULT_ONLY);
			ico = resolveInfo.getIconResource();
			LogUtil.d(TAG, "AndroidManifest中没有配置meta data，,使用AppIcon");
		}
		
		// MAIN with LAUNCHER makes the intent match the one the home screen uses to start the app.
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// The notification id as request code gives each notification its own PendingIntent, which
		// FLAG_ONE_SHOT lets be used once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, nId, i,PendingIntent.FLAG_ONE_SHOT);

		// The large icon is decoded from the same resource as the small icon.
		Bitmap largeIconResource = BitmapFactory.decodeResource(
				getResources(), ico);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(ico).setLargeIcon(largeIconResource)
				.setContentTitle(title).setContentText(body).setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// The visibility, priority and category are set only on API 21 or higher.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // VISIBILITY_SECRET keeps the notification off a secure lock screen.
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setCategory(Notification.CATEGORY_MESSAGE);
		}               
				
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(nId, notificationBuilder.build());
		
		// The next notification gets a new id and a new request code.
		nId++;
	}
}
