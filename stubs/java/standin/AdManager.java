/*
 * Stand-in for the ad SDK behind AbsActivity.mWapsMgr: ads are not rebuilt, so it shows nothing
 * and only keeps the activity it serves until it is released.
 */
package standin;

import android.app.Activity;

public class AdManager {
    private Activity mActivity;

    public AdManager(Activity activity) {
        mActivity = activity;
    }

    public void onDestory() {
        mActivity = null;
    }
}
