/*
 * Shows an image message: a title bar chosen from the message's module, the message title as text,
 * and a multi-column grid of its images. onCreate reads the MessageContentBean from the "message"
 * intent extra before initView, which depends on it for every view it fills.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.activity.adapter.ImageGridAdapter;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.gallery.waterfall.MultiColumnListView;
import com.alritro.park.R;

/**
 * 图片详情
 */
public class MessageDetailImageActivity extends BasicActivity{
    
    private MessageContentBean message;
    private MultiColumnListView listview;
    private TextView mName;
    private ImageGridAdapter adapter;
    private TitleView mTitleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_image);
        message = (MessageContentBean)getIntent().getExtras().get("message");
        initView();
    }

    /**
     * The four known module keys each pick a string resource for the title; any other non-empty
     * module leaves the title as the layout sets it.
     */
    private void initView() {
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        if (!TextUtils.isEmpty(message.getModule())) {
            if ("infoMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_infoMsg);
            } else if ("noticeMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_noticeMsg);
            } else if ("todoMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_todoMsg);
            } else if ("sysMsg".equals(message.getModule())) {
                mTitleView.setTitle(R.string.module_sysMsg);
            }
        }else{
            mTitleView.setTitle(message.getModule());
        }
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }

        });
        mName = (TextView)findViewById(R.id.content);
        mName.setText(message.getTitle());
        listview = (MultiColumnListView) findViewById(R.id.listview);
        // msgUrl holds the image addresses joined by commas, so split turns "a.jpg,b.jpg" into two
        // grid entries; String.split drops trailing empty pieces, such as the one after "a.jpg,".
        adapter = new ImageGridAdapter(this, message.getMsgUrl().split(","));
        listview.setAdapter(adapter);
    }

}
