/*
 * Shows a text bubble in its own overlay window next to a given point and hides it on its own
 * after a delay. The constructor adds the window with the bubble GONE. showAt then works out which
 * quarter of the screen the point lies in, uses that quarter to pick the background and the
 * horizontal offset, moves the window and makes it visible. Each show schedules a DismissTask on a
 * Handler tied to the constructing thread's looper. hideBubble hides the bubble, tells the
 * listener and cancels every task still waiting. Only the latest dismiss task is ever pending,
 * because scheduling clears the list first.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

public class TipsFloatWindow {

	private Context appContext;
	private Activity activity;
	/** 窗口管理器 */
	private WindowManager windowManager = null;
	/** 移除气泡时的回调 */
	private OnBubbleHideListener callback = null;
	/** 气泡的文字 */
	private TextView textView;
	private LayoutParams layoutParams;
	private LayoutInflater inflater = null;
	/** 气泡控件根布局 */
	private LinearLayout bubbleLayout = null;

	private Display display = null;
	private int screenWidth;
	private int screenHeight;
	private int bubbleWidth;
	/** 显示区域高度(屏高-状态栏高度) */
	private int usableHeight;
	/** 状态栏高度 */
	private int statusBarHeight = 0;
	
	/** 气泡当前所在的象限 */
	private int quadrant = 0;
	/** 开关按钮的宽度 */
	private int touchOffset;
    /** Handler */
    private Handler handler = new Handler(Looper.myLooper());
    /** 隐藏气泡的任务 */
    private DismissTask dismissTask;
    
    /** 任务 */
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

	/**
	 * The window is added before the listener is stored. hideBubble calls the listener with no
	 * null check, so a non-null listener must be passed. The constructing thread must have a
	 * Looper, since the handler is built from Looper.myLooper().
	 */
	@SuppressWarnings("deprecation")
	public TipsFloatWindow(Activity activity,OnBubbleHideListener callback){
		this.appContext = activity.getApplicationContext();
		this.activity = activity;
		initWindow();
		this.callback = callback;
	}

	
	/**
	 * 准备窗口参数并添加气泡控件
	 */
	private void initWindow() {
		// Taken from the application context, like the layout inflation.
		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕尺寸
		display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		// 获取状态栏高度
		statusBarHeight = FloatUtils.getStatusBarHeight(activity);
		// 显示区域高度 = 屏幕高度 - 状态栏高度
		screenHeight = size.y;
		// Only this height, not screenHeight, is used for the upper and lower split in showAt.
		usableHeight = screenHeight - statusBarHeight;

		layoutParams = new LayoutParams();
		// 设置为系统级别的窗口
		layoutParams.type = FloatUtils.getWindowType();
		// 指定窗口结构
		layoutParams.format = PixelFormat.TRANSPARENT;
		// 设置窗口基准点与位置
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		// 设置无焦点、窗口不阻止外部的触屏事件
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		// 设置窗口默认初始尺寸
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		// WRAP_CONTENT sizes the window to the bubble, so layoutParams.x and y place the bubble
		// itself.
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		
		// 设置气泡默认位置
		layoutParams.y = screenHeight / 3;

		// 添加控件到窗口中
		inflateViews();
		// Added while still GONE. After this, showAt only updates the layout and visibility and
		// never adds the window again.
		windowManager.addView(bubbleLayout, layoutParams);
	}
	
	/**
	 * 测量气泡的宽度
	 */
	private void measureBubbleWidth() 
	{
		// UNSPECIFIED in both directions measures the bubble at its natural size, with no screen
		// limit. This gives its width before the window has laid it out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		bubbleLayout.measure(w, h);
		bubbleWidth = bubbleLayout.getMeasuredWidth();
	}

	/**
	 * 加载文字气泡布局
	 */
	private void inflateViews() {
		// 气泡对应的控件
		bubbleLayout = (LinearLayout) View.inflate(appContext,
				ResourcesUtil.getLayout("pd_floatwindows_pop", activity), null);
		// 气泡文字
		textView = (TextView) bubbleLayout.findViewById(ResourcesUtil
				.getId("pop_textView"));
		
		// Hidden until the first showAt call.
		bubbleLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示气泡到指定的位置
	 * 
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 * @param mTouchOffset
	 *            开关按钮的宽度
	 * @param text
	 *            显示到气泡的文字
	 */
	public void showAt(int x, int y, int mTouchOffset, String text) 
	{
		// 移动位置
		layoutParams.x = x;
		layoutParams.y = y;
		// The split uses half the width and half the usable height. With a 1080 × 1848 area, (100,
		// 1500) gives 0, left-down, and (900, 200) gives 3, right-up. A point exactly on a line
		// counts as left or lower.
		touchOffset = mTouchOffset;
		// 检查气泡所在的象限
		if (x <= (screenWidth / 2)) {
			if (y >= (usableHeight / 2))
				quadrant = 0;
			else
				quadrant = 1;
		} else {
			if (y >= (usableHeight / 2))
				quadrant = 2;
			else
				quadrant = 3;
		}
		// 设置气泡显示的文字和背景
		setTextAndBackground(text);
		// 显示气泡
		showBubble();
	}

	/**
	 * 设置文字和背景
	 * 
	 * @param text
	 */
	private void setTextAndBackground(String text) {

		textView.setText(text);
		// The text is set before measuring, so the width includes the new text and background.
		// Left quarters shift right by touchOffset so the bubble starts past the button. Right
		// quarters shift left by the measured width so the bubble ends at x; for example, x=900
		// and width 300 give 600. showAt only sets 0 to 3, so it never reaches the default case.
		switch (quadrant) {
		// 左下
		case 0:
			bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_down"));
			layoutParams.x += touchOffset;
			break;
		// 左上
		case 1:
			bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_up"));
			layoutParams.x += touchOffset;
			break;
		// 右下
		case 2:
			bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_right_down"));
			measureBubbleWidth();
			layoutParams.x -= bubbleWidth;
			break;
		// 右上
		case 3:
			bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_right_up"));
			measureBubbleWidth();
			layoutParams.x -= bubbleWidth;
			break;
		default:
			bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawable("pd_float_bg_left_down"));
			break;
		}
	}
	
	/**
     * 显示气泡
     */
    private void showBubble()
    {
        if (bubbleLayout != null) {
            // Applies the x and y changed in setTextAndBackground to the window that is already
            // added.
            windowManager.updateViewLayout(bubbleLayout, layoutParams);  
        }
        // Scheduling here replaces any earlier dismiss, so each show gets the full delay again.
        bubbleLayout.setVisibility(View.VISIBLE);
        // 延时自动隐藏气泡
        scheduleDismiss(FloatUtils.dismissDelay);
    }
    
    /** 隐藏气泡 */
    public void hideBubble()
    {
		// DismissTask also calls this method. Clearing at the end drops the task that just ran
		// from the list.
		bubbleLayout.setVisibility(View.GONE);
		callback.onHide();
		// 取消任务
		clearPendingTasks();
	}
    
    /**
     * 添加预订的Runnable
     * 
     * @param runnable
     */
    private void addPendingTask(Runnable runnable)
    {
    	PDLog.d("添加Runnable");
        // The list is created with the field and never set to null, so the check always passes
        // here.
        if (pendingTasks != null)
        {
            pendingTasks.add(runnable);
        }
    }
    /**
     * 预订一个关闭的任务
     * 
     * @param delayMillis
     *            延时(ms)
     */
    private void scheduleDismiss(Long delayMillis)
    {
        // An earlier bubble's dismiss task would hide this one too soon.
        clearPendingTasks();
        dismissTask = new DismissTask();
        // 预订一个Runnable
        addPendingTask(dismissTask);
        // The delay is FloatUtils.dismissDelay, unboxed from Long. The task runs on the looper of
        // the thread that built this object.
        handler.postDelayed(dismissTask, delayMillis);
    }

    /**
     * 清除所有的预订Runnable
     */
    private void clearPendingTasks()
    {
    	PDLog.d("清除所有的Runnable");
        // Every stored task is removed from the handler before the list is emptied, so none of
        // them can still run and hide a newer bubble.
        for (Runnable task : pendingTasks)
        {
            handler.removeCallbacks(task);
        }
        // 清除所有任务
        pendingTasks.clear();
    }
    
    /**
     * 隐藏气泡的任务
     * 
     */
    class DismissTask implements Runnable
    {
        @Override
        public void run()
        {
        	PDLog.d("关闭气泡提示");
            hideBubble();
        }
    }
}
