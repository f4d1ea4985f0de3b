// Replacement for the Oops! No Internet library (not served by any registry here): only the members this app calls.
// While the activity is resumed it watches the connection and shows an AlertDialog when there is none.
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;

/**
 * Builder hands one shared DialogPropertiesSignal to the constructor, which registers a lifecycle
 * observer: on resume it registers a default-network callback (skipped if one is already
 * registered) and checks at once, on pause it unregisters it, and on destroy it also drops posted
 * checks, dismisses the dialog and removes itself. Network events post checkConnection to the main
 * looper, which ignores calls while the lifecycle is below RESUMED. It reports to the
 * ConnectionCallback on the first check and afterwards only when the connected state flips, then
 * shows or dismisses the dialog. An open dialog is kept unless the airplane-mode setting has
 * changed since it was built, in which case it is replaced.
 */
public class NoInternetDialogSignal {

    private static final String TAG = "NoInternetDialog";

    private final Activity activity;
    private final Lifecycle lifecycle;
    private final DialogPropertiesSignal properties;
    private final ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConnectivityManager.NetworkCallback networkCallback;
    private AlertDialog dialog;
    private boolean dialogForAirplaneMode;
    private Boolean lastConnected;

    private NoInternetDialogSignal(Activity activity, Lifecycle lifecycle, DialogPropertiesSignal properties) {
        this.activity = activity;
        this.lifecycle = lifecycle;
        this.properties = properties;
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                startWatching();
                checkConnection();
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                stopWatching();
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                stopWatching();
                mainHandler.removeCallbacksAndMessages(null);
                dismissDialog();
                owner.getLifecycle().removeObserver(this);
            }
        });
    }

    private void startWatching() {
        if (networkCallback != null) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                postCheck();
            }

            @Override
            public void onLost(@NonNull Network network) {
                postCheck();
            }
        };
        connectivityManager.registerDefaultNetworkCallback(callback);
        networkCallback = callback;
    }

    private void stopWatching() {
        if (networkCallback == null) {
            return;
        }
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    // Network callbacks may arrive on another thread; the check and the dialog belong on the main thread.
    private void postCheck() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                checkConnection();
            }
        });
    }

    private void checkConnection() {
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        boolean connected = isConnected();
        if (lastConnected == null || lastConnected != connected) {
            lastConnected = connected;
            ConnectionCallback callback = properties.connectionCallback;
            if (callback != null) {
                callback.hasActiveConnection(connected);
            }
        }
        if (connected) {
            dismissDialog();
        } else {
            showDialog();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private boolean isAirplaneModeOn() {
        return Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    private void showDialog() {
        boolean airplaneMode = isAirplaneModeOn();
        if (dialog != null && dialog.isShowing()) {
            if (dialogForAirplaneMode == airplaneMode) {
                return;
            }
            dismissDialog();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(properties.cancelable);
        if (airplaneMode) {
            boolean buttons = properties.showAirplaneModeOffButtons;
            builder.setTitle(properties.onAirplaneModeTitle);
            builder.setMessage(withHint(properties.onAirplaneModeMessage, buttons ? properties.pleaseTurnOffText : null));
            if (buttons) {
                builder.setPositiveButton(properties.airplaneModeOffButtonText, settingsOpener(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        } else {
            boolean buttons = properties.showInternetOnButtons;
            builder.setTitle(properties.noInternetConnectionTitle);
            builder.setMessage(withHint(properties.noInternetConnectionMessage, buttons ? properties.pleaseTurnOnText : null));
            if (buttons) {
                builder.setPositiveButton(properties.wifiOnButtonText, settingsOpener(Settings.ACTION_WIFI_SETTINGS));
                builder.setNegativeButton(properties.mobileDataOnButtonText, settingsOpener(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        }
        dialog = builder.create();
        dialogForAirplaneMode = airplaneMode;
        dialog.show();
    }

    private static String withHint(String message, String hint) {
        if (TextUtils.isEmpty(hint)) {
            return message;
        }
        if (TextUtils.isEmpty(message)) {
            return hint + ":";
        }
        return message + "\n\n" + hint + ":";
    }

    private DialogInterface.OnClickListener settingsOpener(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    activity.startActivity(new Intent(action));
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No settings screen for " + action, e);
                }
            }
        };
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public static class Builder {

        private final Activity activity;
        private final Lifecycle lifecycle;
        private final DialogPropertiesSignal dialogProperties = new DialogPropertiesSignal();

        public Builder(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        public DialogPropertiesSignal getDialogProperties() {
            return dialogProperties;
        }

        public NoInternetDialogSignal build() {
            return new NoInternetDialogSignal(activity, lifecycle, dialogProperties);
        }
    }
}
