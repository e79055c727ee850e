/*
 * Lets the user set two options for one topic and module: no alerts and pinning to top. The header
 * shows the module's name and icon, then a MessageItem is loaded from MessageItemDao or built
 * fresh, and each switch writes its change into that item and saves it at once.
 */
package com.alritro.nest.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.nest.AppManager;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 信息设置
 */
public class MessageSettingsActivity extends MessageBasicActivity {

    /**
     * Both stay empty when the launching intent lacks them.
     */
    private String module = "";
    private String topic = "";
    private MessageItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_settings);
        // The extras bundle is read without a null check, so the launching intent must carry one.
        if (getIntent().getExtras().getString("module") != null) {
            module = getIntent().getExtras().getString("module");
        }
        if (getIntent().getExtras().getString("topic") != null) {
            topic = getIntent().getExtras().getString("topic");
        }

        TitleView mTitleView = findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_message_settings);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity(MessageSettingsActivity.this);
            }
        });

        ImageView image_message_settings = findViewById(R.id.image_message_settings);
        TextView text_message_settings = findViewById(R.id.text_message_settings);

        // Any module other than these four leaves the header text and image as the layout sets
        // them.
        if ("infoMsg".equals(module)) {
            text_message_settings.setText(R.string.module_infoMsg);
            image_message_settings.setBackgroundResource(R.mipmap.icon_message_module_info_msg);
        } else if ("noticeMsg".equals(module)) {
            text_message_settings.setText(R.string.module_noticeMsg);
            image_message_settings.setBackgroundResource(R.mipmap.icon_message_module_notice_msg);
        } else if ("todoMsg".equals(module)) {
            text_message_settings.setText(R.string.module_todoMsg);
            image_message_settings.setBackgroundResource(R.mipmap.icon_message_module_todo_msg);
        } else if ("sysMsg".equals(module)) {
            text_message_settings.setText(R.string.module_sysMsg);
            image_message_settings.setBackgroundResource(R.mipmap.icon_message_module_sys_msg);
        }

        // When no stored item exists for this module and topic, a fresh module item (type 1) under
        // them is used. It is only persisted once a switch is toggled.
        item = MessageItemDao.getInstance(this).getMessageItemById(module, topic);
        if (item == null) {
            item = new MessageItem();
            // The new id is topic followed by module, e.g. topic "a" and module "infoMsg" give
            // "ainfoMsg".
            item.setId(topic + module);
            item.setModule(module);
            item.setTopic(topic);
            item.setType(1);
        }

        Switch message_without_interruption = findViewById(R.id.message_without_interruption);
        // The switch is the inverse of isAlert: checked means alerts are off, and each toggle
        // stores the negation back.
        message_without_interruption.setChecked(!item.isAlert());
        message_without_interruption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setIsAlert(!isChecked);
                MessageItemDao.getInstance(MessageSettingsActivity.this).saveOrUpdate(item);
            }
        });

        Switch chat_on_top = findViewById(R.id.chat_on_top);
        // A pin time of 0 means not pinned; any other value shows the switch as on.
        chat_on_top.setChecked(item.getSetTopTime() == 0 ? false : true);
        chat_on_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pinning stores the current time in whole seconds, e.g. 12345678 ms becomes
                // 12345, and unpinning stores 0.
                item.setSetTopTime(isChecked ? System.currentTimeMillis() / 1000 : 0);
                MessageItemDao.getInstance(MessageSettingsActivity.this).saveOrUpdate(item);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
