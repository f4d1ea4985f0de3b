// Replacement for the Oops! No Internet library (not served by any registry here): only the members this app calls.
// Settings for NoInternetDialogSignal, which reads the fields.
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;

/**
 * Each setter only stores its argument, with no null or empty check, and unset fields keep the
 * defaults below; NoInternetDialogSignal reads these fields each time it builds a dialog, so a
 * change made after build() still reaches the next dialog shown.
 */
public class DialogPropertiesSignal {

    ConnectionCallback connectionCallback;
    boolean cancelable = false;
    String noInternetConnectionTitle = "No Internet";
    String noInternetConnectionMessage = "Check your Internet connection and try again.";
    boolean showInternetOnButtons = true;
    String pleaseTurnOnText = "Please turn on";
    String wifiOnButtonText = "Wi-Fi";
    String mobileDataOnButtonText = "Mobile data";
    String onAirplaneModeTitle = "No Internet";
    String onAirplaneModeMessage = "You have turned on the airplane mode.";
    String pleaseTurnOffText = "Please turn off";
    String airplaneModeOffButtonText = "Airplane mode";
    boolean showAirplaneModeOffButtons = true;

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setNoInternetConnectionTitle(String noInternetConnectionTitle) {
        this.noInternetConnectionTitle = noInternetConnectionTitle;
    }

    public void setNoInternetConnectionMessage(String noInternetConnectionMessage) {
        this.noInternetConnectionMessage = noInternetConnectionMessage;
    }

    public void setShowInternetOnButtons(boolean showInternetOnButtons) {
        this.showInternetOnButtons = showInternetOnButtons;
    }

    public void setPleaseTurnOnText(String pleaseTurnOnText) {
        this.pleaseTurnOnText = pleaseTurnOnText;
    }

    public void setWifiOnButtonText(String wifiOnButtonText) {
        this.wifiOnButtonText = wifiOnButtonText;
    }

    public void setMobileDataOnButtonText(String mobileDataOnButtonText) {
        this.mobileDataOnButtonText = mobileDataOnButtonText;
    }

    public void setOnAirplaneModeTitle(String onAirplaneModeTitle) {
        this.onAirplaneModeTitle = onAirplaneModeTitle;
    }

    public void setOnAirplaneModeMessage(String onAirplaneModeMessage) {
        this.onAirplaneModeMessage = onAirplaneModeMessage;
    }

    public void setPleaseTurnOffText(String pleaseTurnOffText) {
        this.pleaseTurnOffText = pleaseTurnOffText;
    }

    public void setAirplaneModeOffButtonText(String airplaneModeOffButtonText) {
        this.airplaneModeOffButtonText = airplaneModeOffButtonText;
    }

    public void setShowAirplaneModeOffButtons(boolean showAirplaneModeOffButtons) {
        this.showAirplaneModeOffButtons = showAirplaneModeOffButtons;
    }
}
