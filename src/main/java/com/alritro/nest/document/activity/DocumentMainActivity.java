/*
 * Entry screen of the document module. It shows a titled layout with a back action and three
 * buttons, each opening one document list screen (personal, public or shared) through AppManager.
 * It registers itself as the click listener for those buttons and dispatches in onClick by view
 * id.
 */
package com.alritro.nest.document.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

public class DocumentMainActivity extends DocumentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        // 设置标题的定义与传送值信息
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_document_personal);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back closes this screen through AppManager by its class rather than by calling
                // finish directly.
                AppManager.getAppManager().finishActivity(
                        DocumentMainActivity.class);
            }
        });
        findViewById(R.id.radio_button_document_personal)
                .setOnClickListener(this);
        findViewById(R.id.radio_button_document_public).setOnClickListener(
                this);
        findViewById(R.id.radio_button_document_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
        case R.id.radio_button_document_personal:
            intent = new Intent(context, PersonalDocumentActivity.class);
            // All three targets are opened with the same title string, title_mine.
            AppManager.getAppManager().startActivity(context, intent,
                    context.getString(R.string.title_mine));
            break;

        case R.id.radio_button_document_public:
            intent = new Intent(context, PublicDocumentActivity.class);
            AppManager.getAppManager().startActivity(context, intent,
                    context.getString(R.string.title_mine));
            break;

        case R.id.radio_button_document_share:
            intent = new Intent(context, ShareDocumentActivity.class);
            AppManager.getAppManager().startActivity(context, intent,
                    context.getString(R.string.title_mine));
            break;
        default:
            // Clicks from any other view fall through without starting anything.
            break;
        }

    }

}
