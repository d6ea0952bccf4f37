/*
 * Shows notification text as scrolling barrages in a translucent full-width overlay window. It
 * also runs two smaller overlay windows: a float ball and a reply window. A barrage enters through
 * addBarrageNotification or sendBarrage, which build a BaseBarrage with padding, colour and an
 * optional icon span and hand it to BarrageShowManager. When a barrage is shown, the view
 * callbacks add its app to the float ball, which expands into a row of launch icons. Clicking a
 * barrage opens the reply window. CountDownTimers hide each secondary window later. The flags
 * hasAddView, isFloatBallViewOnShow, isExpaned and isFloated record which windows are attached, so
 * each add is matched by one remove. The constructor runs init, and addView must run before any
 * barrage is accepted. When multi-window is supported, a reflective insets listener makes the
 * overlay touchable only where barrages are visible.
 */
package com.xiaomi.barrage.utils;

import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.service.notification.StatusBarNotification;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.controller.DrawHandler;
import com.xiaomi.barrage.controller.IBarrageView;
import com.xiaomi.barrage.danmu.model.AlphaValue;
import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.danmu.model.DanmuTimer;
import com.xiaomi.barrage.danmu.model.IDanmus;
import com.xiaomi.barrage.danmu.model.android.BaseCacheStuffer;
import com.xiaomi.barrage.danmu.model.android.DanmuContext;
import com.xiaomi.barrage.danmu.model.android.Danmus;
import com.xiaomi.barrage.danmu.model.android.SpannedCacheStuffer;
import com.xiaomi.barrage.danmu.parser.BaseBarrageParser;
import com.xiaomi.barrage.manager.BarrageShowManager;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.barrage.ui.view.ImageSpanCentre;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.PatternSyntaxException;

/**
 * Add a transparent popupwindow on top of the whole screen as the container of barrage. Modify the popupwindow properties to make it can be pass the
 * click event below.
 */
public class BarrageWindowUtils implements View.OnClickListener {
    /**
     * Log tag used by every log call in this class; it is public, so other code can filter on the
     * same tag.
     */
    public static final String TAG = "MiBarrage";
    /**
     * Root of the inflated popupwindow layout. This is the view attached to mWindowManager with
     * mWindowParams, and it contains R.id.barrage_view. initWindowAndView inflates it again on
     * each addView, so references taken from an older inflation stop matching the attached window.
     */
    private View mView = null;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mWindowParams;
    private Context mContext = null;
    /**
     * True from a successful addView until removeAllWindow removes the overlay. It stops a second
     * addView and makes addBarrageNotification and sendBarrage drop input while the overlay is not
     * attached.
     */
    private boolean hasAddView = false;

    private IBarrageView mBarrageView;

    private BarrageSettingsPreferences mPreferences;
    /**
     * Set by onFloatBallTouchMove once the finger has moved past the drag threshold.
     * expandFloatBall does nothing while it is true. The touch-down handler and the two hide
     * methods reset it.
     */
    private boolean isDraging = false;
    /**
     * True while floatBallExpandedView is attached to mFloatBallWm. The ball is added only when
     * this is false, and expandFloatBall removes the ball before adding the row, so the two views
     * take turns on screen.
     */
    private boolean isExpaned = false;
    /**
     * True while floatBallView is attached to mFloatBallWm. Each addView or removeViewImmediate of
     * the ball updates it, so a second add or a remove of a detached view is skipped.
     */
    private boolean isFloatBallViewOnShow = false;
    /**
     * Portrait until initParams reads the configuration or updateBarrageViewWindowParams stores a
     * new value. It selects the reply text limits, the truncation length for notifications and the
     * float ball home x.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * One key per app shown in the float ball: the package name for user 0, and the package name
     * plus Constants.CLONE_APP_PKG_SUFFIX for any other user. Entries keep insertion order, and
     * expandFloatBall reads entry 0 when the ball holds a single icon.
     */
    private List<String> pkgBallAddedList;
    /**
     * Bubble and colour positions for one package, looked up with UiUtils.getPickedPosition. It is
     * read only when the custom bubble style 5 is selected.
     */
    private Map<String, Integer> pickedPositionMap;
    /**
     * Home x of the float ball, and also the smallest x allowed while dragging. It is 0 until
     * updateFloatBallWindowParams sets it, and it is copied into mFloatBallWmParams each time the
     * ball is attached.
     */
    private int mFloatBallWmParamsX;
    /**
     * Home y of the float ball: the status bar height in the portrait video scene, 0 otherwise.
     * Dragging never changes the y of the window params.
     */
    private int mFloatBallWmParamsY;
    /**
     * Y offset of the reply window. initWindowAndView sets it before initFloatWindow copies it
     * into mReplyFloatWmParams, because init calls those two in that order.
     */
    private int mReplyFloatWindowParamsX;
    private int mReplyFloatWindowParamsY;

    //TOUCH_MODALITY
    private boolean mWindowTouchable = false;

    //Float Ball
    private WindowManager mFloatBallWm;
    /**
     * Collapsed ball view. Its root layout stacks one icon per app, and touchListener turns drags
     * into moves and taps into expansion.
     */
    private View floatBallView;
    /**
     * Expanded row with one fixed icon slot per known package plus the close icon.
     * updateExpandedView shows slots, and cleanPkgBallAddedList hides them again.
     */
    private View floatBallExpandedView;
    /**
     * Holds the icons that showAppInFloatBall adds. A child count of exactly 1 makes
     * expandFloatBall open that single app instead of expanding.
     */
    private RelativeLayout floatBallRootLayout;
    /**
     * Each icon field below is looked up in floatBallExpandedView by findFloatBallIcon, so every
     * icon click reaches onClick of this class, which dispatches on the view id.
     */
    private ImageView wechatImgView;
    private ImageView wechatCloneImgView;
    private ImageView qqImgView;
    private ImageView qqCloneImgView;
    private ImageView weworkImgView;
    private ImageView dingdingImgView;
    private ImageView mmsImgView;
    private ImageView alipayImgView;
    private ImageView weiboImgView;
    private ImageView weiboCloneImgView;
    private ImageView iqiyiImgView;
    private ImageView youkuImgView;
    private ImageView qqliveImgView;
    private ImageView topNewsImgView;
    private ImageView taobaoImgView;
    private ImageView jdImgView;
    private ImageView closeImgView;
    /**
     * One params object shared by the ball and the expanded row. Drags and expandFloatBall change
     * its x, and the x is reset to the home value when the ball is attached again.
     */
    private WindowManager.LayoutParams mFloatBallWmParams;
    /**
     * Started when drawing finishes. When it ends it calls removeFloatBallView, which detaches the
     * ball only if no barrage is still visible.
     */
    private CountDownTimer mHideFloatBallViewTimer;
    /**
     * Started when the row expands. When it ends, removefloatBallExpandedView either detaches the
     * row or restarts this timer while barrages remain on screen.
     */
    private CountDownTimer mHideFloatBallExpandedViewTimer;
    /**
     * Shared settings for the barrage view. Speed, line limits and text scale are written into it
     * before each barrage is created.
     */
    private DanmuContext mBarrageContext;

    /**
     * Its parse returns an empty Danmus, so the view starts with no items and every barrage is
     * added at runtime.
     */
    private BaseBarrageParser mParser;
    /**
     * Receives every built barrage, with a cooling time and a cap on the number shown taken from
     * Constants.
     */
    private BarrageShowManager mBarrageShowManager;

    //Float Reply Window
    private volatile boolean isFloated = false;
    /**
     * Window manager for the reply window, fetched from the same system service as the other two
     * managers.
     */
    private WindowManager mReplyFloatWm;
    /**
     * Params for the reply window: top, centred horizontally, 80% alpha, with outside-touch
     * reporting.
     */
    private WindowManager.LayoutParams mReplyFloatWmParams;
    /**
     * Reply window content; it is attached by showReplyWindow and detached by hideReplyWindow.
     */
    private View replyFloatView;

    /**
     * Shows the icon of the clicked barrage inside the reply window.
     */
    private ImageView mIconReply;
    /**
     * Shows the clicked barrage message. Its width and length filter depend on the orientation.
     */
    private TextView messageView;
    /**
     * Shown for packages outside mImPackages. It shares replyListener with the reply layout.
     */
    private LinearLayout mOpenLayoutView;
    /**
     * Shown for packages in mImPackages. hideReplyWindow sets both layouts back to GONE, so each
     * showing reveals exactly one of them.
     */
    private LinearLayout mReplyLayoutView;

    /**
     * Replaced whole by setUpImPackageList. While it is empty, every clicked barrage gets the open
     * layout instead of the reply layout.
     */
    private List<String> mImPackages = new ArrayList<>();
    /**
     * Hides the reply window when it ends. showReplyWindow starts it and hideReplyWindow cancels
     * it.
     */
    private CountDownTimer mHideFloatReplyWindow;

    /**
     * Raw screen coordinates at touch-down. They are compared with the latest raw coordinates to
     * tell a drag from a tap.
     */
    private float mXDownInScreen;
    private float mYDownInScreen;
    /**
     * Latest raw coordinates. Touch-down sets them too, so a tap with no move events measures zero
     * distance.
     */
    private float mXInScreen;
    private float mYInScreen;
    /**
     * X of the finger inside the ball at touch-down. It is subtracted from the raw x while
     * dragging so the ball keeps the same offset under the finger.
     */
    private float mXInView;
    /**
     * Screen width, refreshed from UiUtils.getScreenWidth before each move, expansion and
     * row-position check.
     */
    private int mScreenWidth;
    /**
     * Only the value 0 runs the float ball and reply paths. Other values skip them inside the view
     * callbacks.
     */
    private int initFrom;
    /**
     * Barrage whose reply window is open. A click or long press sets it, hideReplyWindow clears
     * it, and setTextTransparent and replyListener act on it.
     */
    private BaseBarrage mBaseBarrage = null;

    /**
     * Package of the current scene. It is sent with click analytics and compared in
     * updateFloatBallWindowParams.
     */
    private String currentScenePackage;
    /**
     * Character limit of the reply message: 34 in landscape and 14 in portrait.
     */
    private int maxLength = 0;
    /**
     * One-slot filter array reused by both layout paths. Slot 0 is replaced, then the array is
     * applied again with setFilters.
     */
    private InputFilter[] lengthFilters = new InputFilter[1];

    /**
     * Maps barrage type 1 to its maximum number of lines. It is refilled from the row-number
     * preference before each barrage is created.
     */
    private HashMap<Integer, Integer> maxLinesPair;
    /**
     * Mode passed to setTouchableInsets so that the window's touchableRegion field is used for hit
     * testing.
     */
    private static final int TOUCHABLE_INSETS_REGION = 3;
    /**
     * Union of the rectangles of visible barrages that the insets handler builds up. It is created
     * only when multi-window support is detected.
     */
    private Region mRegion;

    /**
     * Stores the context and mode before init, because init needs mContext and the view callbacks
     * that initBarrage installs read initFrom.
     */
    public BarrageWindowUtils(Context context, int from) {
        this.initFrom = from;
        mContext = context;
        init();
    }

    /**
     * Keeps the given list as it is. showReplyWindow later checks contains on it to choose the
     * reply layout.
     */
    public void setUpImPackageList(List<String> packages) {
        mImPackages = packages;
    }

    /**
     * Sets only the tracking flag that the insets handler compares with FLAG_NOT_TOUCHABLE. The
     * window flags are left unchanged until the next insets pass or orientation update.
     */
    public void setWindowTouchMode(boolean touchable){
        mWindowTouchable = touchable;
    }

    /**
     * Binds the barrage view inside the current mView to a new DanmuContext, then installs
     * callbacks and the insets listener. Both init and addView call it, so each new inflation gets
     * a prepared view.
     */
    public void initBarrage() {
        maxLinesPair = new HashMap<>();
        // Keys 1 and 5 turn on overlap prevention for those barrage types. Both creation paths
        // here build type 1.
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        // Cast to IBarrageView. If R.id.barrage_view is missing the result is null, and
        // initCallback then skips all setup.
        mBarrageView = (IBarrageView) mView.findViewById(R.id.barrage_view);

        //danmucontext
        mBarrageContext = DanmuContext.create();
        // Text style 0 with a 0.0 style value, duplicate merging off, and a span-aware stuffer
        // that draws the text after the icon placeholder.
        mBarrageContext.setDanmakuStyle(0, 0.0f).setDuplicateMergingEnabled(false)
                       .setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter)
                       .setCacheStuffer(new BackgroundCacheStuffer(mContext), mCacheStufferAdapter) // 绑定背景样式
                       .preventOverlapping(overlappingEnablePair);
        Log.d(TAG, "mBarrageContext mDuplicateMergingEnable: " + mBarrageContext.isDuplicateMergingEnabled());

        // Needs mBarrageView and mBarrageContext set first, since it installs callbacks on the
        // view and prepares it with the context.
        initCallback();

        //init Barrage Listener
        initListener();
    }


    /**
     * Order matters. initWindowAndView inflates mView and sets the reply y before initFloatWindow
     * reads it. initFloatView creates the views that the timers and callbacks touch. initBarrage
     * looks up the barrage view inside mView.
     */
    public void init() {
        mPreferences = new BarrageSettingsPreferences(mContext);
        pkgBallAddedList = new ArrayList<>();
        pickedPositionMap = new HashMap<>();

        initWindowAndView();
        initFloatWindow();
        initFloatView();
        initTimer();
        initBarrage();
        MiuiBarrageAnalytics.init(mContext);
    }

    /**
     * Fetches the window manager and inflates a new overlay layout. Calling it again replaces
     * mView without detaching the old one, so callers run it only while no overlay is attached.
     */
    private void initWindowAndView() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mView = setUpView(mContext);
        mReplyFloatWindowParamsY = Constants.Y_OFFSET_FLOAT;
    }

    /**
     * Does nothing when the layout has no barrage view, which leaves mParser and
     * mBarrageShowManager null.
     */
    private void initCallback() {
        if (mBarrageView != null) {
            mParser = new BaseBarrageParser() {
                @Override
                protected Danmus parse() {
                    return new Danmus();
                }
            };

            // The callback is installed before prepare so that the prepared notification reaches
            // it.
            mBarrageView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Starts drawing only when the view is neither prepared, paused nor shown; in
                    // any other state it just logs.
                    if (mBarrageView.isPrepared() || mBarrageView.isPaused() || mBarrageView.isShown()) {
                        Log.d(TAG, "barrrage not start");
                    } else {
                        mBarrageView.start();
                        Log.d(TAG, "barrrage start");
                    }
                }

                @Override
                public void danmakuShown(BaseBarrage danmaku) {
                    // A null barrage is ignored, so the float ball never gets an entry without a
                    // package.
                    if (danmaku == null) {
                        return;
                    }
                    // Only the normal mode (0) with quick reply enabled feeds shown barrages into
                    // the float ball.
                    if (initFrom == 0 && mPreferences.getQuickReplyEnable(mContext)) {
                        Log.d(TAG, "a barrrage come, package = " + danmaku.packageName + ", userid = " + danmaku.appUserId);
                        if (Constants.PKG_PHONE.equals(danmaku.packageName)) { // skip barrages from telecom
                            return;
                        }
                        // Resumes drawing if it was paused, before the ball is updated.
                        if (mBarrageView.isPaused()) {
                            mBarrageView.resume();
                        }
                        showAppInFloatBall(danmaku);
                    }
                }

                @Override
                public void drawingFinished() {
                    // The last barrage has left, so drawing pauses and leftovers are cleared. The
                    // ball hide timer then starts, and it removes the ball only if nothing new has
                    // appeared by the time it ends.
                    mBarrageView.pause();
                    mBarrageView.clearDanmakusOnScreen();
                    Log.d(TAG, "the last barrage leave and pause draw barrage");
                    if (initFrom == 0 && mHideFloatBallViewTimer != null && mPreferences.getQuickReplyEnable(mContext)) {
                        mHideFloatBallViewTimer.start();
                    }
                }

                @Override
                public void updateTimer(DanmuTimer timer) {

                }
            });

            // Click and long press behave the same: open the reply window for the first barrage of
            // the hit group and dim its text.
            mBarrageView.setOnDanmakuClickListener(new IBarrageView.OnDanmuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmus danmus) {
                    Log.d(TAG, "Click the danmaku");
                    // Preview barrages (initFrom 1) have no notification and no icon to reply with.
                    if (initFrom != 0) return true;
                    // Only the first barrage of the clicked group is used; the others in the group
                    // are ignored.
                    BaseBarrage[] barrages = danmus.getCollection()
                                                                   .toArray(new BaseBarrage[0]);
                    mBaseBarrage = barrages[0];
                    Log.d(TAG, "package: " + mBaseBarrage.packageName + " userid: " + mBaseBarrage.appUserId);
                    showReplyWindow(mBaseBarrage);
                    // Turns the clicked barrage transparent while the reply window is open.
                    // hideReplyWindow restores the preferred colour.
                    setTextTransparent(mContext.getResources()
                                               .getColor(R.color.danmu_text_color_transparent, null), false);
                    return true;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmus danmus) {
                    Log.d(TAG, "Long press the danmaku");
                    if (initFrom != 0) return true;
                    BaseBarrage[] barrages = danmus.getCollection()
                                                                   .toArray(new BaseBarrage[0]);
                    mBaseBarrage = barrages[0];
                    Log.d(TAG, "package: " + mBaseBarrage.packageName + " userid: " + mBaseBarrage.appUserId);
                    showReplyWindow(mBaseBarrage);
                    setTextTransparent(mContext.getResources()
                                               .getColor(R.color.danmu_text_color_transparent, null), false);
                    return true;
                }

                // Returning false leaves clicks on empty parts of the view unconsumed.
                @Override
                public boolean onViewClick(IBarrageView view) {
                    Log.d(TAG, "Click the View");
                    return false;
                }
            });

            // Prepare runs after the callbacks are set. showFPS(false) hides the frame counter,
            // and the drawing cache is enabled for rendering.
            mBarrageView.prepare(mParser, mBarrageContext);
            mBarrageView.showFPS(false);
            mBarrageView.enableDanmakuDrawingCache(true);

            // Created last, so it wraps the view that has just been prepared.
            mBarrageShowManager = new BarrageShowManager(mBarrageView, Constants.COOLING_TIME,
                    Constants.MAX_SHOW_DANMU_NUMBER);
        }
    }

    /**
     * The ball and reply windows each keep their own manager and params, so either can be updated
     * without touching the other.
     */
    private void initFloatWindow() {
        //initialize float ball window manager
        mFloatBallWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initFloatBallWmParams();

        //initialize reply window manager
        mReplyFloatWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initReplyFloatWmParams();
    }

    /**
     * FLAG_WATCH_OUTSIDE_TOUCH lets replyTouchListener receive ACTION_OUTSIDE to close the window.
     * FLAG_NOT_FOCUSABLE leaves input focus with the app below.
     */
    private void initReplyFloatWmParams() {
        mReplyFloatWmParams = new WindowManager.LayoutParams();
        mReplyFloatWmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        mReplyFloatWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mReplyFloatWmParams.format = PixelFormat.TRANSLUCENT;
        mReplyFloatWmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Uses the field set in initWindowAndView; later changes to the field do not reach these
        // params.
        mReplyFloatWmParams.y = mReplyFloatWindowParamsY;
        mReplyFloatWmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mReplyFloatWmParams.alpha = 0.8f;
        mReplyFloatWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mReplyFloatWmParams.height = Constants.FLOAT_REPLY_WINDOW_PARAMS_HEIGHT;
        mReplyFloatWmParams.setTitle("barrageReplyWindow");
    }

    /**
     * Opaque RGBA format, anchored top-left. x and y start from the home fields, which are 0
     * during the first init.
     */
    private void initFloatBallWmParams() {
        mFloatBallWmParams = new WindowManager.LayoutParams();
        mFloatBallWmParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        mFloatBallWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mFloatBallWmParams.format = PixelFormat.RGBA_8888;
        mFloatBallWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mFloatBallWmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mFloatBallWmParams.x = mFloatBallWmParamsX;
        mFloatBallWmParams.y = mFloatBallWmParamsY;
        mFloatBallWmParams.alpha = 1.0f;
        mFloatBallWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatBallWmParams.height = Constants.FLOAT_BALL_WINDOW_PARAMS_HEIGHT;
    }

    /**
     * Builds the reply window and both float ball views once. Later orientation changes adjust
     * only the reply limits, through updateReplyWindowParams.
     */
    private void initFloatView() {
        //reply float view
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        replyFloatView = layoutInflater.inflate(R.layout.barrage_reply_float_view, null);
        mIconReply = replyFloatView.findViewById(R.id.icon_reply);
        messageView = replyFloatView.findViewById(R.id.reply_message);
        float maxWidth;
        // The limits follow the orientation. applyDimension multiplies dp by the display density,
        // so 197 dp becomes 394 px on a density-2 display.
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            maxLength = 34;
            maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 479f, mContext.getResources()
                                                                                             .getDisplayMetrics());
        } else {
            maxLength = 14;
            maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 197f, mContext.getResources()
                                                                                             .getDisplayMetrics());
        }
        messageView.setMaxWidth((int) maxWidth);
        // TextView applies this filter to setText, so in portrait a longer message is cut to its
        // first 14 characters in the reply window.
        lengthFilters[0] = new InputFilter.LengthFilter(maxLength);
        messageView.setFilters(lengthFilters);
        mOpenLayoutView = replyFloatView.findViewById(R.id.reply_linear_layout);
        mReplyLayoutView = replyFloatView.findViewById(R.id.reply_linear_layout_2);
        mOpenLayoutView.setOnClickListener(replyListener);
        mReplyLayoutView.setOnClickListener(replyListener);
        // Detects touches outside the reply window, which close it.
        replyFloatView.setOnTouchListener(replyTouchListener);

        //float ball and its expanded icon row
        floatBallView = layoutInflater.inflate(R.layout.barrage_float_ball_unexpanded_view, null);
        // Layout that showAppInFloatBall fills with app icons.
        floatBallRootLayout = floatBallView.findViewById(R.id.root_float_ball_view);
        // Every touch on the ball goes through touchListener, which sorts drag from tap.
        floatBallView.setOnTouchListener(touchListener);
        // Inflated without a parent, so its size comes from mFloatBallWmParams when it is
        // attached.
        floatBallExpandedView = layoutInflater.inflate(R.layout.barrage_float_ball_expanded_view, null);
        wechatImgView = findFloatBallIcon(R.id.icon_wechat);
        wechatCloneImgView = findFloatBallIcon(R.id.icon_wechat_clone);
        qqImgView = findFloatBallIcon(R.id.icon_qq);
        qqCloneImgView = findFloatBallIcon(R.id.icon_qq_clone);
        weworkImgView = findFloatBallIcon(R.id.icon_wework);
        dingdingImgView = findFloatBallIcon(R.id.icon_dingding);
        mmsImgView = findFloatBallIcon(R.id.icon_mms);
        alipayImgView = findFloatBallIcon(R.id.icon_alipay);
        weiboImgView = findFloatBallIcon(R.id.icon_weibo);
        weiboCloneImgView = findFloatBallIcon(R.id.icon_weibo_clone);
        iqiyiImgView = findFloatBallIcon(R.id.icon_iqiyi);
        youkuImgView = findFloatBallIcon(R.id.icon_youku);
        qqliveImgView = findFloatBallIcon(R.id.icon_qqlive);
        topNewsImgView = findFloatBallIcon(R.id.icon_top_news);
        taobaoImgView = findFloatBallIcon(R.id.icon_taobao);
        jdImgView = findFloatBallIcon(R.id.icon_jd);
        closeImgView = findFloatBallIcon(R.id.icon_close);
    }

    /**
     * Finds an icon in the expanded row and registers this class as its click listener; onClick
     * then dispatches on the view id.
     */
    private ImageView findFloatBallIcon(int id) {
        ImageView icon = floatBallExpandedView.findViewById(id);
        icon.setOnClickListener(this);
        return icon;
    }

    /**
     * Puts the app of a shown barrage into the float ball once per package and user, and shows the
     * ball when neither it nor the expanded row is on screen.
     */
    private void showAppInFloatBall(BaseBarrage danmaku) {
        // Each user-and-package key gets one circular 36 dp icon in the ball and one update of its
        // slot in the expanded row. A repeat barrage from the same app only brings the ball back.
        if (!isAppIconAdded(danmaku.packageName, danmaku.appUserId)) {
            addPkg2Ball(danmaku.packageName, danmaku.appUserId);
            ImageView icon = new ImageView(mContext);
            icon.setImageBitmap(UiUtils.getCirleBitmap(UiUtils.drawable2Bitmap(
                    UiUtils.getAppIconByUser(mContext, danmaku.packageName, danmaku.appUserId))));
            int size = UiUtils.dip2px(mContext, 36f);
            // A RelativeLayout child with no rules is placed at the top-left corner, so icons pile
            // up and the newest one is drawn on top.
            floatBallRootLayout.addView(icon, new RelativeLayout.LayoutParams(size, size));
            updateExpandedView(danmaku.packageName, danmaku.appUserId);
        }
        // Attaches the ball only when neither the ball nor the row is shown. It resets to the home
        // position because an earlier drag or expansion may have changed x.
        if (!isFloatBallViewOnShow && !isExpaned) {
            mFloatBallWmParams.x = mFloatBallWmParamsX;
            mFloatBallWmParams.y = mFloatBallWmParamsY;
            mFloatBallWm.addView(floatBallView, mFloatBallWmParams);
            isFloatBallViewOnShow = true;
        }
    }

    /**
     * Each timer is created only once because of its null check.
     */
    private void initTimer() {
        initFloatBallTimer();

        initFloatBallExpandedViewTimer();

        initFloatReplyWindowTimer();
    }

    /**
     * Hides the reply window when it ends, unless hideReplyWindow cancelled it first.
     */
    private void initFloatReplyWindowTimer() {
        if (mHideFloatReplyWindow == null) {
            mHideFloatReplyWindow = new CountDownTimer(Constants.COUNT_DOWN_TIMER_THREE, Constants.COUNT_DOWN_TIMER_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division gives whole seconds, so 2500 ms remaining logs 2.
                    Log.d(TAG, "Seconds remaining: " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Times up, Hide Reply");
                    hideReplyWindow();
                }
            };
        }
    }

    /**
     * Without multi-window support it returns early, leaving mRegion null and registering no
     * handler.
     */
    private void initListener() {
        boolean isSupportFreeform = UiUtils.isMultiWindowSupported();
        Log.d(TAG, "isSupportFreeform=" + isSupportFreeform);
        // do not add the insets listener if freeform is not supported
        if (!isSupportFreeform) {
            return;
        }
        mRegion = new Region(0, 0, 0, 0);
        ViewTreeObserver v = mView.getViewTreeObserver();
        try {
            // The listener interface is loaded by name, and a dynamic Proxy implements it by
            // routing calls to ComputeInternalInsetsHandler.
            Class<?> cls =Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            if(cls != null){
                Object proxy = java.lang.reflect.Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new ComputeInternalInsetsHandler());
                if (proxy != null){
                    // The method is looked up with the proxy's first interface, which is the
                    // listener class loaded above, and then invoked on the view tree observer.
                    Method m = v.getClass().getMethod("addOnComputeInternalInsetsListener",proxy.getClass().getInterfaces()[0]);
                    m.invoke(v, proxy);
                }
                Log.d(TAG, "Add the ComputeInternalInsets Listener");
            }
        } catch (Exception e) {
            // Any reflection failure is thrown again unchecked, which ends initBarrage and so init
            // or addView.
            throw new RuntimeException(e);
        }
    }

    /**
     * The ball hide timer has an empty onTick; only its end matters.
     */
    private void initFloatBallTimer() {
        if (mHideFloatBallViewTimer == null) {
            mHideFloatBallViewTimer = new CountDownTimer(Constants.COUNT_DOWN_TIMER_THREE, Constants.COUNT_DOWN_TIMER_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    removeFloatBallView();
                }
            };
        }
    }

    /**
     * Runs for Constants.COUNT_DOWN_TIMER_TEN; removefloatBallExpandedView restarts it while
     * barrages are still visible.
     */
    private void initFloatBallExpandedViewTimer() {
        if (mHideFloatBallExpandedViewTimer == null) {
            mHideFloatBallExpandedViewTimer = new CountDownTimer(Constants.COUNT_DOWN_TIMER_TEN, Constants.COUNT_DOWN_TIMER_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    removefloatBallExpandedView();
                }
            };
        }
    }

    /**
     * Returns early while a reply window is already open, so the same view is never added twice. A
     * second click keeps the first barrage selected.
     */
    public void showReplyWindow(BaseBarrage barrage) {
        if (mReplyFloatWm == null || mReplyFloatWmParams == null || replyFloatView == null || barrage == null || isFloated) {
            return;
        }
        mIconReply.setImageDrawable(barrage.barrageDrawable);
        messageView.setText(barrage.barrageMsg);
        // Packages in mImPackages get the reply layout and all others get the open layout. Both
        // start hidden, because hideReplyWindow resets them.
        if (mImPackages.contains(barrage.packageName)) {
            if (mReplyLayoutView.getVisibility() == View.GONE) {
                mReplyLayoutView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mOpenLayoutView.getVisibility() == View.GONE) {
                mOpenLayoutView.setVisibility(View.VISIBLE);
            }
        }
        // The window is added before the timer starts, and isFloated is set last, so
        // hideReplyWindow does nothing until the view is attached.
        mReplyFloatWm.addView(replyFloatView, mReplyFloatWmParams);
        if (mHideFloatReplyWindow != null) {
            mHideFloatReplyWindow.start();
        }
        isFloated = true;
        Log.d(TAG, "Reply Float Window Show");
        MiuiBarrageAnalytics.trackClickEvent(barrage.packageName, getCurrentScenePackage(),
                Constants.TRACK_PARAMS_VALUE_CLICK_ELEMENT_V1, Constants.TRACK_PARAMS_VALUE_AFTER_CLICK_V1);
    }

    /**
     * Does nothing unless a reply window is open. Cancelling the timer first stops a later second
     * hide.
     */
    public void hideReplyWindow() {
        if (mReplyFloatWm == null || replyFloatView == null || !isFloated) {
            return;
        }
        if (mHideFloatReplyWindow != null) {
            mHideFloatReplyWindow.cancel();
        }
        // Restores the preferred text colour on mBaseBarrage. This must run before mBaseBarrage is
        // cleared below, since setTextTransparent acts on that field.
        setTextTransparent(UiUtils.getColorValue(mContext.getResources(),
                                                 mPreferences.getDefaultEditColorPickedPosition()), true);
        // Removes the view at once rather than asynchronously, so a following showReplyWindow can
        // add it again right away.
        mReplyFloatWm.removeViewImmediate(replyFloatView);
        isFloated = false;
        // Both layouts go back to GONE, and the text and selected barrage are cleared, ready for
        // the next showReplyWindow.
        mOpenLayoutView.setVisibility(View.GONE);
        mReplyLayoutView.setVisibility(View.GONE);
        messageView.setText(null);
        mBaseBarrage = null;
        Log.d(TAG, "Reply Float Window Gone");
    }

    /**
     * Every non-zero user id maps to the same suffixed key, so all clone users of one package
     * share a single ball entry.
     */
    private boolean isAppIconAdded(final String packageName, final int appUserId) {
        if (appUserId == 0) {
            return pkgBallAddedList.contains(packageName);
        } else {
            return pkgBallAddedList.contains(packageName + Constants.CLONE_APP_PKG_SUFFIX);
        }
    }

    /**
     * Does not check for duplicates; showAppInFloatBall calls isAppIconAdded first.
     */
    private void addPkg2Ball(final String packageName, final int appUserId) {
        pkgBallAddedList.add(appUserId == 0 ? packageName : packageName + Constants.CLONE_APP_PKG_SUFFIX);
    }

    /**
     * Detaches whichever float ball view is attached and clears the package list and the ball
     * icons. The window manager null check guards calls made before init.
     */
    public void removeAllFloatBallView() {
        if (mFloatBallWm == null) return;
        // The expanded view and the ball are shown one at a time. The package list and the icons
        // are cleared with whichever of them is removed.
        if (isExpaned) {
            mFloatBallWm.removeViewImmediate(floatBallExpandedView);
            isExpaned = false;
            Log.d(TAG, "remove float ball expanded view with scene change");
            cleanPkgBallAddedList();
            removeAllFloatBallRootLayoutChildView();
        } else if (isFloatBallViewOnShow) {
            mFloatBallWm.removeViewImmediate(floatBallView);
            isFloatBallViewOnShow = false;
            Log.d(TAG, "remove float ball view with scene change");
            cleanPkgBallAddedList();
            removeAllFloatBallRootLayoutChildView();
        }
    }

    /**
     * Reached through the close icon. If barrages are still visible, the ball returns at its home
     * position with its icons kept; otherwise the list and icons are cleared.
     */
    private void closeBackToFloatBall() {
        if (mFloatBallWm == null || mBarrageView == null) return;
        mFloatBallWm.removeViewImmediate(floatBallExpandedView);
        Log.d(TAG, "click close expanded view");

        // Cancelled because the row is already gone; letting it run would trigger a second removal
        // attempt.
        mHideFloatBallExpandedViewTimer.cancel();
        isExpaned = false;

        if (!mBarrageView.getCurrentVisibleDanmakus()
                         .isEmpty() && !isFloatBallViewOnShow) {
            mFloatBallWmParams.x = mFloatBallWmParamsX;
            mFloatBallWmParams.y = mFloatBallWmParamsY;
            mFloatBallWm.addView(floatBallView, mFloatBallWmParams);
            isFloatBallViewOnShow = true;
            Log.d(TAG, "close expanded view back to float ball");
        } else {
            cleanPkgBallAddedList();
            removeAllFloatBallRootLayoutChildView();
        }
    }

    /**
     * Empties the key list and hides every direct child of the row except the close icon. An
     * already empty list skips the hiding as well.
     */
    public void cleanPkgBallAddedList() {
        if (pkgBallAddedList != null && !pkgBallAddedList.isEmpty()) {
            Log.d(TAG, "remove all packages which added in float ball list");
            pkgBallAddedList.clear();
            // Only direct children of the row root are visited, so icons must sit directly under
            // that root to be hidden.
            ViewGroup expandedRow = (ViewGroup) floatBallExpandedView;
            for (int i = 0; i < expandedRow.getChildCount(); i++) {
                if (expandedRow.getChildAt(i) != closeImgView) {
                    expandedRow.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes all app icons from the ball, so the next barrage from each app adds its icon again.
     */
    public void removeAllFloatBallRootLayoutChildView() {
        if (floatBallRootLayout != null && floatBallRootLayout.getChildCount() > 0) {
            Log.d(TAG, "remove all child view which added in float ball root layout");
            floatBallRootLayout.removeAllViews();
        }
    }

    /**
     * Ends the ball hide timer. The ball stays while any barrage is visible. isDraging is reset in
     * every case.
     */
    public void removeFloatBallView() {
        if (mFloatBallWm != null && mBarrageView != null) {
            Log.d(TAG, "remove float ball view");
            if (isFloatBallViewOnShow && mBarrageView.getCurrentVisibleDanmakus()
                                                    .isEmpty()) {
                mFloatBallWm.removeViewImmediate(floatBallView);
                isFloatBallViewOnShow = false;
                cleanPkgBallAddedList();
                removeAllFloatBallRootLayoutChildView();
            }
        }
        isDraging = false;
    }

    /**
     * When the row is shown but barrages are still visible, the timer restarts instead, so the row
     * stays until the screen is clear.
     */
    public void removefloatBallExpandedView() {
        if (mFloatBallWm != null && mBarrageView != null) {
            Log.d(TAG, "remove float ball view");
            if (isExpaned) {
                if (mBarrageView.getCurrentVisibleDanmakus()
                                .isEmpty()) {
                    mFloatBallWm.removeViewImmediate(floatBallExpandedView);
                    isExpaned = false;
                    cleanPkgBallAddedList();
                    removeAllFloatBallRootLayoutChildView();
                } else {
                    mHideFloatBallExpandedViewTimer.start();
                }
            }
        }
        isDraging = false;
    }

    /**
     * Sets both the down and latest coordinates to the touch point, so an immediate up event
     * measures zero movement and counts as a tap.
     */
    private void onFloatBallTouchDown(MotionEvent event) {
        isDraging = false;
        mXInView = event.getX();
        mXDownInScreen = event.getRawX();
        mYDownInScreen = event.getRawY();
        mXInScreen = event.getRawX();
        mYInScreen = event.getRawY();
    }

    /**
     * Ignored while expanded. Movement beyond a quarter of the ball width on either axis counts as
     * a drag; for a 120 px ball the threshold is 30 px.
     */
    private void onFloatBallTouchMove(MotionEvent event) {
        if (!isExpaned) {
            mXInScreen = event.getRawX();
            mYInScreen = event.getRawY();
            mScreenWidth = UiUtils.getScreenWidth(mContext);

            if (Math.abs(mXInScreen - mXDownInScreen) > floatBallView.getWidth() / 4 || Math.abs(
                    mYInScreen - mYDownInScreen) > floatBallView.getWidth() / 4) {
                // Only x is moved, so the ball slides horizontally. x is kept between the home x
                // and a 250 px right margin: on a 1080 px screen with a 120 px ball, x is at most
                // 1080 - 120 - 250 = 710.
                mFloatBallWmParams.x = (int) (mXInScreen - mXInView);
                if (mFloatBallWmParams.x < mFloatBallWmParamsX) {
                    mFloatBallWmParams.x = mFloatBallWmParamsX;
                }
                if (mScreenWidth - mFloatBallWmParams.x - floatBallView.getWidth() < 250) {
                    mFloatBallWmParams.x = mScreenWidth - floatBallView.getWidth() - 250;
                    Log.d(TAG, "float ball wm params x = " + mFloatBallWmParams.x);
                }
                mFloatBallWm.updateViewLayout(floatBallView, mFloatBallWmParams);

                isDraging = true;
            } else {
                isDraging = false;
            }
        }
    }

    /**
     * Also handles ACTION_CANCEL. Movement beyond a fifth of the width or height ends a drag; for
     * a 120 px ball that is 24 px. Anything shorter is a tap and expands the ball.
     */
    private void onFloatBallTouchUp() {
        if (Math.abs(mXInScreen - mXDownInScreen) > floatBallView.getWidth() / 5 || Math.abs(
                mYInScreen - mYDownInScreen) > floatBallView.getHeight() / 5) {
            isDraging = false;
        } else {
            expandFloatBall();
        }
    }

    /**
     * A tap with exactly one icon in the ball opens that app directly. Otherwise the ball is
     * swapped for the row and the hide timer for the row starts.
     */
    public void expandFloatBall() {
        mScreenWidth = UiUtils.getScreenWidth(mContext);
        if (!isDraging && !isExpaned) {
            if (floatBallRootLayout != null && floatBallRootLayout.getChildCount() == 1 && pkgBallAddedList != null) {
                // The single-icon case expects the list to hold the matching key. A clone key
                // gives the text before the suffix as the package name and a clone user id.
                String packageName = pkgBallAddedList.get(0);
                int appUserId = 0;
                if (packageName.endsWith(Constants.CLONE_APP_PKG_SUFFIX)) {
                    packageName = packageName.split(Constants.CLONE_APP_PKG_SUFFIX)[0];
                    appUserId = Constants.NUM_USER_ID; // user id of the cloned app
                }
                UiUtils.startAppWindow(mContext, packageName, appUserId);
                return;
            }

            // Holds the current x of the ball, not a width.
            int newWidth = mFloatBallWmParams.x;
            if (isFloatBallViewOnShow) {
                mFloatBallWm.removeViewImmediate(floatBallView);
                mHideFloatBallViewTimer.cancel();
                isFloatBallViewOnShow = false;
            }
            // When less than the row width plus 100 px remains on the right, the row shifts left
            // by its width, and it is centred if that passes the home x. Example: screen 1080, x
            // 700, row 400: 380 < 500, so x = 300.
            if (mScreenWidth - newWidth < floatBallExpandedView.getWidth() + 100) {
                mFloatBallWmParams.x = newWidth - floatBallExpandedView.getWidth();
                if (mFloatBallWmParams.x < mFloatBallWmParamsX) {
                    mFloatBallWmParams.x = mScreenWidth / 2 - floatBallExpandedView.getWidth() / 2;
                }
            }

            // isExpaned is set after the add, so the remove paths act only on an attached row.
            mFloatBallWm.addView(floatBallExpandedView, mFloatBallWmParams);
            isFloatBallViewOnShow = false;
            isExpaned = true;

            mHideFloatBallExpandedViewTimer.start();
            Log.d(TAG, "expand float ball by click!");
        }
    }

    /**
     * Loads the app icon into the slot for that package, choosing the clone slot for non-zero
     * users where one exists, and shows the slot only if its key is listed. Packages without a
     * case still appear in the ball but not in the row.
     */
    private void updateExpandedView(String packageName, int appUserId) {
        if (pkgBallAddedList != null) {
            switch (packageName) {
                case Constants.PKG_WECHAT:
                    if (appUserId == 0) {
                        wechatImgView.setImageBitmap(UiUtils.getCirleBitmap(
                                UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                        if (pkgBallAddedList.contains(packageName)) {
                            wechatImgView.setVisibility(View.VISIBLE);
                        } else {
                            wechatImgView.setVisibility(View.GONE);
                        }
                    } else {
                        wechatCloneImgView.setImageBitmap(UiUtils.getCirleBitmap(
                                UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                        if (pkgBallAddedList.contains(packageName + Constants.CLONE_APP_PKG_SUFFIX)) {
                            wechatCloneImgView.setVisibility(View.VISIBLE);
                        } else {
                            wechatCloneImgView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case Constants.PKG_QQ:
                    if (appUserId == 0) {
                        qqImgView.setImageBitmap(UiUtils.getCirleBitmap(
                                UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                        if (pkgBallAddedList.contains(packageName)) {
                            qqImgView.setVisibility(View.VISIBLE);
                        } else {
                            qqImgView.setVisibility(View.GONE);
                        }
                    } else {
                        qqCloneImgView.setImageBitmap(UiUtils.getCirleBitmap(
                                UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                        if (pkgBallAddedList.contains(packageName + Constants.CLONE_APP_PKG_SUFFIX)) {
                            qqCloneImgView.setVisibility(View.VISIBLE);
                        } else {
                            qqCloneImgView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case Constants.PKG_WEWORK:
                    weworkImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        weworkImgView.setVisibility(View.VISIBLE);
                    } else {
                        weworkImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_DINGDING:
                    dingdingImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        dingdingImgView.setVisibility(View.VISIBLE);
                    } else {
                        dingdingImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_MMS:
                    mmsImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        mmsImgView.setVisibility(View.VISIBLE);
                    } else {
                        mmsImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_ALIPAY:
                    alipayImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        alipayImgView.setVisibility(View.VISIBLE);
                    } else {
                        alipayImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_WEIBO:
                    if (appUserId == 0) {
                        weiboImgView.setImageBitmap(UiUtils.getCirleBitmap(
                                UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                        if (pkgBallAddedList.contains(packageName)) {
                            weiboImgView.setVisibility(View.VISIBLE);
                        } else {
                            weiboImgView.setVisibility(View.GONE);
                        }
                    } else {
                        weiboCloneImgView.setImageBitmap(UiUtils.getCirleBitmap(
                                UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                        if (pkgBallAddedList.contains(packageName + Constants.CLONE_APP_PKG_SUFFIX)) {
                            weiboCloneImgView.setVisibility(View.VISIBLE);
                        } else {
                            weiboCloneImgView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case Constants.PKG_IQIYI:
                    iqiyiImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        iqiyiImgView.setVisibility(View.VISIBLE);
                    } else {
                        iqiyiImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_YOUKU:
                    youkuImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        youkuImgView.setVisibility(View.VISIBLE);
                    } else {
                        youkuImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_TOP_NEWS:
                    topNewsImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        topNewsImgView.setVisibility(View.VISIBLE);
                    } else {
                        topNewsImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_QQLIVE:
                    qqliveImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        qqliveImgView.setVisibility(View.VISIBLE);
                    } else {
                        qqliveImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_TAOBAO:
                    taobaoImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        taobaoImgView.setVisibility(View.VISIBLE);
                    } else {
                        taobaoImgView.setVisibility(View.GONE);
                    }
                    break;
                case Constants.PKG_JD:
                    jdImgView.setImageBitmap(UiUtils.getCirleBitmap(
                            UiUtils.drawable2Bitmap(UiUtils.getAppIconByUser(mContext, packageName, appUserId))));
                    if (pkgBallAddedList.contains(packageName)) {
                        jdImgView.setVisibility(View.VISIBLE);
                    } else {
                        jdImgView.setVisibility(View.GONE);
                    }
                    break;
            }
            // Runs after each update, since a slot that appears can widen the row.
            updateExpandedViewParams();
        }
    }

    /**
     * Only while the row is shown: if less than 250 px remains to its right, it is centred.
     * Example: screen 1080, row 600, x 300: 180 < 250, so x = 540 - 300 = 240.
     */
    private void updateExpandedViewParams() {
        mScreenWidth = UiUtils.getScreenWidth(mContext);
        if (isExpaned && mFloatBallWm != null && floatBallExpandedView != null) {
            if (mScreenWidth - mFloatBallWmParams.x - floatBallExpandedView.getWidth() < 250) {
                mFloatBallWmParams.x = mScreenWidth / 2 - floatBallExpandedView.getWidth() / 2;
                mFloatBallWm.updateViewLayout(floatBallExpandedView, mFloatBallWmParams);
            }
        }
    }

    /**
     * Update barrage view window params when screen orientation changed.
     *
     * @param currentOrientation current screen orientation
     */
    public void updateBarrageViewWindowParams(int currentOrientation) {
        // Stored even when the overlay is not attached, so later layout and truncation use the new
        // orientation.
        this.currentOrientation = currentOrientation;
        // Only the top area (index 0) depends on the orientation, since only it uses a y offset.
        if (mWindowManager != null && mView != null && mWindowParams != null && hasAddView
                && mPreferences.getShowAreaIndex() == 0) {
            if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                mWindowParams.y = UiUtils.dip2px(mContext, Constants.BARRAGE_WINDOW_LANDSCAPE_PARAMS_Y);
            } else {
                mWindowParams.y = UiUtils.dip2px(mContext, Constants.BARRAGE_WINDOW_PORTRAIT_PARAMS_Y);
            }
            // Marks the params as a trusted overlay before updateViewLayout, so the updated layout
            // carries the mark.
            setTrustedOverlay();
            Log.d(TAG, "prevTouchMode=" + mWindowTouchable);
            // The window goes back to untouchable with its tracking field. The insets handler
            // decides on its next pass whether the flags need to change.
            mWindowTouchable = false;
            mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            mWindowManager.updateViewLayout(mView, mWindowParams);
            Log.d(TAG,
                  "update barrage view window params when orientation changed " + this.currentOrientation);
        }
        // The float ball home position and the reply limits are recomputed even when the overlay
        // is not attached.
        updateFloatBallWindowParams();
        updateReplyWindowParams();
    }

    /**
     * Sets the home position only. An attached ball keeps its place until it is added again
     * through showAppInFloatBall or closeBackToFloatBall.
     */
    private void updateFloatBallWindowParams() {
        // The landscape scene for Constants.PKG_GAME_KING_GLORY gets a different home x than every
        // other case.
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation && Constants.PKG_GAME_KING_GLORY.equals(
                getCurrentScenePackage())) {
            Log.d(TAG,
                  "update float ball window params for king of glory when orientation changed " + currentOrientation);
            mFloatBallWmParamsX = Constants.X_OFFSET_750;
        } else {
            mFloatBallWmParamsX = Constants.X_OFFSET_250;
        }
        if (Constants.CURRENT_VIDEO_SCENE == BarrageSettingsPreferences.getCurrentScene(mContext)
                && Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
            mFloatBallWmParamsY = UiUtils.getStatusBarHeight(mContext);
        } else {
            mFloatBallWmParamsY = 0;
        }
    }

    /**
     * Same limits as initFloatView: 34 characters and 479 dp in landscape, 14 and 197 dp in
     * portrait.
     */
    private void updateReplyWindowParams() {
        float maxWidth;
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            Log.d(TAG, "UPDATE reply window params of coordinate for landscape");
            maxLength = 34;
            maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 479f, mContext.getResources()
                                                                                             .getDisplayMetrics());
        } else {
            Log.d(TAG, "UPDATE reply window params of coordinate for portrait");
            maxLength = 14;
            maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 197f, mContext.getResources()
                                                                                             .getDisplayMetrics());
        }
        messageView.setMaxWidth((int) maxWidth);
        lengthFilters[0] = new InputFilter.LengthFilter(maxLength);
        messageView.setFilters(lengthFilters);
    }

    /**
     * Start window.
     */
    public void addView() {
        // Guards stop a second attach of the same overlay and stop work before a context exists.
        if (hasAddView) {
            Log.d(TAG, "not add barrage view because already added");
            return;
        }
        if (mContext == null) {
            Log.d(TAG, "not add barrage view because context null");
            return;
        }

        //initialize prefs and params
        initParams(mContext);
        // Inflates a new overlay view and prepares a new barrage view on it, so each attach starts
        // with an empty screen.
        initWindowAndView();
        initBarrage();

        //Add popupwindow view
        if (mWindowManager != null) {
            // Marked trusted before the first attach; a failure is only logged, and the window is
            // still added.
            setTrustedOverlay();
            mWindowManager.addView(mView, mWindowParams);
            hasAddView = true;
            Log.d(TAG, "add barrage view to popwindow view");
        }
    }

    /**
     * Closes the reply window, clears barrages, detaches the overlay and stops drawing. The float
     * ball windows are left for the other remove methods.
     */
    public void removeAllWindow() {
        hideReplyWindow();

        if (hasAddView) {
            // Barrages are cleared before the view is removed, while the barrage view is still
            // attached.
            removeBarrgaeOnScreen();
            if (mWindowManager != null && mView != null) {
                mWindowManager.removeView(mView);
                hasAddView = false;
                Log.d(TAG, "remove barrage popowindow view");
            }
        } else {
            Log.d(TAG, "not remove barrage view because view has not been added");
        }

        if (mBarrageView != null) {
            // Stops the barrage view even when the overlay was never added.
            mBarrageView.stop();
        }
    }

    /**
     * Sets every visible barrage to transparent first, then removes all of them from the view.
     */
    public void removeBarrgaeOnScreen() {
        if (mBarrageView != null) {
            keepAllBarrageInvisible();

            mBarrageView.removeAllDanmakus(true);
            Log.d(TAG, "remove all barrage on screen");
        }
    }

    /**
     * Pauses drawing and removes all barrages, without the transparency pass that
     * removeBarrgaeOnScreen makes.
     */
    public void pauseDrawBarrage() {
        if (mBarrageView != null) {
            mBarrageView.pause();
            mBarrageView.removeAllDanmakus(true);
            Log.d(TAG, "pause draw barrage and clear all barrage");
        }
    }

    /**
     * Rewrites each visible barrage in place with the transparent colour and asks the view to
     * redraw it.
     */
    public void keepAllBarrageInvisible() {
        if (mBarrageView != null) {
            final IDanmus allDanmakus = mBarrageView.getCurrentVisibleDanmakus();
            if (allDanmakus != null && !allDanmakus.isEmpty()) {
                allDanmakus.forEachSync(new IDanmus.DefaultConsumer<BaseBarrage>() {
                    @Override
                    public int accept(BaseBarrage danmaku) {
                        if (danmaku != null) {
                            danmaku.textColor = mContext.getResources()
                                                        .getColor(R.color.danmu_text_color_transparent, null);
                            // The icon bounds and spannable are rebuilt because the text size
                            // level may have changed since the barrage was created. Barrages from
                            // sendBarrage have no icon and keep their plain text.
                            if (danmaku.barrageDrawable != null) {
                                danmaku.barrageDrawable.setBounds(0, 0, UiUtils.dip2px(mContext,
                                                                                       Constants.DRAW_ICON_BOUNDS * UiUtils.getFontSizeScale(
                                                                                               mPreferences.getTextSizeLevel())),
                                                                  UiUtils.dip2px(mContext,
                                                                                 Constants.DRAW_ICON_BOUNDS * UiUtils.getFontSizeScale(
                                                                                         mPreferences.getTextSizeLevel())));
                                danmaku.text = createSpannable(danmaku.barrageDrawable, danmaku.barrageMsg);
                                danmaku.paintIconwidth = UiUtils.dip2px(mContext, Constants.BARRAGE_PAINTICONWIDTH);
                            }
                            mBarrageView.invalidateDanmaku(danmaku, false);
                        }
                        return 0;
                    }
                });

                Log.d(TAG, "remove all the barrage from visible to invisible");
            }
        }
    }

    /**
     * The first argument is a colour value that becomes textColor. The icon bounds and spannable
     * are rebuilt at the current text size, and paint is passed to invalidateDanmaku. It does
     * nothing unless a barrage is selected.
     */
    public void setTextTransparent(int alpha, boolean paint) {
        if (mBarrageView != null && mBaseBarrage != null) {
            mBaseBarrage.textColor = alpha;
            mBaseBarrage.barrageDrawable.setBounds(0, 0, UiUtils.dip2px(mContext,
                                                                        Constants.DRAW_ICON_BOUNDS * UiUtils.getFontSizeScale(
                                                                                mPreferences.getTextSizeLevel())),
                                                   UiUtils.dip2px(mContext,
                                                                  Constants.DRAW_ICON_BOUNDS * UiUtils.getFontSizeScale(
                                                                          mPreferences.getTextSizeLevel())));
            SpannableStringBuilder spannableStringBuilder =
                    createSpannable(mBaseBarrage.barrageDrawable, mBaseBarrage.barrageMsg);
            mBaseBarrage.text = spannableStringBuilder;
            mBaseBarrage.paintIconwidth = UiUtils.dip2px(mContext, Constants.BARRAGE_PAINTICONWIDTH);
            mBarrageView.invalidateDanmaku(mBaseBarrage, paint);
        }
    }

    /**
     * Marks the barrage window params as a trusted overlay through reflection.
     */
    public void setTrustedOverlay() {
        // Any reflection failure is logged and ignored, so the params stay usable without the
        // trusted mark.
        try {
            ReflectionUtils.callObjectMethod(mWindowParams, "setTrustedOverlay", null);
            Log.d(TAG, "setTrustedOverlay");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "setTrustedOverlay error!");
        }
    }

    /**
     * Builds new overlay params on each addView, so orientation and show-area preferences apply at
     * attach time.
     */
    private void initParams(Context context) {
        currentOrientation = mContext.getResources()
                                     .getConfiguration().orientation;

        mWindowParams = new WindowManager.LayoutParams();

        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mWindowParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // An untouchable, non-focusable overlay at 80% alpha. The insets handler later removes
        // FLAG_NOT_TOUCHABLE while barrages are visible.
        mWindowParams.alpha = 0.8f;
        mWindowParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;

        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, and a height taken from Constants in dp.
        mWindowParams.height = UiUtils.dip2px(context, Constants.BARRAGE_WINDOW_PARAMS_HEIGHT);

        // 0 is top with an orientation-based y offset, 1 is vertical centre, and 2 is bottom. Any
        // other index keeps the default gravity.
        int showAreaIndex = mPreferences.getShowAreaIndex();
        switch (showAreaIndex) {
            case 0:
                if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                    mWindowParams.y = UiUtils.dip2px(context, Constants.BARRAGE_WINDOW_LANDSCAPE_PARAMS_Y);
                } else {
                    mWindowParams.y = UiUtils.dip2px(context, Constants.BARRAGE_WINDOW_PORTRAIT_PARAMS_Y);
                }
                mWindowParams.gravity = Gravity.TOP;
                break;
            case 1:
                mWindowParams.gravity = Gravity.CENTER_VERTICAL;
                break;
            case 2:
                mWindowParams.gravity = Gravity.BOTTOM;
                break;
            default:
                break;
        }
        Log.d(TAG, "init barrage window params current orientation is " + currentOrientation);
    }

    /**
     * Inflated without a parent; the window params set its size when it is attached.
     */
    private View setUpView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return layoutInflater.inflate(R.layout.popupwindow, null);
    }

    /**
     * Turns a posted notification into one barrage: title and text, a per-app tweak for two
     * packages, a bubble style and colour, trimming, the notification icon, then the show manager.
     */
    public void addBarrageNotification(StatusBarNotification sbn, boolean isLive) {

        if (!hasAddView) {
            Log.d(TAG, "no barrage because view not added");
            return;
        }

        // The stored index is zero-based: index 2 allows 3 lines for type 1.
        maxLinesPair.put(1, mPreferences.getRowNumberIndex() + 1);

        mBarrageContext.setScrollSpeedFactor(UiUtils.getSpeedLevel(mPreferences.getSpeedLevel()))
                       .setMaximumLines(maxLinesPair);
        // Type 1 matches the keys of maxLinesPair and overlappingEnablePair.
        BaseBarrage danmaku = mBarrageContext.mDanmuFactory.createDanmu(1);
        if (danmaku == null || mBarrageView == null) {
            Log.d(TAG, "no barrage because of barrage are null");
            return;
        }

        if (mBarrageView.isPaused()) {
            mBarrageView.resume();
        }

        Bundle extras = sbn.getNotification().extras;
        String title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE));
        Log.d(TAG, " danmu title: " + title);
        String content = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT));
        Log.d(TAG, " danmu content: " + content.length());

        // A notification with no title or text produces no barrage.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Log.d(TAG, "no barrage because of title or content are null");
            return;
        }

        if (Constants.PKG_WECHAT.equals(sbn.getPackageName())) { //for wechat
            content = cutWeChatMsg(content);
        }
        // A notification from Constants.PKG_WHATSAPP with a null or empty tag produces no barrage.
        if (Constants.PKG_WHATSAPP.equals(sbn.getPackageName()) && (
                sbn.getTag() == null || sbn.getTag()
                                           .length() == 0)) { //for whatsapp
            Log.d(TAG, "NULL tag and remove it");
            return;
        }

        String muiltAppPkgName = sbn.getPackageName();
        // Starts from the stored style. Positions 4 and 5 are replaced below by a random style or
        // a per-app style.
        int bubbleStylePosition = mPreferences.getBubbleStyleSelectedPosition();
        int paddingTop = 15;
        int paddingBottom = 15;

        /*multi bubble style*/
        if (4 == mPreferences.getBubbleStyleSelectedPosition()) {
            // nextInt(4) gives a style from 0 to 3. Style 0 at text size 3 gets top 0 and bottom
            // 20 padding; all others keep 15 and 15.
            Random rand = new Random();
            bubbleStylePosition = rand.nextInt(4);
            if (bubbleStylePosition == 0 && mPreferences.getTextSizeLevel() == 3) {
                paddingTop = 0;
                paddingBottom = 20;
            } else {
                paddingTop = 15;
                paddingBottom = 15;
            }
        }

        // The colour comes from the resolved style and the default colour position. Style 5
        // overrides it below.
        int color = UiUtils.getCustomAppTextColor(mContext.getResources(), bubbleStylePosition,
                                                  mPreferences.getDefaultEditColorPickedPosition());
        if (5 == mPreferences.getBubbleStyleSelectedPosition()) {
            pickedPositionMap = UiUtils.getPickedPosition(muiltAppPkgName, mPreferences);
            // Style 5 takes both the bubble and the colour from the per-app map. unboxing with
            // intValue needs both keys present.
            if (pickedPositionMap.get(Constants.KEY_BUBBLE_POSITION)
                                 .intValue() == 0
                    && mPreferences.getTextSizeLevel() == 3) {
                paddingTop = 0;
                paddingBottom = 20;
            } else {
                paddingTop = 15;
                paddingBottom = 15;
            }

            color = UiUtils.getCustomAppTextColor(mContext.getResources(), pickedPositionMap.get(
                    Constants.KEY_BUBBLE_POSITION).intValue(),
                                                  pickedPositionMap.get(
                                                          Constants.KEY_COLOR_POSITION)
                                                                   .intValue());
        }

        // Example: title "Ann" and text "hi" give "Ann: hi"; line breaks are stripped so the
        // barrage stays on one line.
        String msg = title + ": " + content;
        msg = msg.replaceAll("(\r\n|\r|\n|\n\r)",""); // barrage single line
        // A message longer than the orientation limit keeps the first limit characters plus "...",
        // so it ends 3 characters over the limit.
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            if (msg.length() > Constants.MAXTEXT_LENGTH) {
                msg = msg.subSequence(0, Constants.MAXTEXT_LENGTH) + "...";
            }
        } else {
            if (msg.length() > Constants.MAXTEXT_LENGTH_PORTRAIT) {
                msg = msg.subSequence(0, Constants.MAXTEXT_LENGTH_PORTRAIT) + "...";
            }
        }

        // The small icon is scaled to a square whose dp side grows with the text-size level, then
        // placed in front of the text as an image span.
        Drawable icon = sbn.getNotification()
                  .getSmallIcon()
                  .loadDrawable(mContext);
        icon.setBounds(0, 0, UiUtils.dip2px(mContext,
                                            Constants.DRAW_ICON_BOUNDS * UiUtils.getFontSizeScale(mPreferences.getTextSizeLevel())),
                       UiUtils.dip2px(mContext,
                                      Constants.DRAW_ICON_BOUNDS * UiUtils.getFontSizeScale(mPreferences.getTextSizeLevel())));
        SpannableStringBuilder spannableStringBuilder = createSpannable(icon, msg);
        // The user id and package are the keys that showAppInFloatBall and the reply window use.
        danmaku.appUserId = sbn.getUserId();
        danmaku.packageName = muiltAppPkgName;
        danmaku.text = spannableStringBuilder;
        danmaku.paddingtop = paddingTop;
        danmaku.paddingbottom = paddingBottom;
        danmaku.paddingright = 50;
        danmaku.paddingleft = 50;
        danmaku.paintIconwidth = UiUtils.dip2px(mContext, Constants.BARRAGE_PAINTICONWIDTH);
        danmaku.priority = Constants.BARRAGE_PRIORITY;
        danmaku.isLive = isLive;
        // Timed at the current view time, so the barrage enters now.
        danmaku.setTime(mBarrageView.getCurrentTime());
        danmaku.textSize = UiUtils.dip2px(mContext, UiUtils.getFontSize(mPreferences.getTextSizeLevel()));
        danmaku.textColor = color;
        danmaku.textShadowColor = mContext.getColor(R.color.color_border_text);
        // The stored alpha fraction is scaled to the AlphaValue.MAX range.
        danmaku.barrageAlpha = mPreferences.getBarrageViewAlpha() * AlphaValue.MAX;
        danmaku.bubbleStylePosition = bubbleStylePosition;
        danmaku.barrageDrawable = icon;
        // The drawable and raw message are kept so the spannable can be rebuilt at a new text size
        // later.
        danmaku.barrageMsg = msg;
        danmaku.contentIntent = sbn.getNotification().contentIntent;
        mBarrageShowManager.addDanmu(danmaku);
    }


    /**
     * Shows plain text with no icon. The padding comes from tables keyed by bubble style and
     * text-size level, and styles 4 and 5 draw a random style.
     */
    public void sendBarrage(String msg, boolean isLive) {
        if (!hasAddView) return;

        maxLinesPair.put(1, mPreferences.getRowNumberIndex() + 1);

        // Unlike the notification path, this also sets the text scale on the shared context.
        mBarrageContext.setScrollSpeedFactor(UiUtils.getSpeedLevel(mPreferences.getSpeedLevel()))
                       .setScaleTextSize(UiUtils.getFontSizeScale(mPreferences.getTextSizeLevel()))
                       .setMaximumLines(maxLinesPair);
        BaseBarrage danmaku = mBarrageContext.mDanmuFactory.createDanmu(1);
        if (danmaku == null || mBarrageView == null || msg == null) return;

        if (mBarrageView.isPaused()) {
            mBarrageView.resume();
        }

        int bubbleStylePosition = mPreferences.getBubbleStyleSelectedPosition();
        // Defaults are 15 top, 15 bottom and 50 on each side. Style 0 at text size 3 moves to 0
        // top and 20 bottom.
        int paddingTop = 15;
        int paddingBottom = 15;
        int paddingLeft;
        int paddingRight;

        if (mPreferences.getBubbleStyleSelectedPosition() == 0
                && mPreferences.getTextSizeLevel() == 3) {
            paddingTop = 0;
            paddingBottom = 20;
        }

        /*方框*/
        paddingLeft = 50;
        // Style 1 takes padding from the text-size table; a level outside 0 to 3 keeps the
        // defaults.
        paddingRight = 50;
        if (1 == mPreferences.getBubbleStyleSelectedPosition()) {
            switch (mPreferences.getTextSizeLevel()) {
                case 0:
                    paddingLeft = 70;
                    paddingRight = 60;
                    paddingTop = 20;
                    paddingBottom = 15;
                    break;
                case 1:
                    paddingLeft = 90;
                    paddingRight = 70;
                    paddingTop = 20;
                    paddingBottom = 15;
                    break;
                case 2:
                    paddingLeft = 110;
                    paddingRight = 80;
                    paddingTop = 20;
                    paddingBottom = 15;
                    break;
                case 3:
                    paddingLeft = 120;
                    paddingRight = 90;
                    paddingTop = 18;
                    paddingBottom = 15;
                    break;
            }
        }
        /*圆形*/
        if (2 == mPreferences.getBubbleStyleSelectedPosition()) {
            // Style 2 uses its own table with larger side padding.
            switch (mPreferences.getTextSizeLevel()) {
                case 0:
                    paddingLeft = 80;
                    paddingRight = 70;
                    paddingTop = 18;
                    paddingBottom = 15;
                    break;
                case 1:
                    paddingLeft = 100;
                    paddingRight = 80;
                    paddingTop = 20;
                    paddingBottom = 15;
                    break;
                case 2:
                    paddingLeft = 120;
                    paddingRight = 90;
                    paddingTop = 18;
                    paddingBottom = 15;
                    break;
                case 3:
                    paddingLeft = 130;
                    paddingRight = 100;
                    paddingTop = 25;
                    paddingBottom = 16;
                    break;
            }
        }
        /*心行*/
        if (3 == mPreferences.getBubbleStyleSelectedPosition()) {
            // Style 3 uses the widest left padding, growing from 120 to 200 with the text size.
            switch (mPreferences.getTextSizeLevel()) {
                case 0:
                    paddingLeft = 120;
                    paddingRight = 50;
                    paddingTop = 18;
                    paddingBottom = 17;
                    break;
                case 1:
                    paddingLeft = 150;
                    paddingRight = 50;
                    paddingTop = 18;
                    paddingBottom = 17;
                    break;
                case 2:
                    paddingLeft = 190;
                    paddingRight = 60;
                    paddingTop = 13;
                    paddingBottom = 20;
                    break;
                case 3:
                    paddingLeft = 200;
                    paddingRight = 60;
                    paddingTop = 25;
                    paddingBottom = 28;
                    break;
            }
        }
        // custom (5) and multi (4) bubble styles pick a random style
        if (5 == mPreferences.getBubbleStyleSelectedPosition()
                || 4 == mPreferences.getBubbleStyleSelectedPosition()) {
            // Styles 4 and 5 draw a style from 0 to 3 and reapply the matching fixed-style padding
            // from the same tables as above.
            Random rand = new Random();
            bubbleStylePosition = rand.nextInt(4);
            // Random style 0 resets all four paddings, since an earlier table may have set them.
            if (bubbleStylePosition == 0) {
                paddingLeft = 50;
                paddingRight = 50;
                paddingTop = 15;
                paddingBottom = 15;
                if (mPreferences.getTextSizeLevel() == 3) {
                    paddingTop = 0;
                    paddingBottom = 20;
                }
            }
            /*方框*/
            if (1 == bubbleStylePosition) {
                switch (mPreferences.getTextSizeLevel()) {
                    case 0:
                        paddingLeft = 70;
                        paddingRight = 60;
                        paddingTop = 20;
                        paddingBottom = 15;
                        break;
                    case 1:
                        paddingLeft = 90;
                        paddingRight = 70;
                        paddingTop = 20;
                        paddingBottom = 15;
                        break;
                    case 2:
                        paddingLeft = 110;
                        paddingRight = 80;
                        paddingTop = 20;
                        paddingBottom = 15;
                        break;
                    case 3:
                        paddingLeft = 120;
                        paddingRight = 90;
                        paddingTop = 18;
                        paddingBottom = 15;
                        break;
                }
            }
            /*圆形*/
            if (2 == bubbleStylePosition) {
                switch (mPreferences.getTextSizeLevel()) {
                    case 0:
                        paddingLeft = 80;
                        paddingRight = 70;
                        paddingTop = 18;
                        paddingBottom = 15;
                        break;
                    case 1:
                        paddingLeft = 100;
                        paddingRight = 80;
                        paddingTop = 20;
                        paddingBottom = 15;
                        break;
                    case 2:
                        paddingLeft = 120;
                        paddingRight = 90;
                        paddingTop = 18;
                        paddingBottom = 15;
                        break;
                    case 3:
                        paddingLeft = 130;
                        paddingRight = 100;
                        paddingTop = 25;
                        paddingBottom = 16;
                        break;
                }
            }
            /*心行*/
            if (3 == bubbleStylePosition) {
                switch (mPreferences.getTextSizeLevel()) {
                    case 0:
                        paddingLeft = 120;
                        paddingRight = 50;
                        paddingTop = 18;
                        paddingBottom = 17;
                        break;
                    case 1:
                        paddingLeft = 150;
                        paddingRight = 50;
                        paddingTop = 18;
                        paddingBottom = 17;
                        break;
                    case 2:
                        paddingLeft = 190;
                        paddingRight = 60;
                        paddingTop = 13;
                        paddingBottom = 20;
                        break;
                    case 3:
                        paddingLeft = 200;
                        paddingRight = 60;
                        paddingTop = 25;
                        paddingBottom = 28;
                        break;
                }
            }
        }

        // Drawing is resumed again just before the barrage is queued.
        if (mBarrageView.isPaused()) {
            mBarrageView.resume();
        }

        msg = msg.replaceAll("(\r\n|\r|\n|\n\r)","");
        // Uses the landscape limit whatever the orientation; a longer message keeps that many
        // characters plus "...".
        if (msg.length() > Constants.MAXTEXT_LENGTH) {
            msg = msg.subSequence(0, Constants.MAXTEXT_LENGTH) + "...";
        }

        // Plain text with no placeholder, so drawStroke draws it from the left edge.
        danmaku.text = msg;
        danmaku.paddingtop = paddingTop;
        danmaku.paddingbottom = paddingBottom;
        danmaku.paddingright = paddingRight;
        danmaku.paddingleft = paddingLeft;
        danmaku.paintIconwidth = UiUtils.dip2px(mContext, Constants.BARRAGE_PAINTICONWIDTH);
        danmaku.priority = Constants.BARRAGE_PRIORITY;
        danmaku.isLive = isLive;
        danmaku.setTime(mBarrageView.getCurrentTime());
        // The text size comes from a preference, not from the dip conversion the notification path
        // uses.
        danmaku.textSize = mPreferences.getTextFontSize(mContext);
        danmaku.textColor = UiUtils.getCustomAppTextColor(mContext.getResources(),
                                                          bubbleStylePosition, mPreferences.getDefaultEditColorPickedPosition());
        danmaku.barrageAlpha = mPreferences.getBarrageViewAlpha() * AlphaValue.MAX;
        danmaku.bubbleStylePosition = bubbleStylePosition;
        mBarrageShowManager.addDanmu(danmaku);
    }

    /**
     * Puts an image span over Constants.PLACEHOLDER and appends the message, so the icon occupies
     * the placeholder. drawStroke relies on this prefix to offset the stroke text.
     */
    private SpannableStringBuilder createSpannable(Drawable drawable, String msg) {
        String text = Constants.PLACEHOLDER;
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ImageSpanCentre span = new ImageSpanCentre(drawable, DynamicDrawableSpan.ALIGN_CENTER);
        spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (msg != null) {
            spannableString.append(msg);
        }
        return spannableString;
    }

    /**
     * After release the field is null, so every method that checks mBarrageView becomes a no-op
     * until addView prepares a new view.
     */
    public void releaseDrawBarrage() {
        if (mBarrageView != null) {
            mBarrageView.release();
            mBarrageView = null;
            Log.d(TAG, "release draw barrage");
        }
    }

    /**
     * Both hooks are empty, so no extra work is done before drawing or on release.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseBarrage danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseBarrage danmaku) {
        }
    };

    /**
     * A tap on either layout opens the selected barrage's app through UiUtils.startFreeformWindow,
     * records the click and closes the window. Nothing happens without a selected barrage.
     */
    private View.OnClickListener replyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mBaseBarrage != null) {
                Log.d(TAG, "Reply Click package: " + mBaseBarrage.packageName + " user id: " + mBaseBarrage.appUserId);
                UiUtils.startFreeformWindow(mContext, mBaseBarrage);
                MiuiBarrageAnalytics.trackClickEvent(mBaseBarrage.packageName, getCurrentScenePackage(),
                        Constants.TRACK_PARAMS_VALUE_CLICK_ELEMENT_V3, Constants.TRACK_PARAMS_VALUE_AFTER_CLICK_V3);
                hideReplyWindow();
            }
        }
    };

    /**
     * An outside touch with a barrage selected records the dismissal and closes the window.
     * Returning false passes the event on.
     */
    private View.OnTouchListener replyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (mBaseBarrage != null) {
                    MiuiBarrageAnalytics.trackClickEvent(mBaseBarrage.packageName,
                                                         getCurrentScenePackage(), Constants.TRACK_PARAMS_VALUE_CLICK_ELEMENT_V2,
                                                         Constants.TRACK_PARAMS_VALUE_AFTER_CLICK_V2);
                    hideReplyWindow();
                    Log.d(TAG, "ACTION_OUTSIDE");
                }
            }
            return false;
        }
    };

    /**
     * Returns true for every event so the ball receives the whole gesture, including move and up.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onFloatBallTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onFloatBallTouchMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onFloatBallTouchUp();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Normal slots open their app as the owner user, clone slots as the clone user, and the close
     * icon swaps the row back to the ball.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_wechat) {
            UiUtils.startAppWindow(mContext, Constants.PKG_WECHAT, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_wechat_clone) {
            UiUtils.startAppWindow(mContext, Constants.PKG_WECHAT, Constants.NUM_USER_ID);
        } else if (id == R.id.icon_qq) {
            UiUtils.startAppWindow(mContext, Constants.PKG_QQ, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_qq_clone) {
            UiUtils.startAppWindow(mContext, Constants.PKG_QQ, Constants.NUM_USER_ID);
        } else if (id == R.id.icon_wework) {
            UiUtils.startAppWindow(mContext, Constants.PKG_WEWORK, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_dingding) {
            UiUtils.startAppWindow(mContext, Constants.PKG_DINGDING, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_mms) {
            UiUtils.startAppWindow(mContext, Constants.PKG_MMS, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_alipay) {
            UiUtils.startAppWindow(mContext, Constants.PKG_ALIPAY, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_weibo) {
            UiUtils.startAppWindow(mContext, Constants.PKG_WEIBO, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_weibo_clone) {
            UiUtils.startAppWindow(mContext, Constants.PKG_WEIBO, Constants.NUM_USER_ID);
        } else if (id == R.id.icon_iqiyi) {
            UiUtils.startAppWindow(mContext, Constants.PKG_IQIYI, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_youku) {
            UiUtils.startAppWindow(mContext, Constants.PKG_YOUKU, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_qqlive) {
            UiUtils.startAppWindow(mContext, Constants.PKG_QQLIVE, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_top_news) {
            UiUtils.startAppWindow(mContext, Constants.PKG_TOP_NEWS, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_taobao) {
            UiUtils.startAppWindow(mContext, Constants.PKG_TAOBAO, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_jd) {
            UiUtils.startAppWindow(mContext, Constants.PKG_JD, Constants.NUM_USER_ID_OWNER);
        } else if (id == R.id.icon_close) {
            closeBackToFloatBall();
        }
    }


    /**
     * Acts only when the text starts with "[" and has a "]" after index 0 followed by a ":". Other
     * text, or a pattern error, returns the input unchanged.
     */
    private String cutWeChatMsg(String weChatMsg) {
        try {
            String s = weChatMsg;
            if (s.startsWith("[")) {
                int n1 = s.indexOf("]");
                if (n1 > 0) {
                    int n2 = s.indexOf(":", n1);
                    if (n2 > 0) {
                        String m = escapeSpecialCharacters(s.substring(n1 + 1, n2 + 1));
                        Log.d(TAG, "escapeSpecialCharacters m=" + m);
                        // m is escaped so replaceAll treats it as literal text. Every occurrence
                        // of the text after "]" up to and including the first ":" after it is removed.
                        // Example: "[2]Ann: hi" gives n1 = 2 and n2 = 6, so m = "Ann:" and the
                        // result is "[2] hi".
                        return s.replaceAll(m, "");
                    }
                }
            }
        } catch (PatternSyntaxException e) {
            Log.d(TAG, "PatternException");
        }
        return weChatMsg;
    }

    /**
     * Puts a backslash before each listed regex character so the text matches literally. Example:
     * "Ann(1):" becomes "Ann\(1\)\:".
     */
    private String escapeSpecialCharacters(String original) {
        char[] c = original.toCharArray();
        // Only these characters are escaped; all others are copied unchanged.
        String specialCharacters = "[](){}*+?|/^$=!:\\";
        StringBuilder result = new StringBuilder();
        for (char b : c) {
            if (specialCharacters.contains(String.valueOf(b))) {
                result.append("\\")
                      .append(b);
            } else {
                result.append(b);
            }
        }
        return result.toString();
    }

    /**
     * Read by updateFloatBallWindowParams, so it must be set before an orientation update for the
     * home x to take the scene into account.
     */
    public void setCurrentScenePackage(String packageName) {
        currentScenePackage = packageName;
    }

    public String getCurrentScenePackage() {
        return currentScenePackage;
    }

    /**
     * Stuffer that draws the stroke pass itself: text that starts with the placeholder is shifted
     * right past the icon.
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SpannedCacheStuffer个性化你的特殊弹幕样式
        final Paint paint = new Paint();
        /**
         * Context passed to the constructor; the drawing code uses the outer class's mContext.
         */
        Context mBgContext;
        boolean isHideBg;

        /**
         * Keeps the context it is given.
         */
        public BackgroundCacheStuffer(Context context) {
            mBgContext = context;
        }

        /**
         * Delegates to the superclass without change.
         */
        @Override
        public void measure(BaseBarrage danmaku, TextPaint paint, boolean fromWorkerThread) {
            super.measure(danmaku, paint, fromWorkerThread);
        }

        /**
         * Text that starts with Constants.PLACEHOLDER is drawn without its first four characters.
         * It is moved right by paintIconwidth and down by Constants.BARRAGE_DRAWSTROKE dp so it
         * clears the icon; other text is drawn at left and top.
         */
        @Override
        public void drawStroke(BaseBarrage danmaku, String lineText, Canvas c, float left, float top,
                Paint paint) {
            // When no line text is given, the whole barrage text is drawn under the same
            // placeholder rule.
            if (lineText != null) {
                if(lineText.startsWith(Constants.PLACEHOLDER)) {
                    c.drawText(lineText.substring(4), left + danmaku.paintIconwidth,
                            top + UiUtils.dip2px(mContext, Constants.BARRAGE_DRAWSTROKE), paint);
                } else {
                    c.drawText(lineText, left, top, paint);
                }
            } else {
                if(danmaku.text.toString().startsWith(Constants.PLACEHOLDER)) {
                    c.drawText(danmaku.text.toString().substring(4), left + danmaku.paintIconwidth,
                            top + UiUtils.dip2px(mContext, Constants.BARRAGE_DRAWSTROKE), paint);
                } else {
                    c.drawText(danmaku.text.toString(), left, top, paint);
                }
            }
        }
    }

    /**
     * Reads a platform flip-device flag through reflection; any of the four caught failures leaves
     * the result false.
     */
    public boolean isFlipDevice() {
        boolean isFlip = false;
        try {
            Class<?> cls = Class.forName("miui.util.MiuiMultiDisplayTypeInfo");
            isFlip = (boolean)  ReflectionUtils.callStaticObjectMethod(cls, "isFlipDevice", null);
            Log.d(TAG, "isFlip=" + isFlip);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isFlip;
    }

    /**
     * Gets the singleton and then asks it whether the display is folded. The four caught
     * reflection failures return false.
     */
    public boolean isDisplayFolded() {
        boolean isFolded = false;
        try {
            Class<?> cls = Class.forName("android.util.MiuiAppSizeCompatModeImpl");
            Object o = ReflectionUtils.callStaticObjectMethod(cls, "getInstance", null);
            isFolded = (boolean)  ReflectionUtils.callObjectMethod(cls, o, "isFlipFolded", null);
            Log.d(TAG, "isFolded=" + isFolded);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isFolded;
    }

    /**
     * && short-circuits, so the folded check runs only on a flip device.
     */
    public boolean isFilpFolded() {
        return (isFlipDevice() && isDisplayFolded());
    }

    /**
     * Handles the proxy's calls. Only onComputeInternalInsets does work; every other method
     * returns null.
     */
    private class ComputeInternalInsetsHandler implements InvocationHandler {

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
            if(method.getName().equals("onComputeInternalInsets")) {
                // A non-zero value means the overlay currently has FLAG_NOT_TOUCHABLE.
                int containFlag = mWindowParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                if (mBarrageView != null) {
                    IDanmus danmus = mBarrageView.getCurrentVisibleDanmakus();
                    if (danmus != null && !danmus.isEmpty()) {
                        // Each visible barrage's rectangle is added to mRegion, which becomes the
                        // touchable region of the overlay.
                        danmus.forEachSync(new IDanmus.Consumer<BaseBarrage, Boolean>() {
                            Boolean mResult = false;
                            @Override
                            public Boolean result() {
                                return mResult;
                            }

                            @Override
                            public int accept(BaseBarrage danmaku) {
                                if (danmaku != null) {
                                    Rect barrageRect = new Rect((int) danmaku.getLeft(), (int) danmaku.getTop(),
                                            (int) danmaku.getRight(), (int) danmaku.getBottom());
                                    mRegion.op(barrageRect, Region.Op.UNION);
                                }
                                return 0;
                            }
                        });
                        try {
                            // objects[0] is the insets info. Its touchable mode and the private
                            // touchableRegion field are set through reflection, and a failure is
                            // only logged.
                            Class<?> cls = objects[0].getClass();
                            Method setTouchableInsets = cls.getMethod("setTouchableInsets", int.class);
                            setTouchableInsets.invoke(objects[0], TOUCHABLE_INSETS_REGION);
                            Field region = cls.getDeclaredField("touchableRegion");
                            region.setAccessible(true);
                            region.set(objects[0], mRegion);
                        } catch (Exception e) {
                            Log.e(TAG, "setTouchableInsets error caught", e);
                        }
                        // Clears FLAG_NOT_TOUCHABLE once when barrages appear. mWindowTouchable
                        // stops repeated layout updates on later passes.
                        if (!mWindowTouchable && containFlag != 0) {
                            Log.d(TAG, "containFlag=" + containFlag);
                            mWindowTouchable = true;
                            mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                            mWindowManager.updateViewLayout(mView, mWindowParams);
                        }
                    } else {
                        // With no visible barrages the overlay goes back to untouchable, again
                        // only once per change.
                        if (mWindowTouchable && containFlag == 0) {
                            Log.d(TAG, "containFlag=" + containFlag);
                            mWindowTouchable = false;
                            mWindowParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                            mWindowManager.updateViewLayout(mView, mWindowParams);
                        }
                    }
                }
            }
            // null is the only return value.
            return null;
        }
    }
}
