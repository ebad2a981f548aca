/*
 * Builds a two-button alert dialog that asks for a rating. Accepting fires a view intent for a
 * market URI built from a string resource, and declining only closes the dialog.
 */
package oz.radio.com.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import oz.radio.com.R;

/**
 * Asks the user to rate the app; the positive button opens the app's store page.
 */
public class RateAppDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder takes the hosting activity, so the dialog can only be built while the
        // fragment is attached. The null listener on the negative button just dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id after details?id= comes from the R.string.paquete resource, so
                        // that string decides which store page opens.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getString(R.string.paquete))));
                    }
                })
                .setNegativeButton(R.string.rate_no, null)
                .create();
    }
}
