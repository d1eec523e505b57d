// Stand-in for the services library's AutocompleteFilter: holds the country and type it is given.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    public static final int TYPE_FILTER_ESTABLISHMENT = 34;

    final String country;
    final int typeFilter;

    private AutocompleteFilter(String country, int typeFilter) {
        this.country = country;
        this.typeFilter = typeFilter;
    }

    public static final class Builder {
        private String country;
        private int typeFilter;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country, typeFilter);
        }
    }
}
