package com.xiaomi.barrage.antiCarsick.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.xiaomi.barrage.antiCarsick.services.AntiCarsickService;

/**
 * Moves and fades the balls of AntiCarsickService, placing them as the service does: a left ball's
 * left edge at x, a right ball's right edge at x, each centred on y and scaled to its width.
 */
public class AntiCarsickAnimationHelper {
    private static final long FADE_DURATION_MS = 300;
    private static final boolean[] hiddenBalls = new boolean[AntiCarsickService.ballNumbers];

    /** Records whether ball index belongs to the set kept transparent while the balls show. */
    public static void updateState(int index, boolean hidden) {
        hiddenBalls[index] = hidden;
    }

    /** Fades every ball out, or fades back in the balls not in the hidden set. */
    public static void onBallHideOrShow(boolean hide) {
        for (int i = 0; i < AntiCarsickService.ballNumbers; i++) {
            AntiCarsickService.balls[i].animate().alpha(hide || hiddenBalls[i] ? 0f : 1f).setDuration(FADE_DURATION_MS);
        }
    }

    /**
     * (accX, accY) is the motion step in screen axes, already scaled to pixels. Every ball moves
     * the other way over durationMs, as things inside the vehicle seem to, so the eyes see what
     * the body feels. When it ends, animIsRunningFlag lets the service start the next step.
     */
    public static void startBallAnimation(final float accX, final float accY, long durationMs) {
        final float[] startX = AntiCarsickService.curBallsCooX.clone();
        final float[] startY = AntiCarsickService.curBallsCooY.clone();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            for (int i = 0; i < AntiCarsickService.ballNumbers; i++) {
                placeBall(i, startX[i] - accX * fraction, startY[i] - accY * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AntiCarsickService.animIsRunningFlag = true;
            }
        });
        AntiCarsickService.valueAnimator = animator;
        animator.start();
    }

    /**
     * A half's balls sit in a band four columns wide (from the left edge, or up to the middle for
     * the right half) and four rows high (the long edge plus overHeightRate); a ball leaving the
     * band comes back in on its other side, where calculateBallSize makes it small.
     */
    private static void placeBall(int i, float x, float y) {
        float bandWidth = AntiCarsickService.layoutShortEdge * AntiCarsickService.stepBallWidth * 4;
        float bandHeight = AntiCarsickService.layoutLongEdge * (1 + AntiCarsickService.overHeightRate);
        boolean left = i < AntiCarsickService.ballNumbers / 2;
        float bandStart = left ? 0 : AntiCarsickService.layoutWidth * 0.5f - bandWidth;
        x = bandStart + wrap(x - bandStart, bandWidth);
        y = wrap(y, bandHeight);
        float width = AntiCarsickService.calculateBallSize(x, y, i);
        AntiCarsickService.curBallsCooX[i] = x;
        AntiCarsickService.curBallsCooY[i] = y;
        AntiCarsickService.ballWidth[i] = width;

        ImageView ball = AntiCarsickService.balls[i];
        ball.setX(left ? x : x - width);
        ball.setY(y - width / 2);
        ball.setScaleX(width / AntiCarsickService.ball_size);
        ball.setScaleY(width / AntiCarsickService.ball_size);
    }

    private static float wrap(float value, float length) {
        float rest = value % length;
        return rest < 0 ? rest + length : rest;
    }
}
