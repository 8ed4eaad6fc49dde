package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the backend stand-in on a free port and points the app at it.
 */
public abstract class BackendTestBase {
    protected BackendServer backend;
    private HttpServer answering;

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
        if (answering != null) {
            answering.stop(0);
        }
    }

    /**
     * Points the app at a server that answers every request with 200 and this body, as a proxy's
     * page or a half-served answer would.
     */
    protected void answerEverythingWith(final String body) throws IOException {
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        answering.start();
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + answering.getAddress().getPort());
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

    /**
     * Whether the member uid is in the array of the backend's item (of items) with the id.
     */
    protected boolean holds(String items, String id, String array, int uid) {
        synchronized (backend) {
            for (JsonElement e : find(items, "id", id).getAsJsonArray(array)) {
                if (e.getAsInt() == uid) {
                    return true;
                }
            }
            return false;
        }
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of one view (or the whole row when textId is 0) on each row, as the adapter draws it. */
    protected static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Types the account and password into the login screen the intent opens (null: a fresh start) and taps 登录.
     */
    protected static LoginActivity login(Intent intent, String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(activity, R.id.account_edit_text, account);
        type(activity, R.id.password_edit_view, password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    protected static void waitForToast(final String toast) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Checks the screen the activity started and starts it with that intent.
     */
    protected static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
