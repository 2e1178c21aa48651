package com.obvanix.pd.UI.FloatWindows;

/** 移除和隐藏气泡时回调的接口 */
public interface OnBubbleHideListener {
    /** 气泡移除时的回调 */
    public void onHide();
}
