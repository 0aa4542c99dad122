// Stand-in for Google Play services' Api (not available here), written from this app's callers:
// names a service a GoogleApiClient is built for (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
