/*
 * Holds one ActionListener and forwards the subclass's done and cancel actions to it, passing the
 * dialog so the listener can read its result. Without a listener, both calls do nothing.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.app.DialogFragment;

/**
 * A dialog fragment whose two buttons report to an ActionListener.
 */
public class BaseDialogFragment extends DialogFragment {
    protected ActionListener mActionListener;

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    protected void onDoneClick() {
        if (mActionListener != null) mActionListener.onDoneClick(this);
    }

    protected void onCancelClick() {
        if (mActionListener != null) mActionListener.onCancelClick(this);
    }
}
