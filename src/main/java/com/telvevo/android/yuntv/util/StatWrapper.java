package com.telvevo.android.yuntv.util;

import android.app.Activity;

import com.example.aa.global.Deployment;
import com.example.aa.util.LogUtil;

/**
 * Stand-in for the page statistics: the analytics service is not rebuilt, the page is only logged
 * when Deployment.supportStat is on.
 */
public class StatWrapper {

    public static void onResume(Activity activity) {
        if (Deployment.supportStat) {
            LogUtil.d("stat onResume: " + activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity) {
        if (Deployment.supportStat) {
            LogUtil.d("stat onPause: " + activity.getClass().getSimpleName());
        }
    }
}
