/*
 * Opens a dialog that first says it is reading, then sends 0904 in the background and replaces the
 * message with the decoded calibration IDs or an error. decodeCalibrationIds turns the adapter's
 * hex reply into text.
 */
package com.obdatix.app.ecuversions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obdatix.app.R;
import com.obdatix.comm.CommClient;

import java.io.IOException;

/**
 * Asks the car for its calibration IDs (mode 09, PID 04) and shows them.
 */
public class ObdEcuVersionsDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.obdecuversions_title)
                .setMessage(getString(R.string.obdecuversions_reading))
                .setPositiveButton(R.string.OK, null)
                .create();
        // The dialog is returned at once. The request runs on a background thread, and only the
        // message update goes back to the UI thread.
        AsyncTask.execute(() -> {
            String text;
            try {
                String reply = CommClient.getInstance().request("0904");
                text = decodeCalibrationIds(reply);
                // An empty result means no line matched, so the raw reply is shown in the error
                // text instead.
                if (text.isEmpty()) {
                    text = getString(R.string.obdecuversions_error, reply);
                }
            } catch (IOException e) {
                text = getString(R.string.obdecuversions_error, e.getMessage());
            }
            final String message = text;
            // The dialog message is changed on the UI thread.
            getActivity().runOnUiThread(() -> dialog.setMessage(message));
        });
        return dialog;
    }

    /**
     * Each reply line "49 04 <count> <hex bytes>" gives one calibration ID; the bytes are ASCII and
     * 00 pads them. Other lines are left out.
     */
    static String decodeCalibrationIds(String reply) {
        StringBuilder ids = new StringBuilder();
        // Splits on runs of CR and LF, so blank lines between reply lines disappear.
        for (String line : reply.split("[\r\n]+")) {
            String[] bytes = line.trim().split("\\s+");
            // Needs more than three fields: 49, 04, the count, and at least one data byte. The
            // count field is skipped.
            if (bytes.length > 3 && bytes[0].equals("49") && bytes[1].equals("04")) {
                // IDs from several lines are joined with newlines.
                if (ids.length() > 0) {
                    ids.append('\n');
                }
                for (int i = 3; i < bytes.length; i++) {
                    // Each field is read as hex and taken as a character code. For example, "49 04
                    // 01 41 42 00 00" yields "AB", with the 00 bytes dropped.
                    int c = Integer.parseInt(bytes[i], 16);
                    if (c != 0) {
                        ids.append((char) c);
                    }
                }
            }
        }
        return ids.toString();
    }
}
