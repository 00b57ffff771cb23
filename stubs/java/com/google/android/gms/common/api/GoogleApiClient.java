// Stand-in for Google Play services sign-in (com.google.android.gms; the code calls it together
// with Plus, which is not served). Play services are taken to be missing on this
// device, so sign-in and the credential picker never succeed. The client never connects
// (isConnected is false): once built it tells its connection-failed listener so.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<Api> apis;

    GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return false;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        public Activity autoManageActivity;
        public int autoManageClientId = -1;
        public OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addApi(Api api, Object options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            final OnConnectionFailedListener listener = connectionFailedListener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
            }
            return new GoogleApiClient(context, apis);
        }
    }
}
