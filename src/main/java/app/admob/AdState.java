/*
 * Ad lifecycle states reported to listeners, each carrying a lowercase, hyphenated label string.
 */
package app.admob;

public enum AdState {
    FailedToLoad("failed-to-load"),
    Showing("showing"),
    Shown("shown"),
    Closed("closed"),
    Rewarded("rewarded"),
    FailedToShow("failed-to-show");

    public final String label;

    private AdState(String label) {
        this.label = label;
    }
}
