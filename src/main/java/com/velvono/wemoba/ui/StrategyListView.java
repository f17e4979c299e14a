/*
 * Lists strategy articles from a site search and opens a chosen article in a web view. reload
 * builds the search URL from a name, and a NewsParser with a four-group regex turns each page into
 * items tagged "appgame". A click downloads the article on a background thread, cuts out head,
 * body and footer depending on the item's source type, and opens the result in WebViewActivity
 * from the UI thread. showSearch adds a search box whose text feeds reload.
 */
package com.velvono.wemoba.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsListView;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.ui.SearchFeature;
import com.velvono.common.utils.SearchDocParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.AbsWebView;
import com.velvono.common.wallpapers.WebViewActivity;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * 策略列表
 */
public class StrategyListView extends NewsListView {

  private SearchFeature mSearch;

  public StrategyListView(Context context) {
    super(context);
  }

  public StrategyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  String mUrl;

  /**
   * A blank name falls back to a default keyword. Spaces are removed and the name is URL-encoded;
   * the one-argument URLEncoder.encode uses the platform default charset.
   */
  public void reload(String name) {
    if (!Utils.exist(name)) {
      name = "攻略";
    }
    name = StyleUtil.removeAllBlank(name);
    // mUrl must be set before getNewsParser, which copies it; the literal $page token stays in the
    // URL.
    mUrl = "http://moba.appgame.com/page/$page?s=" + URLEncoder.encode(name);
    NewsParser np = getNewsParser(1);
    super.reload(np);
  }

  private NewsParser getNewsParser(int page) {
    // The four regex groups map in order to url, name, icon and time. The icon and time groups
    // start after '@' characters in the page text.
    NewsParser np = new NewsParser("", "<a href=\"([^<\"]+)\" title=\"([^<\"]+)\">"
        + "[^@]+@([^\\)]+)\\)[^@]+@([^<]+)<", new String[] {
        "url", "name", "icon", "time"
    }, mUrl);
    np.setContentReplacement("<cite>;<em style=\"background-image:url(;\"http://moba.appgame.com/\"",
        "@;@;-");
    return np;
  }

  @Override
  public Vector<NewsInfo> load(int page) {
    // A fresh parser is built for each requested page, and every parsed item is tagged with the
    // "appgame" type.
    Vector<NewsInfo> result = new Vector<NewsInfo>();
    NewsParser np = getNewsParser(page);
    result.addAll(NewsInfo.parse(np.parse(page), "appgame"));
    return result;
  }

  @Override
  public void onClickItemSpeicial(final NewsInfo item) {
    // The loading indicator stays on until the UI-thread callback, which hides it whether parsing
    // worked or not.
    showLoading(true);
    new Thread() {
      @Override
      public void run() {
        String htmlData;
        boolean enableJs = false;
        if (item.isType("qq")) {
          htmlData = NewsParser.downloadHtml("http://moba.qq.com" + item.mHtmlDetailUrl,
              false, "gb2312");
          // Turns root-relative links into absolute ones on the same host so the page renders
          // outside its site.
          htmlData = htmlData.replace("\"/", "\"http://moba.qq.com/");
          String head = Utils.getSubString(htmlData, "<head>", "</head>", true);
          String footer = Utils.getSubString(htmlData, "</footer>", "</html>", true);
          String contain =
              Utils.getSubString(htmlData, "<section class=\"detail_wrap o_h\">", "</div>", true);

          String title = StyleUtil.getColorHtml(item.mName, "#ffffff", 1);
          title = title.replace("[title]", item.mName);
          htmlData = title + head + contain + footer;
        } else if (item.isType("appgame")) {
          // 获取数据
          htmlData = NewsParser.downloadHtml(item.mHtmlDetailUrl, false, "UTF-8");
          String head = Utils.getSubString(htmlData, "<head>", "</head>", true);
          String footer = Utils.getSubString(htmlData, "</footer>", "</html>", true);
          String contain =
              Utils.getSubString(htmlData, "<div class=\"global-main\">", "<strong>&gt;&gt;推",
                  true);
          // Removes the end-marker text from the extracted body.
          contain = contain.replace("<strong>&gt;&gt;推", "");
          // 没有正文时提示解析错误
          htmlData = Utils.exist(contain) ? head + contain + footer : null;
          enableJs = true;
        } else {
          htmlData = null;
        }
        final String html = htmlData;
        final boolean fEnablejs = enableJs;
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showLoading(false);
            if (html == null) {
              Utils.ToastShow(mActivity, "解析错误");
            } else {
              showHtmlData(html, item.mName, item.mHtmlDetailUrl, fEnablejs);
            }
          }
        });
      }
    }.start();
  }

  /**
   * Posts itself to the UI thread, so callers on any thread may use it. Caching mode 0, portrait
   * orientation and ads are always requested.
   */
  public void showHtmlData(String htmlData, String title, String url, boolean enableJs) {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AbsWebView.WebViewParam wp = new AbsWebView.WebViewParam();
        wp.mEnableJs = enableJs;
        wp.mData = htmlData;
        wp.mTITLE = title;
        wp.mKEY = url;
        wp.mEncoding = "UTF-8";
        wp.mCacheMode = 0;
        wp.mIsPortrait = true;
        wp.mNeedAd = true;
        WebViewActivity.startActivity(mActivity, wp);
      }
    });
  }

  public void showSearch(int parentID, final boolean autoHide) {
    // The search box and its listener are created only on the first call, so the autoHide seen by
    // the listener is the first call's value; later calls only choose between show and
    // showNoKeyboard.
    if (mSearch == null) {
      mSearch = new SearchFeature(mActivity, "请输入关键字", "搜索", parentID, 0);
      mSearch.setOnClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          reload(mSearch.getContent());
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

  private SearchDocParser mSearchDocParser = new SearchDocParser();
}
