/*
 * Builds a post form as a vertical layout: a picture first, then one SearchFeature bar per
 * PublishInfo, each made visible without the keyboard. Each bar's button hands that bar to
 * onSelect, which can fill its text. getValues then reads every bar back into a JSON object under
 * the matching PublishInfo key.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form of a post: a hint picture over one field per PublishInfo. A field's button asks
 * onSelect for its value.
 */
public class PublishFriendView extends LinearLayout {
    private final Vector<PublishInfo> mInfos;
    private final Vector<SearchFeature> mFields = new Vector<SearchFeature>();

    public static class PublishInfo {
        public String mKey;
        public String mHint;
        public String mButton;

        public PublishInfo(String key, String hint) {
            this(key, hint, null);
        }

        public PublishInfo(String key, String hint, String button) {
            mKey = key;
            mHint = hint;
            mButton = button;
        }
    }

    public PublishFriendView(Context ctx, Vector<PublishInfo> infos, final SearchFeature.onSelectClick onSelect,
            int drawableId) {
        super(ctx);
        setOrientation(VERTICAL);
        mInfos = infos;
        ImageView hint = new ImageView(ctx);
        hint.setImageResource(drawableId);
        addView(hint);
        for (PublishInfo info : infos) {
            // getChildCount() is read before the bar is added, so each bar goes at the end, e.g.
            // the second info's bar lands at index 2, after the picture and the first bar.
            final SearchFeature field = new SearchFeature(ctx, info.mHint, info.mButton, this, getChildCount());
            field.showNoKeyboard();
            field.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect.onSelectClick(field);
                }
            });
            mFields.add(field);
        }
    }

    /** The typed values under their keys. */
    public JSONObject getValues() throws JSONException {
        JSONObject values = new JSONObject();
        for (int i = 0; i < mInfos.size(); i++) {
            // mFields was filled in the same order as mInfos, so index i pairs each key with its
            // own field; a key repeated in infos keeps only the last value, because put replaces
            // it.
            values.put(mInfos.get(i).mKey, mFields.get(i).getContent());
        }
        return values;
    }
}
