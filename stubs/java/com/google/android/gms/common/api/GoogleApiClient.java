// Stand-in for Google Play services' GoogleApiClient: keeps the activity and the options of the API added.
package com.google.android.gms.common.api;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final FragmentActivity activity;
    private final Object options;

    private GoogleApiClient(FragmentActivity activity, Object options) {
        this.activity = activity;
        this.options = options;
    }

    public FragmentActivity getActivity() { return activity; }

    public Object getApiOptions() { return options; }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final FragmentActivity activity;
        private Object options;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /** Play services are always available here, so the listener is never called. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() { return new GoogleApiClient(activity, options); }
    }
}
