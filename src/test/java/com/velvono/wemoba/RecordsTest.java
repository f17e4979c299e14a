/*
 * Tests the record search screen that main.onClickKey(2, 0, "") opens. A search opens the record
 * page in WebViewActivity, and found names are added to a history list. Each history row opens a
 * GridSelectActivity whose three options reopen the record, remove the name or cancel. The last
 * test calls ZDLMgr's four server requests directly and checks that each answer is saved to its
 * own JSON file. It also checks that the last searched name refills the box, and how a UserInfo
 * built from JSON gives its portrait and detail page. openRecords sets main and list, and the
 * helpers read both.
 */
package com.velvono.wemoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.wemoba.data.ZDLMgr;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecordsTest extends AppTest {
    /**
     * The searched name is appended form-encoded, so "Velvo Ace" becomes "Velvo+Ace".
     */
    static final String LIST = "http://300report.jumpw.com/list.html?name=";
    PersonSelectActivity main;
    ListView list;

    void openRecords() {
        main = startMain();
        main.onClickKey(2, 0, "");
        list = main.findViewById(R.id.list_user);
    }

    EditText edit() {
        return main.findViewById(R.id.edit_nickname);
    }

    void search(String name) {
        edit().setText(name);
        main.findViewById(R.id.btn_search_user).performClick();
    }

    static ViewGroup content(Activity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    String opened() {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The WebView is the second child in WebViewActivity's content; this returns the last URL
        // it loaded.
        return shadowOf((WebView) content(startNext(main, WebViewActivity.class)).getChildAt(1)).getLastLoadedUrl();
    }

    String history() {
        String s = "";
        // Each name is preceded by ';', so two names give ";Velvo Ace;Kiro" and an empty history
        // gives "".
        for (int i = 0; i < list.getCount(); i++)
            s += ";" + ((ZDLMgr.UserInfo) list.getItemAtPosition(i)).name;
        return s;
    }

    void choose(int row, int option) {
        // Passes a null view. The row opens a GridSelectActivity whose grid is the second content
        // child. As this test uses it, option 0 reopens the record, option 1 removes the name and
        // option 2 cancels.
        list.performItemClick(null, row, 0);
        GridView grid = (GridView) content(startNext(main, GridSelectActivity.class)).getChildAt(1);
        assertEquals("取消", grid.getItemAtPosition(2));
        grid.performItemClick(null, option, 0);
    }

    @Test
    public void searchOpensRecordAndHistoryRowsOfferChoices() {
        openRecords();
        search("Kiro");
        // The toast appears as soon as the search starts, before the page opens.
        assertEquals("搜索中", ShadowToast.getTextOfLatestToast());
        assertEquals(LIST + "Kiro", opened());
        search("Velvo Ace");
        assertEquals(LIST + "Velvo+Ace", opened());
        // The newest search comes first.
        assertEquals(";Velvo Ace;Kiro", history());
        choose(0, 2);
        assertNull(shadowOf(main).peekNextStartedActivity());
        choose(1, 0);
        assertEquals(LIST + "Kiro", opened());
        assertEquals(";Kiro;Velvo Ace", history());
        choose(1, 1);
        assertEquals(";Kiro", history());
        // Restarting the main screen shows the same history, so removals outlast the activity.
        openRecords();
        assertEquals(";Kiro", history());
    }

    @Test
    public void missingRecordsToastAndStayOutOfHistory() {
        openRecords();
        for (String name : new String[] { "Nobody", "Ghost" }) {
            search(name);
            // Each lookup ends asynchronously with this toast; neither missing name is added, so
            // the history stays empty.
            waitFor(() -> "找不到角色信息".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("", history());
    }

    @Test
    public void recordServerAnswersAreKept() throws Exception {
        main = startMain();
        ZDLMgr z = ZDLMgr.instance();
        String[] u = { ZDLMgr.URL_SEARCH_USER, ZDLMgr.URL_USER_BASEINFO, ZDLMgr.URL_USER_MATCH_INFO, ZDLMgr.URL_USER_HERO_WINRATE };
        for (int i = 0; i < 4; i++)
            page(z.getURL(u[i]).replace("[user]", "Velvo+Ace").replace("[id]", "77"), "[" + i + "]");
        assertEquals("[0][1][2][3]", z.doSearchUser(main, "Velvo Ace") + z.doGetBaseInfoServlet(main, "77")
                + z.doGetMatches(main, "77") + z.doGetHeroWinRate(main, "77"));
        // No page is served for id 78, so the call returns null.
        assertNull(z.doGetMatches(main, "78"));
        String[] f = { "", "_base_info", "_maches", "_winrate" };
        for (int i = 0; i < 4; i++)
            assertEquals("[" + i + "]", new String(Files.readAllBytes(new File(BitmapToolkit.DIR_JSON_DATE + "zdl_user" + f[i] + ".json").toPath())));
        main.onClickKey(2, 0, "");
        // Reopening the record screen refills the box with the last name searched through
        // doSearchUser.
        assertEquals("Velvo Ace", edit().getText().toString());
        ZDLMgr.UserInfo user = new ZDLMgr.UserInfo(new JSONObject("{\"dotabuffId\":\"77\"}"));
        // A UserInfo that has only an id in its JSON gets the icon_teemo drawable as its portrait.
        assertEquals(R.drawable.icon_teemo, shadowOf(user.getPortrait(main)).getCreatedFromResId());
        user.viewWebDetial(main, true);
        // With true, viewWebDetial opens a detail URL that ends with the user's id.
        assertEquals("http://dotamax.com/player/detail/77", opened());
    }
}
