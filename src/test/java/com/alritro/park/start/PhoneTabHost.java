package com.alritro.park.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in for the phone's own TabHost, for the start and every test: Robolectric's
 * ShadowTabHost keeps the tabs in a list of its own and adds each tab's label to the tab host
 * itself, over its content, and its ShadowTabSpec keeps the label and the content from the tab.
 * These shadows leave TabHost and its TabSpec to the framework's code, as on a phone: the labels
 * in the TabWidget (android:id/tabs), the current tab's content below them.
 */
@Implements(TabHost.class)
public class PhoneTabHost extends ShadowViewGroup {

    /** The framework's TabSpec: its label and content go to the tab host. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
