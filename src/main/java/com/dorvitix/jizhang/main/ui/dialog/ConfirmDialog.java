/*
 * BaseDialog with the given message and the base buttons; callers attach the positive action.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.content.Context;

public class ConfirmDialog extends BaseDialog {
    public ConfirmDialog(Context context, CharSequence message) {
        super(context);

        setMessage(message);
    }
}
