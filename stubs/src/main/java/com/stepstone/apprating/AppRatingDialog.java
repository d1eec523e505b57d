// Stand-in for the app rating dialog library: a plain dialog with title, description, a row of
// stars (tags "star1".."starN"), the note for the chosen rating ("ratingNote"), a comment field
// ("ratingComment") and the positive button, which reports to the host activity.
package com.stepstone.apprating;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {
    private final FragmentActivity activity;
    private final Builder b;
    private TextView[] stars;
    private TextView note;
    private int rating;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        b = builder;
    }

    public void show() {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        TextView title = text(b.title, b.titleTextColor);
        title.setTextSize(20);
        layout.addView(title);
        layout.addView(text(b.description, b.descriptionTextColor));
        LinearLayout row = new LinearLayout(activity);
        stars = new TextView[b.numberOfStars];
        for (int i = 0; i < stars.length; i++) {
            final int value = i + 1;
            stars[i] = text(null, b.starColor);
            stars[i].setTextSize(32);
            stars[i].setTag("star" + value);
            stars[i].setOnClickListener(v -> rate(value));
            row.addView(stars[i]);
        }
        layout.addView(row);
        note = text(null, b.noteDescriptionTextColor);
        note.setTag("ratingNote");
        layout.addView(note);
        final EditText comment = new EditText(activity);
        comment.setTag("ratingComment");
        comment.setHint(b.hint);
        comment.setText(b.defaultComment);
        color(comment, b.commentTextColor);
        if (b.hintTextColor != 0) comment.setHintTextColor(ContextCompat.getColor(activity, b.hintTextColor));
        if (b.commentBackgroundColor != 0) comment.setBackgroundColor(ContextCompat.getColor(activity, b.commentBackgroundColor));
        layout.addView(comment);
        rate(b.defaultRating);
        // There is only a positive button here, where the library's dialog can also have negative
        // and neutral buttons that report to the listener.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout)
                .setPositiveButton(b.positiveButtonText, (d, w) -> listener.onPositiveButtonClicked(rating, comment.getText().toString()))
                .create();
        if (b.windowAnimation != 0) dialog.getWindow().setWindowAnimations(b.windowAnimation);
        dialog.show();
    }

    private void rate(int value) {
        rating = value;
        for (int i = 0; i < stars.length; i++) stars[i].setText(i < value ? "\u2605" : "\u2606");
        note.setText(b.noteDescriptions != null && value >= 1 && value <= b.noteDescriptions.size() ? b.noteDescriptions.get(value - 1) : "");
    }

    private TextView text(String s, int colorRes) {
        TextView view = new TextView(activity);
        view.setText(s);
        color(view, colorRes);
        return view;
    }

    private void color(TextView view, int colorRes) {
        if (colorRes != 0) view.setTextColor(ContextCompat.getColor(activity, colorRes));
    }

    public static class Builder {
        private String positiveButtonText, title, description, defaultComment, hint;
        private List<String> noteDescriptions;
        private int defaultRating, numberOfStars = 5, starColor, noteDescriptionTextColor, titleTextColor,
                descriptionTextColor, hintTextColor, commentTextColor, commentBackgroundColor, windowAnimation;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDefaultComment(String comment) {
            defaultComment = comment;
            return this;
        }

        public Builder setNumberOfStars(int number) {
            numberOfStars = number;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int style) {
            windowAnimation = style;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
