/*
 * Drives the register and forgot-password flows from the login screen through the SMS-code screen
 * to the next one, using the backend started by BackendTestBase. The tests read that backend's
 * JSON data both to get the code it issued and to check what it stored. The helpers chain
 * together: openAuthentication follows a login button and requestCode fetches the code recorded
 * under smsCodes. verify then enters that code and returns the intent of the screen it starts, and
 * each test builds that screen from the intent. Server answers arrive on other threads, so every
 * step after a click waits through waitUntil before asserting. The last test calls the phone and
 * password checks directly and compares the toast each one leaves.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.ui.login.AuthenticationActivity;
import com.valrorio.happyrabbit.ui.login.ForgetPasswordActivity;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.ui.login.RegisterActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Registering and resetting a forgotten password through the SMS-code screen, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends BackendTestBase {

    /**
     * Opens the SMS-code screen the way the login screen's register (or forgot-password) button does.
     */
    private AuthenticationActivity openAuthentication(int buttonId) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(buttonId).performClick();
        // next asserts that the started screen is AuthenticationActivity and builds it from the
        // same intent. Whatever the chosen button put into that intent therefore reaches the code
        // screen.
        return next(login, AuthenticationActivity.class);
    }

    /**
     * Types the number, taps 获取 and waits until the code field opens; returns the code the backend holds.
     */
    private String requestCode(final AuthenticationActivity activity, String phone) throws Exception {
        type(activity, R.id.phone_num_view, phone);
        activity.findViewById(R.id.send_button).performClick();
        // The code field is enabled only after a successful send; the refusal test shows it stays
        // disabled when the send is refused.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.authentication_code_edit_text).isEnabled();
            }
        });
        assertFalse(activity.findViewById(R.id.send_button).isEnabled());
        // The backend keeps the issued code per phone number under smsCodes, so no real SMS is
        // needed.
        return backend.data().getAsJsonObject("smsCodes").get(phone).getAsString();
    }

    /**
     * Taps 下一步 with the code and waits for the screen it starts.
     */
    private static Intent verify(AuthenticationActivity activity, String code) throws Exception {
        type(activity, R.id.authentication_code_edit_text, code);
        activity.findViewById(R.id.next_button).performClick();
        return nextStarted(activity);
    }

    private static Intent nextStarted(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent back, since the locals
        // it captures must be final.
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each successful poll
                // takes one started screen.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void registerWithSmsCodeAndBranchSavesUserAndOpensHome() throws Exception {
        AuthenticationActivity auth = openAuthentication(R.id.register_button);
        // The number must be unregistered: the refusal test shows 13800138000 is already
        // registered.
        String code = requestCode(auth, "13700137000");
        Intent intent = verify(auth, code);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(register, R.id.password_edit_view, "rabbit88");
        type(register, R.id.confirm_password_edit_text, "rabbit88");
        type(register, R.id.name_edit_text, "孙悦");
        final TextView branch = (TextView) register.findViewById(R.id.branch_name_view);
        branch.performClick();
        // The branch dialog appears only after the branch list has loaded, so the test waits for
        // it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.select_branch_list_view);
        // Three branches are listed. Picking position 1 shows 上海分社 and is later stored as branchId
        // 2.
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("上海分社", branch.getText().toString());
        assertFalse(dialog.isShowing());

        register.findViewById(R.id.finish_register_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getUserId returns -1 until registration saves the new member locally.
                return CommonUtils.getUserId(register) != -1;
            }
        });
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13700137000", CommonUtils.getPhoneNum(register));
        JsonObject user = find("users", "userAccount", "13700137000");
        assertEquals(CommonUtils.getUserId(register), user.get("uid").getAsInt());
        assertEquals("孙悦", user.get("userName").getAsString());
        assertEquals(2, user.get("branchId").getAsInt());
        // The stored password value is compared exactly as the backend holds it.
        assertEquals("dba603dd64bd174aa026b8ba9fa9fe06", user.get("passwd").getAsString());
    }

    @Test
    public void resetForgottenPasswordWithSmsCodeLetsTheNewPasswordIn() throws Exception {
        AuthenticationActivity auth = openAuthentication(R.id.forget_passwork_button);
        // 13800138001 must be registered, and it belongs to uid 2, whose password entry is checked
        // below.
        Intent intent = verify(auth, requestCode(auth, "13800138001"));
        assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        type(reset, R.id.password_edit_text, "newpass66");
        type(reset, R.id.confirm_password_edit_text, "newpass66");
        reset.findViewById(R.id.reset_password_button).performClick();
        Intent loginIntent = nextStarted(reset);
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("37e3fc74b2df85268ece4bc7884c9c43", find("users", "uid", "2").get("passwd").getAsString());

        // The login succeeds with the new password only if the user id saved afterwards is 2.
        final LoginActivity login = login(loginIntent, "13800138001", "newpass66");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonUtils.getUserId(login) == 2;
            }
        });
    }

    @Test
    public void codeIsSentOnlyWhenTheNumbersRegistrationFitsTheTask() throws Exception {
        AuthenticationActivity register = openAuthentication(R.id.register_button);
        // Registering is refused for an existing number, and a reset (below) is refused for an
        // unknown one.
        type(register, R.id.phone_num_view, "13800138000");
        register.findViewById(R.id.send_button).performClick();
        waitForToast("该帐号已注册，请登录或修改密码");

        AuthenticationActivity reset = openAuthentication(R.id.forget_passwork_button);
        type(reset, R.id.phone_num_view, "13600136000");
        reset.findViewById(R.id.send_button).performClick();
        waitForToast("该帐号尚未注册，请先注册");

        // An empty smsCodes shows that neither refused request issued a code.
        assertEquals(0, backend.data().getAsJsonObject("smsCodes").size());
        for (AuthenticationActivity activity : new AuthenticationActivity[]{register, reset}) {
            assertFalse(activity.findViewById(R.id.authentication_code_edit_text).isEnabled());
            assertTrue(activity.findViewById(R.id.send_button).isEnabled());
        }
    }

    @Test
    public void wrongSmsCodeIsRefusedAndStaysOnTheScreen() throws Exception {
        AuthenticationActivity auth = openAuthentication(R.id.register_button);
        String code = requestCode(auth, "13700137000");
        // Keeps the first five characters and raises the sixth by one, turning 9 into 0, so the
        // code is wrong in exactly one place. For example 483726 becomes 483727 and 102349 becomes
        // 102340. The code must be at least six characters long.
        String wrong = code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1));
        type(auth, R.id.authentication_code_edit_text, wrong);
        auth.findViewById(R.id.next_button).performClick();
        waitForToast("验证码输入错误");
        // Null means the wrong code started no screen.
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    @Test
    public void phoneAndPasswordChecksTellWhatIsWrong() {
        Context c = context();
        // Each row holds an input and the toast its rejection must show: empty, an 11-digit number
        // starting 12, a 10-digit number, and an 11-digit number starting 154.
        String[][] phones = {{"", "请输入手机号"}, {"12345678901", "请输入正确的手机号"},
                {"1380013800", "请输入正确的手机号"}, {"15412345678", "请输入正确的手机号"}};
        for (String[] phone : phones) {
            // The input is the assertion message, so a failure names the case.
            assertFalse(phone[0], CommonUtils.checkPhoneNum(c, phone[0]));
            assertEquals(phone[1], ShadowToast.getTextOfLatestToast());
        }
        // A +86 prefix with spaces and hyphens is still accepted.
        assertTrue(CommonUtils.checkPhoneNum(c, "+86 138-0013-8000"));

        // Each row holds a password, its confirmation and the expected toast. Lengths 5 and 17 are
        // refused and length 16 passes below, so the accepted range is 6 to 16.
        String[][] passwords = {{"", "", c.getString(R.string.password_empty_tips)},
                {"12345", "12345", "请输入6-16位密码"}, {"12345678901234567", "12345678901234567", "请输入6-16位密码"},
                {"123 456", "123 456", "密码中不能有空格"}, {"123456", "", "请输入确认密码"},
                {"123456", "1234567", "两次密码不一致"}};
        for (String[] password : passwords) {
            assertFalse(password[0], CommonUtils.checkPassword(c, password[0], password[1]));
            assertEquals(password[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(CommonUtils.checkPassword(c, "1234567890123456", "1234567890123456"));
    }
}
