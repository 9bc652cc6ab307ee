/*
 * Builds the about dialog with the app name as its title and the installed version name placed
 * into the about_version string.
 */
package com.obdatix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The app's name and version.
 */
public class AboutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String version;
        // The lookup is for this app's own package. If it is not found, the version shown is empty
        // and the dialog still opens.
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, version))
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
