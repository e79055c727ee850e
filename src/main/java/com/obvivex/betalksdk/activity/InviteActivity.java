package com.obvivex.betalksdk.activity;

/**
 * 
 * 邀请界面
 *
 */
public class InviteActivity extends com.belrazo.binder.ui.invitation.InviteActivity {
}
