/*
 * Tells the user a permission is missing, names it in the content text, and offers a single
 * acknowledge button that closes the dialog.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;
import com.dorvitix.jizhang.util.Utils;

public class PermissionDeniedDialog extends BaseDialog {
    public PermissionDeniedDialog(Context context, String permission) {
        super(context);

        setMessage("权限不足");

        View contentView = addView(R.layout.dialog_content_permission_confirm);
        TextView textView = contentView.findViewById(R.id.text);
        // The permission name is passed with the green color resource and the
        // status_code_permission_denied string to Utils.getHighlineText to build the shown text.
        textView.setText(Utils.getHighlineText(mContext, R.string.status_code_permission_denied, R.color.green, new String[]{permission}));

        getNegativeButton().setVisibility(View.GONE);

        getPositiveButton().setText("我知道了");
        getPositiveButton().setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                dismiss();
            }
        });

    }
}
