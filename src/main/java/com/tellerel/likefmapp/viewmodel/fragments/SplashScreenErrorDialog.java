/*
 * Shows a dialog over SplashScreenActivity that cannot be dismissed, offering retry and exit after
 * a failed load. Retry calls the activity's getSettings, and exit finishes the activity.
 */
package com.tellerel.likefmapp.viewmodel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.tellerel.likefmapp.R;
import com.tellerel.likefmapp.viewmodel.SplashScreenActivity;

public class SplashScreenErrorDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private SplashScreenActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the dialog is attached to any activity other than
        // SplashScreenActivity.
        mActivity = (SplashScreenActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside taps cannot dismiss the dialog, so only the two buttons close
        // it.
        setCancelable(false);
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.failed_to_load)
                .setPositiveButton(R.string.retry, this)
                .setNegativeButton(R.string.exit, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mActivity.getSettings();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                mActivity.finish();
        }
    }
}
