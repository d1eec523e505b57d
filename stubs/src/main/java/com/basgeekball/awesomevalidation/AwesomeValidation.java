// Stand-in for the AwesomeValidation library (BASIC style): regex checks on text fields.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {
    private final List<TextView> fields = new ArrayList<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    // A field missing from the activity's layout is kept as null and skipped by validate().
    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        fields.add((TextView) activity.findViewById(viewId));
        patterns.add(Pattern.compile(regex));
        errors.add(activity.getString(errMsgId));
    }

    public boolean validate() {
        boolean valid = true;
        for (int i = 0; i < fields.size(); i++) {
            TextView field = fields.get(i);
            if (field == null) continue;
            if (patterns.get(i).matcher(field.getText()).matches()) {
                field.setError(null);
            } else {
                field.setError(errors.get(i));
                valid = false;
            }
        }
        return valid;
    }
}
