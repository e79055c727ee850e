package com.obvivex.betalksdk.activity;

import com.belrazo.binder.ui.common.MXFileBrowserActivity;

/**
 * 
 * 文件浏览界面
 *
 */
public class FileBrowserActivity extends MXFileBrowserActivity {
}
