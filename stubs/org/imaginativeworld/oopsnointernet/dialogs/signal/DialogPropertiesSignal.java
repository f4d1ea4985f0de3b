// Replacement for the Oops! No Internet library (not served by any registry here): only the members this app calls.
// Settings for NoInternetDialogSignal; the getters are what the dialog reads.
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;

public class DialogPropertiesSignal {

    private ConnectionCallback connectionCallback;
    private boolean cancelable = false;
    private String noInternetConnectionTitle = "No Internet";
    private String noInternetConnectionMessage = "Check your Internet connection and try again.";
    private boolean showInternetOnButtons = true;
    private String pleaseTurnOnText = "Please turn on";
    private String wifiOnButtonText = "Wi-Fi";
    private String mobileDataOnButtonText = "Mobile data";
    private String onAirplaneModeTitle = "No Internet";
    private String onAirplaneModeMessage = "You have turned on the airplane mode.";
    private String pleaseTurnOffText = "Please turn off";
    private String airplaneModeOffButtonText = "Airplane mode";
    private boolean showAirplaneModeOffButtons = true;

    public ConnectionCallback getConnectionCallback() {
        return connectionCallback;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getNoInternetConnectionTitle() {
        return noInternetConnectionTitle;
    }

    public void setNoInternetConnectionTitle(String noInternetConnectionTitle) {
        this.noInternetConnectionTitle = noInternetConnectionTitle;
    }

    public String getNoInternetConnectionMessage() {
        return noInternetConnectionMessage;
    }

    public void setNoInternetConnectionMessage(String noInternetConnectionMessage) {
        this.noInternetConnectionMessage = noInternetConnectionMessage;
    }

    public boolean isShowInternetOnButtons() {
        return showInternetOnButtons;
    }

    public void setShowInternetOnButtons(boolean showInternetOnButtons) {
        this.showInternetOnButtons = showInternetOnButtons;
    }

    public String getPleaseTurnOnText() {
        return pleaseTurnOnText;
    }

    public void setPleaseTurnOnText(String pleaseTurnOnText) {
        this.pleaseTurnOnText = pleaseTurnOnText;
    }

    public String getWifiOnButtonText() {
        return wifiOnButtonText;
    }

    public void setWifiOnButtonText(String wifiOnButtonText) {
        this.wifiOnButtonText = wifiOnButtonText;
    }

    public String getMobileDataOnButtonText() {
        return mobileDataOnButtonText;
    }

    public void setMobileDataOnButtonText(String mobileDataOnButtonText) {
        this.mobileDataOnButtonText = mobileDataOnButtonText;
    }

    public String getOnAirplaneModeTitle() {
        return onAirplaneModeTitle;
    }

    public void setOnAirplaneModeTitle(String onAirplaneModeTitle) {
        this.onAirplaneModeTitle = onAirplaneModeTitle;
    }

    public String getOnAirplaneModeMessage() {
        return onAirplaneModeMessage;
    }

    public void setOnAirplaneModeMessage(String onAirplaneModeMessage) {
        this.onAirplaneModeMessage = onAirplaneModeMessage;
    }

    public String getPleaseTurnOffText() {
        return pleaseTurnOffText;
    }

    public void setPleaseTurnOffText(String pleaseTurnOffText) {
        this.pleaseTurnOffText = pleaseTurnOffText;
    }

    public String getAirplaneModeOffButtonText() {
        return airplaneModeOffButtonText;
    }

    public void setAirplaneModeOffButtonText(String airplaneModeOffButtonText) {
        this.airplaneModeOffButtonText = airplaneModeOffButtonText;
    }

    public boolean isShowAirplaneModeOffButtons() {
        return showAirplaneModeOffButtons;
    }

    public void setShowAirplaneModeOffButtons(boolean showAirplaneModeOffButtons) {
        this.showAirplaneModeOffButtons = showAirplaneModeOffButtons;
    }
}
