package com.selvimex.dywidgets;

import android.view.View;

/**
 * Base of the dynamic record screens other than the edit screen; a screen with buttons in its
 * form sets buttonClickListener, one with an add action overrides performAddAction.
 */
public abstract class MZActivity extends MZBaseDyActivity {

    public View.OnClickListener buttonClickListener;

    public void performAddAction(View view) {
    }
}
