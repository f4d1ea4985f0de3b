package com.qualalia.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Main screen jobs. */
public class MainScreenTest extends AppTestSupport {

    @Test
    public void j01_launch() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        MainActivity activity = startMain();

        String header = ((TextView) activity.findViewById(R.id.cr1)).getText().toString();
        assertTrue(header.startsWith(new SimpleDateFormat("| yyyy (MM-MMM) dd, EEEE |").format(new Date())));
        assertTrue(header.contains("HD Video Downloader"));
        String copyright = ((TextView) activity.findViewById(R.id.cr)).getText().toString();
        assertTrue(copyright.contains(" - " + new SimpleDateFormat("yyyy").format(new Date())));
        assertEquals(View.GONE, activity.findViewById(R.id.download_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.videos).getVisibility());

        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("No Internet", shadowOf(offline).getTitle().toString());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idle();
        assertTrue(!offline.isShowing());
    }
}
