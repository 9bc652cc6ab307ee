/*
 * A confirmation dialog for clearing trouble codes. OK sends the mode 04 request through
 * CommClient on a background thread, and the outcome is then shown as a toast on the UI thread.
 * The context and activity come in through the constructor and are used for the dialog, the
 * strings and the thread switch.
 */
package com.obdatix.app.ecureset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.obdatix.app.R;
import com.obdatix.comm.CommClient;

import java.io.IOException;

/**
 * Warns that the stored trouble codes are cleared; OK sends mode 04 to the car.
 */
public class EcuResetDialogFragment extends DialogFragment {
    private final Context context;
    private final Activity activity;

    public EcuResetDialogFragment(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK handler hands reset to AsyncTask.execute, because the request can block while
        // waiting on the adapter.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.ecureset_title)
                .setMessage(R.string.ecureset_warning)
                .setPositiveButton(R.string.OK, (dialog, which) -> AsyncTask.execute(this::reset))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** Runs off the main thread; the toast is shown on it. */
    private void reset() {
        String message;
        try {
            // request connects first if the link is down, so this can also fail with a connection
            // error.
            String reply = CommClient.getInstance().request("04");
            // A positive reply to mode 04 starts with 44, which is the mode plus 40 hex. Any other
            // reply text is shown inside ecureset_error.
            message = reply.startsWith("44")
                    ? context.getString(R.string.ecureset_done)
                    : context.getString(R.string.ecureset_error, reply);
        } catch (IOException e) {
            message = context.getString(R.string.ecureset_error, e.getMessage());
        }
        final String text = message;
        // Toasts are shown from the UI thread, hence runOnUiThread.
        activity.runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }
}
