// Stand-in for the country picker library: one country of its list.
package com.mukesh.countrypicker;

public class Country {
    final String code;
    private final String name, dialCode;
    private final int flag;

    Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }
}
