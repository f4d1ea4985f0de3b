package com.qualalia.hdvideodownloader.untils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualalia.hdvideodownloader.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * "Report a Bug" dialog: posts the user's message with the device and country to the studio's
 * report endpoint. The dialog stays open until the report is sent or the user cancels.
 */
public class ReportBugDialog {
    public static String REPORT_URL = "https://www.examplestudio.example/myapp_email/report_bug.php";

    private static RequestQueue requestQueue;

    public static void showReportDialog(Activity activity, String device, String country, String apkInfo) {
        EditText messageInput = new EditText(activity);
        messageInput.setHint("Describe the problem…");
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageInput.setMinLines(4);
        messageInput.setGravity(Gravity.TOP | Gravity.START);

        FrameLayout container = new FrameLayout(activity);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(messageInput);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.NK)
                .setTitle("Report a Bug")
                .setView(container)
                .setPositiveButton("Send", null)
                .setNegativeButton("Cancel", (d, which) -> d.dismiss())
                .create();
        dialog.show();

        // Replaces the default listener so a blank message or a failed send keeps the dialog open.
        Button sendButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        sendButton.setOnClickListener(v -> {
            String message = messageInput.getText().toString().trim();
            if (message.isEmpty()) {
                Toasty.error(activity, "Please enter a message.").show();
                return;
            }
            sendButton.setEnabled(false);
            sendReport(activity, dialog, sendButton, message, device, country, apkInfo);
        });
    }

    private static void sendReport(Activity activity, AlertDialog dialog, Button sendButton, String message,
                                   String device, String country, String apkInfo) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                REPORT_URL,
                response -> {
                    Log.d("Volley", "Report sent: " + response);
                    if (!activity.isFinishing() && !activity.isDestroyed() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toasty.success(activity.getApplicationContext(), "Thank you! Your report has been sent.").show();
                },
                error -> {
                    Log.e("Volley", "Report error: " + error.toString());
                    sendButton.setEnabled(true);
                    Toasty.error(activity.getApplicationContext(), "Failed to send report. Please try again later.").show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("message", message);
                // Volley refuses null values, so missing parts are sent as empty text.
                params.put("brand", device != null ? device : "");
                params.put("country", (country != null ? country : "") + (apkInfo != null ? apkInfo : ""));
                return params;
            }
        };

        // Same as the app's other posts: 5000 ms per attempt, default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
