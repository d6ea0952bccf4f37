/*
 * Drives a laid-out BarrageView on Robolectric's main-looper clock and checks its scroll timing,
 * line placement, callbacks, clearing, touch handling and painting. Each test sets up the shared
 * DanmuContext and calls prepare, whose prepared callback starts the view. It then adds barrages
 * through the context's factory and advances the clock with run or idle. run samples the visible
 * barrages at every 16 ms frame into seen and overlapSeen, so assertions read first and last
 * appearance times and left edges from that record, while events keeps the callback order.
 */
package com.xiaomi.barrage.controller;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.danmu.model.DanmuTimer;
import com.xiaomi.barrage.danmu.model.IDanmus;
import com.xiaomi.barrage.danmu.model.android.BaseCacheStuffer;
import com.xiaomi.barrage.danmu.model.android.DanmuContext;
import com.xiaomi.barrage.danmu.model.android.Danmus;
import com.xiaomi.barrage.danmu.model.android.SpannedCacheStuffer;
import com.xiaomi.barrage.danmu.parser.BaseBarrageParser;
import com.xiaomi.barrage.ui.view.BarrageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarrageEngineTest {
    private static final int WIDTH = 1000;

    private final BarrageView view = new BarrageView(app(), null);
    /**
     * Shared by the view and the factory: changes made after prepare, such as the line limits in
     * linesAndOverlap, still change how later barrages are placed.
     */
    private final DanmuContext context = DanmuContext.create();
    /**
     * callbacksAndClock asserts the exact count and order of these strings, so noting another
     * callback here changes that test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Both hooks do nothing; setCacheStuffer takes this proxy alongside each stuffer.
     */
    private final BaseCacheStuffer.Proxy proxy = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseBarrage danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseBarrage danmaku) {
        }
    };
    /** Per barrage: clock when first and last seen on screen, and its left edge then. */
    private final Map<BaseBarrage, float[]> seen = new LinkedHashMap<>();
    /**
     * Sticky across run calls: once set it stays true for the rest of the test.
     */
    private boolean overlapSeen;

    @Before
    public void setUp() {
        // Gives the view its 1000 x 300 size; the right-edge check in the duration test depends on
        // this width.
        view.layout(0, 0, WIDTH, 300);
        context.setCacheStuffer(new SpannedCacheStuffer(), proxy);
        view.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Records isPrepared from inside the callback; the test expects false here, though
                // the view reports prepared once prepare returns.
                events.add("prepared " + view.isPrepared());
                // Starting here runs the clock from 0, so idle(500) right after prepare reads 500.
                view.start();
            }

            @Override
            public void updateTimer(DanmuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseBarrage danmaku) {
                // The clock is noted so callbacksAndClock can check the entry time, e.g. "shown x
                // 7.." for a barrage set at 700.
                events.add("shown " + danmaku.text + " " + view.getCurrentTime());
            }

            @Override
            public void drawingFinished() {
                events.add("finished " + view.getCurrentTime());
            }
        });
    }

    /**
     * Both maps are keyed by type 1, the only type the factory is asked for here. The parser
     * yields no barrages, so everything on screen comes from addDanmaku.
     */
    private void prepare(int maxLines, boolean preventOverlap) {
        context.setMaximumLines(Collections.singletonMap(1, maxLines))
               .preventOverlapping(Collections.singletonMap(1, preventOverlap));
        view.prepare(new BaseBarrageParser() {
            @Override
            protected Danmus parse() {
                return new Danmus();
            }
        }, context);
    }

    private BaseBarrage add(String text, long time) {
        BaseBarrage danmaku = context.mDanmuFactory.createDanmu(1);
        danmaku.text = text;
        danmaku.textSize = 20;
        // Padding counts into the painted width (see the paint test), so every barrage is at least
        // 300 px wide plus its text.
        danmaku.paddingleft = danmaku.paddingright = 150;
        danmaku.paddingtop = danmaku.paddingbottom = 20;
        // The clock time, in ms, at which it should come in.
        danmaku.setTime(time);
        view.addDanmaku(danmaku);
        return danmaku;
    }

    /** Lets ms pass frame by frame, noting what is on screen and whether two on screen overlap. */
    private void run(long ms) {
        // Runs in whole frames, so a length that is not a multiple of 16 rounds up: run(100) is 7
        // frames, 112 ms.
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            List<RectF> rects = new ArrayList<>();
            for (BaseBarrage b : view.getCurrentVisibleDanmakus().getCollection()) {
                float[] s = seen.get(b);
                if (s == null) {
                    // Layout is {first clock, first left, last clock, last left}. s[3] stays 0
                    // until the next frame, so the first check compares the left edge with itself.
                    seen.put(b, s = new float[] {view.getCurrentTime(), b.getLeft(), 0, 0});
                }
                assertTrue("moves right to left", b.getLeft() <= (s[3] == 0 ? s[1] : s[3]));
                s[2] = view.getCurrentTime();
                s[3] = b.getLeft();
                RectF rect = new RectF(b.getLeft(), b.getTop(), b.getRight(), b.getBottom());
                for (RectF other : rects) {
                    // RectF.intersects uses strict comparisons, so lines that only touch, as in
                    // the two-line case, do not count as overlap.
                    overlapSeen |= RectF.intersects(rect, other);
                }
                rects.add(rect);
            }
        }
    }

    @Test
    public void durationFollowsSpeedFactorAndBarrageCrossesInIt() {
        context.setScrollSpeedFactor(1f);
        // At factor 1 a barrage lasts 3800 ms; 0.5 halves it to 1900.
        assertEquals(3800, context.mDanmuFactory.createDanmu(1).getDuration());
        context.setScrollSpeedFactor(0.5f);
        prepare(1, true);
        BaseBarrage fast = add("fast", 100);
        context.setScrollSpeedFactor(1f);
        assertEquals("fixed when made", 1900, fast.getDuration());

        // 132 frames, 2112 ms, enough for a barrage set at 100 with 1900 ms to leave at 2000.
        run(2100);
        float[] s = seen.get(fast);
        // What is on screen is known as of the last tick, up to a frame before the clock.
        assertTrue("comes in at its time", s[0] >= 100 && s[0] <= 132);
        assertTrue("at the right edge", s[1] > WIDTH - 20);
        assertEquals("has left after its duration", 2000, s[2], 16);
        assertTrue(view.getCurrentVisibleDanmakus().isEmpty());
    }

    @Test
    public void linesAndOverlap() {
        // One line, no overlap: the second waits until the first is fully in and cannot be caught.
        prepare(1, true);
        BaseBarrage first = add("a long first barrage", 0);
        BaseBarrage second = add("b", 0);
        run(8000);
        assertFalse(overlapSeen);
        // The first starts within two frames of time 0.
        assertTrue(seen.get(first)[0] <= 32);
        assertTrue(seen.get(second)[0] > 200);
        // An equal top shows both are on the single line.
        assertEquals(first.getTop(), second.getTop(), 0);

        // Two lines: the second takes the line below at once.
        context.setMaximumLines(Collections.singletonMap(1, 2));
        // Timed at the current clock, about 8000 ms after the first phase, so both come in at
        // once.
        first = add("c", view.getCurrentTime());
        second = add("d", view.getCurrentTime());
        run(100);
        assertEquals(seen.get(first)[0], seen.get(second)[0], 0);
        // The second line starts exactly where the first ends.
        assertEquals(first.getBottom(), second.getTop(), 0);
        // Longer than the 3800 ms duration, so c and d are gone before the overlap phase.
        run(4000);

        // One line with overlap allowed: both come in together on it.
        context.setMaximumLines(Collections.singletonMap(1, 1)).preventOverlapping(Collections.singletonMap(1, false));
        first = add("e", view.getCurrentTime());
        second = add("f", view.getCurrentTime());
        run(100);
        // Nothing overlapped before (checked at the first phase; touching lines do not count), so
        // this comes from e and f.
        assertTrue(overlapSeen);
        assertEquals(seen.get(first)[0], seen.get(second)[0], 0);
        assertEquals(first.getTop(), second.getTop(), 0);
    }

    @Test
    public void callbacksAndClock() {
        prepare(1, true);
        assertEquals("prepared false", events.get(0));
        assertTrue(view.isPrepared());

        idle(500);
        assertEquals(500, view.getCurrentTime());
        view.pause();
        assertTrue(view.isPaused());
        idle(300);
        // Paused time does not advance the clock, and resume carries on from 500 rather than
        // jumping to 800.
        assertEquals(500, view.getCurrentTime());
        view.resume();
        idle(200);
        assertEquals(700, view.getCurrentTime());

        add("x", 700);
        // x comes in at 700 and leaves at 700 + 3800 = 4500, inside this run.
        run(4000);
        // updateTimer is not noted; shown once when it comes in, finished once when it has left.
        assertEquals(3, events.size());
        assertTrue(events.get(1).startsWith("shown x 7"));
        assertTrue(events.get(2).startsWith("finished 4"));

        view.stop();
        long stopped = view.getCurrentTime();
        idle(500);
        // After stop the clock no longer moves.
        assertEquals(stopped, view.getCurrentTime());
    }

    @Test
    public void clearAndRemove() {
        // Three lines give both barrages room on screen at once.
        prepare(3, true);
        BaseBarrage onScreen = add("on screen", 0);
        BaseBarrage later = add("later", 1000);
        run(100);
        assertTrue(view.getCurrentVisibleDanmakus().getCollection().contains(onScreen));
        // Clears only what is on screen; later, due at 1000, is still queued.
        view.clearDanmakusOnScreen();
        assertTrue(view.getCurrentVisibleDanmakus().isEmpty());
        run(1000);
        assertNotNull("waiting ones still come", seen.get(later));

        // Emptied so the check below sees only what appears after removal, including later, which
        // was on screen.
        seen.clear();
        long now = view.getCurrentTime();
        add("waiting", now + 500);
        // Removes waiting, not yet due, as well as what is on screen.
        view.removeAllDanmakus(true);
        assertTrue(view.getCurrentVisibleDanmakus().isEmpty());
        run(1000);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void tapsAndLongPress() {
        final Map<String, IDanmus> clicks = new HashMap<>();
        view.setOnDanmakuClickListener(new IBarrageView.OnDanmuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmus danmus) {
                clicks.put("click", danmus);
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmus danmus) {
                clicks.put("long", danmus);
                return true;
            }

            @Override
            public boolean onViewClick(IBarrageView barrageView) {
                clicks.put("view", null);
                return false;
            }
        });
        // A larger factor lengthens the duration (0.5 gave 1900 against 3800 at 1), so the barrage
        // moves slowly while the taps land on its centre.
        context.setScrollSpeedFactor(3f);
        prepare(1, true);
        BaseBarrage danmaku = add("tap me", 0);
        run(500);
        float x = (danmaku.getLeft() + danmaku.getRight()) / 2;
        float y = (danmaku.getTop() + danmaku.getBottom()) / 2;

        touch(x, y, 0);
        assertTrue(clicks.get("click").getCollection().contains(danmaku));
        // Holding 600 ms counts as a long press; a 0 ms hold is a click.
        touch(x, y, 600);
        assertTrue(clicks.get("long").getCollection().contains(danmaku));
        // Taps that hit a barrage do not reach onViewClick.
        assertNull(clicks.get("view"));
        // 10 px below the only line hits no barrage, so the view click fires.
        touch(x, danmaku.getBottom() + 10, 0);
        assertTrue(clicks.containsKey("view"));
    }

    @Test
    public void paintsBubbleIconAndTextThroughStuffer() {
        final List<String> painted = new ArrayList<>();
        context.setCacheStuffer(new SpannedCacheStuffer() {
            @Override
            public void drawStroke(BaseBarrage d, String lineText, Canvas c, float left, float top, Paint paint) {
                painted.add(lineText + " at " + left + " in " + paint.getColor() + " size " + paint.getTextSize());
            }
        }, proxy).setScaleTextSize(2f);
        prepare(1, true);
        ColorDrawable icon = new ColorDrawable(Color.GREEN);
        icon.setBounds(0, 0, 30, 30);
        SpannableStringBuilder text = new SpannableStringBuilder("iconhi");
        text.setSpan(new ImageSpan(icon) {
            @Override
            public void draw(Canvas c, CharSequence t, int start, int end, float x, int top, int y, int bottom, Paint p) {
                painted.add("icon at " + x);
            }
        }, 0, 4, 0);
        BaseBarrage danmaku = context.mDanmuFactory.createDanmu(1);
        danmaku.text = text;
        danmaku.textSize = 20;
        danmaku.textColor = Color.RED;
        danmaku.paddingleft = 150;
        view.addDanmaku(danmaku);
        run(100);
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        // The span replaces the four characters of "icon" with the 30 px icon, so the width is
        // left padding 150 + icon 30 + "hi" at 40 px.
        assertEquals(150 + 30 + paint.measureText("hi"), danmaku.paintWidth, 0.01);

        // It is painted once into its cache bitmap, and again after invalidateDanmaku.
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, 300, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The second draw reuses the cached bitmap, so nothing is painted twice.
        view.draw(canvas);
        // Icon and text both start after the 150 px left padding, with the text in red at the
        // scaled size 40.
        assertEquals(Arrays.asList("icon at 150.0", "iconhi at 150.0 in " + Color.RED + " size 40.0"), painted);
        view.invalidateDanmaku(danmaku, true);
        view.draw(canvas);
        // Invalidating repaints both icon and text, giving 4 entries.
        assertEquals(4, painted.size());
    }

    /**
     * Both events share one down time; idling between them lets the looper run the long-press
     * timer.
     */
    private void touch(float x, float y, long holdMs) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMs);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
