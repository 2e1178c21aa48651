/*
 * Keeps a draggable floating ball in an overlay window above the activity. The ball shows only for
 * a logged-in player whose per-game switch is on. Touch events move the ball by rewriting one
 * shared WindowManager.LayoutParams, and on release it slides to the nearer side. A tap either
 * reveals a tucked ball or opens PDFloatWebActivity. Delayed work runs on one Handler and is
 * recorded in pendingTasks, and animators are recorded in two lists, so cancelAllTasks can stop
 * every pending fade, snap and bubble at once. The usual idle chain is a fade to 0.4 alpha, then
 * EdgeSnapTask tucks the ball mostly off screen.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

/**
 * 悬浮球管理
 */
public class FloatBallManager {
    /**
     * True when the ball sits fully on screen against an edge, so the click listener opens the web
     * page. False when the ball is tucked partly off screen, so a tap only reveals it.
     */
    private boolean isDocked;//停靠状态
    private HideFloatWindow mFloatPanel;
    /**
     * 屏幕相关参数
     */
    private int screenWidth;
    private int screenHeight;//屏幕高度
    private int usebleHeight;//去除状态栏高度
    /**
     * Static, so each createFloatBall call overwrites it for every instance of this class.
     */
    private static ImageView ballImage = null;
    private WindowManager windowManager = null;
    private LayoutInflater layoutInflater = null;
    private RelativeLayout relativeLayout = null;
    /**
     * The only layout params for rootLayout. Drags, snaps and animations all write x and y here,
     * then push them with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private Display display = null;
    private int statusBarHeight = 0;
    /**
     * The code only ever assigns 0 or 2 here, through updateDockState and ACTION_UP. The side is
     * chosen by comparing layoutParams.x with half the screen width.
     */
    private int dockSide = 0;//停靠区域 0-左  2  右
    private Context context;
    private LinearLayout rootLayout;
    private Activity activity;
    private boolean isOnRightSide;

    /**
     * 触摸事件
     */
    private float touchDownRawX;//触摸按下时 手指触摸点的绝对位置x
    private float touchDownRawY;//触摸按下时 手指触摸点的绝对位置y
    private float touchUpRawX;
    private float touchUpRawY;
    /**
     * Subtracted from the raw position during a drag, so the point that was grabbed stays under
     * the finger instead of the ball's corner jumping to it.
     */
    private float touchOffsetX;//触摸按下时 触摸点在imageview的相对位置x
    private float touchOffsetY;//触摸按下时 触摸点在imageview的相对位置y

    private int touchRawX;
    private int touchRawY;
    private boolean isBubbleShowing = false;
    private TipsFloatWindow bubbleWindow;
    /**
     * 灰度效果
     */
    private boolean isHintShowing = false;//是否显示悬浮窗模糊界面灰度模式

    /**
     * Every Runnable posted to handler is added here so cancelAllTasks can remove it. The list
     * grows until cancelAllTasks clears it.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private String bubbleText = "";
    /**
     * When the bubble closes, pending work is cleared and the normal fade-and-tuck chain restarts
     * after 500 ms.
     */
    private OnBubbleHideListener popCloseListener = new OnBubbleHideListener() {

        @Override
        public void onHide() {
            PDLog.d("Pop框结束");
            cancelAllTasks();
            if (rootLayout != null) {
                scheduleFadeOut(500L);
            }
        }
    };
    /**
     * Bound to the looper of the thread that builds this manager. The posted tasks change views,
     * so construction has to happen on a thread with a Looper, normally the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private int ballSize;//悬浮球大小
    /**
     * pos is a signed percentage of the usable height. The window params must exist before
     * createFloatBall adds the view, so the positioning step, which builds them, runs first.
     */
    public FloatBallManager(Activity activity, int pos) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        mFloatPanel = new HideFloatWindow(activity);
        bubbleWindow = new TipsFloatWindow(activity, popCloseListener);
        setPositionByPercent(pos);
        createFloatBall();
    }

    /**
     * Positive pos keeps the ball on the left at x = 0, and negative pos moves it to the right
     * edge. For example, with usebleHeight 2000 and ballSize 150, pos 30 gives y 600, and pos -60
     * gives x = screenWidth-150 and y = 1200-150 = 1050. From 50 onward ballSize is subtracted so
     * the ball stays above the bottom. Values beyond ±100 keep the default y of screenHeight/3.
     */
    private void setPositionByPercent(int pos) {
        initWindowParams();
        // Math.abs(Integer.MIN_VALUE) stays negative, so that input fails the range check and also
        // keeps the defaults.
        int absPos = Math.abs(pos);
        if (absPos >= 0 && absPos <= 100) {
            if (pos >= 0) {//取正的时候 放在左边
                PDLog.d("在左边显示悬浮球");
                if (absPos >= 50) {//占控件的比重
                    layoutParams.y = usebleHeight * pos / 100 - ballSize;
                }else {
                    layoutParams.y = usebleHeight * pos / 100;//正数占总高的比例
                }
            }else {//负数的时候放右边
                PDLog.d("在右边显示悬浮球");
                layoutParams.x = screenWidth - ballSize;
               if (absPos>=50) {//占控件的比重
                   layoutParams.y = absPos * usebleHeight / 100 - ballSize;
               }else {
                   layoutParams.y = absPos * usebleHeight / 100 ;
               }

            }
        }
    }


    private Boolean isDragging = false;
    private ObjectAnimator propertyAnimator;
    private ArrayList<ObjectAnimator> propertyAnimators = new ArrayList<>();
    private ArrayList<ValueAnimator> valueAnimators = new ArrayList<>();
    private ValueAnimator valueAnimator;

    public FloatBallManager(Activity activity) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        mFloatPanel = new HideFloatWindow(activity);
        bubbleWindow = new TipsFloatWindow(activity, popCloseListener);
        initWindowParams();
        createFloatBall();
    }

    /**
     * 延时淡化
     */
    private void scheduleFadeOut(Long delayMs) {
        FadeOutTask fadeOutTask = new FadeOutTask(500L, 0.4f);
        addPendingTask(fadeOutTask);

        handler.postDelayed(fadeOutTask, delayMs);
    }

    private void addPendingTask(Runnable task) {
        PDLog.d("添加Runnable");
        if (pendingTasks != null) {
            pendingTasks.add(task);
        }
    }

    /**
     * 淡化到半透明
     */
    private void scheduleFadeToTranslucent(Long delayTime) {
        FadeToTranslucentTask fadeTask = new FadeToTranslucentTask(500L, 0.4f);
        addPendingTask(fadeTask);
        handler.postDelayed(fadeTask, delayTime);
    }

    /**
     * Example: with a screen width of 1080, any x of 540 or more counts as the right side. Only
     * the ball's left coordinate is compared, not its centre.
     */
    private void updateDockState() {

        if (layoutParams.x >= screenWidth / 2) {
            isOnRightSide = true;
            dockSide = 2;
        } else {
            isOnRightSide = false;
            dockSide = 0;
        }
    }


    /**
     * 快速隐藏 点击图标重新添加进屏幕
     */
    private void showHideConfirmDialog() {
        rootLayout.setVisibility(View.GONE);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(ResourcesUtil.getString("Pd_floatWindow_hide_title")))
                .setMessage(ResourcesUtil.getString("Pd_floatWindow_hide_hint"))
                .setNegativeButton(ResourcesUtil.getString("Pd_floatWindow_hide_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                })
                .setPositiveButton(ResourcesUtil.getString("Pd_floatWindow_hide_press"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rootLayout.setVisibility(View.GONE);
                        // Relies on gameInfo from the most recent checkLoginState call, which runs
                        // on every path that can make the ball visible.
                        FloatUtils.setFloatBallSwitch(context, gameInfo.getGameUid(), false);//隐藏界面
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    private PDGanmeInfo gameInfo;

    /**
     * 是否和关闭双界面重合
     */
    private Boolean isOverlappingPanel() {
        // 获取悬浮球的位置和大小
        int[] floatCoords = new int[2];
        int[] panelCoords = new int[2];
        //悬浮球在屏幕上的位置和当前关闭界面Panel的位置
        if (HideFloatWindow.hideView.isShown()) {

            ballImage.getLocationOnScreen(floatCoords);

            if (ballImage.getWidth() > 0 && ballImage.getHeight() > 0) {
                Rect floatRect = new Rect(floatCoords[0], floatCoords[1], floatCoords[0] + ballImage.getWidth(), floatCoords[1] + ballImage.getHeight());


                if (HideFloatWindow.hideView != null && HideFloatWindow.hideView.getWidth() > 0 && HideFloatWindow.hideView.getHeight() > 0) {

                    HideFloatWindow.hideView.getLocationOnScreen(panelCoords);
                    Rect hideViewRect = new Rect(panelCoords[0], panelCoords[1], panelCoords[0] + HideFloatWindow.hideView.getWidth(), panelCoords[1] + HideFloatWindow.hideView.getHeight());

                    return floatRect.intersect(hideViewRect);

                }

            }
        }

        return false;
    }

    /**
     * 重置Dock区域
     */
    private void snapToDockedSide() {
        switch (dockSide) {
            case 0:
                //左边界
                layoutParams.x = 0;
                windowManager.updateViewLayout(rootLayout, layoutParams);
                break;
            case 1:
                //上边界
                if (layoutParams.y > screenHeight) {
                    PDLog.d("1 ,玩家点击悬浮窗进行展示");
                }

                break;
            case 2:
                //右边界
                PDLog.d("2 区域 ,玩家手动吸附");
                layoutParams.x = screenWidth - ballImage.getWidth();
                windowManager.updateViewLayout(rootLayout, layoutParams);
                break;
        }
    }

    /**
     * Runs after a drag. A ball released partly past its edge slides in 200 ms to the tucked spot
     * and counts as not docked. Otherwise it slides in 300 ms flush to the edge and counts as
     * docked. Example: for a width of 100, the left tucked x is -100/3*2 = -66, and the right one
     * is screenWidth-33, so about a third stays visible.
     */
    private void animateToEdge() {

        switch (dockSide) {
            case 0:
                //左边界
                if (isHintShowing) {
                    ballImage.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_left"));//绑定灰图
                }
                PDLog.d("0 区域 ,玩家手动吸附");
                if (layoutParams.x < 0) {
                    PDLog.d("移动到屏幕外,直接吸附");
                    isDocked = false;
                    // FLAG_LAYOUT_NO_LIMITS, set in initWindowParams, is what lets x go negative
                    // and past the screen width.
                    animateXPosition(layoutParams.x, -ballImage.getWidth() / 3 * 2, 200, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            layoutParams.x = value;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                } else {
                    PDLog.d("移动到屏幕内,贴边吸附");
                    isDocked = true;
                    animateXPosition(layoutParams.x, 0, 300, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            layoutParams.x = value;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                }

                break;

            case 2:
                //右边界
                PDLog.d("右 区域 ,玩家手动吸附");
                if (isHintShowing) {
                    ballImage.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_right"));//绑定灰图
                }
                if (layoutParams.x + ballImage.getWidth() > screenWidth) {
                    PDLog.d("移动到屏幕外,直接吸附");
                    isDocked = false;
                    animateXPosition(layoutParams.x, screenWidth - ballImage.getWidth() / 3, 200, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            layoutParams.x = value;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                } else {
                    PDLog.d("移动到屏幕内,贴边吸附");
                    isDocked = true;
                    animateXPosition(layoutParams.x, screenWidth - ballImage.getWidth(), 300, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            layoutParams.x = value;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                }
                break;

        }

    }

    /**
     * ACTION_MOVE calls this on every move event, so several copies can be queued. Each one checks
     * isDragging when it runs, so a release within 208 ms means the hide panel never appears.
     */
    private void showPanelDelayed() {

        Runnable showPanelTask = new Runnable() {
            @Override
            public void run() {
                //有可能出现 拖动少于200毫秒
                if (isDragging) {
                    HideFloatWindow.hideView.setVisibility(View.VISIBLE);//展示
                }
            }
        };
        addPendingTask(showPanelTask);
        handler.postDelayed(showPanelTask, 208L);

    }

    /**
     * Sets isHintShowing first, so a later animateToEdge swaps in the hint image. The bubble
     * appears only if the ball is visible when the task runs 500 ms later.
     */
    private void scheduleBubble() {
        isHintShowing = true;

        BubbleShowTask bubbleShowTask = new BubbleShowTask();
        addPendingTask(bubbleShowTask);
        handler.postDelayed(bubbleShowTask, 500);
    }

    private void openFloatWebActivity() {

        Intent intent = new Intent(activity, PDFloatWebActivity.class);
        activity.startActivity(intent);


    }

    /**
     * 清除所有的可执行的Runnable
     */
    private void cancelAllTasks() {
        PDLog.d("清除所有的Runnable");
        for (Runnable pendingTask : pendingTasks) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTasks.clear();
        //清除所有的动画事件
        for (ObjectAnimator propertyAnimator : propertyAnimators) {
            propertyAnimator.removeAllListeners();
            propertyAnimator.cancel();
            propertyAnimator.end();
        }
        propertyAnimators.clear();

        for (ValueAnimator valueAnimator : valueAnimators) {
            // Update listeners go too, so end() does not move the ball to the slide's target.
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
            valueAnimator.cancel();
            valueAnimator.end();
        }
        valueAnimators.clear();
    }

    /**
     * 玩家登录后才有权展示
     */
    private Boolean canShowFloatBall() {
        if (checkLoginState()) {
            return FloatUtils.getFloatBallSwitch(context, gameInfo.getGameUid());//设置开关允许
        }
        return false;

    }

    /**
     * 检查登录状态
     */
    private Boolean checkLoginState() {
        // Refreshes gameInfo on every call. Other methods, such as the hide dialog, read this
        // cached value.
        gameInfo = PDManager.getInstance().getPdGameInfo();
        Boolean isLogin = true;
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getGameUid())) {
            PDLog.e("玩家还未登录");
            isLogin = false;//没有权利展示
        }
        return isLogin;
    }

    /**
     * 显示后三秒淡化
     */
    private void showBallForThreeSeconds() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                    scheduleFadeOut(3000L);
                }
            }
        });

    }

    /**
     * Unlike the three-second path, this fades from the current alpha rather than restarting at
     * full opacity, and it also ends with an edge snap.
     */
    private void showBallForTwoSeconds() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    rootLayout.setVisibility(View.VISIBLE);
                    scheduleFadeToTranslucent(2000l);
                }
            }
        });
    }

    /**
     * 初始化悬浮球窗参数
     */
    public void initWindowParams() {

        windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        screenWidth = point.x;
        statusBarHeight = FloatUtils.getStatusBarHeight(activity);
        screenHeight = point.y;
        usebleHeight = screenHeight - statusBarHeight;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = FloatUtils.getWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = screenHeight / 3;
        layoutParams.x = 0;
        ballSize = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_floatwindows_size"));
    }


    /**
     * Does nothing on API 11 and below. In that case no fade runs, and the listener that posts the
     * edge snap is never called either. Each animator is kept in propertyAnimators so it can be
     * cancelled.
     */
    public void animateProperty(Object target, String propertyName, float startValue,
                                float endValue, long duration, TimeInterpolator interpolator,
                                AnimatorListenerAdapter sideSnapAnimatorListener) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            propertyAnimator = ObjectAnimator.ofFloat(target, propertyName, startValue, endValue);
            propertyAnimator.setDuration(duration).setInterpolator(interpolator);
            if (sideSnapAnimatorListener != null) {
                propertyAnimator.addListener(sideSnapAnimatorListener);
            }
            propertyAnimators.add(propertyAnimator);
            propertyAnimator.start();
        }
    }

    /**
     * Each step writes the animated int into layoutParams.x through the caller's listener. The
     * animator is kept in valueAnimators so cancelAllTasks can stop a slide part-way.
     */
    public void animateXPosition(int startX, int endX, long time, TimeInterpolator interpolator, ValueAnimator.AnimatorUpdateListener updateListener) {

        valueAnimator = ValueAnimator.ofInt(startX, endX).setDuration(time);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(updateListener);
        valueAnimators.add(valueAnimator);
        valueAnimator.start();
    }

    /**
     * Marks the ball docked at once, so a tap during the first two seconds opens the page. The
     * later EdgeSnapTask clears the flag again when it tucks the ball.
     */
    public void onActivityResumed(Activity activity) {
        if (canShowFloatBall()) {
            showBallForTwoSeconds();
            isDocked = true;
        }

    }

    /**
     * The bubble is scheduled whenever the player is logged in, even with needShow false.
     * BubbleShowTask then shows it only if the ball is already visible.
     */
    public void showBubbleMessage(String msg, Boolean needShow) {
        bubbleText = msg;
        // The bubble needs a login; the ball itself is shown only where canShowFloatBall also
        // finds the per-game switch on.
        if (checkLoginState()) {
            if (needShow && canShowFloatBall()) {
                showBallForThreeSeconds();//悬浮球展示
            }
            scheduleBubble();//计划气泡展示

        } else {
            PDLog.d("玩家尚未登录,不展示气泡通知");
        }
    }

    /**
     * 悬浮球点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelAllTasks();

                    if (isDocked) {
                        PDLog.d("触发点击事件");
                        ballImage.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));//重置悬浮球
                        openFloatWebActivity();//打开悬浮页面
                        isHintShowing = false;
                        isDocked = false;


                    } else {
                        ResetClickTask resetClickTask = new ResetClickTask();
                        addPendingTask(resetClickTask);
                        handler.postDelayed(resetClickTask, 50);
                    }
                    scheduleFadeOut(1000L);//延时淡化
                }
            });
        }
    };

    //悬浮球触摸事件
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchRawX = (int) event.getRawX();
            touchRawY = (int) event.getRawY();


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // A new touch stops any fade, snap or bubble in flight, and then makes the
                    // ball fully opaque.
                    cancelAllTasks();
                    //切换成透明度1.0
                    ballImage.setAlpha(1.0f);
                    if (isBubbleShowing) {//气泡显示点击悬浮窗隐藏气泡
                        ballImage.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));//重置悬浮球
                        bubbleWindow.hideBubble();
                        isBubbleShowing = false;
                    }
                    PDLog.d("start  wmParams.x " + layoutParams.x + "wmParams.y " + layoutParams.y);

                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    showPanelDelayed();
                    isDragging = true;
                    layoutParams.x = (int) (touchRawX - touchOffsetX);
                    // The vertical position is clamped to 0 through usebleHeight minus the ball
                    // height. Example: rawY 500, offset 40 and status bar 60 give y = 400. x is
                    // not clamped, so the ball can be dragged partly off screen, which
                    // animateToEdge then detects.
                    final int ballY = (int) (touchRawY - touchOffsetY - statusBarHeight);
                    if (ballY < 0) {//防止超过Y轴方向屏幕
                        layoutParams.y = 0;
                    } else if (ballY > usebleHeight - ballImage.getHeight()) {
                        layoutParams.y = usebleHeight - ballImage.getHeight();
                    } else {
                        layoutParams.y = (int) (touchRawY - touchOffsetY - statusBarHeight);
                    }

                    windowManager.updateViewLayout(rootLayout, layoutParams);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    if (isOverlappingPanel()) {
                        PDLog.d("重合了,触发隐藏事件");
                        showHideConfirmDialog();
                    }
                    // Hidden on every release, whether or not the hide dialog opened.
                    HideFloatWindow.hideView.setVisibility(View.GONE);
                    PDLog.d("end   wmParams.x " + layoutParams.x + "wmParams.y " + layoutParams.y);

                    touchUpRawX = event.getRawX();
                    touchUpRawY = event.getRawY();

                    // A release within 3 dp of the press on both axes, as converted by
                    // FloatUtils.dip2px, counts as a tap and not a drag.
                    if (Math.abs(touchUpRawX - touchDownRawX) < FloatUtils.dip2px(context, 3.0f) && Math.abs(touchUpRawY - touchDownRawY) < FloatUtils.dip2px(context, 3.0f)) {
                        PDLog.d("mTouchEndX " + touchUpRawX + "mTouchStartX " + touchDownRawX);
                        PDLog.d("mTouchEndY " + touchUpRawY + "mTouchStartY " + touchDownRawY);
                        PDLog.d("这次点击移动的距离不够移动悬浮窗");

                        snapToDockedSide();
                        // 不消费事件, 由点击监听处理
                        break;
                    }
                    // Same side rule as updateDockState. It must be set before animateToEdge,
                    // which branches on dockSide.
                    if (layoutParams.x >= screenWidth / 2) {
                        isOnRightSide = true;
                        dockSide = 2;
                    } else {
                        isOnRightSide = false;
                        dockSide = 0;
                    }
                    animateToEdge();
                    scheduleFadeOut(1000L);
                    // 拖动结束, 消费事件以免触发点击
                    return true;
                default:
                    break;
            }
            return false;
        }
    };


    /**
     * 创建悬浮球
     */
    public void createFloatBall() {
        //移除所有的Runnable
        cancelAllTasks();
        if (rootLayout == null) {
            rootLayout = (LinearLayout) View.inflate(context, ResourcesUtil.getLayout("pd_sdk_floatwindow_small", activity), null);
        }
        rootLayout.setVisibility(View.GONE);
        ballImage = (ImageView) rootLayout.findViewById(ResourcesUtil.getId("pd_sdk_floatwindow_small_imageView"));
        ballImage.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));
        ballImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                PDLog.d("长点击触发");
                return false;
            }
        });
        ballImage.setOnClickListener(clickListener);
        ballImage.setOnTouchListener(touchListener);

        windowManager.addView(rootLayout, layoutParams);
        updateDockState();
    }

    /**
     * 隐藏悬浮球
     */
    public void onActivityPaused(Activity activity) {
        if (rootLayout != null) {
            bubbleWindow.hideBubble();//隐藏
            rootLayout.setVisibility(View.GONE);//隐藏悬浮球
            cancelAllTasks();//清空任务

        }
    }

    /**
     * 重置悬浮球图案
     */
    public void resetBallImage() {//重置悬浮球图
        if (!checkLoginState()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
        } else {
            if (isBallVisible()) {
                ballImage.setImageResource(ResourcesUtil.getDrawable("pd_floatball"));//重置悬浮球
            }
        }
    }

    /**
     * 边缘触发
     */
    public void showEdgeHint() {
        if (!checkLoginState()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
        } else {
            if (isBallVisible()) {
                isHintShowing = true;
                ballImage.setAlpha(1.0f);
                switch (dockSide) {
                    case 0:
                        ballImage.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_left"));//绑定灰图
                        break;
                    case 2:
                        ballImage.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_right"));//绑定灰图
                        break;
                }
                scheduleFadeOut(3000L);//延时执行淡化
            }
        }
    }

    /**
     * 悬浮球是否展示
     */
    public Boolean isBallVisible() {//判断悬浮球是否展示
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Slides the ball with an overshoot to its tucked spot, two thirds off screen on the left or
     * all but a third on the right. It then clears isDocked, so the next tap only reveals the
     * ball. delayMs is stored but not read here.
     */
    public class EdgeSnapTask implements Runnable {

        Long delayMs;

        EdgeSnapTask(Long delay) {
            delayMs = delay;
        }

        @Override
        public void run() {
            switch (dockSide) {
                case 0:

                    animateXPosition(layoutParams.x, -ballImage.getWidth() / 3 * 2, 200, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            layoutParams.x = value;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });

                    break;
                case 2:
                    animateXPosition(layoutParams.x, screenWidth - ballImage.getWidth() / 3, 200, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            layoutParams.x = value;
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        }
                    });
                    break;
            }
            isDocked = false;
        }
    }

    //重置点击状态
    public class ResetClickTask implements Runnable {
        @Override
        public void run() {
            isDocked = true;
        }
    }

    /**
     * Always animates from fully opaque to endAlpha, whatever the current alpha is. When the fade
     * ends it queues an EdgeSnapTask, which cancelAllTasks can still remove.
     */
    public class FadeOutTask implements Runnable {

        Long durationMs;
        Float endAlpha;


        FadeOutTask(Long duration, Float alpha) {
            durationMs = duration;
            endAlpha = alpha;
        }

        @Override
        public void run() {
            Float currentAlpha = 1.0f;


            animateProperty(ballImage,
                    "alpha",
                    currentAlpha,
                    endAlpha,
                    durationMs,
                    new AccelerateInterpolator(),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //淡化结束则贴边进行收缩
                            EdgeSnapTask edgeSnapTask = new EdgeSnapTask(200L);
                            addPendingTask(edgeSnapTask);
                            handler.post(edgeSnapTask);

                        }
                    }
            );

        }
    }

    /**
     * 淡化到半透明
     */
    public class FadeToTranslucentTask implements Runnable {
        Long durationMs;
        Float targetAlpha;

        FadeToTranslucentTask(Long duration, Float alphaTarget) {
            durationMs = duration;
            targetAlpha = alphaTarget;
        }

        @Override
        public void run() {
            Float currentAlpha = ballImage.getAlpha();

            animateProperty(ballImage,
                    "alpha",
                    currentAlpha,
                    targetAlpha,
                    durationMs,
                    new AccelerateInterpolator(),
                    new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //动画结束贴边吸附
                            EdgeSnapTask edgeSnapTask = new EdgeSnapTask(200L);
                            addPendingTask(edgeSnapTask);
                            handler.post(edgeSnapTask);
                        }
                    }
            );
        }
    }

    /**
     * 气泡显示
     */
    public class BubbleShowTask implements Runnable {
        BubbleShowTask() {
        }

        @Override
        public void run() {
            if (isBallVisible()) {
                isBubbleShowing = true;
                cancelAllTasks();
                ballImage.setAlpha(1.0f);

                switch (dockSide) {
                    case 0:
                        ballImage.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_left"));//绑定灰图
                        break;

                    case 2:
                        ballImage.setImageResource(ResourcesUtil.getDrawable("pdfloatimage_hint_right"));//绑定灰图
                        break;
                }

                bubbleWindow.showAt(layoutParams.x, layoutParams.y, ballImage.getWidth(), bubbleText);

            } else {
                PDLog.d("悬浮窗气泡不用展现");
            }
        }
    }
}
