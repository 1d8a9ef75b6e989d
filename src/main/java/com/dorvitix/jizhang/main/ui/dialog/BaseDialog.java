/*
 * Base for the app's modal dialogs: it inflates dialog_base and exposes the message text, a
 * content container and two buttons, and subclasses add their own views into the container. It
 * cannot be closed by a touch outside or by the framework's back handling. Instead, onKey consumes
 * every key-down and closes the dialog itself when back is released. The left (negative) button
 * dismisses by default. The right (positive) button has no listener until a subclass sets one.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvitix.jizhang.R;
import com.dorvitix.jizhang.main.ui.widget.MyOnClickListener;

public class BaseDialog extends Dialog implements DialogInterface.OnKeyListener {
    private static final String TAG = BaseDialog.class.getSimpleName();
    private static final boolean DEBUG = false;
    public final Context mContext;
    public TextView mBtnLeft;
    public TextView mBtnRight;
    public LinearLayout mContentView;
    private TextView mMessage;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);

        this.mContext = context;
        setContentView(R.layout.dialog_base);
        // With cancelable off, back does not close the dialog by itself; onKey below handles back
        // instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);

        mMessage = findViewById(R.id.message);
        mContentView = findViewById(R.id.content);
        mBtnLeft = findViewById(R.id.btn_left);
        mBtnRight = findViewById(R.id.btn_right);
        getNegativeButton().setOnClickListener(new MyOnClickListener() {
            @Override
            public void onMyClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setMessage(int messageId) {
        mMessage.setText(messageId);
    }

    public TextView getPositiveButton() {
        return mBtnRight;
    }

    public TextView getNegativeButton() {
        return mBtnLeft;
    }

    @Override
    public void show() {
        // Exceptions from showing or dismissing are caught and dropped, so a caller gets no sign
        // that the window was not shown or not closed.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Any key-down returns true before the framework sees it. On key-up, back closes the
        // dialog and other keys fall through to false.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
        } else {
            /*
             *  消费掉，不让BACK键关闭
             */
            return true;
        }
        return false;
    }

    public View addView(View view) {
        mContentView.addView(view);
        return view;
    }

    public View addView(int viewResId) {
        return addView(getLayoutInflater().inflate(viewResId, null));
    }

    public void removeAllViews() {
        mContentView.removeAllViews();
    }
}
