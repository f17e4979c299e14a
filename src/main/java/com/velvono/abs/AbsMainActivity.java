/*
 * Drives a main screen with a right-hand column of buttons, a bottom row of buttons and a stack of
 * main panels in contain_mains. Each panel sits at the same index as its right button. In each
 * group, the disabled button is the selected one. initView must run after the layout is set and
 * before any other method, because every helper reads the three container fields. Buttons take
 * their labels from key arrays and share one click handler, which selects the button, shows the
 * paired panel and reports both indices to onClickKey. One named bottom button can carry a "new"
 * highlight until it is first clicked, and that state is persisted under an MD5 key.
 */
package com.velvono.abs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.UMengUtil;
import com.velvono.common.utils.Utils;

public abstract class AbsMainActivity extends AbsActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "AbsMainActivity";
    /**
     * These three containers are assigned by initView and are null until it runs.
     */
    protected ViewGroup containBottomBtns;
    protected ViewGroup containRightBtns;
    protected ViewGroup containMains;
    /**
     * Set by setNewFeatureHint. While they are null, no button matches, so no hint is shown.
     */
    private String mFeatureName;
    private String mFeatureKey;
    protected String[] mRightKeys;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UMengUtil.checkUpdate(mThis);
        UMengUtil.enableNewReplyNotification(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // mWapsMgr comes from AbsActivity and is released before the superclass teardown.
        if (mWapsMgr != null)
            mWapsMgr.onDestory();
        super.onDestroy();
    }

    public void initView() {
        containBottomBtns = (ViewGroup) findViewById(R.id.contain_bottom_btns);
        containRightBtns = (ViewGroup) findViewById(R.id.contain_right_btns);
        containMains = (ViewGroup) findViewById(R.id.contain_mains);
    }

    protected void hideAllMains() {
        for (int i = 0; i < containMains.getChildCount(); i++) {
            containMains.getChildAt(i).setVisibility(View.GONE);
        }

    }

    /**
     * The label must match a right button's text. Otherwise getRightIndex gives -1, getChildAt
     * returns null and setVisibility throws.
     */
    protected View showMains(String righttxt) {
        hideAllMains();
        View v = containMains.getChildAt(getRightIndex(righttxt));
        v.setVisibility(View.VISIBLE);
        disAbleRightView(righttxt);
        return v;
    }

    protected void enableGroupBtn(ViewGroup btnContain) {
        for (int i = 0; i < btnContain.getChildCount(); i++) {
            btnContain.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Right buttons end up with a null tag, which the click handler turns into "". An empty key
     * therefore means a right button was clicked.
     */
    protected boolean isClickRight(String key) {
        return key == null || key.length() == 0;
    }

    protected boolean isClickBottom(String key) {
        return !isClickRight(key);
    }

    protected void enableAllBottomBtn() {
        enableGroupBtn(containBottomBtns);
    }

    protected void enableAllRightBtn() {
        enableGroupBtn(containRightBtns);
    }

    /**
     * The bottom area is shown only for a non-empty array, but the group is still initialised so
     * that unused buttons are hidden.
     */
    protected void initBottomBtn(String[] bottomkeys) {
        if (bottomkeys != null && bottomkeys.length > 0) {
            showBottom(true);
        } else {
            showBottom(false);
        }
        initGroupBtn(bottomkeys, containBottomBtns, true);
    }

    protected void initRightBtn(String[] rightkeys) {

        initGroupBtn(rightkeys, containRightBtns, false);

    }

    /**
     * Must be called before initBottomBtn, because initNewHint compares the labels to this name.
     */
    public void setNewFeatureHint(String featureName) {
        mFeatureName = featureName;
        mFeatureKey = BitmapToolkit.calculateMd5(mFeatureName);
    }

    /**
     * Only the first click on the feature button stores "clicked" and clears the highlight. Later
     * loads find the value non-empty and leave the button alone.
     */
    private void clickNewHint(String btnStr, View btn) {
        if (btnStr.equals(mFeatureName)) {
            if (ConfigHelper.GetInstance(mThis).loadKey(mFeatureKey, "").length() == 0) {
                ConfigHelper.GetInstance(mThis).saveKey(mFeatureKey, "clicked");
                ConfigHelper.GetInstance(mThis).commit();
                btn.setBackgroundResource(R.drawable.ic_null);
            }
        }

    }

    /**
     * Only bottom buttons are given a hint background. Right buttons keep their own.
     */
    private void initNewHint(String btnStr, View btn, boolean isBottom) {
        if (isBottom) {
            if (btnStr.equals(mFeatureName)
                    && ConfigHelper.GetInstance(mThis).loadKey(mFeatureKey, "").length() == 0) {
                btn.setBackgroundResource(R.drawable.menu_bg_bottom_new);
            } else {
                btn.setBackgroundResource(R.drawable.ic_null);
            }

        }
    }

    private void initGroupBtn(String[] btnKeys, ViewGroup btns,
            final boolean isBottomBtns) {
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Re-enables every sibling before disabling the clicked one, so exactly one button
                // in the group reads as selected.
                ViewGroup optgroup = (ViewGroup) v.getParent();
                enableGroupBtn(optgroup);
                v.setEnabled(false);
                // This is read after the clicked button is disabled. A right click yields that
                // button's index, and a bottom click yields the current right selection.
                int rightIndex = getSelectedRightIndex(containRightBtns);
                // This is 0 when a right button was clicked, because the view is not found among
                // the bottom children.
                int bottomIndex = getClickedBottomIndex(v);

                Object keyobj = v.getTag();
                String key;
                if (keyobj == null) {
                    key = "";
                } else {
                    key = String.valueOf(keyobj);
                }

                clickNewHint(key, v);

                // A null tag means a right button was clicked. Switching the right tab hides the
                // bottom row and clears its selection.
                if ((keyobj == null)) {
                    showBottom(false);
                    enableAllBottomBtn();
                }

                // If no panel exists at that index, the button is enabled again so it does not
                // stay selected with nothing shown.
                View toCloseView = containMains.getChildAt(rightIndex);
                if (toCloseView != null) {
                    for (int i = 0; i < containMains.getChildCount(); i++) {
                        View closeView = containMains.getChildAt(i);
                        closeView.setVisibility(View.GONE);
                    }
                    toCloseView.setVisibility(View.VISIBLE);
                } else {
                    v.setEnabled(true);// no find
                }

                onClickKey(rightIndex, bottomIndex, key);
            }
        };

        // For example, with five buttons and keys {"A","B","C"}, children 0 to 2 are shown with
        // those labels and children 3 and 4 are hidden.
        for (int i = 0; i < btns.getChildCount(); i++) {
            TextView b = (TextView) btns.getChildAt(i);
            // hide buttons without a key
            if (btnKeys == null || i >= btnKeys.length) {
                b.setVisibility(View.GONE);
            } else {
                b.setVisibility(View.VISIBLE);
                String key = btnKeys[i];
                // A non-null tag marks a bottom button that was wired on an earlier call. Keeping
                // its listener gives the same behaviour, because the handler uses no per-call
                // data.
                if (b.getTag() == null) {
                    b.setOnClickListener(onClick);
                }
                b.setText(key);
                initNewHint(key, b, isBottomBtns);
                // Bottom buttons keep their key as the tag. Right buttons end with a null tag,
                // which is how the click handler tells the two groups apart.
                b.setTag(key);
                if (!isBottomBtns) {
                    b.setTag(null);
                }
            }
        }

        btns.setVisibility(View.VISIBLE);

    }

    /**
     * Returns the first disabled button, or 0 when none is disabled.
     */
    private int getSelectedRightIndex(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView v = (TextView) container.getChildAt(i);
            if (!v.isEnabled()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns null when no right button has this label.
     */
    public TextView getRightView(String akey) {
        return (TextView) containRightBtns.getChildAt(getRightIndex(akey));
    }

    /**
     * Matches on displayed text. Every non-matching right button is enabled, so at most the
     * matching ones stay selected.
     */
    public void disAbleRightView(String akey) {
        int count = containRightBtns.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView child = (TextView) containRightBtns.getChildAt(i);
            String text = child.getText().toString();
            if (text.equals(akey)) {
                child.setEnabled(false);
            } else {
                child.setEnabled(true);
            }
        }
    }

    public int getRightIndex(String akey) {
        int count = containRightBtns.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView child = (TextView) containRightBtns.getChildAt(i);
            String text = child.getText().toString();
            if (text.equals(akey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside the group enables every bottom button.
     */
    public void setBottomIndex(int index) {
        int count = containBottomBtns.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = containBottomBtns.getChildAt(i);
            if (i == index)
                child.setEnabled(false);
            else
                child.setEnabled(true);
        }
    }

    private int getClickedBottomIndex(View clicked) {
        int count = containBottomBtns.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = containBottomBtns.getChildAt(i);
            if (child.equals(clicked))
                return i;
        }
        return 0;
    }

    /**
     * Toggles the parent of the bottom container, so its surrounding layout is hidden along with
     * it.
     */
    protected void showBottom(boolean show) {
        View bottomContainer = (View) containBottomBtns.getParent();
        if (show) {
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }
    }

    protected void showRight(boolean show) {
        Utils.setGone(findViewById(R.id.contain_right_btns_scroll), !show);
    }

    /**
     * key is "" for right buttons and the bottom button's label otherwise.
     */
    protected abstract void onClickKey(int rightIndex, int bottomIndex, String key);
}
