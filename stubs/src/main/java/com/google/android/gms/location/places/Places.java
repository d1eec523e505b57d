// Stand-in for the services library's Places entry point: only its API token.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();

    private Places() {}
}
