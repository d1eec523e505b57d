// Stand-in for the AwesomeValidation library: the one style the app uses.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
