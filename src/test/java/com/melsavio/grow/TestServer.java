package com.melsavio.grow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.melsavio.grow.util.DataUtil;
import com.melsavio.grow.util.HttpService;
import com.melsavio.grow.util.SPUtils;
import com.melsavio.updateconfig.SDKConfig;
import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GrowServer;

/**
 * Starts the stand-in server on a free port for each test and points the app at it; no target is
 * kept and the update check has just been made.
 */
public abstract class TestServer {
    protected GrowServer server;

    @Before
    public void startServer() throws Exception {
        DataUtil.getTargetList().clear();
        server = start();
        SPUtils.getInstance().put("key_check_update", System.currentTimeMillis());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static GrowServer start() throws Exception {
        GrowServer server = GrowServer.start(0);
        SDKConfig.getsInstance().setHOST(server.getHost());
        return server;
    }

    /**
     * Starts the launcher screen as Android does, with Picasso's provider (no provider starts by
     * itself under Robolectric).
     */
    public static ActivityController<MainActivity> startMainController() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static MainActivity startMain() {
        return startMainController().get();
    }

    /**
     * Runs the main looper until the condition holds (a request's answer has arrived), at most 10 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean held;
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", held);
    }

    /**
     * The last dialog of that kind shown so far, or null.
     */
    public static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(dialog) ? type.cast(dialog) : found;
        }
        return found;
    }

    /**
     * Keeps what a request answered: the bean, or the error code. Subclass it with a type argument.
     */
    public abstract static class Answer<T> extends HttpService.CZCallBack<T> {
        public Object got;

        @Override
        public void onSuccess(T bean) {
            got = bean;
        }

        @Override
        public void onFail(String errCode) {
            got = errCode;
        }

        public Object await() throws InterruptedException {
            TestServer.await(() -> got != null);
            return got;
        }
    }
}
