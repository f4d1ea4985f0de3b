package com.qualalia.hdvideodownloader.untils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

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
    // Public so that a test can point it at a local server.
    public static String REPORT_URL = "https://www.examplestudio.example/myapp_email/report_bug.php";

    /**
     * One queue for every report. It is built from the application context, so it does not hold
     * the dialog's activity.
     */
    private static RequestQueue requestQueue;

    public static void showReportDialog(Activity activity, String device, String country, String apkInfo) {
        EditText messageInput = new EditText(activity);
        messageInput.setHint("Describe the problem…");
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageInput.setMinLines(4);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.NK)
                .setTitle("Report a Bug")
                .setView(messageInput)
                .setPositiveButton("Send", null)
                .setNegativeButton("Cancel", (d, which) -> d.dismiss())
                .create();
        // getButton() returns null until the dialog is shown, so the listener can only be set
        // after show().
        dialog.show();

        // Replaces the default listener so a blank message or a failed send keeps the dialog open.
        Button sendButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        sendButton.setOnClickListener(v -> {
            // Trimmed, so input made only of whitespace counts as blank.
            String message = messageInput.getText().toString().trim();
            if (message.isEmpty()) {
                Toasty.error(activity, "Please enter a message.").show();
                return;
            }
            sendReport(activity, dialog, message, device, country, apkInfo);
        });
    }

    private static void sendReport(Activity activity, AlertDialog dialog, String message,
                                   String device, String country, String apkInfo) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
        }

        StringRequest request = new StringRequest(
                Request.Method.POST,
                REPORT_URL,
                response -> {
                    Log.d("Volley", "Report sent: " + response);
                    // Dismissed only on success. On error the dialog stays open with the text kept
                    // for another try.
                    dialog.dismiss();
                    // Toasts use the application context because the response may arrive after the
                    // activity has gone.
                    Toasty.success(activity.getApplicationContext(), "Thank you! Your report has been sent.").show();
                },
                error -> {
                    Log.e("Volley", "Report error: " + error.toString());
                    Toasty.error(activity.getApplicationContext(), "Failed to send report. Please try again later.").show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("message", message);
                params.put("brand", device);
                // apkInfo is appended to country in one field, with no separator between them.
                params.put("country", country + apkInfo);
                return params;
            }
        };

        // Same as the app's other posts: 5000 ms per attempt, default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
