package c.d.b.a.a.d0;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded ad show callback.
 */
public abstract class b_2 {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
