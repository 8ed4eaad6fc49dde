/*
 * Edits one text value passed in through the intent extras "code", "title" and "content", and
 * returns the result. The integer code selects extra behaviour: 166 adds a live character counter
 * with a 200-character cap, and 163 requires the text to pass an email check before confirming.
 * Confirming a value that is unchanged after trimming returns RESULT_CANCELED. Otherwise RESULT_OK
 * carries the trimmed text under "content".
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.ToastUtil;

public class ModifyActivity extends BaseActivity {

    @Bind(R.id.et_modify)
    EditText etModify;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;
    @Bind(R.id.desc_sum)
    TextView descSum;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        // Must run before the annotated fields are used, since they stay null until bound.
        ButterKnife.bind(this);
        setPageName("个人信息修改");
        Intent intent = getIntent();
        final int code = intent.getIntExtra("code", 0);
        title = intent.getStringExtra("title");
        setTitleText(title);
        final String content = intent.getStringExtra("content");
        etModify.setText(content);
        // "content" must be present. Its length places the cursor at the end of the prefilled
        // text.
        etModify.setSelection(content.length());
        if (code == 166) {// 显示字数并限制在200字以内
            descSum.setVisibility(View.VISIBLE);
            descSum.setText(content.length() + "/200");
            etModify.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;// 变化后的文本
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Keeps the text reported here so that afterTextChanged can check its length.
                    temp = s;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int number = s.length();
                    descSum.setText(number + "/200");
                    selectionStart = etModify.getSelectionStart();
                    selectionEnd = etModify.getSelectionEnd();
                    // When an edit pushes the length past 200, the character just before the
                    // cursor is deleted. For example, typing a 201st character at the end removes
                    // it again, and the shortened text is written back into the field.
                    if (temp.length() > 200) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        etModify.setText(s);
                        etModify.setSelection(tempSelection);
                    }
                }
            });
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only code 163 gets the email check. A failed check shows a toast and keeps the
                // screen open.
                if (code == 163 && !(CommonUtils.checkEmail(etModify.getText().toString()))) {
                    ToastUtil.show("你输入的邮箱格式不正确");
                }else {
                    // The trimmed input is compared with the untrimmed original. So if the
                    // original was "a " and the user confirms "a ", the trimmed "a" differs and
                    // RESULT_OK returns "a".
                    if (content.equals(etModify.getText().toString().trim())) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("content", etModify.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }
}
