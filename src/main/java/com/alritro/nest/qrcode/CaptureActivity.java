package com.alritro.nest.qrcode;

import android.os.Bundle;
import android.view.View;

import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.qrcode.view.ScanExpenUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.park.R;

/**
 * 扫一扫: the camera preview with its scan frame; a decoded text goes to handleDecode, which
 * routes it as ScanExpenUtils says (app, contact, document, notice, web page ...).
 * The camera itself has no stand-in here, so no frame is decoded by this host.
 */
public class CaptureActivity extends BasicActivity {

    protected TitleView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan);
        // The title bar's id comes from the com.cjj library's R class, not the app's own.
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setTitle(R.string.title_scan);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen through AppManager, as the other screens in the app
                // close.
                AppManager.getAppManager().finishActivity(CaptureActivity.this);
            }
        });
    }

    /** 处理扫描结果 */
    public void handleDecode(String text) {
        ScanExpenUtils.ScanResponse response = ScanExpenUtils.isRMADScanURL(text);
        // The scanner's title goes on as the caller title of whatever page the result opens.
        ScanExpenUtils.startActivityByScanResponse(this, response, getString(R.string.title_scan));
        // Finishing after routing takes the scanner off the stack, so back from the opened page
        // does not return to the camera.
        finish();
    }
}
