package com.belrazo.binder.ui.meet;

/**
 * The sharing panel of the meet screen: the shared page or screen with its annotation panel.
 */
public class LiveSharingFragment extends AbsLiveSharingFragment {
}
