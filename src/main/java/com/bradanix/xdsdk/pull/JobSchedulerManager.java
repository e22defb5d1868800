/*
 * Turns a stored JSON push payload into local notifications, driven by the platform JobScheduler.
 * buildJob registers one persisted job that runs JobSchedulerService. That service calls
 * excuteJob, which reads the payload from SP, parses it through PushBean and passes each
 * notification entry to analysisContent. An entry is shown only when its md5 is not yet in today's
 * history and the current time, in the entry's zone, lies inside its start/stop window. Showing it
 * appends the md5 to that history. The two formatters and the notification builder are instance
 * fields shared by every entry of a run.
 */
package com.bradanix.xdsdk.pull;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.pull.bean.PushBean;
import com.bradanix.xdsdk.utils.LogUtil;
import com.bradanix.xdsdk.utils.SP;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager {

    /**
     * Lazily created singleton; it holds the application Context of the first caller, so a job
     * service that calls first is not kept alive by it.
     */
    static JobSchedulerManager instance;

    private Context mContext;
    /**
     * Replaced for each notification shown; kept as a field because setSmallIcon works on it
     * instead of taking a parameter.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private DateFormat formatter, formatterYMD;
    private JobScheduler jobScheduler;
    /**
     * Set by buildJob; until then schedule does nothing.
     */
    private JobInfo mJobInfo;

    /**
     * A fixed id, so scheduling again with the same JobInfo replaces the pending job instead of
     * adding a second one.
     */
    private int jobId = 1000;				// 任务编号
    /**
     * In milliseconds. The job sets no other constraints, so this deadline alone decides how soon
     * it runs.
     */
    private final long DEADLINE_TIME = 5000;        // 最迟 5s 执行

    private JobSchedulerManager(Context context) {
        this.mContext = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both formatters are shared; analysisContent sets each bean's time zone on them, or the
        // device's when the bean has none.
        this.formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.formatterYMD = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Only the first caller's context is kept, as its application context; contexts passed on
     * later calls are ignored.
     */
    public static JobSchedulerManager getInstance(Context context) {
        if (instance == null){
            synchronized (JobSchedulerManager.class){
                if (instance == null){
                    instance = new JobSchedulerManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Builds the JobInfo into mJobInfo and schedules it. setPersisted(true) makes the platform
     * require the RECEIVE_BOOT_COMPLETED permission in the app.
     */
    public void buildJob() {
        JobInfo.Builder builder = new JobInfo.Builder( jobId ,
                new ComponentName(mContext.getPackageName(), JobSchedulerService.class.getName()));
        builder.setOverrideDeadline(DEADLINE_TIME);
        //重启设备后保留任务
        builder.setPersisted(true);
        mJobInfo = builder.build();
        schedule();
    }

    /**
     * Re-submits the last built JobInfo. The service's delayed worker calls this so the job runs
     * again.
     */
    public void schedule() {
        if (jobScheduler != null && mJobInfo != null) {
            jobScheduler.schedule( mJobInfo );
        }
    }

    /*
     * 执行推送任务
     */
    public void excuteJob() {

        // An empty or missing stored payload skips the whole run.
        String jsonStr = SP.getString(mContext, Constants.PUSH_CONTENT, "");
        LogUtil.d("sdk excuteJob", jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // parser fills this new bean and returns it, or returns null when ret is not 0 or
                // there is no notifications array.
                PushBean mPushBean = new PushBean().parser(json);
                if (null != mPushBean) {
                    List list = mPushBean.notifyBeans;
                    // Entries are handled in list order. Date parse failures are caught inside
                    // analysisContent, so one bad entry does not stop the later ones.
                    for (int i = 0; i < list.size(); i++) {
                        PushBean.NotificationBean bean = (PushBean.NotificationBean) list.get(i);
                        analysisContent( bean );
                    }
                }
            } catch (JSONException e) {
                // Reached when the stored text is not a valid JSON object; nothing is shown for
                // this run.
                e.printStackTrace();
            }
        }

    }

    /**
     * Uses bean.id as the notification id, so an entry with the same id as an earlier one replaces
     * it on screen.
     */
    private void analysisContent( PushBean.NotificationBean bean ){

        // isPushByMd5 also rolls the stored history over to today's date prefix, so it must run
        // before savePushByMd5 appends to that history.
        if( null == bean || TextUtils.isEmpty( bean.md5 ) || isPushByMd5( bean.md5 ) )   // md5 不存在或者存在历史，忽略
            return;

        int id = bean.id;
        // TimeZone.getTimeZone gives GMT for an id it does not recognise.
        if (!TextUtils.isEmpty(bean.timeZone)) {
            formatter.setTimeZone(TimeZone.getTimeZone(bean.timeZone));
            formatterYMD.setTimeZone(TimeZone.getTimeZone(bean.timeZone));
        } else {
            formatter.setTimeZone(TimeZone.getDefault());
            formatterYMD.setTimeZone(TimeZone.getDefault());
        }
        // Takes the current time as text in the bean's zone, then parses it back below, so both
        // sides are compared as wall-clock text in that zone.
        String currentTimeStr = formatter.format(new Date());

        try {
            // start_time and stop_time must begin with the yyyy-MM-dd HH:mm:ss pattern. An empty
            // or differently shaped string throws ParseException, and the entry is skipped.
            Date startTime = formatter.parse(bean.startTime);
            Date stopTime = formatter.parse(bean.stopTime);
            Date currentTime = formatter.parse(currentTimeStr);

            // Both ends of the window are inclusive. compareTime then also requires the time of
            // day to be at or after the start's. Example: with a start of 09:30 on day one, a
            // current time of 08:00 on day two passes the first two tests but fails compareTime.
            // The entry therefore shows only from 09:30 on each day of the window.
            if (currentTime.getTime() <= stopTime.getTime()
                    && startTime.getTime() <= currentTime.getTime()
                    && compareTime(currentTime, startTime)) {
                // A fresh builder per entry, so a title, text or intent from an earlier entry does
                // not carry over. setSmallIcon reads this field, so it must come after this
                // assignment.
                mBuilder = new NotificationCompat.Builder(mContext);
                setSmallIcon();
                if (!TextUtils.isEmpty(bean.title)) {
                    mBuilder.setContentTitle( bean.title );
                }
                if (!TextUtils.isEmpty(bean.body)) {
                    mBuilder.setContentText( bean.body );
                }

                if (!TextUtils.isEmpty(bean.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.url));
                    // Request code 1 is shared by every notification, so notifications with the
                    // same url share one PendingIntent, and no flag cancels an earlier one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent p = PendingIntent.getActivity(mContext, 1, intent, 0);
                    mBuilder.setContentIntent(p);
                }

                // The md5 is saved only after notify returns, so an entry that throws before this
                // point is tried again on the next run.
                mNotificationManager.notify(id, mBuilder.build());
                savePushByMd5( bean.md5 );
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the app's own application icon as the small icon. If the package lookup fails, the
     * builder gets no icon and no color.
     */
    private void setSmallIcon() {

        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            int iconId = packageInfo.applicationInfo.icon;
            mBuilder.setSmallIcon(iconId);
            mBuilder.setColor( Color.BLACK );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares time of day only. Both dates are formatted back to yyyy-MM-dd HH:mm:ss, and the
     * hour is read at characters 11–12 and the minute at 14–15; seconds are ignored. Example:
     * 14:05 against 14:05 has equal hours and equal minutes, so the last branch returns true,
     * while 13:59 against 14:00 returns false.
     */
    private boolean compareTime(Date currentTime, Date startTime) {

        String currentTimeFormat = formatter.format(currentTime);
        String startTimeFormat = formatter.format(startTime);

        String cHour = currentTimeFormat.substring(11, 13);
        String sHour = startTimeFormat.substring(11, 13);
        String cMin = currentTimeFormat.substring(14, 16);
        String sMin = startTimeFormat.substring(14, 16);

        int cHourInt = Integer.valueOf(cHour);
        int sHourInt = Integer.valueOf(sHour);
        int cMinInt = Integer.valueOf(cMin);
        int sMinInt = Integer.valueOf(sMin);

        if( cHourInt > sHourInt ){
            return true;
        }else if( cHourInt < sHourInt ){
            return false;
        }else if( cMinInt > sMinInt ){
            return true;
        }else{
            return cMinInt >= sMinInt;
        }
    }

    /**
     * A null or empty list (a new day, or no history yet) means the md5 has not been pushed.
     */
    private boolean isPushByMd5( String md5 ) {

        String[] values = getPushHistoryByDate();
        if( null != values && values.length != 0 ){
            for( int i = 0; i < values.length; i++ ){
                if( TextUtils.equals( values[i], md5 ) )
                    return true;
            }
        }
        return false;
    }

    /*
     * sp 数据格式：yyyy-MM-dd:md5,md5,
     */
    private void savePushByMd5( String md5 ) {
        // Appends to the raw stored string and relies on the check having already written the
        // "date:" prefix. With D as today's date: "D:" becomes "D:a1," and then "D:a1,b2,".
        String value = SP.getString(mContext, Constants.PUSH_HISTORY, "");
        value += md5 + ",";
        SP.putString(mContext, Constants.PUSH_HISTORY, value);
    }

    /**
     * Returns today's md5 list or null. When the stored value is empty or dated another day, it
     * resets the value to just "today:", so the history never spans more than one day. The date is
     * formatted in formatterYMD's zone, which analysisContent sets for each entry.
     */
    private String[] getPushHistoryByDate(){

        String[] md5List = null;
        String date = formatterYMD.format(new Date());
        String value = SP.getString( mContext, Constants.PUSH_HISTORY, "" );
        if( !TextUtils.isEmpty( value ) ){
            // Example: "D:a1,b2," splits into "D" and "a1,b2,". The second split gives "a1" and
            // "b2", because String.split drops the trailing empty string.
            String[] values = value.split( ":" );
            if( null != values && values.length != 0 ){
                if( !TextUtils.equals( values[0], date ) ){
                    SP.putString( mContext, Constants.PUSH_HISTORY, date + ":" );
                }else{
                    // A value of only "D:" splits to one element, so no list is returned.
                    if( values.length > 1 ){
                        value = values[1];
                        if( !TextUtils.isEmpty( value ) ){
                            md5List = value.split(",");
                        }
                    }
                }
            }else{
                // Reached when the stored value is only colons, which split turns into an empty
                // array.
                SP.putString( mContext, Constants.PUSH_HISTORY, date + ":" );
            }
        }else{
            SP.putString( mContext, Constants.PUSH_HISTORY, date + ":" );
        }

        return md5List;
    }

}
