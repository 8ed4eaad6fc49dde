/*
 * Screen for writing a comment on a course and posting it. A caller starts it through
 * startForResult with a course id and an optional name to reply to. That name becomes a colored
 * "@name " prefix that cannot be deleted, and the cursor cannot be moved into it. The text counts
 * as empty while only the prefix is there, and this decides both whether Send posts and whether
 * Back asks for confirmation. A successful post returns RESULT_OK to the caller, and a confirmed
 * cancel returns RESULT_CANCELED.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.GsonTools;
import com.valrorio.happyrabbit.utilites.MyAlertDialog;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyActivity extends BaseActivity {


    public static final String REPLY_RESULT = "reply_result";
    public static final String REPLY_TO = "reply_to";
    /**
     * Request code the caller receives back in onActivityResult.
     */
    public static final int REQUEST_REPLY = 100;

    String mCourseId;
    int mUid;
    EditText mEditText;
    String mReplyTo = "";

    /**
     * Packs the course id and reply target into the intent; both are read back in onCreate.
     */
    public static void startForResult(Activity activity, String courseId, String replyTo) {
        Intent intent = new Intent(activity, ReplyActivity.class);
        intent.putExtra(DiscussionActivity.COURSE_ID, courseId);
        intent.putExtra(REPLY_TO, replyTo);
        activity.startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_layout);

        Intent intent = getIntent();
        // mReplyTo keeps its "" default when there is no intent, which setupEditText relies on.
        if (null != intent) {
            mCourseId = intent.getStringExtra(DiscussionActivity.COURSE_ID);
            mReplyTo = intent.getStringExtra(REPLY_TO);
            // For example, "Tom" becomes "@Tom ", and null or "" becomes "".
            mReplyTo = formatReplyName(mReplyTo);
        }
        mUid = CommonUtils.getUserId(this);

        initTitle();
        setupEditText();

    }


    @Override
    public void onBackPressed() {
        // Asks for confirmation only when real text has been typed; otherwise leaves without a
        // result being set.
        if (!contentIsEmpty()) confirmExit();
        else super.onBackPressed();
    }


    private String formatReplyName(String name) {
        if (null == name || name.isEmpty()) return "";
        return "@" + name + " ";
    }


    private void initTitle() {
        setTitleText("评论");
        showBackButtonAsText("取消");
        showRightButton(true);
        setRightButtonText("发送");
        setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send is blocked while the box holds nothing or only the reply prefix.
                if (contentIsEmpty())
                    CommonUtils.showToast(ReplyActivity.this, "请输入评论内容");
                else
                    postReplyToServer();
            }
        });

    }

    private void finishReply() {
        setResult(ReplyActivity.RESULT_OK);
        finish();
    }

    private void cancelReply() {
        setResult(ReplyActivity.RESULT_CANCELED);
        finish();
    }

    private boolean contentIsEmpty() {
        return mEditText.getText().toString().equals(mReplyTo)
                || mEditText.getText().toString().isEmpty();
    }

    private void setupEditText() {
        mEditText = (EditText) findViewById(R.id.reply_edit_text);
        mEditText.setText(mReplyTo);

        Editable editable = mEditText.getEditableText();
        // Colors the prefix characters; with an empty prefix the span covers no text.
        editable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, mReplyTo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Puts the cursor after the prefix so typing starts there.
        mEditText.setSelection(mReplyTo.length());
        mEditText.setOnKeyListener(new OnDeleteCharListener());
        mEditText.setOnClickListener(new OnChangeCursorListener());
        mEditText.setFilters(new InputFilter[]{new EmojiInputFilter()});
    }

    private void confirmExit() {
        new MyAlertDialog(this).builder()
                .setMsg("确定取消评论吗")
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelReply();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Posts the comment text as it stands, with the reply prefix included, along with the user id
     * and course id.
     */
    private void postReplyToServer() {

        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[4];

        params[0] = new OkHttpClientManager.Param("appInterface", "postComment");
        params[1] = new OkHttpClientManager.Param("uid", "" + mUid);
        params[2] = new OkHttpClientManager.Param("ttId", "" + mCourseId);
        params[3] = new OkHttpClientManager.Param("commentText", mEditText.getText().toString());

        OkHttpClientManager.postAsyn("http://app.service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                removeDialog();
                CommonUtils.showToast(ReplyActivity.this, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                removeDialog();
                BaseBean<?> result = GsonTools.changeGsonToBean(response, BaseBean.class);
                // Only response code "40000" counts as success; a response that cannot be parsed
                // shows the failure toast.
                if (result == null || !"40000".equals(result.getResponseCode())) {
                    CommonUtils.showToast(ReplyActivity.this, "发送失败");
                    return;
                }
                CommonUtils.showToast(ReplyActivity.this, "发送成功");
                // Reports RESULT_OK and closes, which lets the caller know a comment was added.
                finishReply();
            }
        }, params);
    }


    class OnChangeCursorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int cursorPos = mEditText.getSelectionStart();
            String content = mEditText.getText().toString();

            if (content.startsWith(mReplyTo)
                    && cursorPos < mReplyTo.length()) {
                mEditText.setSelection(mReplyTo.length());
            }
        }
    }


    /**
     * Returning true consumes the key. Delete is swallowed only when the cursor sits right after
     * the prefix, so the prefix cannot be backspaced away; any other key or position falls through
     * to normal handling.
     */
    class OnDeleteCharListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                String content = mEditText.getText().toString();
                if (content.startsWith(mReplyTo)) {
                    int cursorPos = mEditText.getSelectionStart();
                    if (cursorPos == mReplyTo.length()) return true;
                }
            }
            return false;
        }
    }

    /**
     * Returning "" drops the whole inserted chunk if any of its characters matches the pattern, so
     * a paste that mixes plain text with one match is rejected entirely. Returning null accepts
     * the input unchanged.
     */
    class EmojiInputFilter implements InputFilter {

        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) return "";
            return null;
        }
    }
}
