/*
 * Drives the member-centre screens under Robolectric against the test backend: each test signs in,
 * builds activities, clicks their views, then checks both what the screen shows and what the
 * backend stored. Loads and saves finish off the test thread, so checks that follow them poll with
 * waitUntil or waitForToast instead of asserting at once. Results between activities are passed by
 * hand: the test takes the intent an activity started for a result, builds that activity itself
 * and delivers its result back with receiveResult. Two pieces of static state, the answer cache
 * and MainActivity.isSave, are reset around each test so no test inherits another's leftovers.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrorio.happyrabbit.cache.LruJsonCache;
import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.ui.vipcenter.ModifyActivity;
import com.valrorio.happyrabbit.ui.vipcenter.MyOrderActivity;
import com.valrorio.happyrabbit.ui.vipcenter.PassWordManagerActivity;
import com.valrorio.happyrabbit.ui.vipcenter.VIPCenterActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest extends BackendTestBase {

    /**
     * The answer cache is static and outlives a test: start each with it empty, as a fresh app.
     */
    @Before
    public void emptyCache() throws Exception {
        // getDeclaredField reaches the private field and get(null) reads it because the field is
        // static; without evicting, a test could be served a member loaded by an earlier test.
        Field cache = LruJsonCache.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(null)).evictAll();
    }

    /**
     * Saving sets the static MainActivity.isSave, and
     * aSecondCentreUsesTheCachedAnswerUntilSomethingWasSaved needs it false to see the cached
     * answer, so it is cleared after every test whatever its outcome.
     */
    @After
    public void resetSaved() {
        MainActivity.isSave = false;
    }

    /**
     * Builds a centre and blocks until the name field is filled, which marks that the member
     * answer has arrived and been bound; callers then assert the other fields without waits of
     * their own.
     */
    private VIPCenterActivity openCentre() throws Exception {
        final VIPCenterActivity activity = Robolectric.buildActivity(VIPCenterActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(activity, R.id.user_name).isEmpty();
            }
        });
        return activity;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, the form compared against the stored passwd field.
     * BigInteger(1, digest) reads the 16 bytes as a positive number and %032x pads back to 32
     * digits: a digest starting with byte 0x0a would otherwise print only 31 digits and never
     * match.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void memberCentreShowsEditsAndSavesTheMember() throws Exception {
        signIn();
        VIPCenterActivity centre = openCentre();
        assertEquals("张伟", text(centre, R.id.user_name));
        assertEquals("星河科技有限公司", text(centre, R.id.user_company));
        assertEquals("产品经理", text(centre, R.id.user_position));
        assertEquals("13800138000", text(centre, R.id.user_phone));
        assertEquals("zhangwei@example.com", text(centre, R.id.user_email));
        assertEquals("男", text(centre, R.id.user_sex));
        assertEquals("北京分社", text(centre, R.id.user_chain));
        assertEquals("十年互联网产品经验。", text(centre, R.id.desc));
        // The title bar's save button stays hidden until a field changes and hides again once a
        // save succeeds.
        View save = centre.findViewById(R.id.title_right_button);
        assertEquals(View.GONE, save.getVisibility());

        centre.findViewById(R.id.user_name_layout).performClick();
        // Consumes the intent the row click started for a result, so the edit screen can be built
        // from it and its answer routed back to this centre.
        ShadowActivity.IntentForResult request = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(ModifyActivity.class.getName(), request.intent.getComponent().getClassName());
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, request.intent).setup().get();
        assertEquals("张伟", text(modify, R.id.et_modify));
        type(modify, R.id.et_modify, "张伟新");
        modify.findViewById(R.id.btn_confirm).performClick();
        assertTrue(modify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Delivers the edit screen's result intent to the centre as the framework would; this is
        // what updates the shown name and reveals the save button.
        shadowOf(centre).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("张伟新", text(centre, R.id.user_name));
        assertEquals(View.VISIBLE, save.getVisibility());

        centre.findViewById(R.id.user_sex_layout).performClick();
        // The sex row opens a list dialog; item 1 must show female here and be stored as gender 2
        // after saving.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(1);
        assertEquals("女", text(centre, R.id.user_sex));

        // One save sends every edit at once: the checks after it cover the changed name and gender
        // and also that the untouched company survived.
        save.performClick();
        waitForToast("保存成功");
        assertEquals("张伟新", find("users", "uid", "1").get("userName").getAsString());
        assertEquals(2, find("users", "uid", "1").get("gender").getAsInt());
        assertEquals("星河科技有限公司", find("users", "uid", "1").get("company").getAsString());
        assertEquals(View.GONE, save.getVisibility());
        assertTrue(MainActivity.isSave);
    }

    @Test
    public void pickedAndCroppedAvatarIsUploadedAndSavedAsTheMembersAvatar() throws Exception {
        signIn();
        // External storage is reported as mounted before the centre is built, so the avatar flow
        // runs with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VIPCenterActivity centre = openCentre();
        centre.findViewById(R.id.user_headimag_layout).performClick();
        // Item 1 of the avatar dialog is the gallery choice: it must start an ACTION_PICK request,
        // and the picked image URI must be passed on unchanged to the crop request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop result carries its bitmap in the "data" extra; receiving it marks the centre as
        // changed, so the save button appears.
        shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
        View save = centre.findViewById(R.id.title_right_button);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        waitForToast("保存成功");
        String avatar = find("users", "uid", "1").get("avatar").getAsString();
        // The stored avatar must be a URL under this backend's uploads path, showing the bitmap
        // was uploaded and its URL, not a device path, was saved.
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + backend.getPort() + "/uploads/head-"));
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void refusedOrUnreadableAnswersCloseTheLoadingAndAreNotShownAsSaved() throws Exception {
        // A member the server no longer knows: it refuses each request.
        context().getSharedPreferences(CommonUtils.USER_INFO_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(CommonUtils.USER_ID, 99).commit();
        // The user id goes straight into preferences instead of through signIn, so the centre
        // starts with an id the backend refuses; openCentre can't be used here because the name
        // never fills.
        VIPCenterActivity centre = Robolectric.buildActivity(VIPCenterActivity.class).setup().get();
        waitForToast("加载失败");
        // The loading dialog must be closed even though the load failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        centre.findViewById(R.id.user_sex_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View save = centre.findViewById(R.id.title_right_button);
        // A refused save keeps the button visible and leaves isSave false, so the edit is not
        // treated as saved.
        save.performClick();
        waitForToast("保存失败");
        assertEquals(View.VISIBLE, save.getVisibility());
        assertFalse(MainActivity.isSave);

        // From here every reply is an empty body that can't be parsed; both the centre and the
        // order list must still report a load failure.
        answerEverythingWith("");
        Robolectric.buildActivity(VIPCenterActivity.class).setup();
        waitForToast("加载失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clears recorded toasts so the next wait can only be met by the order list's own failure
        // message.
        ShadowToast.reset();
        Robolectric.buildActivity(MyOrderActivity.class).setup();
        waitForToast("加载失败");
    }

    @Test
    public void aSecondCentreUsesTheCachedAnswerUntilSomethingWasSaved() throws Exception {
        signIn();
        openCentre();
        // Changes the stored name after the first centre loaded; the second centre is asserted
        // with no wait, so its name must come synchronously from the cache and still be the old
        // value.
        find("users", "uid", "1").addProperty("userName", "张大伟");
        VIPCenterActivity cached = Robolectric.buildActivity(VIPCenterActivity.class).setup().get();
        assertEquals("张伟", text(cached, R.id.user_name));

        // With isSave set the next centre skips the cache and asks the server, so it eventually
        // shows the changed name.
        MainActivity.isSave = true;
        final VIPCenterActivity fresh = Robolectric.buildActivity(VIPCenterActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "张大伟".equals(text(fresh, R.id.user_name));
            }
        });
    }

    @Test
    public void passwordChangeStoresTheNewPassword() throws Exception {
        signIn();
        PassWordManagerActivity activity = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
        type(activity, R.id.old_password, "123456");
        type(activity, R.id.new_password, "abc12345");
        type(activity, R.id.confirm_password, "abc12345");
        activity.findViewById(R.id.comfirm).performClick();
        // Success is only known once the server answers, hence the toast wait; the stored password
        // is then compared as an MD5 hex string, never as plain text.
        waitForToast("密码修改成功");
        assertTrue(activity.isFinishing());
        assertEquals(md5("abc12345"), find("users", "uid", "1").get("passwd").getAsString());
    }

    @Test
    public void passwordRulesRefuseBeforeAndAtTheServer() throws Exception {
        signIn();
        PassWordManagerActivity activity = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
        // Each row is old, new and confirm input plus the expected toast. The rows fix the order
        // of checks: empty fields, then fewer than six characters (five here), then spaces in
        // either new field before a mismatch, since the sixth row differs from confirm only by a
        // space and still reports spaces. The seventh row expects the same-as-old message, not the
        // space or mismatch one, so spaces at the ends of the new password are ignored.
        String[][] cases = {
                {"", "abc12345", "abc12345", "请输入原密码"},
                {"123456", "", "abc12345", "请输入新密码"},
                {"123456", "abc12345", "", "请再次输入新密码"},
                {"123456", "abc12", "abc12", "新密码不能少于6位"},
                {"123456", "abc 12345", "abc 12345", "密码不能包含空格"},
                {"123456", "abc12345", "abc 12345", "密码不能包含空格"},
                {"123456", " 123456 ", "123456", "新密码不能与原密码相同"},
                {"123456", "abc12345", "abc12346", "两次输入的新密码不一致"},
        };
        for (String[] c : cases) {
            type(activity, R.id.old_password, c[0]);
            type(activity, R.id.new_password, c[1]);
            type(activity, R.id.confirm_password, c[2]);
            activity.findViewById(R.id.comfirm).performClick();
            // Read straight after the click with no waiting, so each of these messages must be
            // shown synchronously by the click handler.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The button takes the next click once the main looper has run (ButterKnife's debounce).
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A wrong old password passes every rule checked on the device and is refused only by the
        // server, so this case waits for its toast.
        type(activity, R.id.old_password, "000000");
        type(activity, R.id.new_password, "abc12345");
        type(activity, R.id.confirm_password, "abc12345");
        activity.findViewById(R.id.comfirm).performClick();
        waitForToast("原密码错误");
        // No local refusal sent a request: the stored password is still the old one.
        assertFalse(activity.isFinishing());
        assertEquals(md5("123456"), find("users", "uid", "1").get("passwd").getAsString());
    }

    @Test
    public void myOrdersListsTheMembersOrders() throws Exception {
        signIn();
        // Creates an order by posting the get_purchase form straight to the backend, so the member
        // has exactly one order whose number the backend generated; the 200 check confirms it was
        // accepted.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort()
                + "/happy/openapi/user").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write("appInterface=get_purchase&uid=1&productId=1".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        // The number is read back from the stored order because the backend chose it; the row must
        // show the same value.
        String number = find("orders", "uid", "1").get("orderNumber").getAsString();

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rl_myorder);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one row, the order created above.
                return list.getChildCount() == 1;
            }
        });
        View row = list.getChildAt(0);
        assertEquals(number, ((TextView) row.findViewById(R.id.order_number)).getText().toString());
        assertEquals("企业管理精品课程", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1980元", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("未支付", ((TextView) row.findViewById(R.id.progress)).getText().toString());
    }

    @Test
    public void logOutForgetsTheMemberAndTheNextMemberSeesTheirOwnCentre() throws Exception {
        signIn();
        VIPCenterActivity centre = openCentre();
        centre.findViewById(R.id.exit).performClick();
        // Exit asks for confirmation first; only the dialog's positive button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive_button).performClick();
        // The login screen is started through the application, not the centre, so it is taken from
        // the application's shadow; the stored user id must then read -1.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, CommonUtils.getUserId(context()));

        // Signs in as a second member with id 3; the centre opened next must show that member's
        // data, not what the first member saw.
        final LoginActivity login = login(next, "13800138002", "123456");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonUtils.getUserId(login) == 3;
            }
        });
        centre = openCentre();
        assertEquals("王强", text(centre, R.id.user_name));
        assertEquals("13800138002", text(centre, R.id.user_phone));
    }

    @Test
    public void modifyChecksTheEmailAndLimitsTheIntroduction() throws Exception {
        // Code 163 with the email title selects the email rule: an address with no top-level
        // domain is refused and the screen stays open, while a complete one is returned in the
        // content extra with RESULT_OK.
        Intent email = new Intent(context(), ModifyActivity.class).putExtra("title", "邮箱")
                .putExtra("content", "zhangwei@example.com").putExtra("code", 163);
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, email).setup().get();
        type(modify, R.id.et_modify, "zhangwei@example");
        modify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("你输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        type(modify, R.id.et_modify, "zw@example.cn");
        modify.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertEquals("zw@example.cn", shadowOf(modify).getResultIntent().getStringExtra("content"));

        StringBuilder full = new StringBuilder();
        // Builds exactly 200 characters, the introduction's limit.
        for (int i = 0; i < 200; i++) {
            full.append('字');
        }
        Intent intro = new Intent(context(), ModifyActivity.class).putExtra("title", "简介")
                .putExtra("content", "简介").putExtra("code", 166);
        modify = Robolectric.buildActivity(ModifyActivity.class, intro).setup().get();
        // The counter shows current length over the limit: 2 for the two-character starting text.
        assertEquals("2/200", text(modify, R.id.desc_sum));
        EditText field = (EditText) modify.findViewById(R.id.et_modify);
        field.setText(full);
        field.setSelection(200);
        // Appending a 201st character through the Editable leaves the text unchanged and the
        // counter at 200/200, so the limit holds for any edit, not only typing; setSelection first
        // moves the cursor to the end.
        field.getText().append('多');
        assertEquals(full.toString(), field.getText().toString());
        assertEquals("200/200", text(modify, R.id.desc_sum));
    }
}
