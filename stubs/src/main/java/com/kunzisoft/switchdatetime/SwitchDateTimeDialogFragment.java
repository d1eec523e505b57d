// Stand-in for the SwitchDateTimePicker library's dialog. The app configures it but never shows
// it, so it only keeps the values it is given.
package com.kunzisoft.switchdatetime;

import android.support.v4.app.DialogFragment;

import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {
    private String label, positiveButton, negativeButton;
    private boolean startAtCalendarView, is24HoursMode, highlightAMPMSelection;
    private Date minimumDateTime, defaultDateTime, maximumDateTime;
    private OnButtonWithNeutralClickListener listener;

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        fragment.label = label;
        fragment.positiveButton = positiveButton;
        fragment.negativeButton = negativeButton;
        return fragment;
    }

    public void startAtCalendarView() {
        startAtCalendarView = true;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    public void setMinimumDateTime(Date date) {
        minimumDateTime = date;
    }

    public void setDefaultDateTime(Date date) {
        defaultDateTime = date;
    }

    public void setMaximumDateTime(Date date) {
        maximumDateTime = date;
    }

    public void setHighlightAMPMSelection(boolean highlight) {
        highlightAMPMSelection = highlight;
    }

    /**
     * The listener is only stored and never called, since this dialog has no picker or buttons,
     * unlike the library's dialog.
     */
    public void setOnButtonClickListener(OnButtonWithNeutralClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonWithNeutralClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);

        void onNeutralButtonClick(Date date);
    }
}
