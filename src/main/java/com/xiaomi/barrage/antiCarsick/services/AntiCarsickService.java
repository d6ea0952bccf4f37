/*
 * Draws a full-screen, non-touchable overlay of 32 dots along the left and right edges and shifts
 * them as the vehicle accelerates, using the accelerometer, gyroscope and gravity sensors.
 * onCreate sets a secure setting to 1, registers the sensors, starts a work thread that runs
 * periodic screen captures and garbage collection, and adds the overlay window; the dots are built
 * later in posted runnables, and sensor handling waits until both halves report ready. Each sensor
 * event goes to onAlgoInference, which keeps a gravity estimate and turns filtered linear
 * acceleration into angle_x/angle_y. Accelerometer events then rotate these angles into screen
 * axes and pass them to calculateCurResult, which shows, hides and animates the dots through
 * AntiCarsickAnimationHelper. Dot views, positions, sizes and the animator are public static
 * fields, so other classes can reach them; onDestroy sets the setting back to 0 and tears
 * everything down.
 */
package com.xiaomi.barrage.antiCarsick.services;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.antiCarsick.helper.AntiCarsickAnimationHelper;
import com.xiaomi.barrage.antiCarsick.helper.ReflectHelper;
import com.xiaomi.barrage.antiCarsick.utils.DisplayCaptureUtils;
import com.xiaomi.barrage.antiCarsick.utils.ScreenUtil;

public class AntiCarsickService extends Service implements SensorEventListener {
    /**
     * Fractions of the layout's short edge that give the three dot sizes on high-density phones;
     * for a 1440 px short edge they give 44, 37 and 14 px after the int casts.
     */
    private static final float maxBallRate = 0.0306F;
    private static final float midBallRate = 0.0259F;
    private static final float minBallRate = 0.0102F;
    private static final int freq = 50; // 50Hz

    private SensorManager sensorManager;
    private Sensor gravSensor;
    private Sensor gyrSensor;
    private Sensor accSensor;

    /**
     * Guards the writes to mBallIsShowing made by the hide timer and by the show path in
     * calculateCurResult.
     */
    private final Object lock = new Object();
    /**
     * Created during construction, so it posts to the thread that creates the service; it runs the
     * 3 s hide timer and the 15 s no-sensor watchdog.
     */
    private Handler handler = new Handler();
    /**
     * The first call to calculateCurResult starts an animation unconditionally; every later one
     * must wait for animIsRunningFlag.
     */
    private boolean isFirstAnimation = true;
    /**
     * Gates captureRunnable: cleared whenever the dots are hidden and set again when they are
     * shown.
     */
    private boolean needForCapture = true;

    /**
     * Pixel sizes of the first, second and third size band; each dot view is laid out at ball_size
     * and scaled down to its computed width, so changing ball_size changes every dot's base box.
     */
    public static int ball_size = 33;
    public static int ball_second_size = 28;
    public static int ball_third_size = 15;
    /**
     * Set from mainLayout once it has been laid out and reset from ScreenUtil on configuration
     * changes; calculateBallSize and the dot placement read them.
     */
    public static int layoutWidth;
    public static int layoutHeight;
    public static int layoutLongEdge;
    public static int layoutShortEdge;
    private static final long DELAY_BALL_HIDE_TIME = 3000;
    private static final long TIME_OUT_DELAY_MS = 15000;
    /**
     * Indices 0 to 15 are the left dots and 16 to 31 the right ones, four per column, so i / 4 is
     * the column and i % 4 the row.
     */
    public static final int ballNumbers = 32;
    /**
     * Replaced with a fresh animator in initWindow; calculateCurResult ends and nulls it before
     * starting each later animation.
     */
    public static ValueAnimator valueAnimator;

    private static View view;

    private Context mContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * Holds Configuration.orientation, not a Surface rotation constant, and is compared against
     * newConfig.orientation.
     */
    private int oldRotation = 1;
    private int oldDensity;
    private float animationXSpeed;
    private float animationYSpeed;

    /**
     * Volatile because captureLayer sets it on the work thread while onSensorChanged reads and
     * clears it on the sensor thread.
     */
    private volatile boolean curCaptureState = false;
    private boolean mCurCaptureNeedGC = false;
    /**
     * After the first animation a new one starts only while this is true; in this class it is only
     * ever cleared.
     */
    public static boolean animIsRunningFlag = true;

    /**
     * Per-dot arrays indexed like balls; curBallsCooX/Y hold the anchor point before the width
     * offset that setX/setY apply, and colors holds 0 for the dark drawable or anything else for
     * light.
     */
    public static ImageView[] balls = new ImageView[ballNumbers];
    public static float[] curBallsCooX = new float[ballNumbers];
    public static float[] curBallsCooY = new float[ballNumbers];
    public static int[] colors = new int[ballNumbers];
    public static float[] ballWidth = new float[ballNumbers];

    /**
     * Layout fractions: rowStart and stepBallWidth give a column's x as a share of the short edge,
     * colOneStart/colTwoStart stagger the first row for even and odd columns and stepBallHeight
     * spaces rows along the long edge, and colBoundary is the share of layoutHeight over which
     * dots fade at the top and bottom.
     */
    public static final float rowStart = 0.046f;
    public static final float stepBallWidth = 0.1178f;
    public static final float stepBallHeight = 0.2755f;
    public static final float colOneStart = 0.0873f;
    public static final float colTwoStart = 0.225f;
    public static final float overHeightRate = 0.102f;
    public static final float colBoundary = 0.0312F;
    /**
     * Scale from angle to animation offset; multiplied by rateDensitySpeed (1.34) when density
     * exceeds 500 dpi, so 0.1 becomes 0.134.
     */
    private final float fateX = 0.1f;
    private final float fateY = 0.1f;
    private final float rateDensitySpeed = 1.34F;
    private final int animDuration = 66;

    private boolean mBallIsShowing = true;
    private boolean mIsTablet;
    /**
     * ready latches to true on the first sensor event after both posted builders have set
     * leftReady and rightReady, and is never cleared.
     */
    private boolean ready = false;
    private boolean leftReady = false;
    private boolean rightReady = false;
    private final int mSuperResolutionDensity = 500;
    private static final String TAG = "AntiCarsickService";

    private static final long CAPTURE_DELAY_MS = 300;
    private static final long GC_DELAY_MS = 1000;
    /**
     * The sample buffers hold 12 values; the moving average uses the newest 8, and the direction
     * vote needs a net count above 8 of the 12.
     */
    private static final int DMD_BUFFER_LEN = 12;
    private static final int DMD_FILTER_LEN = 8;
    /**
     * Linear-acceleration magnitude a sample must exceed to count in the direction vote.
     */
    private static final float THRESHOLD_LACC_DATA = 0.2f;
    /**
     * Angles below 1.5 on both axes are ignored; above 5.0 on either axis the dots are shown and
     * the hide timer restarted.
     */
    private static final float RestrictedAction = 1.5F;
    private static final float BallHideThresholdValue = 5.0F;

    /**
     * Secure setting written as 1 while the service lives and 0 in onDestroy.
     */
    private static final String GB_ANTI_CARSICK = "gb_anti_carsick";
    public ConstraintLayout mainLayout;
    public ConstraintLayout leftLayout;
    public ConstraintLayout rightLayout;

    /**
     * Nanosecond timestamp of the first sensor event; gravity is copied raw for the first second
     * after it.
     */
    private long start_timestamp = 0;
    /**
     * Static, so these survive across service instances in the same process; last_accel_* hold the
     * previous accelerometer sample used for interpolation and gravity blending.
     */
    private static long gravity_timestamp = 0;
    private static long last_accel_timestamp = 0;
    private static float[] gravity_data = {0f, 0f, 0f};
    private static float[] last_accel_data = {0f, 0f, 0f};
    /**
     * Shift buffers with the newest sample at index 0; accel_norm_list stores how far each |a| is
     * from standard gravity, gyro_norm_list the gyro rate magnitude.
     */
    private float[] accel_norm_list = new float[DMD_BUFFER_LEN];
    private float[] gyro_norm_list = new float[DMD_BUFFER_LEN];
    private float[] lacc_data_x = new float[DMD_BUFFER_LEN];
    private float[] lacc_data_y = new float[DMD_BUFFER_LEN];
    /**
     * Signed run length of consecutive same-sign filtered outputs, clamped to ±50; it raises the
     * gain applied in the angle formula.
     */
    private int continuous_cnt_x = 0;
    private int continuous_cnt_y = 0;
    /**
     * Output of onAlgoInference, clamped to ±80 and read by onSensorChanged on accelerometer
     * events.
     */
    private float angle_x = 0;
    private float angle_y = 0;


    private final Binder newBinder = new Binder();

    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    /**
     * Restarts the 3 s countdown; if no strong motion restarts it in that time, ballHideRunnable
     * hides the dots.
     */
    private void resetHideShowTimer() {
        handler.removeCallbacks(ballHideRunnable);
        handler.postDelayed(ballHideRunnable, DELAY_BALL_HIDE_TIME);
    }

    /**
     * Marks the dots hidden, stops captures and tells the helper to hide them (argument true).
     */
    private Runnable ballHideRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                mBallIsShowing = false;
            }
            needForCapture = false;
            AntiCarsickAnimationHelper.onBallHideOrShow(true);
        }
    };

    /**
     * Runs on the work thread and reschedules itself every 300 ms whether or not it captured; it
     * captures only once the window is ready and the dots are showing.
     */
    private Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            if (ready && needForCapture) {
                captureLayer();
            }
            mWorkHandler.postDelayed(this, CAPTURE_DELAY_MS);
        }
    };

    /**
     * Reschedules itself every 1 s on the work thread; a failure is logged and the loop continues.
     */
    private Runnable gcRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                System.gc();
                System.runFinalization();
                System.gc();
            } catch (Exception e) {
                Log.e(TAG, "gcRunnable.run failed");
            }
            mWorkHandler.postDelayed(this, GC_DELAY_MS);
        }
    };

    /**
     * Fires when 15 s pass without any sensor event and hides the dots the same way the hide timer
     * does.
     */
    private Runnable noSenserRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "no Sensor data input, reset to default");
            mBallIsShowing = false;
            needForCapture = false;
            AntiCarsickAnimationHelper.onBallHideOrShow(true);
        }
    };

    /**
     * Order matters: the work thread and mWorkHandler must exist before initWindow, because
     * initWindow sends the message that starts the capture and GC loops.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this.getApplicationContext();
        Settings.Secure.putInt(this.getContentResolver(), GB_ANTI_CARSICK, 1);
        Log.d(TAG, "set GB_ANTI_CARSICK 1");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Tablet detection decides whether density changes resize the dots.
        mIsTablet = SystemProperties.get("ro.build.characteristics", "").contains("tablet");
        Log.d(TAG,"AntiCarsickService onCreate, cur devices isPad: " + mIsTablet);
        Configuration configuration = mContext.getResources().getConfiguration();
        oldRotation = configuration.orientation;
        oldDensity = mContext.getResources().getDisplayMetrics().densityDpi;

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyrSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        gravSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // 20 ms sampling period
        sensorManager.registerListener(this, accSensor, 20_000);
        sensorManager.registerListener(this, gyrSensor, 20_000);
        sensorManager.registerListener(this, gravSensor, 20_000);

        // The thread must be started before getLooper can return its looper.
        mWorkThread = new HandlerThread("CaptureThread");
        mWorkThread.start();
        Looper looper = mWorkThread.getLooper();
        // Any message schedules one capture loop and one GC loop; initWindow sends the only
        // message in this class.
        mWorkHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "mWorkHandler.handleMessage to captureRunnable");
                postDelayed(captureRunnable, CAPTURE_DELAY_MS);
                postDelayed(gcRunnable, GC_DELAY_MS);
            }
        };

        initWindow();
        resetHideShowTimer();
    }

    /**
     * Builds a non-focusable, non-touchable overlay, so touches pass through to apps underneath,
     * sized to ScreenUtil's pixel width and height and anchored at the top-left.
     */
    private void initWindow() {
        int[] pixelWH = ScreenUtil.getScreenWH(mContext);
        Log.d(TAG, "init Window, pixelWidth: " + pixelWH[0] + ", pixelHeight: " + pixelWH[1]);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.anti_carsick_view, null);

        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DITHER
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                PixelFormat.TRANSLUCENT);
        // Writes this value to the params' extraFlags field through ReflectHelper.
        ReflectHelper.setValue(params, "extraFlags", int.class, 8388608);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        params.width = pixelWH[0];
        params.height = pixelWH[1];

        this.mainLayout = view.findViewById(R.id.container_ser);
        this.leftLayout = view.findViewById(R.id.leftConstraintLayout);
        this.rightLayout = view.findViewById(R.id.rightConstraintLayout);
        // The dot builders only post their work, so they run on the main thread after the view is
        // attached by addView below.
        addViewBall(this.leftLayout, this.rightLayout);

        windowManager.addView(view, params);
        // Gives calculateCurResult a non-null animator to end when the second animation is
        // requested.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Starts the 300 ms capture and 1 s GC loops through handleMessage.
        mWorkHandler.sendEmptyMessage(0);
    }

    /**
     * Queues three runnables: the first records layout sizes, speeds and dot sizes, and the next
     * two read those values, so they rely on it running first. They create the left and right
     * dots, and each sets its ready flag at the end.
     */
    private void addViewBall(ConstraintLayout leftLayout, ConstraintLayout rightLayout) {
        this.mainLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutWidth = mainLayout.getWidth();
                layoutHeight = mainLayout.getHeight();
                layoutLongEdge = Math.max(mainLayout.getWidth(), mainLayout.getHeight());
                layoutShortEdge = Math.min(mainLayout.getWidth(), mainLayout.getHeight());

                // Speed scales with density; at 560 dpi both become 0.134, at 440 dpi both stay
                // 0.1.
                animationXSpeed = oldDensity > mSuperResolutionDensity ? fateX * rateDensitySpeed : fateX;
                animationYSpeed = oldDensity <= mSuperResolutionDensity ? fateY : fateY * rateDensitySpeed;
                Log.d(TAG, "init mainLayout, layoutWidth: " + layoutWidth + ", layoutHeight: "
                        + layoutHeight + ", layoutLongEdge: " + layoutLongEdge + ", layoutShortEdge: " +
                        layoutShortEdge + " , speedRate: " + animationXSpeed);

                // Only high-density phones get sizes from the short edge; tablets and lower
                // densities keep 33, 28 and 15.
                if (oldDensity > mSuperResolutionDensity && !mIsTablet) {
                    Log.d(TAG, "current phone device in super resolution, so init ball size as rate");
                    ball_size = (int) (layoutShortEdge * maxBallRate);
                    ball_second_size = (int) (layoutShortEdge * midBallRate);
                    ball_third_size = (int) (layoutShortEdge * minBallRate);
                }
            }
        });

        leftLayout.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < balls.length / 2; i++) {
                    ImageView ball = new ImageView(getApplicationContext());
                    // Left dot position; e.g. i = 5 is column 1 (odd, so colTwoStart) and row 1,
                    // so with a 1080 × 2400 layout x = 1080 × 0.1638 ≈ 176.9 and y = 2400 × (0.225
                    // + 0.2755) ≈ 1201.2.
                    float x = layoutShortEdge * (rowStart + stepBallWidth * (i / 4));
                    float y = layoutLongEdge * (((i / 4) % 2 == 0 ? colOneStart : colTwoStart) + stepBallHeight * (i % 4));
                    if (isDarkMode()) {
                        ball.setBackgroundResource(R.drawable.light);
                    } else {
                        ball.setBackgroundResource(R.drawable.dark);
                    }
                    float width = calculateBallSize(x, y, i);
                    ball.setX(x);
                    // y is the dot's centre, so the view is lifted by half its computed width.
                    ball.setY(y - width / 2);
                    ball.setScaleX(width / ball_size);
                    ball.setScaleY(width / ball_size);

                    ball.setLayoutParams(new ConstraintLayout.LayoutParams(ball_size, ball_size));
                    curBallsCooX[i] = x;
                    curBallsCooY[i] = y;
                    leftLayout.addView(ball);
                    balls[i] = ball;
                    ballWidth[i] = width;
                    colors[i] = 0;

                    // Only the first column (indices 0 to 3) starts visible; the others start
                    // transparent and are marked hidden in the helper.
                    if (i > 3) {
                        balls[i].setAlpha(0f);
                        AntiCarsickAnimationHelper.updateState(i, true);
                    } else {
                        balls[i].setAlpha(1f);
                        AntiCarsickAnimationHelper.updateState(i, false);
                    }
                }
                leftReady = true;
            }
        });

        rightLayout.post(new Runnable() {
            @Override
            public void run() {
                // Builds the right dots from index 31 down, mirroring the left: 7 - i / 4 turns
                // columns 7..4 into distances 0..3 from the right edge of the half-width area.
                for (int i = balls.length - 1; i >= balls.length / 2; i--) {
                    ImageView ball = new ImageView(getApplicationContext());
                    // For i = 31 with a 1080 px wide, 1080 px short-edge layout, x = 540 − 1080 ×
                    // 0.046 ≈ 490.3, the dot's right edge.
                    float x = layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth * (7 - i / 4));
                    float y = layoutLongEdge * (((7 - i / 4) % 2 == 0 ? colOneStart : colTwoStart) + stepBallHeight * (i % 4));
                    if (isDarkMode()) {
                        ball.setBackgroundResource(R.drawable.light);
                    } else {
                        ball.setBackgroundResource(R.drawable.dark);
                    }
                    float width = calculateBallSize(x, y, i);
                    balls[i] = ball;
                    ballWidth[i] = width;
                    colors[i] = 0;
                    curBallsCooX[i] = x;
                    curBallsCooY[i] = y;

                    // x is the right edge here, so the view is shifted left by the dot's width.
                    ball.setX(x - width);
                    ball.setY(y - width / 2);
                    ball.setScaleX(width / ball_size);
                    ball.setScaleY(width / ball_size);

                    ball.setLayoutParams(new ConstraintLayout.LayoutParams(ball_size, ball_size));
                    rightLayout.addView(ball);

                    // Indices 27 to 31 start visible, five dots, while 16 to 26 start transparent.
                    if (i < balls.length - 5) {
                        balls[i].setAlpha(0f);
                        AntiCarsickAnimationHelper.updateState(i, true);
                    } else {
                        balls[i].setAlpha(1f);
                        AntiCarsickAnimationHelper.updateState(i, false);
                    }
                }
                rightReady = true;
            }
        });

        // Runs immediately, before the posted builders, so the first strong motion takes the show
        // path in calculateCurResult.
        mBallIsShowing = false;
    }

    /**
     * True when the current UI mode is night; dark mode gets the light drawable and vice versa.
     */
    public boolean isDarkMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Width is a piecewise-linear function of x multiplied by a fade factor from y. On the left it
     * rises from 0 at the edge to ball_size at column 0, falls to ball_second_size at column 1 and
     * ball_third_size at column 2, and reaches 0 at 3 × stepBallWidth; the right side mirrors this
     * from layoutWidth / 2. Column 3 (x = 0.3994 × short edge) and its mirror lie past every
     * range, so their width is 0; a y inside the top or bottom colBoundary band of layoutHeight
     * scales the width down linearly.
     */
    public static float calculateBallSize(float x, float y, int index) {
        float widSize = 0;
        float heiSize = 0;
        if (index < 16) {
            // At a column's exact x, k is 1 or 0, so column 0 gets exactly ball_size; e.g. x =
            // 0.046 × short edge gives k = 1 in the first branch.
            if (x >= 0 && x <= layoutShortEdge * rowStart) {
                float k = x / (layoutShortEdge * rowStart);
                widSize = k * ball_size;
            } else if (x > layoutShortEdge * rowStart && x <= layoutShortEdge * (rowStart + stepBallWidth)) {
                float k = (x - layoutShortEdge * rowStart) / (layoutShortEdge * stepBallWidth);
                widSize = k * (ball_second_size - ball_size) + ball_size;
            } else if (x > layoutShortEdge * (rowStart + stepBallWidth) && x <= layoutShortEdge * (rowStart + stepBallWidth * 2)) {
                float k = (x - layoutShortEdge * (rowStart + stepBallWidth)) / (layoutShortEdge * stepBallWidth);
                widSize = k * (ball_third_size - ball_second_size) + ball_second_size;
            } else if (x > layoutShortEdge * (rowStart + stepBallWidth * 2) && x <= layoutShortEdge * (stepBallWidth * 3)) {
                float k = (x - layoutShortEdge * (rowStart + stepBallWidth * 2)) / (layoutShortEdge * (stepBallWidth * 3 - (rowStart + stepBallWidth * 2)));
                widSize = k * -ball_third_size + ball_third_size;
            }
        } else {
            // Right-side ranges use half the layout width as the outer edge; column 7 sits at its
            // start with k = 0, giving ball_size, and column 6 gives ball_second_size the same
            // way.
            if (x >= layoutWidth * 0.5f - layoutShortEdge * rowStart && x <= layoutWidth * 0.5f) {
                float k = (x - (layoutWidth * 0.5f - layoutShortEdge * rowStart)) / (layoutShortEdge * rowStart);
                widSize = k * -ball_size + ball_size;
            } else if (x >= layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth) && x < layoutWidth * 0.5f - layoutShortEdge * rowStart) {
                float k = (x - (layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth))) / (layoutShortEdge * stepBallWidth);
                widSize = k * (ball_size - ball_second_size) + ball_second_size;
            } else if (x >= layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth * 2) && x < layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth)) {
                float k = (x - (layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth * 2))) / (layoutShortEdge * stepBallWidth);
                widSize = k * (ball_second_size - ball_third_size) + ball_third_size;
            } else if (x >= layoutWidth * 0.5f - layoutShortEdge * stepBallWidth * 3 && x < layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth * 2)) {
                float k = (x - (layoutWidth * 0.5f - layoutShortEdge * stepBallWidth * 3)) / (layoutShortEdge * (stepBallWidth * 3 - (rowStart + stepBallWidth * 2)));
                widSize = k * ball_third_size;
            }
        }

        // With layoutHeight 2400 the band is 74.88 px, so y = 37.44 gives a factor of 0.5; y from
        // 2325.12 up to layoutHeight + ball_size fades toward 0 and below, and anything else is 1.
        if (y >= 0 && y <= layoutHeight * colBoundary) {
            heiSize = y / (layoutHeight * colBoundary);
        } else if (y >= layoutHeight * (1 - colBoundary) && y <= layoutHeight + ball_size) {
            heiSize = (layoutHeight - y) / (layoutHeight * colBoundary);
        } else {
            heiSize = 1;
        }
        return widSize * heiSize;
    }

    /**
     * Ignored until both halves are built, and when neither orientation nor density changed;
     * otherwise it resizes the window to the new pixel size and rebuilds every dot position with
     * the same formulas as addViewBall.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!leftReady || !rightReady) {
            Log.e(TAG, "service not ready, wait do onConfigurationChanged");
            return;
        }

        int newRotation = newConfig.orientation;
        int newDensity = newConfig.densityDpi;
        if (newRotation == oldRotation && newDensity == oldDensity) {
            return;
        }

        Log.d(TAG, "onConfigurationChanged， oldRotation: " + oldRotation +
                ", newRotation: " + newRotation + "oldDensity: " + oldDensity + ", newDensity: " + newDensity);

        int[] pixelWH = ScreenUtil.getScreenWH(mContext);
        this.params.width = pixelWH[0];
        this.params.height = pixelWH[1];

        layoutWidth = pixelWH[0];
        layoutHeight = pixelWH[1];
        animationXSpeed = newDensity > mSuperResolutionDensity ? fateX * rateDensitySpeed : fateX;
        animationYSpeed = newDensity <= mSuperResolutionDensity ? fateY : fateY * rateDensitySpeed;
        Log.d(TAG, "onConfigurationChanged， layoutWidth: " + layoutWidth + ", layoutHeight: "
                + layoutHeight + ", SpeedRate: " + animationXSpeed);

        windowManager.updateViewLayout(view, params);

        layoutShortEdge = Math.min(layoutWidth, layoutHeight);
        layoutLongEdge = Math.max(layoutWidth, layoutHeight);
        // Unlike startup, any density change on a phone resizes the dots from the short edge,
        // whatever the new density.
        if (newDensity != oldDensity && !mIsTablet) {
            ball_size = (int) (layoutShortEdge * maxBallRate);
            ball_second_size = (int) (layoutShortEdge * midBallRate);
            ball_third_size = (int) (layoutShortEdge * minBallRate);
        }

        // Stored before the loop, so an early return on a missing dot does not make the same
        // change run again.
        this.oldRotation = newRotation;
        this.oldDensity = newDensity;
        for (int i = 0; i < balls.length; i++) {
            float x = 0, y = 0;
            float width = 0;
            int row;

            if (i < balls.length / 2) {
                row = i / 4;
                x = layoutShortEdge * (rowStart + stepBallWidth * row);
            } else {
                row = 7 - i / 4;
                x = layoutWidth * 0.5f - layoutShortEdge * (rowStart + stepBallWidth * row);
            }
            // Rows always run along the long edge, whatever the current orientation.
            y = layoutLongEdge * ((row % 2 == 0 ? colOneStart : colTwoStart) + stepBallHeight * (i % 4));

            width = calculateBallSize(x, y, i);
            // Stops the whole pass at the first missing dot, leaving later dots in their old
            // places.
            if (balls[i] == null) {
                Log.e(TAG, "onConfigurationChanged, balls[i] is null");
                return;
            }
            balls[i].setX(i < balls.length / 2 ? x : x - width);
            balls[i].setY(y - width / 2);
            balls[i].setLayoutParams(new ConstraintLayout.LayoutParams(ball_size, ball_size));

            float scaleX = width / ball_size;
            float scaleY = width / ball_size;
            balls[i].setScaleX(scaleX);
            balls[i].setScaleY(scaleY);

            curBallsCooX[i] = x;
            curBallsCooY[i] = y;
            ballWidth[i] = width;

            // Leaves the same dots visible as at startup: indices 0 to 3 and 27 to 31.
            if (i > 3 && i < balls.length - 5) {
                balls[i].setAlpha(0f);
                AntiCarsickAnimationHelper.updateState(i, true);
            } else {
                balls[i].setAlpha(1f);
                AntiCarsickAnimationHelper.updateState(i, false);
            }
        }
        mBallIsShowing = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event re-arms the watchdog that resets the balls when sensor data stops coming.
        handler.removeCallbacks(noSenserRunnable);
        handler.postDelayed(noSenserRunnable, TIME_OUT_DELAY_MS);
        // Once both halves are built, ready latches; until then every event only re-arms the
        // watchdog and returns.
        if (leftReady && rightReady) {
            ready = true;
        }

        if (!ready) {
            Log.e(TAG, "Service window not ready, wait");
            return;
        }

        // A capture on the work thread sets curCaptureState. Ball drawables are then switched
        // here, on the thread that receives sensor events, using colors[] (0 is dark, anything
        // else light). The flag is cleared first, so a capture that ends meanwhile is shown on the
        // next event.
        if (curCaptureState) {
            curCaptureState = false;
            for (int j = 0; j < balls.length; j++) {
                if (colors[j] == 0) {
                    balls[j].setBackgroundResource(R.drawable.dark);
                } else {
                    balls[j].setBackgroundResource(R.drawable.light);
                }
            }
        }

        // Every sensor type feeds the estimator, but only accelerometer events go on to move the
        // dots.
        onAlgoInference(event);

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float accAndOriX = this.angle_x;
            float accAndOriY = this.angle_y;
            // Remaps device axes to screen axes; e.g. angle_x = 10, angle_y = 0 becomes (0, 10) at
            // ROTATION_90 and (0, −10) at ROTATION_270, and both signs flip at ROTATION_180.
            int rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    break;
                case Surface.ROTATION_90:
                    float temp = accAndOriX;
                    accAndOriX = -accAndOriY;
                    accAndOriY = temp;
                    break;
                case Surface.ROTATION_180:
                    accAndOriX = -accAndOriX;
                    accAndOriY = -accAndOriY;
                    break;
                case Surface.ROTATION_270:
                    temp = accAndOriX;
                    accAndOriX = accAndOriY;
                    accAndOriY = -temp;
                    break;
            }
            calculateCurResult(accAndOriX, accAndOriY);
        }
    }

    /**
     * Keeps the gravity estimate, the gyro and acceleration buffers and the two
     * linear-acceleration histories, and on each accelerometer event recomputes angle_x and
     * angle_y. The three sensor branches share state through the fields, so the order events
     * arrive in changes the result.
     */
    public void onAlgoInference(SensorEvent event) {
        if (start_timestamp == 0) {
            start_timestamp = event.timestamp;
            continuous_cnt_x = 0;
            continuous_cnt_y = 0;
        }

        // Chooses how to update gravity from recent motion, measured by the mean deviation of |a|
        // from standard gravity and the peak gyro rate. In the first second and under strong
        // motion it takes the sensor's gravity. When very still it moves halfway to the last
        // accelerometer sample; when mildly moving it moves 1%, e.g. 0 toward 0.2 gives 0.1 or
        // 0.002.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravity_timestamp = event.timestamp;
            float gyro_norm_sum = 0;
            float gyro_norm_max = 0;
            for (int iter = 0; iter < accel_norm_list.length; iter++) {
                gyro_norm_sum += accel_norm_list[iter];
                gyro_norm_max = Math.max(gyro_norm_max, gyro_norm_list[iter]);
            }
            float accel_norm_avg = gyro_norm_sum / (float) accel_norm_list.length;

            if ((event.timestamp - start_timestamp) / 1e9 < 1) {  // declare confident gravity at first 1 second
                System.arraycopy(event.values, 0, gravity_data, 0, 3);
            }
            else if (accel_norm_avg < 0.1 && gyro_norm_max < 0.01) {  // low pass filter
                for (int iter = 0; iter < 3; ++iter) {
                    gravity_data[iter] = (float) 0.5 * gravity_data[iter] + (float) 0.5 * last_accel_data[iter];
                }
            }
            else if (accel_norm_avg < 0.5 && gyro_norm_max < 0.1) {  // low pass filter
                for (int iter = 0; iter < 3; ++iter) {
                    gravity_data[iter] = (float) 0.99 * gravity_data[iter] + (float) 0.01 * last_accel_data[iter];
                }
            }
            else {  // declare confident gravity when device in high acceleration or spin
                System.arraycopy(event.values, 0, gravity_data, 0, 3);
            }
        }

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // Shifts the gyro buffer one place so the oldest norm drops out and the newest is
            // stored at index 0.
            float[] gyro_data = {event.values[0], event.values[1], event.values[2]};
            for (int iter = gyro_norm_list.length - 1; iter > 0; --iter) {
                gyro_norm_list[iter] = gyro_norm_list[iter - 1];
            }
            gyro_norm_list[0] = calculateNorm(gyro_data);
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] accel_data = {event.values[0], event.values[1], event.values[2]};
            for (int iter = accel_norm_list.length - 1; iter > 0; --iter) {
                accel_norm_list[iter] = accel_norm_list[iter - 1];
            }
            // Stores how far |a| is from standard gravity; e.g. |a| = 10.3 gives about 0.49.
            accel_norm_list[0] = Math.abs(calculateNorm(accel_data) - (float) 9.80665);  // m/(s^2)

            // linear interpolation
            double interp_rate = (double) (gravity_timestamp - last_accel_timestamp) / (double) (event.timestamp - last_accel_timestamp);
            float[] corrected_accel_data = new float[3];
            float[] corrected_lacc_data = new float[3];
            for (int iter = 0; iter < 3; ++iter) {
                corrected_accel_data[iter] = (float) (accel_data[iter] * interp_rate + last_accel_data[iter] * (1 - interp_rate));
                corrected_lacc_data[iter] = corrected_accel_data[iter] - gravity_data[iter];
            }

            // Updated only after the interpolation, which needs the previous sample.
            last_accel_timestamp = event.timestamp;
            System.arraycopy(event.values, 0, last_accel_data, 0, 3);

            for (int iter = lacc_data_x.length - 1; iter > 0; --iter) {
                lacc_data_x[iter] = lacc_data_x[iter - 1];
                lacc_data_y[iter] = lacc_data_y[iter - 1];
            }

            // squared norms of gravity projected onto the xz and yz planes
            float norm_xz = gravity_data[0] * gravity_data[0] + gravity_data[2] * gravity_data[2];
            float norm_yz = gravity_data[1] * gravity_data[1] + gravity_data[2] * gravity_data[2];
            float accel_x = 0;
            float accel_y = 0;
            if (norm_xz < 0.001F) {
                accel_x = 0;
            } else {
                // Length of the xz linear acceleration after removing its component along
                // gravity's xz projection, sqrt(|l|² − (l·g)² / |g|²); e.g. g = (0, 0, 9.8) and l
                // = (1, 0, 0) give 1, while l = (0, 0, 1) gives 0. Math.max keeps rounding from
                // producing a negative root, and a near-zero projected gravity yields 0 instead.
                accel_x = (float) Math.sqrt(Math.max(0, corrected_lacc_data[0] * corrected_lacc_data[0] +
                        corrected_lacc_data[2] * corrected_lacc_data[2] - (corrected_lacc_data[0] * gravity_data[0] +
                        corrected_lacc_data[2] * gravity_data[2]) * (corrected_lacc_data[0] * gravity_data[0] +
                        corrected_lacc_data[2] * gravity_data[2]) / norm_xz));
            }
            if (norm_yz < 0.001F) {
                accel_y = 0;
            } else {
                accel_y = (float) Math.sqrt(Math.max(0, corrected_lacc_data[1] * corrected_lacc_data[1] +
                        corrected_lacc_data[2] * corrected_lacc_data[2] - (corrected_lacc_data[1] * gravity_data[1] +
                        corrected_lacc_data[2] * gravity_data[2]) * (corrected_lacc_data[1] * gravity_data[1] +
                        corrected_lacc_data[2] * gravity_data[2]) / norm_yz));
            }

            // The magnitudes are unsigned, so each case gives them a sign from the
            // linear-acceleration components, depending on the screen rotation and which way
            // gravity points. In the upright cases one axis is zeroed when its component is under
            // half the z component. "< -0" compares the same as "< 0".
            int rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:  // case 1
                    if (corrected_lacc_data[1] < 0) {
                        accel_y = -accel_y;
                    }
                    if (gravity_data[0] > 8) {
                        if (corrected_lacc_data[2] > 0) {
                            accel_x = -accel_x;
                        }
                        if (Math.abs(corrected_lacc_data[1]) * 2 < Math.abs(corrected_lacc_data[2])) {
                            accel_y = 0;
                        }
                    }
                    else if (gravity_data[2] < -0) {
                        if (corrected_lacc_data[0] > 0) {
                            accel_x = -accel_x;
                        }
                    }
                    else {
                        if (corrected_lacc_data[0] < 0) {
                            accel_x = -accel_x;
                        }
                    }
                    break;
                case Surface.ROTATION_270:  // case 3
                    if (corrected_lacc_data[1] < 0) {
                        accel_y = -accel_y;
                    }
                    if (gravity_data[0] < -8) {
                        if (corrected_lacc_data[2] < 0) {
                            accel_x = -accel_x;
                        }
                        if (Math.abs(corrected_lacc_data[1]) * 2 < Math.abs(corrected_lacc_data[2])) {
                            accel_y = 0;
                        }
                    }
                    else if (gravity_data[2] < -0) {
                        if (corrected_lacc_data[0] > 0) {
                            accel_x = -accel_x;
                        }
                    }
                    else {
                        if (corrected_lacc_data[0] < 0) {
                            accel_x = -accel_x;
                        }
                    }
                    break;
                case Surface.ROTATION_180:  // case 2
                    if (corrected_lacc_data[0] < 0) {
                        accel_x = -accel_x;
                    }
                    if (gravity_data[1] < -8) {
                        if (corrected_lacc_data[2] < 0) {
                            accel_y = -accel_y;
                        }
                        if (Math.abs(corrected_lacc_data[0]) * 2 < Math.abs(corrected_lacc_data[2])) {
                            accel_x = 0;
                        }
                    }
                    else if (gravity_data[2] < -0) {
                        if (corrected_lacc_data[1] > 0) {
                            accel_y = -accel_y;
                        }
                    }
                    else {
                        if (corrected_lacc_data[1] < 0) {
                            accel_y = -accel_y;
                        }
                    }
                    break;
                default:  // case 0
                    if (corrected_lacc_data[0] < 0) {
                        accel_x = -accel_x;
                    }
                    if (gravity_data[1] > 8) {
                        if (corrected_lacc_data[2] > 0) {
                            accel_y = -accel_y;
                        }
                        if (Math.abs(corrected_lacc_data[0]) * 2 < Math.abs(corrected_lacc_data[2])) {
                            accel_x = 0;
                        }
                    }
                    else if (gravity_data[2] < -0) {
                        if (corrected_lacc_data[1] > 0) {
                            accel_y = -accel_y;
                        }
                    }
                    else {
                        if (corrected_lacc_data[1] < 0) {
                            accel_y = -accel_y;
                        }
                    }
                    break;
            }

            // NaN is replaced by 0 before entering the buffers, so one bad sample cannot poison
            // the sums that follow.
            if (Double.isNaN(accel_x)) {
                accel_x = 0;
            }
            if (Double.isNaN(accel_y)) {
                accel_y = 0;
            }
            lacc_data_x[0] = accel_x;
            lacc_data_y[0] = accel_y;
            float accel_x_sum = 0;
            float accel_y_sum = 0;
            // Sums the newest 8 samples of each axis.
            for (int iter = 0; iter < DMD_FILTER_LEN; ++iter) {
                accel_x_sum += lacc_data_x[iter];
                accel_y_sum += lacc_data_y[iter];
            }
            int sign_x_sum = 0;
            int sign_y_sum = 0;
            // Net vote over all 12 samples: +1 above 0.2, −1 below −0.2, 0 otherwise.
            for (int iter = 0; iter < DMD_BUFFER_LEN; ++iter) {
                if (lacc_data_x[iter] > THRESHOLD_LACC_DATA) {
                    ++sign_x_sum;
                } else if (lacc_data_x[iter] < -THRESHOLD_LACC_DATA) {
                    --sign_x_sum;
                }
                if (lacc_data_y[iter] > THRESHOLD_LACC_DATA) {
                    ++sign_y_sum;
                } else if (lacc_data_y[iter] < -THRESHOLD_LACC_DATA) {
                    --sign_y_sum;
                }
            }
            // The output is the 8-sample mean only when the vote and the sum agree in sign and the
            // net vote exceeds 8. E.g. 10 samples above 0.2, 1 below −0.2 and 1 in between give a
            // vote of 9, so the mean passes; otherwise the output is 0.
            float lacc_avg_x = sign_x_sum * accel_x_sum <= 0 || (sign_x_sum <= DMD_FILTER_LEN && sign_x_sum >= -DMD_FILTER_LEN) ? 0 : accel_x_sum / DMD_FILTER_LEN;
            float lacc_avg_y = sign_y_sum * accel_y_sum <= 0 || (sign_y_sum <= DMD_FILTER_LEN && sign_y_sum >= -DMD_FILTER_LEN) ? 0 : accel_y_sum / DMD_FILTER_LEN;

            // A near-zero output resets the run count; a sign change restarts it at ±1; otherwise
            // it grows by one in that direction.
            if (Math.abs(lacc_avg_x) < 0.01F) {
                continuous_cnt_x = 0;
                lacc_avg_x = 0;
            } else if (lacc_avg_x > 0) {
                continuous_cnt_x = (continuous_cnt_x >= 0) ? continuous_cnt_x + 1 : 1;
            } else {
                continuous_cnt_x = (continuous_cnt_x <= 0) ? continuous_cnt_x - 1 : -1;
            }
            if (Math.abs(lacc_avg_y) < 0.01F) {
                continuous_cnt_y = 0;
                lacc_avg_y = 0;
            } else if (lacc_avg_y > 0) {
                continuous_cnt_y = (continuous_cnt_y >= 0) ? continuous_cnt_y + 1 : 1;
            } else {
                continuous_cnt_y = (continuous_cnt_y <= 0) ? continuous_cnt_y - 1 : -1;
            }

            continuous_cnt_x = Math.max(Math.min(continuous_cnt_x, 50), -50);
            continuous_cnt_y = Math.max(Math.min(continuous_cnt_y, 50), -50);

            // Gain is 5 + |count| / 2, from 5 up to 30 at the ±50 clamp; e.g. a mean of 1.2 with
            // count 10 gives 12, and with count 50 gives 36, always clamped to ±80.
            angle_x = Math.max(Math.min(lacc_avg_x * (5F + Math.abs(continuous_cnt_x / 2F)), 80F), -80F);
            angle_y = Math.max(Math.min(lacc_avg_y * (5F + Math.abs(continuous_cnt_y / 2F)), 80F), -80F);
        }
    }

    /**
     * Euclidean length of the vector; an empty array gives 0.
     */
    public static float calculateNorm(float[] input_data) {
        float ret = 0;
        for (float d : input_data) {
            ret += d * d;
        }
        return (float) Math.sqrt(ret);
    }

    /**
     * Drops NaN input and motion under 1.5 on both axes without touching the timers, so small
     * motion lets the 3 s hide timer run out. Motion over 5 on either axis restarts the timer
     * while the dots are shown, or shows them and resumes captures while they are hidden.
     */
    public void calculateCurResult(float accAndOriX, float accAndOriY) {
        if (Float.isNaN(accAndOriX) || Float.isNaN(accAndOriY)) {
            Log.e(TAG, "sensor error, find NaN, and accAndOriX: " +
                    accAndOriX + " , accAndOriY: " + accAndOriY);
            return;
        }
        if (Math.abs(accAndOriX) < RestrictedAction && Math.abs(accAndOriY) < RestrictedAction) {
            return;
        }

        if (mBallIsShowing && (Math.abs(accAndOriX) > BallHideThresholdValue || Math.abs(accAndOriY) > BallHideThresholdValue)) {
            resetHideShowTimer();
        }
        if (!mBallIsShowing && (Math.abs(accAndOriX) > BallHideThresholdValue || Math.abs(accAndOriY) > BallHideThresholdValue)) {
            synchronized (lock) {
                mBallIsShowing = true;
            }
            needForCapture = true;
            AntiCarsickAnimationHelper.onBallHideOrShow(false);
        }

        // Offsets are angle × speed, with Y negated; e.g. X = 12 at speed 0.1 gives 1.2, or about
        // 1.61 at 0.134. A new animation replaces the current one only while valueAnimator is set
        // and animIsRunningFlag is true; otherwise this sample is skipped.
        if (isFirstAnimation) {
            AntiCarsickAnimationHelper.startBallAnimation(accAndOriX * animationXSpeed, -animationYSpeed * accAndOriY, animDuration);
            isFirstAnimation = false;
        } else {
            if (valueAnimator != null && animIsRunningFlag) {
                valueAnimator.end();
                valueAnimator = null;
                animIsRunningFlag = false;
                AntiCarsickAnimationHelper.startBallAnimation(accAndOriX * animationXSpeed, -animationYSpeed * accAndOriY, animDuration);
            }
        }
    }

    /**
     * Runs on the work thread; setting curCaptureState makes the next sensor event reapply every
     * dot's drawable from colors[].
     */
    private void captureLayer() {
        DisplayCaptureUtils.getFullScreenshot(mContext);
        curCaptureState = true;
        mCurCaptureNeedGC = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Undoes onCreate: it clears the setting, stops sensor delivery, removes the overlay, cancels
     * every scheduled runnable and then quits the work looper so its thread can end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Settings.Secure.putInt(this.getContentResolver(), GB_ANTI_CARSICK, 0);
        Log.d(TAG, "onDestroy, reset GB_ANTI_CARSICK 0");
        sensorManager.unregisterListener(this);
        if (view != null) {
            windowManager.removeView(view);
        }
        handler.removeCallbacks(ballHideRunnable);
        handler.removeCallbacks(noSenserRunnable);
        mWorkHandler.removeCallbacks(captureRunnable);
        mWorkHandler.removeCallbacks(gcRunnable);
        mWorkThread.getLooper().quit();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding gets a plain Binder with no methods of its own.
        return newBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Required by SensorEventListener; accuracy changes are not acted on.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
