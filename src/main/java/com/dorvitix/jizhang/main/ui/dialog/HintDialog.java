/*
 * Single-button notice: the negative button is hidden and the positive one only dismisses. A
 * non-empty desc from the given TaskResult wins over the message passed in, so the result's own
 * text replaces the fallback message id or string.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dorvitix.jizhang.main.data.model.TaskResult;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;

public class HintDialog extends BaseDialog {
    public HintDialog(Context context, int messageId) {
        this(context, null, messageId);
    }

    public HintDialog(Context context, TaskResult result, int messageId) {
        super(context);

        // For example, a result whose desc is null or "" shows messageId; with any other desc,
        // messageId is ignored.
        if (result != null && !TextUtils.isEmpty(result.desc)) {
            setMessage(result.desc);
        } else {
            setMessage(messageId);
        }
        getNegativeButton().setVisibility(View.GONE);
        getPositiveButton().setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                dismiss();
            }
        });
    }

    public HintDialog(Context context, String message) {
        this(context, null, message);
    }

    public HintDialog(Context context, TaskResult result, String message) {
        super(context);

        if (result != null && !TextUtils.isEmpty(result.desc)) {
            setMessage(result.desc);
        } else {
            setMessage(message);
        }
        getNegativeButton().setVisibility(View.GONE);
        getPositiveButton().setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Starts with an empty message, for callers that set it later through setMessage.
     */
    public HintDialog(Context context) {
        this(context, "");
    }
}
