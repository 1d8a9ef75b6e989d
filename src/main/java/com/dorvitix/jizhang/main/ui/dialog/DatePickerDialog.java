/*
 * Wraps the platform date picker in a BaseDialogFragment. newInstance stores the listener and the
 * starting day, and onCreateDialog opens the picker on that day. A confirmed pick writes the day
 * into mSelectedDate and then reports onDoneClick; a cancel reports onCancelClick instead.
 */
package com.dorvitix.jizhang.main.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.dorvitix.jizhang.Config;

import java.util.Calendar;

/**
 * Picks a day; done reports it through getSelectedDate().
 */
public class DatePickerDialog extends BaseDialogFragment {
    private final Calendar mSelectedDate = Calendar.getInstance(Config.TIME_ZONE);

    public static DatePickerDialog newInstance(int type, ActionListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setActionListener(listener);
        // Only year, month and day are set; the rest of the Calendar stays at the time the dialog
        // was created.
        dialog.mSelectedDate.set(year, month, day);
        return dialog;
    }

    public Calendar getSelectedDate() {
        return mSelectedDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The day is stored before onDoneClick, so the listener's getSelectedDate
                        // already returns the pick.
                        mSelectedDate.set(year, month, dayOfMonth);
                        onDoneClick();
                    }
                }, mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled, for example by the back key, and reports it after the
        // default handling.
        onCancelClick();
    }
}
