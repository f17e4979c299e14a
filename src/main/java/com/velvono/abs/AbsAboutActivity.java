/*
 * Builds the about screen: it wires the layout's rows and buttons to one click handler, shows the
 * app name and version with an optional VIP suffix, and keeps a full-screen toggle in step with
 * the stored setting. A click is dispatched by view id to the helper for feedback, update
 * checking, market rating, the user centre or the change-log viewer. Subclasses handle the
 * data-update row through onUpdateData.
 */
package com.velvono.abs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvono.common.R;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.UMengSnsUtil;
import com.velvono.common.utils.UMengUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.DocViewActivity;

public abstract class AbsAboutActivity extends AbsActivity implements View.OnClickListener {

    TextView mLoginOut;
    TextView txtRound;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UMengUtil.updateOnlineConfig(this);
        setContentView(R.layout.about);

        findViewById(R.id.text_feed).setOnClickListener(this);
        findViewById(R.id.text_sync).setOnClickListener(this);
        // The data-update row is optional in the layout, so it alone is null-checked. The other
        // rows are dereferenced directly, so the layout must contain them.
        View v = findViewById(R.id.text_update_data);
        if (v != null)
            v.setOnClickListener(this);
        findViewById(R.id.text_comment).setOnClickListener(this);
        findViewById(R.id.btn_check_update).setOnClickListener(this);
        findViewById(R.id.text_account).setOnClickListener(this);
        findViewById(R.id.text_debug).setOnClickListener(this);
        findViewById(R.id.text_update_info).setOnClickListener(this);

        TextView text_version = (TextView) findViewById(R.id.text_version);
        // For example, if the version id is "2.1" on a VIP install, the first line reads the app
        // name followed by " v2.1 VIP". Html.fromHtml turns "<br>" into the line break before the
        // team name.
        String sver = " v" + Utils.getVersionID(mThis);
        String vip = "";
        if (ConfigHelper.isVIP(this))
            vip = " VIP";
        text_version.setText(Html.fromHtml(getString(R.string.app_name) + sver + vip
                + "<br>" + "样例开发组"));

        BackgroundChangeMgr.initSelectViews(mThis, R.id.contain_styles);

        ToggleButton tbtnFullscreen = (ToggleButton) findViewById(R.id.toggle_fullscreen);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write the setting back.
        tbtnFullscreen.setChecked(ConfigHelper.GetInstance(mThis).isFullScreen());
        tbtnFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                ConfigHelper.GetInstance(mThis).setFullScreen(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_update_data) {
            onUpdateData();
        } else if (id == R.id.text_account) {
            UMengSnsUtil.instance().openUserCenter();
        } else if (id == R.id.btn_check_update) {
            UMengUtil.checkUpdate(mThis, true);
        } else if (id == R.id.text_comment) {
            Utils.starInMarket(mThis);
        } else if (id == R.id.text_feed) {
            UMengUtil.openFeedBack(mThis);
        } else if (id == R.id.btn_share) {

        } else if (id == R.id.text_update_info) {
            // Reads the change log from the app assets and opens it as text in the document
            // viewer.
            String log = Utils.getStringFromAssertAnsi(mThis, "doc/log_change.txt");
            DocViewActivity.viewDocActivity(log, "更新履历", mThis, "");
        }
    }

    /**
     * Called only when the optional data-update row exists and is tapped.
     */
    protected abstract void onUpdateData();
}
