/*
 * Exercises DiscussionActivity's comment list for course "1" and ReplyActivity's posting, both
 * against the backend. openDiscussion signs in as uid 1 and waits for the two comments. tapComment
 * opens a row's option dialog and returns the ListView inside it, and choose clicks an option by
 * its label. The tests then compare the backend's comments array and the list rows, including the
 * failure toasts shown when the server refuses an action or answers with something unreadable.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valrorio.happyrabbit.ui.schedule.DiscussionActivity;
import com.valrorio.happyrabbit.ui.schedule.ReplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiscussionTest extends BackendTestBase {

    private DiscussionActivity openDiscussion() throws Exception {
        signIn();
        DiscussionActivity activity = Robolectric.buildActivity(DiscussionActivity.class,
                new Intent(context(), DiscussionActivity.class).putExtra("course_id", "1")).setup().get();
        waitForRows(activity, 2);
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.discussion_list_view);
    }

    private static void waitForRows(Activity activity, final int count) throws Exception {
        final ListView list = list(activity);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for laid-out children as well as the adapter count, because tapComment
                // clicks getChildAt(position), which exists only once the rows are drawn.
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
    }

    /**
     * Taps the comment's row and returns the option menu it shows.
     */
    private static ListView tapComment(Activity activity, int position) {
        ListView list = list(activity);
        // The position is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The option list is the first child of the dialog's content view.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void choose(ListView menu, String option) {
        // Finds the option's position by its label, as the menu's adapter draws it.
        int position = texts(menu, 0).indexOf(option);
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
    }

    @Test
    public void ownCommentOffersDeleteWhichRemovesIt() throws Exception {
        final DiscussionActivity activity = openDiscussion();
        // Row 1, 张伟, is the comment that offers 删除 to the signed-in uid 1; 李娜's row offers only
        // 回复.
        assertEquals(Arrays.asList("李娜", "张伟"), texts(list(activity), R.id.user_name_view));
        assertEquals(Arrays.asList("讲义第二部分的案例很有启发。", "同意，期待下次课的分组讨论。"),
                texts(list(activity), R.id.content_view));

        ListView menu = tapComment(activity, 1);
        assertEquals(Arrays.asList("回复", "删除"), texts(menu, 0));
        choose(menu, "删除");
        waitForRows(activity, 1);
        // Row 1 is comment id 2, and the backend no longer holds it.
        assertNull(find("comments", "id", "2"));
        assertEquals(Arrays.asList("李娜"), texts(list(activity), R.id.user_name_view));
        // Choosing an option closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theAnswerRemovesTheCommentAskedForThoughAnotherRowWasTappedMeanwhile() throws Exception {
        DiscussionActivity activity = openDiscussion();
        choose(tapComment(activity, 1), "删除");
        // Tapping another row before the delete answer arrives must not change which comment is
        // removed.
        tapComment(activity, 0);
        waitForRows(activity, 1);
        assertEquals(Arrays.asList("李娜"), texts(list(activity), R.id.user_name_view));
    }

    @Test
    public void refusedOrUnreadableAnswersAreNotShownAsDone() throws Exception {
        DiscussionActivity activity = openDiscussion();
        // Deleted elsewhere meanwhile: the server no longer has the comment.
        synchronized (backend) {
            // Removed under the backend's lock, as holds uses it, while the server may be reading
            // the data.
            backend.data().getAsJsonArray("comments").remove(find("comments", "id", "2"));
        }
        choose(tapComment(activity, 1), "删除");
        waitForToast("删除失败");
        // After a refused delete, both rows stay.
        assertEquals(Arrays.asList("李娜", "张伟"), texts(list(activity), R.id.user_name_view));

        // An empty reply_to makes this a plain comment, and its text is only spaces; the screen
        // shows 发送失败 and stays open.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, new Intent(context(), ReplyActivity.class)
                .putExtra("course_id", "1").putExtra("reply_to", "")).setup().get();
        ((EditText) reply.findViewById(R.id.reply_edit_text)).setText("   ");
        reply.findViewById(R.id.title_right_button).performClick();
        waitForToast("发送失败");
        assertFalse(reply.isFinishing());

        // Every request now gets a 200 answer with an empty body. A fresh discussion screen then
        // fails to load and shows 加载失败.
        answerEverythingWith("");
        Robolectric.buildActivity(DiscussionActivity.class,
                new Intent(context(), DiscussionActivity.class).putExtra("course_id", "1")).setup();
        waitForToast("加载失败");
    }

    @Test
    public void replyToAnothersCommentIsPostedAndListed() throws Exception {
        DiscussionActivity activity = openDiscussion();
        // The title button starts ReplyActivity for a plain comment, with an empty reply_to.
        activity.findViewById(R.id.title_right_button).performClick();
        ShadowActivity.IntentForResult comment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReplyActivity.class.getName(), comment.intent.getComponent().getClassName());
        assertEquals("", comment.intent.getStringExtra("reply_to"));

        ListView menu = tapComment(activity, 0);
        assertEquals(Arrays.asList("回复"), texts(menu, 0));
        choose(menu, "回复");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Replying starts ReplyActivity for a result under REQUEST_REPLY, passing the course and
        // the name being answered.
        assertEquals(ReplyActivity.REQUEST_REPLY, started.requestCode);
        assertEquals("1", started.intent.getStringExtra("course_id"));
        assertEquals("李娜", started.intent.getStringExtra("reply_to"));

        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        EditText input = (EditText) reply.findViewById(R.id.reply_edit_text);
        // The reply field starts filled with "@name ".
        assertEquals("@李娜 ", input.getText().toString());
        input.setText("@李娜 同感，案例很实用。");
        reply.findViewById(R.id.title_right_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertNotNull(find("comments", "content", "@李娜 同感，案例很实用。"));
        // The stored comment carries uid 1, the signed-in member.
        assertEquals(1, find("comments", "content", "@李娜 同感，案例很实用。").get("uid").getAsInt());

        // Delivers the reply's result to the discussion by hand. The discussion then reloads and
        // shows the new comment as the third row.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitForRows(activity, 3);
        assertEquals("@李娜 同感，案例很实用。", texts(list(activity), R.id.content_view).get(2));
    }

    @Test
    public void sendingOnlyTheReplyPrefixIsRefused() {
        signIn();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, new Intent(context(), ReplyActivity.class)
                .putExtra("course_id", "1").putExtra("reply_to", "李娜")).setup().get();
        // Sending only the prefilled "@李娜 " is refused at once with a toast, without a wait. The
        // screen stays open and no comment is added.
        reply.findViewById(R.id.title_right_button).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        assertEquals(2, backend.data().getAsJsonArray("comments").size());
    }
}
