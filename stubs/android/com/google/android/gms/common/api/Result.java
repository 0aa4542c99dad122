// Stand-in for Google Play services' Result (not available here), written from this app's callers:
// what a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
