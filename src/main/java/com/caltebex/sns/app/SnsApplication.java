/*
 * Keeps the running Application in a static field at onCreate and sets up ToastUtils; getInstance
 * gives null before that.
 */
package com.caltebex.sns.app;

import android.app.Application;

import me.goldze.mvvmhabit.utils.ToastUtils;

public class SnsApplication extends Application {
    private static SnsApplication instance;

    public static SnsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this);
    }
}
