// Stand-in for Google Play services (a sign-in service that no registry here serves). No account
// signs in by itself: connect() answers SIGN_IN_REQUIRED, with a resolution to start, until a
// test's own call to setSignedIn(true) gives it an account. Callbacks come on the main thread.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * In this stub the API is ignored and build() always succeeds, unlike Play services, whose
         * builder records each API and whose build() throws if none was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }

    private static boolean accountSignedIn = false;

    /** Whether an account is signed in, so that connect() succeeds. Only a test signs one in. */
    public static void setSignedIn(boolean signedIn) {
        accountSignedIn = signedIn;
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean connected = false;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (!callbacks.contains(listener))
            callbacks.add(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (!failedListeners.contains(listener))
            failedListeners.add(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accountSignedIn) {
                    connected = true;
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks))
                        c.onConnected(null);
                    return;
                }
                Intent signIn = new Intent("com.google.android.gms.SIGN_IN").setPackage(context.getPackageName());
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(context, 0, signIn, PendingIntent.FLAG_IMMUTABLE));
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners))
                    l.onConnectionFailed(result);
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
