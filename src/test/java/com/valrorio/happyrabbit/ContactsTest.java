/*
 * Checks UniversalBookActivity in its classmate mode (同学录) and its lecturer mode (讲师录). The static
 * mShowType is set before the activity is built, and the test waits until the backend's rows fill
 * the list. It then drives the search field's suggestions, the search action and row taps that
 * open UniversalBookDetailActivity. mShowType is static and outlives a test, so resetShowType
 * restores it after every test. Several tests edit the backend's JSON before the screen loads to
 * create the cases they need.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valrorio.happyrabbit.ui.contacts.UniversalBookActivity;
import com.valrorio.happyrabbit.ui.contacts.UniversalBookDetailActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends BackendTestBase {

    @After
    public void resetShowType() {
        // Restores the default mode, so a lecturer test cannot leave the next test in lecturer
        // mode.
        UniversalBookActivity.mShowType = UniversalBookActivity.ShowType.同学录;
    }

    private Activity open(UniversalBookActivity.ShowType type, final int rows) throws Exception {
        // Set before the activity is built so the screen loads that mode's list. The helper then
        // waits until the adapter holds exactly the expected number of rows.
        UniversalBookActivity.mShowType = type;
        final Activity activity = Robolectric.buildActivity(UniversalBookActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getCount() == rows;
            }
        });
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.universal_book_list_view);
    }

    private static EditText input(Activity activity) {
        return (EditText) activity.findViewById(R.id.search_view_input);
    }

    private static List<String> suggestions(Activity activity) {
        ListView suggestions = (ListView) activity.findViewById(R.id.search_view_suggestions);
        // A hidden suggestion list counts as no suggestions rather than returning whatever rows it
        // last held.
        return suggestions.getVisibility() == View.VISIBLE ? texts(suggestions, 0) : new ArrayList<String>();
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = list(activity);
        // Builds a fresh row view for the click and passes an id of 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void classmatesAreListedSearchedAndOpened() throws Exception {
        // The saved member is uid 1; the two classmates listed for that member are 李娜 and 王强.
        signIn();
        Activity activity = open(UniversalBookActivity.ShowType.同学录, 2);
        assertEquals(Arrays.asList("李娜", "王强"), texts(list(activity), R.id.name_view));

        // Typing alone offers matching field values, here a position; the search action below then
        // filters the rows.
        input(activity).setText("总经");
        assertEquals(Arrays.asList("总经理"), suggestions(activity));
        input(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After filtering, row 0 is 王强, which the tap below relies on.
        assertEquals(Arrays.asList("王强"), texts(list(activity), R.id.name_view));

        tapRow(activity, 0);
        Activity detail = next(activity, UniversalBookDetailActivity.class);
        assertEquals("王强", text(detail, R.id.name_view));
        assertEquals("恒达制造", text(detail, R.id.company_view));
        assertEquals("总经理", text(detail, R.id.position_view));
        // For a classmate this view shows the branch; for a lecturer it shows 教育行业 or 企业管理.
        assertEquals("北京分社", text(detail, R.id.name_type_view));
        assertEquals("会员简介", text(detail, R.id.intro_title_view));
        assertEquals("制造业二代创业者。", text(detail, R.id.intro_detail_view));

        // Clearing the field restores the full list, and rows index into it again.
        input(activity).setText("");
        assertEquals(Arrays.asList("李娜", "王强"), texts(list(activity), R.id.name_view));
        // Row 0 now opens 李娜, so taps index the list as it is currently shown, not the earlier
        // filtered one.
        tapRow(activity, 0);
        assertEquals("李娜", text(next(activity, UniversalBookDetailActivity.class), R.id.name_view));
    }

    @Test
    public void classmatesAnswerThatIsNotJsonShowsLoadFailure() throws Exception {
        signIn();
        // Every request now gets a 200 answer with an HTML body. That body cannot be parsed, so
        // the screen shows 加载失败 and the list stays empty.
        answerEverythingWith("<html><body>502 Bad Gateway</body></html>");
        Activity activity = Robolectric.buildActivity(UniversalBookActivity.class).setup().get();
        waitForToast("加载失败");
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void lecturersAreListedSearchedAndOpened() throws Exception {
        signIn();
        // Blanks 刘芳's industry field in the backend before the list loads; her detail screen below
        // still shows 教育行业.
        find("teachers", "teacherName", "刘芳").addProperty("industry", "");
        Activity activity = open(UniversalBookActivity.ShowType.讲师录, 2);
        assertEquals(Arrays.asList("陈明", "刘芳"), texts(list(activity), R.id.name_view));

        input(activity).setText("研究");
        // Both suggestions come from 刘芳's row: her company first, then her position.
        assertEquals(Arrays.asList("明德财经研究院", "研究员"), suggestions(activity));
        ListView suggestionList = (ListView) activity.findViewById(R.id.search_view_suggestions);
        // Picking a suggestion fills the field and filters the list without a search action; a
        // null view is enough for the click.
        suggestionList.performItemClick(null, 1, 0);
        assertEquals("研究员", input(activity).getText().toString());
        assertEquals(Arrays.asList("刘芳"), texts(list(activity), R.id.name_view));

        tapRow(activity, 0);
        Activity detail = next(activity, UniversalBookDetailActivity.class);
        assertEquals("刘芳", text(detail, R.id.name_view));
        assertEquals("明德财经研究院", text(detail, R.id.company_view));
        assertEquals("研究员", text(detail, R.id.position_view));
        assertEquals("教育行业", text(detail, R.id.name_type_view));
        assertEquals("讲师简介", text(detail, R.id.intro_title_view));
        assertEquals("长期从事公司财务与资本运作研究。", text(detail, R.id.intro_detail_view));

        // Clearing the field restores both rows, so row 0 is 陈明 again.
        input(activity).setText("");
        tapRow(activity, 0);
        detail = next(activity, UniversalBookDetailActivity.class);
        assertEquals("陈明", text(detail, R.id.name_view));
        assertEquals("企业管理", text(detail, R.id.name_type_view));
    }

    @Test
    public void suggestionsAreCappedCaseInsensitiveAndAnUnmatchedSearchEmptiesTheList() throws Exception {
        signIn();
        // deepCopy keeps uid 3's own entry unchanged while the copy becomes a third classmate, uid
        // 5.
        JsonObject extra = find("users", "uid", "3").deepCopy();
        extra.addProperty("uid", 5);
        extra.addProperty("userAccount", "13800138009");
        extra.addProperty("userName", "Amy");
        extra.addProperty("company", "amy咨询");
        extra.addProperty("position", "AMY助理");
        backend.data().getAsJsonArray("users").add(extra);
        find("users", "uid", "2").addProperty("position", "Amy的合伙人");
        find("users", "uid", "3").addProperty("userName", "amy王");
        Activity activity = open(UniversalBookActivity.ShowType.同学录, 3);

        // Five fields match " aMy ": only the first four are offered.
        input(activity).setText(" aMy ");
        // The order follows the rows, uid 2, uid 3 and then uid 5, each checking name before
        // company and position. Matching ignores case and the surrounding spaces. The fifth match,
        // AMY助理, is dropped.
        assertEquals(Arrays.asList("Amy的合伙人", "amy王", "Amy", "amy咨询"), suggestions(activity));

        input(activity).setText("不存在");
        assertEquals(new ArrayList<String>(), suggestions(activity));
        input(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search that matches nothing empties the list rather than leaving it as it was.
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void anUnknownMemberGetsALoadFailure() throws Exception {
        // Saves an id the backend has no member for; no account or branch is stored.
        context().getSharedPreferences(CommonUtils.USER_INFO_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(CommonUtils.USER_ID, 99).commit();
        UniversalBookActivity.mShowType = UniversalBookActivity.ShowType.同学录;
        final Activity activity = Robolectric.buildActivity(UniversalBookActivity.class).setup().get();
        waitForToast("加载失败");
        assertEquals(0, list(activity).getAdapter().getCount());
    }
}
