package com.xiaomi.barrage.antiCarsick.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * The display's real size in pixels in the current orientation, as {width, height}, bars
     * and cutouts included.
     */
    public static int[] getScreenWH(Context context) {
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
        return new int[]{bounds.width(), bounds.height()};
    }
}
