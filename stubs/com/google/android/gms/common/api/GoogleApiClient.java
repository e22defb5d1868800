// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt): it keeps the APIs it is
// given, and a client managed by an activity is connected at once; others are connected by connect(). Either
// way its connection callbacks are told on the main looper. An activity manages one client at a time, as with
// Google's: a second one throws until stopAutoManage.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * build returns the client unchanged unless it is auto-managed; then a null activity goes to the
 * failure listener, an already managed activity throws, and otherwise the client is recorded and
 * connected.
 */
public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    private static final Map<FragmentActivity, GoogleApiClient> managed = new WeakHashMap<>();

    private boolean connected;
    private boolean autoManaged;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

    private GoogleApiClient() {
    }

    public void connect() {
        Log.d(TAG, "connect");
        // Set at once, so isConnected is true before the posted onConnected runs, whereas Play
        // services connects in the background.
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only logs, unlike Play services, which clears the default account and reconnects.
     */
    public void clearDefaultAccountAndReconnect() {
        Log.d(TAG, "clearDefaultAccountAndReconnect");
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        connected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (!autoManaged) throw new IllegalStateException("Called stopAutoManage but automatic lifecycle management is not enabled.");
        if (managed.get(activity) == this) {
            managed.remove(activity);
            disconnect();
        }
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private boolean autoManage;
        private FragmentActivity managingActivity;
        private OnConnectionFailedListener failedListener;
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            managingActivity = activity;
            failedListener = listener;
            return this;
        }

        public Builder addApi(Object api, Object options) {
            Log.d(TAG, "addApi " + api + " " + options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            client.callbacks.add(connectionCallbacks);
            return this;
        }

        public GoogleApiClient build() {
            if (!autoManage) {
                return client;
            }
            if (managingActivity == null) {
                failedListener.onConnectionFailed(new ConnectionResult("no activity to manage the connection"));
                return client;
            }
            if (managed.containsKey(managingActivity)) {
                throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
            }
            managed.put(managingActivity, client);
            client.autoManaged = true;
            Log.d(TAG, "managed by " + managingActivity);
            client.connect();
            return client;
        }
    }
}
