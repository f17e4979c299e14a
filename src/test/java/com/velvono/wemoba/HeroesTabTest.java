/*
 * Robolectric tests for the welcome screen and the heroes tab. start opens the main screen and
 * keeps its hero grid and bottom key row, which key and click then use. Bottom key 0 shows all
 * heroes, 1 the free heroes, 2 to 5 the roles, and 6 opens search. toast waits until a given text
 * is the latest toast, for results that come back from another thread.
 * freeHeroFailureRestoresButtonsAndRetries swaps AppTest's WebServer to make the free list fail
 * and then succeed.
 */
package com.velvono.wemoba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.wemoba.data.Const;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Person;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

public class HeroesTabTest extends AppTest {
    PersonSelectActivity main;
    GridView grid;
    ViewGroup keys;

    /**
     * Builds Welcome and checks its loading image width. It then waits for Welcome to start the
     * main screen and finish, and returns the hint text it showed.
     */
    private String welcome() {
        Activity w = Robolectric.buildActivity(Welcome.class).setup().get();
        ImageView img = w.findViewById(R.id.loading);
        assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        String text = ((TextView) w.findViewById(R.id.text_hint)).getText().toString();
        waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(PersonSelectActivity.class.getName(),
                shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
        return text;
    }

    private void start() {
        main = startMain();
        grid = main.findViewById(R.id.grid_heros);
        keys = main.findViewById(R.id.contain_bottom_btns);
    }

    private String key(int i) {
        return ((Person) grid.getItemAtPosition(i)).mKey;
    }

    private void click(int i) {
        keys.getChildAt(i).performClick();
    }

    private void toast(String s) {
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void welcomeShowsRememberedHero() {
        // The first launch shows a default hero and saves welcome_title and welcome_avatar. The
        // second launch must show the saved hero's name and background.
        assertTrue(welcome().startsWith("双子座星皇 墨斯利\n墨斯利的家族"));
        ConfigHelper c = ConfigHelper.GetInstance(RuntimeEnvironment.getApplication());
        Person p = AbsPerson.getByName(DataParse.instance(null).getHeroList(), c.loadKey("welcome_title"));
        assertEquals("img/hero_" + p.mKey + ".jpg", c.loadKey("welcome_avatar"));
        assertEquals(p.mName + "\n" + p.mBackground, welcome());
    }

    @Test
    public void heroFileWithTooFewHeroesStartsWithAnEmptyGrid() throws Exception {
        new File(Const.DIR_JSON).mkdirs();
        // An empty JSON array in the hero list file leaves the grid with no heroes.
        java.nio.file.Files.write(new File(Const.DIR_JSON + Const.FILE_HERO_LIST).toPath(), "[]".getBytes());
        start();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void bottomKeysFilterByRole() {
        start();
        // Twelve heroes in all, three for each role key.
        assertEquals(12, grid.getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("云游琴师\n弦歌", ((TextView) cell.findViewById(R.id.label)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.icon)).getDrawable());
        String[] roles = { "战士", "肉盾", "法师", "辅助" };
        for (int i = 0; i < 4; i++) {
            click(i + 2);
            assertEquals(3, grid.getCount());
            for (int j = 0; j < 3; j++)
                assertEquals(roles[i], ((Person) grid.getItemAtPosition(j)).mLocate);
        }
        click(0);
        assertEquals(12, grid.getCount());
    }

    @Test
    public void freeKeyShowsWeeklyFreeHeroes() {
        start();
        click(1);
        // The free list arrives asynchronously and holds heroes 12 and 3, in that order.
        toast("免费英雄读取成功");
        assertEquals(2, grid.getCount());
        assertEquals("12", key(0));
        assertEquals("3", key(1));
        assertEquals(View.GONE, main.findViewById(R.id.view_loading).getVisibility());
    }

    @Test
    public void freeHeroFailureRestoresButtonsAndRetries() throws Exception {
        // A server that serves only mPages makes the free-hero request fail.
        mWeb.stop();
        mWeb = new WebServer(mPages);
        start();
        click(4);
        click(1);
        // The free key stays disabled while the request runs. After the failure, all seven keys
        // work again and the grid shows the full list, even though key 4 was pressed first.
        assertFalse(keys.getChildAt(1).isEnabled());
        toast("免费英雄读取失败");
        for (int i = 0; i < 7; i++)
            assertTrue(keys.getChildAt(i).isEnabled());
        assertEquals(12, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Activity d = startNext(main, PersonDetailActivity.class);
        assertEquals("云游琴师\n弦歌", ((TextView) d.findViewById(R.id.text_name)).getText().toString());
        mWeb.stop();
        mWeb = new WebServer(new File("stubs/web"));
        click(1);
        toast("免费英雄读取成功");
        // After a success, switching to all and back to free shows the two free heroes again.
        click(0);
        click(1);
        assertEquals(2, grid.getCount());
    }

    @Test
    public void searchKeyFiltersByTypedNameAndBackClosesIt() {
        start();
        // The search key opens its bar on all 12 heroes, even right after a role filter.
        click(4);
        click(6);
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_heroes)).getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(12, grid.getCount());
        ((EditText) bar.getChildAt(0)).setText("凌霄");
        assertEquals(1, grid.getCount());
        assertEquals("1", key(0));
        // Back first closes the search bar and consumes the event, with no exit toast.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) && bar.getVisibility() == View.GONE);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        start();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(main.dispatchKeyEvent(up));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 3 seconds the first press has expired, so the second press does not exit. A third
        // press 1 second later falls within two seconds and exits.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        main.dispatchKeyEvent(up);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()) || main.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.dispatchKeyEvent(up);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()) && main.isFinishing());
    }
}
