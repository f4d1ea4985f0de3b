/*
 * Asks Play's in-app update service for this app's update state, then either reports it to an
 * UpdateListener or, on the critical path, starts the immediate update flow. One static
 * AppUpdateManager is created lazily on first use and reused by both checks until cleanup() clears
 * it or setAppUpdateManager replaces it. The immediate flow is launched with UPDATE_REQUEST_CODE,
 * so the hosting activity must pass its activity results on to onActivityResult for the cancel and
 * failure toasts to appear.
 */
package com.qualalia.hdvideodownloader.untils;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import es.dmoral.toasty.Toasty;

/**
 * Play in-app update helper: checks whether a newer version is on the Play Store and starts the
 * immediate (full-screen) update flow when asked. Failures are reported, never thrown.
 */
public class AppUpdateUtils {
    private static final String TAG = "AppUpdateUtils";

    // Kept apart from MainActivity's file picker request code (1001).
    private static final int UPDATE_REQUEST_CODE = 5001;

    /**
     * Static and shared by every call, so all checks after the first reuse the same manager.
     */
    private static AppUpdateManager appUpdateManager;

    public interface UpdateListener {
        void onUpdateAvailable();

        void onUpdateNotAvailable();

        void onUpdateFailed(String error);

        void onUpdateInProgress();
    }

    // Only a test puts a FakeAppUpdateManager here.
    public static void setAppUpdateManager(AppUpdateManager manager) {
        appUpdateManager = manager;
    }

    public static void checkForUpdate(Activity activity, UpdateListener listener) {
        try {
            // getAppUpdateInfo returns a Task, so checkForUpdate returns before any listener
            // method runs; the catch below only sees failures thrown while creating the manager or
            // the task.
            getManager(activity).getAppUpdateInfo()
                    .addOnSuccessListener(info -> {
                        int availability = info.updateAvailability();
                        // UPDATE_AVAILABLE and DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS get their
                        // own callbacks; every other availability value, including unknown, is
                        // reported as onUpdateNotAvailable.
                        if (availability == UpdateAvailability.UPDATE_AVAILABLE) {
                            listener.onUpdateAvailable();
                        } else if (availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            listener.onUpdateInProgress();
                        } else {
                            listener.onUpdateNotAvailable();
                        }
                    })
                    .addOnFailureListener(e -> listener.onUpdateFailed(describe(e)));
        } catch (Exception e) {
            // No Play Store (or no Play services) on this device: just report it.
            listener.onUpdateFailed(describe(e));
        }
    }

    public static void checkForCriticalUpdate(Activity activity) {
        try {
            // The manager is kept in a local so that the success listener starts the flow on the
            // same instance that produced the info.
            AppUpdateManager manager = getManager(activity);
            manager.getAppUpdateInfo()
                    .addOnSuccessListener(info -> startImmediateUpdate(manager, info, activity))
                    .addOnFailureListener(e -> Log.e(TAG, "Update check failed: " + describe(e)));
        } catch (Exception e) {
            Log.e(TAG, "Update check failed: " + describe(e));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Activity activity) {
        if (requestCode != UPDATE_REQUEST_CODE) {
            return;
        }
        // RESULT_OK shows nothing; a cancel gets an info toast, and any other code, such as a flow
        // failure, gets an error toast.
        if (resultCode == Activity.RESULT_CANCELED) {
            Toasty.info(activity, "Update cancelled.").show();
        } else if (resultCode != Activity.RESULT_OK) {
            Toasty.error(activity, "Update failed. Please try again.").show();
        }
    }

    public static void cleanup() {
        appUpdateManager = null;
    }

    private static AppUpdateManager getManager(Activity activity) {
        if (appUpdateManager == null) {
            // Built from the application context, so the cached static manager does not keep the
            // calling activity alive.
            appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
        }
        return appUpdateManager;
    }

    private static void startImmediateUpdate(AppUpdateManager manager, AppUpdateInfo info, Activity activity) {
        // Nothing starts unless an update is available and Play allows the IMMEDIATE type for it;
        // otherwise the call only logs.
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            Log.d(TAG, "No immediate update to start");
            return;
        }
        try {
            manager.startUpdateFlowForResult(info, activity,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Could not start the update flow: " + describe(e));
            Toasty.error(activity, "Update failed. Please try again.").show();
        }
    }

    private static String describe(Exception e) {
        // Some exceptions have a null message, so the class name and details from toString() stand
        // in.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
