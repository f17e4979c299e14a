/*
 * Robolectric tests for the About screen and the data update flow. Each test launches the app
 * through startMain, drives it by clicking views found by id, and asserts on text, toasts, started
 * intents and UMengCloud counters. The click helper chains navigation: it performs a click and,
 * when given a class, builds the activity the clicked one asked for through startNext. finish
 * waits for the update log to reach its success line, then joins the static
 * AbsUpdateActivity.mThread, read by reflection, so no worker outlives the test. Update tests read
 * pages served from mPages and stubs/web by the WebServer set up in AppTest.
 */
package com.velvono.wemoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velvono.abs.AbsUpdateActivity;
import com.velvono.common.wallpapers.DocViewActivity;
import com.velvono.wemoba.data.Ability;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Person;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.UMengCloud;

public class AboutUpdateTest extends AppTest {
    /**
     * Returns a TextView's current text as a plain String, and throws ClassCastException if the id
     * names any other kind of view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Passing null as next only clicks and returns null. This suits clicks that show a toast, or
     * that start an activity the test checks only through its intent.
     */
    static Activity click(Activity a, int id, Class<? extends Activity> next) {
        a.findViewById(id).performClick();
        return next == null ? null : startNext(a, next);
    }

    /**
     * Packs the window state into one int: the decor view's background color plus the 1024 bit of
     * the window flags (WindowManager.LayoutParams.FLAG_FULLSCREEN). One assertEquals then checks
     * both the style and fullscreen, so bg + 1024 means the style color with fullscreen on. The
     * cast assumes the background is a ColorDrawable.
     */
    static int screen(Activity a) {
        return ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor()
                + (a.getWindow().getAttributes().flags & 1024);
    }

    /**
     * Returns the log as a Spanned so callers can read its color spans as well as its text.
     */
    static Spanned finish(Activity up) throws Exception {
        // waitFor pumps the main looper so that log lines posted from the update thread arrive.
        // The whole log text must start with the success line.
        waitFor(() -> text(up, R.id.text_log).startsWith("更新成功返回后生效\n"));
        // The thread may still be running after the success line shows, so it is joined before the
        // log is read. mThread is null when no worker was started, which is why it is checked
        // first.
        Thread t = (Thread) getStatic(AbsUpdateActivity.class, "mThread");
        if (t != null)
            t.join();
        return (Spanned) ((TextView) up.findViewById(R.id.text_log)).getText();
    }

    /**
     * Walks each link on the About screen: version text, update check, market link, account,
     * update history, data update screen, then the style and fullscreen settings.
     */
    @Test
    public void about() {
        Activity about = click(startMain(), R.id.btn_about, AboutActivity.class);
        assertEquals(about.getString(R.string.app_name) + " v1.0\n样例开发组", text(about, R.id.text_version));
        // With no newer version configured, the check only shows a toast, so nothing is launched.
        click(about, R.id.btn_check_update, null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        click(about, R.id.text_comment, null);
        assertEquals("market://details?id=com.velvono.wemoba", shadowOf(about).getNextStartedActivity().getDataString());
        // The counter is compared with its value from before the click, because sUserCenterOpened
        // is static and AppTest does not reset it.
        int opened = UMengCloud.sUserCenterOpened;
        click(about, R.id.text_account, null);
        assertEquals(opened + 1, UMengCloud.sUserCenterOpened);
        // In the document view, the first child is the title and the second is a container whose
        // first child holds the history text.
        ViewGroup doc = (ViewGroup) shadowOf(click(about, R.id.text_update_info, DocViewActivity.class)).getContentView();
        assertEquals("更新履历", ((TextView) doc.getChildAt(0)).getText());
        assertTrue(((TextView) ((ViewGroup) doc.getChildAt(1)).getChildAt(0)).getText().toString()
                .startsWith("v1.0 2015-08-01 首个版本发布"));
        click(about, R.id.text_update_data, null);
        assertEquals(UpdateActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // The third style button is expected to switch the window background to bg_2 at once, with
        // the fullscreen bit still clear.
        int bg = about.getColor(R.color.bg_2);
        ((ViewGroup) about.findViewById(R.id.contain_styles)).getChildAt(2).performClick();
        assertEquals(bg, screen(about));
        click(about, R.id.toggle_fullscreen, null);
        // Fullscreen is checked on a freshly started main screen, so the setting must carry across
        // activities. A new About screen must also show its toggle checked.
        Activity main = startMain();
        assertEquals(bg + 1024, screen(main));
        assertTrue(((android.widget.Checkable) click(main, R.id.btn_about, AboutActivity.class).findViewById(R.id.toggle_fullscreen)).isChecked());
    }

    @Test
    public void updateFromMainScreen() throws Exception {
        // A data_version of 2 makes the main screen offer an update. The button only turns visible
        // after an asynchronous check, hence the waitFor.
        UMengCloud.setConfigParams("data_version", "2");
        Activity main = startMain();
        View btn = main.findViewById(R.id.btn_update_data);
        waitFor(() -> btn.getVisibility() == View.VISIBLE);
        String log = finish(click(main, R.id.btn_update_data, UpdateActivity.class)).toString();
        // The log is passed as the assertion message so that a failure prints it. Its tail lists
        // the heroes read and then the two update steps.
        assertTrue(log, log.endsWith("\n读取铁壁先锋 石岩\n读取霜月游侠 白璃\n更新英雄列表\n更新英雄数据\n"));
        assertFalse(log, log.contains("失败"));
        // After the update, the button hides again and the grid grows from 12 to 14 heroes.
        waitFor(() -> btn.getVisibility() == View.GONE);
        assertEquals(14, ((GridView) main.findViewById(R.id.grid_heros)).getAdapter().getCount());
        // Hero 13 is one of the scraped heroes. Joining its fields checks its title, name, role,
        // background, first ability and the second ability's portrait URL in one assertion.
        Person p = DataParse.instance(main).getPerson("13");
        Ability a = p.abilities.get(0), b = p.abilities.get(1);
        assertEquals("霜月游侠白璃法师背景—白璃生于雪原。寒霜箭造成90点伤害。http://ossweb-img.qq.com/images/chanpin/moba/public/a20150712qmz/video13_1.jpg",
                p.mTitle + p.mName + p.mLocate + p.mBackground + a.mName + a.mEffect + a.mPortraitURL + b.mPortraitURL);
    }

    @Test
    public void backDuringUpdateDropsItsPendingLog() throws Exception {
        ActivityController<UpdateActivity> up = Robolectric.buildActivity(UpdateActivity.class).setup();
        // showLog is called off the main thread, and the looper is idled only after the activity
        // is destroyed.
        Thread log = new Thread(() -> up.get().showLog("更新中"));
        log.start();
        log.join();
        up.pause().stop().destroy();
        Thread t = (Thread) getStatic(AbsUpdateActivity.class, "mThread");
        if (t != null)
            t.join();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes hero page number i as GBK under mPages, at the path the updater fetches. The page
     * holds a title, name, role and background, followed by the given skill markup.
     */
    void hero(int i, String skills) throws Exception {
        File f = new File(mPages, "moba.qq.com/cp/a20150712qmz/index" + i + ".shtml");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("<h2><i>称号—名" + i + "</i></h2>定位：<span>辅助</span>背景—无<" + skills).getBytes("GBK"));
    }

    // 15 has no skill, 16 no picture, 17 no video (ends the loop)
    @Test
    public void updateFailures() throws Exception {
        // One skill fragment, holding a skill name and its effect. The pages repeat it to vary how
        // many skills each hero has.
        String s = "<span><i>技</i><p>效<";
        hero(15, "");
        hero(16, s + "video('v')" + s);
        hero(17, s + s);
        hero(18, s);
        // Reaches the update screen through About's update-data entry.
        Activity up = click(click(startMain(), R.id.btn_about, AboutActivity.class), R.id.text_update_data, UpdateActivity.class);
        Spanned log = finish(up);
        String fails = "";
        for (ForegroundColorSpan c : log.getSpans(0, log.length(), ForegroundColorSpan.class))
            fails += c.getForegroundColor() == 0xffff8800 ? log.subSequence(log.getSpanStart(c), log.getSpanEnd(c)) + "|" : "";
        assertEquals("更新技能图标失败\n名16技skill16_2.png|更新技能大图失败\n名16技video16_1.jpg|更新技能图标失败\n名16技skill16_1.png|失败名16hero16.png|",
                fails.replaceAll("http[^|]*/", ""));
        DataParse d = DataParse.instance(up);
        // The hero list holds 15 entries, and neither key 15 nor key 17 resolves to a person.
        assertEquals("15 null null", d.getHeroList().size() + " " + d.getPerson("15") + " " + d.getPerson("17"));
    }
}
