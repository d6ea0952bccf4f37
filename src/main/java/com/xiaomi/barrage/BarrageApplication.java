/*
 * Applies the application's manifest theme at startup and creates a three-thread scheduled pool,
 * shared through a static field.
 */
package com.xiaomi.barrage;

import android.app.Application;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BarrageApplication extends Application {
    /**
     * Stays null until onCreate runs.
     */
    public static ScheduledExecutorService executors;

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(getApplicationInfo().theme);
        executors = Executors.newScheduledThreadPool(3);
    }
}
