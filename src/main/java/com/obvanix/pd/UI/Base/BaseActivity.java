package com.obvanix.pd.UI.Base;

import android.support.v4.app.FragmentActivity;

/**
 * Hooks for subclasses, which call them from onCreate in their own order.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected abstract void initLayout();

	protected abstract void initData();

	protected abstract void setListeners();
}
