/*
 * Delete confirmation with a fixed question message and an added content view showing the caller's
 * hint text. The buttons keep BaseDialog's defaults, so the caller attaches the positive action.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvitix.jizhang.R;

public class DeleteConfirmDialog extends BaseDialog {
    public DeleteConfirmDialog(Context context, CharSequence hint) {
        super(context);

        setMessage(R.string.dialog_delete_confirm);

        View contentView = addView(R.layout.dialog_content_delete_confirm);
        TextView textView = contentView.findViewById(R.id.text);
        textView.setText(hint);
    }
}
