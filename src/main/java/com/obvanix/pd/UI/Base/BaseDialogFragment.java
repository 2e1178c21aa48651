/*
 * Makes dialog subclasses supply view binding, data setup and listener wiring as separate steps.
 */
package com.obvanix.pd.UI.Base;

import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract void setListeners();

    protected abstract void bindViews(View view);

    protected abstract void initData();
}
