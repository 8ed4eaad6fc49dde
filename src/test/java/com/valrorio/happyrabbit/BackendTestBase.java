package com.valrorio.happyrabbit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs the backend stand-in on a free port and points the app at it.
 */
public abstract class BackendTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0);
        backend.start();
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + backend.getPort());
    }

    @After
    public void stopBackend() {
        // Runs what clicks left posted, such as ButterKnife re-enabling its clicks for all screens.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
        backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saves member uid 1 as logged in, as login does.
     */
    protected static void signIn() {
        context().getSharedPreferences(CommonUtils.USER_INFO_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(CommonUtils.USER_ID, 1).putString(CommonUtils.ACCOUNT, "13800138000")
                .putString(CommonUtils.PASSWORD, "123456").putInt(CommonUtils.BRANCH_ID, 1).commit();
    }

    /**
     * Runs the main looper until the condition holds (answers arrive from other threads).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected JsonObject find(String array, String key, String value) {
        for (JsonElement element : backend.data().getAsJsonArray(array)) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }
}
