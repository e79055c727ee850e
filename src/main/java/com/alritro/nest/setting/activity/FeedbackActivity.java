/*
 * Shows a feedback form with a spinner of feedback types backed by mTypeList and a text box
 * limited to MAX_COUNT full-width units with a live counter. Two send controls, the title's right
 * text and a bottom button, both post the text through FeedbackCommitRequest. Network results come
 * back as Messages to mHandler, which closes the loading dialog and then shows a toast, clears the
 * text, or fills the type list and refreshes the adapter. After every edit, the length watcher
 * trims any overflow and redraws the counter.
 */
package com.alritro.nest.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.setting.activity.adapter.FeedbackTypeAdapter;
import com.alritro.nest.setting.bean.FeedbackTypeBean;
import com.alritro.nest.setting.net.FeedbackCommitRequest;
import com.alritro.nest.setting.net.json.FeedbackTypeListJson;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BasicActivity implements View.OnClickListener {

    private TitleView mTitleView;
    private EditText editText_feedback_description;
    private TextView textCount;
    private Context context;
    private Spinner spinner_feedback_type;
    private List<FeedbackTypeBean> mTypeList = new ArrayList<FeedbackTypeBean>();
    private FeedbackTypeAdapter adapter;
    private String currentType;
    /**
     * Created during field setup on the main thread, so its callback may touch views. Returning
     * false passes the message on to the Handler's own handleMessage, which a plain Handler leaves
     * empty.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FeedbackCommitRequest.MSG_FEEDBACK_COMMIT_SUCCESS :
                    dismissDialogLoading();
                    // Clearing the text fires the length watcher, which resets the counter to 0.
                    editText_feedback_description.setText("");
                    NSMeapToast.showToast(context, R.string.toast_commit_success);
                    break;
                case FeedbackCommitRequest.MSG_FEEDBACK_COMMIT_FAILURE :
                    dismissDialogLoading();
                    NSMeapToast.showToast(context, R.string.toast_commit_failure);
                    break;
                case 111 :
                    dismissDialogLoading();
                    // handleTypeList refills the same list the adapter already holds, so the
                    // adapter only needs notifying, not replacing.
                    handleTypeList(msg);
                    adapter.notifyDataSetChanged();
                    break;
                case 112 :
                    dismissDialogLoading();
                    NSMeapToast.showToast(context, "获取类型失败");
                    break;
            }
            return false;
        }
    });

    private static final int MAX_COUNT = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_feedback);
        context = this;
        initDialogLoading(context, getString(R.string.dialog_committing));
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_feedback);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity();
            }
        });
        mTitleView.setRightText(R.string.title_send);
        mTitleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = editText_feedback_description.getText().toString();
                // Any non-empty text is sent, even text that is only spaces; empty text shows a
                // toast and sends no request.
                if (content.length() <= 0) {
                    NSMeapToast.showToast(context, R.string.toast_suggest_null);
                } else {
                    showDialogLoading(FeedbackActivity.this);
                    context.getSharedPreferences("imusername", Context.MODE_PRIVATE);
                    // The ticket from NSIMService is sent with the content, and the result arrives
                    // at mHandler.
                    String ticket = NSIMService.getInstance(context).getSSoTicket();
                    FeedbackCommitRequest.commitFeedback(mHandler, context, ticket, content);
                }

            }
        });

        spinner_feedback_type = (Spinner) findViewById(R.id.spinner_feedback_type);
        adapter = new FeedbackTypeAdapter(this, mTypeList);
        spinner_feedback_type.setAdapter(adapter);
        spinner_feedback_type.setDropDownVerticalOffset(0);
        spinner_feedback_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> spinner, View itemView, int position,
                    long id) {
                // Ignores positions outside the list, e.g. while it is empty or being refilled.
                if (position >= 0 && position < mTypeList.size()) {
                    currentType = mTypeList.get(position).getTypeCode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        /** 获取反馈意见内容 **/
        editText_feedback_description = (EditText) findViewById(R.id.edittext_feedback_description);
        editText_feedback_description.addTextChangedListener(watcher);
        // Puts the cursor at the end of any text already in the box.
        editText_feedback_description.setSelection(editText_feedback_description.length());
        textCount = (TextView) findViewById(R.id.textCount);
        // The counter starts at 0 of 150.
        textCount.setText(getString(R.string.text_count, 0, MAX_COUNT));

        findViewById(R.id.button_feedback_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_feedback_commit :
                String content = editText_feedback_description.getText().toString();
                if (content.length() <= 0) {
                    NSMeapToast.showToast(this, "建议内容不能为空，请填写");
                } else {
                    showDialogLoading(this);
                    FeedbackCommitRequest.commitFeedback(mHandler, context, NSIMService.getInstance(context).getSSoTicket(), content);
                }
                break;
        }

    }
    private TextWatcher watcher = new TextWatcher() {

        // Cursor bounds captured before trimming; each deletion pass moves both back by one.
        private int editStart;

        private int editEnd;

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            editStart = editText_feedback_description.getSelectionStart();
            editEnd = editText_feedback_description.getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            editText_feedback_description.removeTextChangedListener(watcher);
            // Deletes the character just before the cursor until the text fits; e.g. with 151
            // units and the cursor at the end, the last character is removed, leaving 150.
            while (calculateLength(editable.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                editable.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;

            }
            // The cursor lands where trimming stopped, and the listener is restored for later
            // edits.
            editText_feedback_description.setSelection(editStart);
            editText_feedback_description.addTextChangedListener(watcher);
            setLeftCount();
        }
    };

    // 按全角计数，半角字符算半个，结果四舍五入
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int charCode = c.charAt(i);

            // Codes 1 to 126 count as half a unit and all others as one. For example, "ab中" gives
            // 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, which rounds to 2, so 300 ASCII characters
            // reach the 150 limit.
            if (charCode > 0 && charCode < 127) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return Math.round(len);
    }

    // 更新已输入字数提示
    private void setLeftCount() {
        // Fills the text_count format with the units used and the limit.
        textCount.setText(getString(R.string.text_count, getInputCount(), MAX_COUNT));
    }

    private long getInputCount() {
        return calculateLength(editText_feedback_description.getText().toString());
    }

    /**
     * 解析反馈类型
     */
    private void handleTypeList(Message msg) {
        try {
            // Only an NSMeapHttpResponse is parsed; anything else is logged and the list is kept.
            if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                DataBean dataBean = httpResponse.getBody().getResponseBean();
                if (dataBean != null) {
                    // Clear then addAll keeps the same list object that the adapter and the
                    // spinner listener read from.
                    mTypeList.clear();
                    mTypeList.addAll(FeedbackTypeListJson.getFeedbackTypeList(dataBean));
                    if (mTypeList != null && mTypeList.size() > 0) {

                    }
                } else {
                    // Without a response bean, the error bean's message is only logged and the
                    // list is left as it was.
                    DataBean errorBean = httpResponse.getBody().getErrorBean();
                    if (errorBean != null) {
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                        // 返回信息
                        String message = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e("errorBean message :: " + message);

                    }
                }

            } else {
                NSMeapLogger.e("NSMeapHttpResponse不是msg.obj实例, msg.obj :: " + msg.obj);
            }
        } catch (Exception e) {
            // Any parse failure is printed and swallowed; if it happens after the clear, the list
            // stays empty.
            e.printStackTrace();
        }
    }
}
