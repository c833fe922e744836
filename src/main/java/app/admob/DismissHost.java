/*
 * Holds one activity reference, fixed at construction and read through its public field.
 */
package app.admob;

import android.app.Activity;

/**
 * The activity that a dismissed dialog closes.
 */
public final class DismissHost {
    public final Activity owner;

    public DismissHost(Activity owner) {
        this.owner = owner;
    }
}
