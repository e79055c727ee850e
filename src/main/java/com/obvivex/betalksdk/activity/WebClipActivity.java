package com.obvivex.betalksdk.activity;

/**
 * 
 * 网页浏览界面
 *
 */
public class WebClipActivity extends com.belrazo.binder.ui.webclip.WebClipActivity{
}
