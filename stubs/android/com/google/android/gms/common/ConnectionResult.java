// Stand-in for Google Play services' ConnectionResult (not available here), written from this
// app's callers: the result codes of the services check.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
