// Stand-in for Google Play services' Geofence (not available here), written from this app's
// callers: a circular region whose entry/exit is reported (see LocationServices).
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /** radius in metres */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /** Kept for the callers; fences here do not expire. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /** GEOFENCE_TRANSITION_* flags, OR-ed. */
        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            return new LocationEngine.Fence(mRequestId, mLatitude, mLongitude, mRadius, mTransitionTypes);
        }
    }
}
