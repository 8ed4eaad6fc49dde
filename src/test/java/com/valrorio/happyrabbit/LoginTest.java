/*
 * Logs in through the base class's login helper and checks both outcomes. On success the user id
 * and phone are saved, MainActivity is started and the backend user record gets the push device
 * token "Android1"; on failure the server's reason is toasted, the saved user id stays -1 and no
 * screen starts.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

    @Test
    public void loginSavesUserOpensHomeAndRegistersPushAlias() throws Exception {
        final LoginActivity activity = login(null, "13800138000", "123456");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Saving the user and registering the push alias are asynchronous and may finish
                // at different times, so both are polled together.
                return CommonUtils.getUserId(activity) == 1
                        && "Android1".equals(find("users", "uid", "1").get("deviceToken").getAsString());
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", CommonUtils.getPhoneNum(activity));
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowsTheServersReasonAndSavesNothing() throws Exception {
        // Each case is phone, password and expected toast: a wrong password for a known account,
        // then an account the backend does not have.
        String[][] cases = {{"13800138000", "654321", "密码错误"}, {"13700137000", "123456", "该账号尚未注册"}};
        for (String[] attempt : cases) {
            // Reset each round so the wait below sees this attempt's toast, not the previous one.
            ShadowToast.reset();
            final LoginActivity activity = login(null, attempt[0], attempt[1]);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
            // -1 is what getUserId returns here when no user has been saved.
            assertEquals(-1, CommonUtils.getUserId(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
