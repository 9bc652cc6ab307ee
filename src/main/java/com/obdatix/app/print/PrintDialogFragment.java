/*
 * A yes/no dialog. On OK it draws the activity's content view into a bitmap and hands it to
 * PrintHelper, with the app name as the job title. The context and activity come in through the
 * constructor.
 */
package com.obdatix.app.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.print.PrintHelper;
import android.view.View;

import com.obdatix.app.R;

/**
 * Asks whether to print the current page; OK prints a picture of the activity's content.
 */
public class PrintDialogFragment extends DialogFragment {
    private final Context context;
    private final Activity activity;

    public PrintDialogFragment(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.print_question)
                .setPositiveButton(R.string.OK, (dialog, which) -> print())
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void print() {
        View content = activity.findViewById(android.R.id.content);
        // Each side is at least 1 px, because createBitmap rejects a zero size, which a view not
        // yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Draws the view tree, as it is at this moment, into the bitmap.
        content.draw(new Canvas(bitmap));
        // PrintHelper opens the system print flow for the bitmap.
        new PrintHelper(context).printBitmap(context.getString(R.string.app_name), bitmap);
    }
}
