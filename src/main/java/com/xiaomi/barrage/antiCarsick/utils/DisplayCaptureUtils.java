package com.xiaomi.barrage.antiCarsick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.HardwareBuffer;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.barrage.antiCarsick.services.AntiCarsickService;

public class DisplayCaptureUtils {
    private static final String TAG = "DisplayCaptureUtils";
    // Capturing at a quarter of the resolution is enough to tell bright from dark.
    private static final float CAPTURE_SCALE = 0.25f;
    private static final int BRIGHT_LUMA = 128;

    /**
     * Captures the default display without the balls' own overlay and sets
     * AntiCarsickService.colors for each ball from the mean brightness of the screen under it:
     * bright gives 0 (a dark ball), dark gives 1 (a light ball). Without a capture the colours
     * stay as they are.
     */
    public static void getFullScreenshot(Context context) {
        Bitmap screen = captureDisplay();
        if (screen == null) {
            return;
        }
        int[] screenWH = ScreenUtil.getScreenWH(context);
        float scale = (float) screen.getWidth() / screenWH[0];
        int[] location = new int[2];
        for (int i = 0; i < AntiCarsickService.ballNumbers; i++) {
            ImageView ball = AntiCarsickService.balls[i];
            ((View) ball.getParent()).getLocationOnScreen(location);
            // Scaling keeps the centre, so the ball covers ballWidth around its view's centre.
            float centreX = (location[0] + ball.getX() + ball.getWidth() / 2f) * scale;
            float centreY = (location[1] + ball.getY() + ball.getHeight() / 2f) * scale;
            float half = Math.max(1f, AntiCarsickService.ballWidth[i] * scale) / 2;
            int left = clamp(Math.round(centreX - half), screen.getWidth() - 1);
            int top = clamp(Math.round(centreY - half), screen.getHeight() - 1);
            int width = Math.max(1, clamp(Math.round(centreX + half), screen.getWidth()) - left);
            int height = Math.max(1, clamp(Math.round(centreY + half), screen.getHeight()) - top);
            int[] pixels = new int[width * height];
            screen.getPixels(pixels, 0, width, left, top, width, height);
            long luma = 0;
            for (int pixel : pixels) {
                luma += (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
            }
            AntiCarsickService.colors[i] = luma / pixels.length >= BRIGHT_LUMA ? 0 : 1;
        }
        screen.recycle();
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * The platform's capture call for system apps (READ_FRAME_BUFFER), hidden from the SDK:
     * IWindowManager.captureDisplay with a synchronous ScreenCapture listener. Returns a software
     * copy of the frame, or null when the platform gives none.
     */
    private static Bitmap captureDisplay() {
        try {
            Class<?> builderClass = Class.forName("android.window.ScreenCapture$CaptureArgs$Builder");
            Object builder = builderClass.getConstructor().newInstance();
            builderClass.getMethod("setFrameScale", float.class).invoke(builder, CAPTURE_SCALE);
            Object root = AntiCarsickService.balls[0].getRootSurfaceControl();
            if (root != null) {
                // The overlay itself is left out, so a ball never measures its own colour.
                Object overlay = Class.forName("android.view.ViewRootImpl").getMethod("getSurfaceControl").invoke(root);
                builderClass.getMethod("setExcludeLayers", SurfaceControl[].class).invoke(builder, (Object) new SurfaceControl[]{(SurfaceControl) overlay});
            }
            Object args = builderClass.getMethod("build").invoke(builder);

            Class<?> screenCapture = Class.forName("android.window.ScreenCapture");
            Object listener = screenCapture.getMethod("createSyncCaptureListener").invoke(null);
            Object windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getWindowManagerService").invoke(null);
            Class.forName("android.view.IWindowManager").getMethod("captureDisplay", int.class,
                    Class.forName("android.window.ScreenCapture$CaptureArgs"),
                    Class.forName("android.window.ScreenCapture$ScreenCaptureListener"))
                    .invoke(windowManager, Display.DEFAULT_DISPLAY, args, listener);
            Object buffer = Class.forName("android.window.ScreenCapture$SynchronousScreenCaptureListener")
                    .getMethod("getBuffer").invoke(listener);
            if (buffer == null) {
                Log.d(TAG, "captureDisplay gave no frame");
                return null;
            }
            Bitmap hardware = (Bitmap) buffer.getClass().getMethod("asBitmap").invoke(buffer);
            if (hardware == null) {
                return null;
            }
            // A hardware bitmap cannot be read pixel by pixel.
            Bitmap copy = hardware.copy(Bitmap.Config.ARGB_8888, false);
            hardware.recycle();
            ((HardwareBuffer) buffer.getClass().getMethod("getHardwareBuffer").invoke(buffer)).close();
            return copy;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "captureDisplay failed", e);
            return null;
        }
    }
}
