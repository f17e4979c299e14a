/*
 * Runs a background update behind a progress screen. On creation it starts one worker thread,
 * unless one is already running, and that thread calls doUpdate and then onUpdateFinish. Subclass
 * code running on the worker reports through showLog, showFail and showHint, which post to the UI
 * thread. The views, the log and the thread are static, so a recreated screen rebinds to a run
 * already in progress and shows its log.
 */
package com.velvono.abs;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.StyleUtil;

public abstract class AbsUpdateActivity extends AbsActivity implements
        View.OnClickListener {

    /**
     * Static state is shared by every instance. Each onCreate points the views at the newest
     * screen.
     */
    private static Activity mCurrentActivity;
    private static TextView txtHint;
    private static TextView txtLog;
    private static String mLog;

    protected static Thread mThread = null;

    protected abstract void doUpdate();

    protected abstract void onUpdateFinish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abs_update_activity);
        txtLog = (TextView) findViewById(R.id.text_log);
        txtHint = (TextView) findViewById(R.id.text_hint);
        mCurrentActivity = mThis;

        // At most one worker runs at a time. A screen created mid-run only rebinds the views.
        if (mThread == null) {
            mThread = new Thread() {
                @Override
                public void run() {
                    mLog = "";
                    doUpdate();
                    onUpdateFinish();
                    // Cleared after the run, so the next screen created starts a new update.
                    mThread = null;
                }
            };
            mThread.start();

        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showLog(String txt) {
        showLog(txt, true);
    }

    public void showFail(String txt) {
        showLog(txt, false);
    }

    /**
     * The log is HTML with the newest entry first. For example, showLog("a") followed by
     * showFail("b") gives the styled "b", then "<br>a<br>".
     */
    private void showLog(final String txt, final boolean succeed) {
        if (txtLog != null) {
            mThis.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The newest entry goes on top. Failures are wrapped by StyleUtil before
                    // joining the HTML log. The view is gone once the screen is destroyed.
                    mLog = (succeed ? txt : StyleUtil.getColorChengFont(txt, false)) + "<br>"
                            + mLog;
                    if (txtLog != null) {
                        txtLog.setVisibility(View.VISIBLE);
                        txtLog.setText(Html.fromHtml(mLog));
                    }
                }
            });
        }
    }

    public void showHint(final String txt) {
        if (txtHint != null) {
            mThis.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (txtHint != null) {
                        txtHint.setText(txt);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once these are null, later posts from the worker become no-ops and the destroyed
        // screen's views are no longer held.
        txtHint = null;
        txtLog = null;
    }
}
