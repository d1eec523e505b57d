// Stand-in for the app rating dialog library: what the host activity hears from the dialog.
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
