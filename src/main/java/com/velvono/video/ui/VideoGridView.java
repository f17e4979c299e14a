/*
 * Shows video search results in a grid and opens a tapped video's page in WebViewActivity.
 * initView sets the keyword and the result page's pattern and charset; reload builds the search
 * URL, clears the grid, and on a worker thread fetches the page, matches it with the pattern,
 * turns the matches into NewsInfo entries and loads each picture, then posts the list back to the
 * UI thread. A generation counter lets only the latest reload fill the grid, and showSearch adds a
 * bar whose searches reload with the typed keyword.
 */
package com.velvono.video.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.abs.AbsAdapter;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.SearchFeature;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.UMengUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.AbsWebView;
import com.velvono.common.wallpapers.WebViewActivity;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * The videos a search finds, with title and picture; a tap plays the video page. The search URL is
 * the online parameter named by the config key, "[keyword]" replaced by the keyword.
 */
public class VideoGridView extends GridView implements AdapterView.OnItemClickListener {
    private static final String DEFAULT_SEARCH_URL = "http://www.soku.com/search_video/q_[keyword]";
    /**
     * reload reads its three groups as url, name and icon in that order, so a replacement pattern
     * must keep that group order.
     */
    private static final String DEFAULT_PATTERN = "<a href=\"([^\"]+)\" title=\"([^\"]+)\"><img src=\"([^\"]+)\"";
    private Activity mActivity;
    private int mLoadingId;
    private String mConfigKey;
    private String mKeyword;
    private String mPattern;
    private String mCharset;
    private boolean mNeedAd = true;
    private SearchFeature mSearch;
    /** Counts the searches, so that the results of an older one are dropped. */
    private int mGeneration;
    private final AbsAdapter mAdapter;

    /** A found video and its picture. */
    private static class Video {
        NewsInfo mInfo;
        /**
         * getView draws no picture when this is null.
         */
        Bitmap mPicture;
    }

    public VideoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new AbsAdapter(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Video video = (Video) mItems.get(position);
                TextView tv = convertView == null ? new TextView(mContext) : (TextView) convertView;
                tv.setGravity(Gravity.CENTER);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, video.mPicture == null ? null
                        : new BitmapDrawable(mContext.getResources(), video.mPicture), null, null);
                tv.setText(video.mInfo.mName);
                return tv;
            }
        };
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    /** pattern (url, title, picture) and charset of the result page, null or "" for the defaults. */
    public void initView(int loadingId, Activity activity, String configKey, String keyword, String pattern,
            String charset) {
        mLoadingId = loadingId;
        mActivity = activity;
        mConfigKey = configKey;
        mKeyword = keyword;
        mPattern = Utils.exist(pattern) ? pattern : DEFAULT_PATTERN;
        mCharset = Utils.exist(charset) ? charset : "UTF-8";
    }

    public void setNOAD() {
        mNeedAd = false;
    }

    public void showSearch(int parentId, final boolean autoHide) {
        // The bar is built once; later calls only show it again, and the click handler keeps the
        // autoHide of the first call.
        if (mSearch == null) {
            mSearch = new SearchFeature(mActivity, "请输入关键字", "搜索", parentId, 0);
            mSearch.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyword = mSearch.getContent();
                    reload();
                    if (autoHide) {
                        SearchFeature.hide(mSearch);
                    }
                }
            });
        }
        if (autoHide) {
            mSearch.show();
        } else {
            mSearch.showNoKeyboard();
        }
    }

    public void reload() {
        final String url = UMengUtil.loadUmConfigure(mActivity, mConfigKey, DEFAULT_SEARCH_URL)
                .replace("[keyword]", URLEncoder.encode(mKeyword));
        // Copied into finals so the worker uses the settings as they were when this search began.
        final String pattern = mPattern;
        final String charset = mCharset;
        // Searches for "a" then "b" get generations 1 and 2; if the "a" thread finishes last it
        // sees 2 != 1 and drops its list.
        final int generation = ++mGeneration;
        // The grid empties at once so old results don't stay visible during the fetch.
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        Utils.showLoading(mActivity, mLoadingId, true);
        new Thread() {
            @Override
            public void run() {
                final Vector<Video> videos = new Vector<Video>();
                HttpToolkit http = new HttpToolkit(url);
                http.DoGetLuanma(charset);
                // A failed request leaves videos empty, so the grid ends up empty with the loading
                // view hidden.
                if (http.GetResponse() != null) {
                    for (NewsInfo info : NewsInfo.parse(new RegexParser().decodeData(pattern, http.GetResponse(),
                            new String[] { "url", "name", "icon" }), null)) {
                        Video video = new Video();
                        video.mInfo = info;
                        // Pictures are fetched one after another on this thread before anything is
                        // shown, so the grid fills only when all are done.
                        video.mPicture = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT + "video/", info.mIcon, "", ".jpg")
                                .loadBitmapNetOrLocal();
                        videos.add(video);
                    }
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale search returns before touching the loading view, which the newer
                        // search still shows.
                        if (generation != mGeneration) {
                            return;
                        }
                        Utils.showLoading(mActivity, mLoadingId, false);
                        mAdapter.removeAll();
                        mAdapter.addItems(videos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsInfo info = ((Video) parent.getItemAtPosition(position)).mInfo;
        AbsWebView.WebViewParam param = new AbsWebView.WebViewParam();
        // With mData unset, AbsWebView loads this address directly; JavaScript is enabled for the
        // video page.
        param.mKEY = info.mHtmlDetailUrl;
        param.mTITLE = info.mName;
        param.mEnableJs = true;
        param.mNeedAd = mNeedAd;
        WebViewActivity.startActivity(mActivity, param);
    }
}
