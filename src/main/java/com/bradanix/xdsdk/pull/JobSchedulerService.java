/*
 * Runs the push check each time the platform starts the job and arranges for the job to run again.
 * onStartJob hands excuteJob to a single background thread, which reports the job finished when
 * done. It also posts mWorker on the main-thread Handler to schedule the job again after five
 * minutes. onStopJob cancels that repost.
 */
package com.bradanix.xdsdk.pull;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    private final long DELAYED_TIME = 1000 * 60 * 5;        // 5min 执行一次
    Handler mHandler = new Handler();
    ExecutorService singleThreadExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // run一个 单一线程的线程池
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JobSchedulerManager.getInstance( JobSchedulerService.this ).excuteJob();
                // false asks for no retry; the next run comes from mWorker's reschedule.
                jobFinished(params, false);      // 这个表示任务执行完成
            }
        });
        // 延迟5分钟重启一次
        mHandler.postDelayed(mWorker, DELAYED_TIME);
        // true tells the system work continues on another thread until jobFinished is called.
        return true;
    }

    Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            JobSchedulerManager.getInstance( JobSchedulerService.this ).schedule();
        }
    };

    @Override
    public void onDestroy() {
        // Lets a queued run finish, then ends the executor's thread with the service.
        singleThreadExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        mHandler.removeCallbacks(mWorker);
        // false tells the system not to reschedule this stopped run itself.
        return false;
    }
}
