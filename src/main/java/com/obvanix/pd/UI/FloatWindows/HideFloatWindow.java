/*
 * Puts a full-screen, transparent overlay window on top of the app to hold the hide-area layout,
 * with its icon hidden at first. The constructor stores the contexts and then calls
 * initWindowParams, which reads the screen and status bar sizes, builds the window parameters and
 * calls addHideView to inflate the layout and add it to the window manager. The layout and its
 * icon sit in public static fields, so they outlive any one instance, and the layout is inflated
 * only while that field is still null.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

public class HideFloatWindow {
	/**
	 * Looked up again and set to GONE on every addHideView call, so each new instance starts with
	 * the icon hidden.
	 */
	public static ImageView hideImageView = null;
	private WindowManager.LayoutParams layoutParams;
	private Context appContext;
	private Activity activity;
    /** 窗口管理器 */
    private WindowManager windowManager = null;

    private LayoutInflater inflater = null;
    private RelativeLayout rootLayout = null;
    /** 隐藏区域控件根布局 */
    public static RelativeLayout hideView;

    private Display display = null;
    private int screenWidth;
    private int screenHeight;
    /** 显示区域高度(屏高-状态栏高度) */
    private int usableHeight;
    /** 状态栏高度 */
    private int statusBarHeight = 0;

    private int offsetY = 0;
    private boolean hidden = false;
    private boolean touched = false;
    /** 任务 */
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    
    /**
     * The application context is used to get the window service and to inflate the layout. The
     * activity is used for the status bar height and resource lookups. The window is added before
     * the constructor returns.
     */
    public HideFloatWindow(Activity activity) {

    	this.appContext = activity.getApplicationContext();
    	this.activity = activity;
    	initWindowParams();

	}

    /**
     * 准备窗口参数
     */
    private void initWindowParams() {
        // Taken from the application context, so the window manager does not depend on the
        // activity's own window.
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        // 获取屏幕尺寸
        display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // 获取状态栏高度
        statusBarHeight = FloatUtils.getStatusBarHeight(activity);
        // 显示区域高度 = 屏幕高度 - 状态栏高度
        screenHeight = size.y;
        // For example, a screen 1920 high with a 72 px status bar gives 1848.
        usableHeight = screenHeight - statusBarHeight;

        // 设置窗口
        layoutParams = new WindowManager.LayoutParams();
        // 设置为系统级别的窗口
        layoutParams.type = FloatUtils.getWindowType();
        // 指定窗口结构
        layoutParams.format = PixelFormat.TRANSPARENT;
        // 设置窗口基准点与位置
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 设置无焦点、窗口不接收触屏事件
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // 设置窗口默认初始尺寸
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        // Both sizes fill the parent, so the overlay covers the whole screen. Together with
        // FLAG_NOT_TOUCHABLE, touches still pass through to whatever lies below it.
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT; 

        // 设置窗口默认位置
        layoutParams.y = screenHeight / 3;

        // 添加控件到窗口中
        addHideView();
    }


    /**
     * 添加控件
     */
    private void addHideView() {
        // 隐藏区域对应的控件
        if (hideView == null) {
            // Every later instance reuses this same layout object instead of inflating a new one.
            hideView = (RelativeLayout) View.inflate(appContext, ResourcesUtil.getLayout("pd_hideview_layout", activity), null);
        }
        // 隐藏区域图标
        hideImageView = (ImageView) hideView.findViewById(ResourcesUtil.getId("pd_hide_imageView"));
        // The overlay shows nothing until other code makes the icon visible.
        hideImageView.setVisibility(View.GONE);

        // 添加到窗口
        windowManager.addView(hideView, layoutParams);
    }
}
