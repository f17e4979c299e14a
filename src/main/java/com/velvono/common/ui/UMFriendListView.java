/*
 * Friend-post list built on NewsListView. reload(key) sets the key and restarts paging, and load
 * returns that key's posts as entries typed "friend" on page 1 and an empty list afterwards, which
 * ends paging. Because every entry is typed, a tap always goes to onClickItemSpeicial. publish
 * shows a PublishFriendView in a dialog, posts its values under the key and reloads, and
 * showPublishSelect fills a form field from a grid choice.
 */
package com.velvono.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import com.velvono.common.utils.StyleUtil;
import com.velvono.common.wallpapers.GridSelectActivity;

import java.util.Vector;

import org.json.JSONException;

import standin.UMengCloud;

/**
 * The friend posts under a key. A tap puts the post's account id into mName and runs the click
 * runnable; publish shows the form of a new post.
 */
public class UMFriendListView extends NewsListView {
    public String mName;
    private String mKey;
    private boolean mSimpleMode;
    private Runnable mOnClickRun;
    private String mClickHint = "";

    public UMFriendListView(Context context) {
        super(context);
    }

    public UMFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rows without the post time. */
    public void setSimpleMode() {
        mSimpleMode = true;
    }

    /** hint is shown under each post. */
    public void setOnClickRun(Runnable run, String hint) {
        mOnClickRun = run;
        mClickHint = hint;
    }

    public void reload(String key) {
        mKey = key;
        reload();
    }

    /** All posts are on page 1. */
    @Override
    protected Vector<NewsInfo> load(int page) {
        // Page 2 gets parse(null, ...), an empty list, which clears mHasMore, so no page 3 is
        // asked for.
        return NewsInfo.parse(page == 1 ? UMengCloud.getPosts(mKey) : null, "friend");
    }

    @Override
    protected Spanned getShowText(NewsInfo info) {
        // Each row shows the coloured name, a space and the post's server on one line, with its
        // word on the next.
        String txt = StyleUtil.getColorFont(info.mName, true) + " " + info.mJson.optString("server") + "<br>"
                + info.mJson.optString("word");
        if (!mSimpleMode) {
            txt += "<br><small>" + info.mTime + "</small>";
        }
        // Without a setOnClickRun call the hint is empty, and each row ends in a bare line break.
        return Html.fromHtml(txt + "<br>" + mClickHint);
    }

    @Override
    public void onClickItemSpeicial(NewsInfo info) {
        // mName is set before the runnable runs, so the runnable can read the tapped post's value
        // from it.
        mName = info.mName;
        if (mOnClickRun != null) {
            mOnClickRun.run();
        }
    }

    public void publish(Vector<PublishFriendView.PublishInfo> infos, SearchFeature.onSelectClick onSelect, int drawableId) {
        final PublishFriendView form = new PublishFriendView(mActivity, infos, onSelect, drawableId);
        new AlertDialog.Builder(mActivity).setView(form).setNegativeButton("取消", null)
                .setPositiveButton("发布", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A JSONException while reading the form skips the post, but the list is
                        // reloaded in either case.
                        try {
                            UMengCloud.post(mKey, form.getValues());
                        } catch (JSONException e) {
                        }
                        reload();
                    }
                }).show();
    }

    /** Offers the options under the title; the picked one fills the field (the post's key). */
    public void showPublishSelect(final SearchFeature field, String key, String[] options, String title) {
        // The chosen value replaces the field's text, and the field keeps it until the form is
        // published.
        GridSelectActivity.showSelect(mActivity, new GridSelectActivity.onDoneListener() {
            @Override
            public void onDone(String value, int index) {
                field.setContent(value);
            }
        }, options, title);
    }
}
