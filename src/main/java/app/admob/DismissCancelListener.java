/*
 * Cancelling the dialog dismisses it and then calls finish() on the host's owner, so the dialog
 * and its owner close together.
 */
package app.admob;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    public final DismissHost host;

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.host.owner.finish();
    }

    public DismissCancelListener(DismissHost host) {
        this.host = host;
    }
}
