/*
 * Text view that previews the comments of a key. init sets the key and title, show fetches the
 * posts and renders the title plus at most three of them as HTML, and a tap opens the full comment
 * list for the same key. Because the view redraws whenever its window becomes visible, calling
 * init before the screen shows is enough to get a preview without an explicit show.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvono.common.R;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.wallpapers.UMCommentListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.UMengCloud;

/**
 * The newest comments of a key (the view "comment_preview" of a screen); a tap opens all of them.
 */
public class CommentPreView extends TextView implements View.OnClickListener {
    private static final int PREVIEW_COUNT = 3;
    private String mKey;
    private String mTitle;

    public CommentPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public static CommentPreView find(Activity act) {
        return (CommentPreView) act.findViewById(R.id.comment_preview);
    }

    public static CommentPreView find(View parent) {
        return (CommentPreView) parent.findViewById(R.id.comment_preview);
    }

    public CommentPreView init(String key, String title) {
        mKey = key;
        mTitle = title;
        return this;
    }

    public void show() {
        JSONArray posts = UMengCloud.getPosts(mKey);
        String txt = StyleUtil.getColorFont(mTitle, true);
        // With no posts, a prompt to write the first comment follows the title instead.
        if (posts.length() == 0) {
            txt += "<br>还没有评论,点击发表第一条";
        }
        // Posts are taken from the start of the array, e.g. five posts give the first three, each
        // as its content followed by a small time.
        for (int i = 0; i < posts.length() && i < PREVIEW_COUNT; i++) {
            JSONObject post = posts.optJSONObject(i);
            txt += "<br>" + post.optString("content") + " <small>" + post.optString("time") + "</small>";
        }
        setText(Html.fromHtml(txt));
    }

    /** Shows the comments again when the screen comes back from the comment list. */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && mKey != null) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity, as it is when the view is inflated in a screen's
        // layout.
        UMCommentListActivity.viewActivity((Activity) getContext(), mKey, mTitle, 0);
    }
}
