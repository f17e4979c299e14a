package com.velvono.wemoba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvono.abs.AbsPerson;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.UpdateMgr;
import com.velvono.common.wallpapers.SelectActivity;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.ZDLMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.UMengCloud;
import standin.WebServer;

/**
 * Base of the app's tests: each test starts with the web stand-in serving stubs/web (and the
 * test's own folder, first), no shared state left by an earlier test, and no local data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WebServer mWeb;
    /** Pages a test adds for itself, served before stubs/web. */
    protected File mPages;

    @Before
    public void startApp() throws Exception {
        mPages = java.nio.file.Files.createTempDirectory("pages").toFile();
        mWeb = new WebServer(mPages, new File("stubs/web"));
        setStatic(DataParse.class, "_instance", null);
        setStatic(UpdateMgr.class, "_instance", null);
        setStatic(ZDLMgr.class, "_instance", null);
        setStatic(com.velvono.common.utils.AlertDialogs.class, "sLastBack", -2000L);
        ((Map<?, ?>) getStatic(UMengCloud.class, "sParams")).clear();
        ((Map<?, ?>) getStatic(UMengCloud.class, "sPosts")).clear();
        SelectActivity.mDatasResult.clear();
        AbsPerson.setFilter("");
        delete(new File(BitmapToolkit.DIR_DEFAULT));
    }

    @After
    public void stopWeb() {
        mWeb.stop();
    }

    /** Launches Welcome as a user does and returns the main screen it opens. */
    protected PersonSelectActivity startMain() {
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(PersonSelectActivity.class, next).setup().get();
    }

    /** Starts the activity the given one asked for last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the main looper until the condition holds (work of other threads posted back). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Adds a page to the test's own folder: url "http://host/path?query". */
    protected void page(String url, String body) throws Exception {
        java.net.URL u = new java.net.URL(url);
        File file = new File(mPages, u.getHost() + u.getFile());
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
