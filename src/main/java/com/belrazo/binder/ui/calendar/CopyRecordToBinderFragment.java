package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;

/**
 * Picks the binder that a meet's recording is copied to; the pick goes back on its "action_id"
 * (107).
 */
public class CopyRecordToBinderFragment extends ForwardBinderFragment {
}
