/*
 * A click on any button, whatever its which value, dismisses the dialog and then calls finish() on
 * the host's owner.
 */
package app.admob;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final DismissHost host;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.owner.finish();
    }

    public DismissClickListener(DismissHost host) {
        this.host = host;
    }
}
