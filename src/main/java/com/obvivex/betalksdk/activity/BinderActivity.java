package com.obvivex.betalksdk.activity;

/**
 * 
 * 聊天界面
 *
 */
public class BinderActivity extends com.belrazo.binder.ui.conversation.BinderActivity {
}
