/*
 * Gives each screen that extends it a common setup. onCreate reads the shared ConfigHelper
 * settings to turn on full screen, then lets the nested BackgroundChangeMgr paint the window with
 * the stored background colour, and creates an AdManager when needAd is true. BackgroundChangeMgr
 * keeps the choice as a decimal string index under one config key. initSelectViews writes that key
 * on a tap and repaints at once, while setUseingBgByConfig writes it only when nothing is stored.
 * setTitleContent replaces the content view with a vertical layout headed by the title, and
 * viewActivity starts a screen by its class.
 */
package com.velvono.abs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.ConfigHelper;

import standin.AdManager;

/**
 * Base screen: applies the full-screen setting and the chosen background, and keeps the ad
 * manager while needAd is set.
 */
public class AbsActivity extends Activity {
    public Activity mThis;
    /**
     * onCreate reads this flag, so a subclass must set it to false during construction, for
     * example in a field initializer, to skip creating the ad manager.
     */
    public boolean needAd = true;
    public AdManager mWapsMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mThis = this;
        super.onCreate(savedInstanceState);
        if (ConfigHelper.GetInstance(this).isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        new BackgroundChangeMgr(this).setBgByConfig();
        if (needAd) {
            mWapsMgr = new AdManager(this);
        }
    }

    /** Shows a title line over the views that are added to the returned layout. */
    protected LinearLayout setTitleContent(String title) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView txt = new TextView(this);
        txt.setText(title);
        txt.setTextSize(20);
        txt.setPadding(16, 16, 16, 16);
        layout.addView(txt);
        // setContentView replaces any earlier content of the screen, so callers add their own
        // views below the title through the returned layout.
        setContentView(layout);
        return layout;
    }

    public static void viewActivity(Context ctx, Class<?> cls) {
        ctx.startActivity(new Intent(ctx, cls));
    }

    /**
     * The window background chosen in the about screen, stored by its index.
     */
    public static class BackgroundChangeMgr {
        private static final String KEY_BG = "background_index";
        /**
         * A stored index i selects BGS[i], and initSelectViews pairs its children with this same
         * order.
         */
        private static final int[] BGS = new int[] { R.color.bg_0, R.color.bg_1, R.color.bg_2 };
        private final Activity mActivity;

        public BackgroundChangeMgr(Activity activity) {
            mActivity = activity;
        }

        public void setBgByConfig() {
            int index = 0;
            try {
                // A missing or non-numeric stored value leaves index at 0, the first background.
                index = Integer.parseInt(ConfigHelper.GetInstance(mActivity).loadKey(KEY_BG));
            } catch (NumberFormatException e) {
            }
            // The modulo keeps a larger stored index inside the table, e.g. a stored "4" gives 4 %
            // 3 = 1, the second colour.
            mActivity.getWindow().setBackgroundDrawableResource(BGS[index % BGS.length]);
        }

        /** Stores the given choice only when none is stored yet. */
        public static void setUseingBgByConfig(Context ctx, int index) {
            ConfigHelper config = ConfigHelper.GetInstance(ctx);
            // An empty stored value counts as no choice, so an earlier pick by the user is never
            // overwritten here.
            if (config.loadKey(KEY_BG).length() == 0) {
                config.saveKey(KEY_BG, "" + index);
                config.commit();
            }
        }

        /** Child i of the container shows background i and picks it when tapped. */
        public static void initSelectViews(final Activity activity, int containerId) {
            ViewGroup container = (ViewGroup) activity.findViewById(containerId);
            // The loop stops at the smaller of the child count and the background count, so extra
            // children get no colour and no listener.
            for (int i = 0; i < container.getChildCount() && i < BGS.length; i++) {
                final int index = i;
                View v = container.getChildAt(i);
                v.setBackgroundResource(BGS[i]);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key is saved and committed before the repaint, so the new index is
                        // stored by the time setBgByConfig reads it back.
                        ConfigHelper.GetInstance(activity).saveKey(KEY_BG, "" + index);
                        ConfigHelper.GetInstance(activity).commit();
                        new BackgroundChangeMgr(activity).setBgByConfig();
                    }
                });
            }
        }
    }
}
