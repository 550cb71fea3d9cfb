/*
 * Handles Firebase JobDispatcher jobs by posting a runnable that finishes each job and asks for it
 * to be rescheduled.
 */
package com.zentalin.ilark.service;

import android.os.Handler;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    JobParameters jobParams;
    Handler handler = new Handler();

    final Runnable jobRunnable = new Runnable() {
        @Override
        public void run() {
            doJob(jobParams);
        }
    };

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        this.jobParams = jobParams;

        // With no delay, doJob still runs on a later turn of the handler's looper, so onStartJob
        // first returns true to signal that the job is still running.
        handler.postDelayed(jobRunnable, 0);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }

    // Reports the job as finished and asks for it to be rescheduled.
    public void doJob(JobParameters jobParams) {
        try {
            jobFinished(jobParams, true);
        } catch (Exception ignored) {
        }
    }
}
