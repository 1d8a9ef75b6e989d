/*
 * Callbacks for the cancel and done clicks of a BaseDialogFragment.
 */
package com.dorvitix.jizhang.main.ui.dialog;

public interface ActionListener {
    void onCancelClick(BaseDialogFragment dialog);

    void onDoneClick(BaseDialogFragment dialog);
}
