package com.obvivex.betalksdk.activity;

/**
 * 
 * 实时会议界面
 *
 */
public class LiveMeetActivity extends com.belrazo.binder.ui.meet.LiveMeetActivity {
}
