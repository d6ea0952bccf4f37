package com.xiaomi.barrage.antiCarsick;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static com.xiaomi.barrage.TestSupport.resolver;
import static com.xiaomi.barrage.antiCarsick.services.AntiCarsickService.ballWidth;
import static com.xiaomi.barrage.antiCarsick.services.AntiCarsickService.balls;
import static com.xiaomi.barrage.antiCarsick.services.AntiCarsickService.calculateBallSize;
import static com.xiaomi.barrage.antiCarsick.services.AntiCarsickService.curBallsCooX;
import static com.xiaomi.barrage.antiCarsick.services.AntiCarsickService.curBallsCooY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.barrage.antiCarsick.services.AntiCarsickService;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AntiCarsickServiceTest {
    private static final float G = 9.80665f;
    private static final Set<Integer> EDGE_BALLS = Set.of(0, 1, 2, 3, 27, 28, 29, 30, 31);
    // Sensor time in ns. It only grows, as the service keeps the last samples' times in statics.
    private static long sensorClock = 1_000_000_000L;

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    private SensorManager sensorManager;

    @Before
    public void phoneSensors() {
        sensorManager = app().getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(gyroscope);
        shadowOf(sensorManager).addSensor(gravity);
    }

    private ServiceController<AntiCarsickService> startService() {
        ServiceController<AntiCarsickService> controller = Robolectric.buildService(AntiCarsickService.class).create();
        idle(0);
        return controller;
    }

    private void send(Sensor sensor, float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).setTimestamp(sensorClock).build());
    }

    /**
     * 50 Hz samples of a phone lying flat, screen up, in a vehicle accelerating by (ax, ay) m/s^2.
     * The looper runs 80 ms after each, so the 66 ms step a sample starts ends before the next.
     */
    private void ride(int samples, float ax, float ay) {
        for (int i = 0; i < samples; i++) {
            sensorClock += 20_000_000L;
            send(gravity, 0, 0, G);
            send(gyroscope, 0, 0, 0);
            send(accelerometer, ax, ay, G);
            idle(80);
        }
    }

    private static Set<Integer> shownBalls() {
        Set<Integer> shown = new TreeSet<>();
        for (int i = 0; i < AntiCarsickService.ballNumbers; i++) {
            if (balls[i].getAlpha() == 1f) {
                shown.add(i);
            }
        }
        return shown;
    }

    /** Each ball sits where the service puts one of its width, and that width is calculateBallSize's. */
    private static void assertBallsPlaced() {
        for (int i = 0; i < AntiCarsickService.ballNumbers; i++) {
            float width = calculateBallSize(curBallsCooX[i], curBallsCooY[i], i);
            assertEquals(width, ballWidth[i], 0.001f);
            assertEquals(width / AntiCarsickService.ball_size, balls[i].getScaleX(), 0.001f);
            assertEquals(i < 16 ? curBallsCooX[i] : curBallsCooX[i] - width, balls[i].getX(), 0.001f);
            assertEquals(curBallsCooY[i] - width / 2, balls[i].getY(), 0.001f);
        }
    }

    private static float screenCentreX(View ball) {
        int[] location = new int[2];
        ((View) ball.getParent()).getLocationOnScreen(location);
        return location[0] + ball.getX() + ball.getWidth() / 2f;
    }

    @Test
    public void overlayOfBallsMovesAgainstTheVehicleHidesWhenCalmAndFollowsRotation() {
        ServiceController<AntiCarsickService> controller = startService();
        AntiCarsickService service = controller.get();
        assertEquals(1, Settings.Secure.getInt(resolver(), "gb_anti_carsick", -1));

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        List<View> added = windows.getViews();
        assertEquals(1, added.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) added.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(320, params.width);
        assertEquals(470, params.height);
        assertEquals(16, service.leftLayout.getChildCount());
        assertEquals(16, service.rightLayout.getChildCount());
        assertEquals(EDGE_BALLS, shownBalls());
        for (int i : EDGE_BALLS) {
            float x = screenCentreX(balls[i]);
            assertTrue(i + " at " + x, i < 16 ? x < 320 / 4f : x > 320 * 3 / 4f);
        }
        assertBallsPlaced();

        // The vehicle speeds up along the screen's x: every ball drifts the other way.
        float[] startX = curBallsCooX.clone();
        float[] startY = curBallsCooY.clone();
        ride(15, 2f, 0f);
        for (int i = 0; i < AntiCarsickService.ballNumbers; i++) {
            assertTrue("ball " + i, curBallsCooX[i] < startX[i] - 5);
            assertEquals(startY[i], curBallsCooY[i], 0.001f);
        }
        assertBallsPlaced();
        assertEquals(EDGE_BALLS, shownBalls());

        // Calm for 3 s (and a 0.3 s fade) hides every ball; strong motion brings the edge balls back.
        ride(10, 0f, 0f);
        idle(3300);
        assertEquals(Set.of(), shownBalls());
        ride(10, -3f, 0f);
        idle(500);
        assertEquals(EDGE_BALLS, shownBalls());

        // Turned to landscape, the window and the balls are laid out for 470 x 320 again.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        idle(0);
        assertEquals(470, params.width);
        assertEquals(320, params.height);
        assertEquals(320 * AntiCarsickService.rowStart, curBallsCooX[0], 0.001f);
        assertEquals(470 / 2f - 320 * AntiCarsickService.rowStart, curBallsCooX[31], 0.001f);
        assertEquals(EDGE_BALLS, shownBalls());
        assertBallsPlaced();
        assertTrue(screenCentreX(balls[31]) > 470 * 3 / 4f);

        controller.destroy();
        assertEquals(0, Settings.Secure.getInt(resolver(), "gb_anti_carsick", -1));
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void motionEstimateNeedsNineOfTwelveSamplesToAgreeAndGrowsToAClamp() {
        ServiceController<AntiCarsickService> controller = startService();
        float start = curBallsCooX[0];
        // Over the last 12 samples the net vote must pass 8: alternating pushes never do, nor do
        // 9 agreeing ones beside 2 against and 1 for.
        for (int i = 0; i < 6; i++) {
            ride(1, 2f, 0f);
            ride(1, -2f, 0f);
        }
        ride(9, 2f, 0f);
        assertEquals(start, curBallsCooX[0], 0f);
        // The 10th gives 2 m/s^2 * (5 + 1/2) = 11, a 1.1 px step; the next one's gain is 5 + 2/2.
        ride(1, 2f, 0f);
        assertEquals(start - 1.1f, curBallsCooX[0], 0.001f);
        ride(1, 2f, 0f);
        assertEquals(start - 2.3f, curBallsCooX[0], 0.001f);
        // Hard braking is clamped to 80: 8 px a step, the other way.
        ride(12, -30f, 0f);
        float before = curBallsCooX[0];
        ride(1, -30f, 0f);
        assertEquals(before + 8f, curBallsCooX[0], 0.001f);
        controller.destroy();
    }

    @Test
    public void smallMotionIsIgnoredAndOnlyStrongMotionShowsBallsOrPostponesHiding() {
        ServiceController<AntiCarsickService> controller = startService();
        AntiCarsickService service = controller.get();
        float start = curBallsCooX[0];
        service.calculateCurResult(1.4f, -1.4f);
        idle(100);
        assertEquals(start, curBallsCooX[0], 0f);
        service.calculateCurResult(1.6f, 0f);
        idle(100);
        assertEquals(start - 0.16f, curBallsCooX[0], 0.001f);

        // Strong motion at 2 s: the first marks the balls shown, the next moves hiding to 5 s.
        idle(1800);
        service.calculateCurResult(6f, 0f);
        service.calculateCurResult(6f, 0f);
        idle(2500);
        assertEquals(EDGE_BALLS, shownBalls());
        idle(1000);
        assertEquals(Set.of(), shownBalls());

        // Hidden balls stay hidden for moderate motion or a faulty sample, and show for strong motion.
        service.calculateCurResult(4f, 4f);
        service.calculateCurResult(Float.NaN, 9f);
        idle(500);
        assertEquals(Set.of(), shownBalls());
        service.calculateCurResult(-6f, 0f);
        idle(500);
        assertEquals(EDGE_BALLS, shownBalls());
        controller.destroy();
    }

    @Test
    public void ballSizeFallsFromTheEdgeInThreeBandsAndFadesAtTopAndBottom() {
        AntiCarsickService.layoutShortEdge = 1000;
        AntiCarsickService.layoutWidth = 1000;
        AntiCarsickService.layoutHeight = 2000;
        int big = AntiCarsickService.ball_size;
        int mid = AntiCarsickService.ball_second_size;
        int small = AntiCarsickService.ball_third_size;
        // Left half from the left edge, right half mirrored from the right edge at 500.
        float[] fromEdge = {-1f, 0f, 23f, 46f, 104.9f, 163.8f, 281.6f, 317.5f, 353.4f, 400f};
        float[] size = {0f, 0f, big / 2f, big, (big + mid) / 2f, mid, small, small / 2f, 0f, 0f};
        for (int i = 0; i < fromEdge.length; i++) {
            assertEquals("left " + fromEdge[i], size[i], calculateBallSize(fromEdge[i], 1000f, 0), 0.01f);
            if (fromEdge[i] >= 0) {
                assertEquals("right " + fromEdge[i], size[i], calculateBallSize(500f - fromEdge[i], 1000f, 31), 0.01f);
            }
        }
        // Within 3.12 % of the height from the top or bottom the size fades to 0.
        assertEquals(0f, calculateBallSize(46f, 0f, 0), 0.01f);
        assertEquals(big / 2f, calculateBallSize(46f, 31.2f, 0), 0.01f);
        assertEquals(big / 2f, calculateBallSize(46f, 1968.8f, 0), 0.01f);
        assertEquals(0f, calculateBallSize(46f, 2000f, 0), 0.01f);
    }
}
