package com.obvivex.betalksdk.activity;

/**
 * 
 * 会议铃响界面
 *
 */
public class MeetRingActivity extends com.belrazo.binder.ui.meet.ring.MeetRingActivity{
}
