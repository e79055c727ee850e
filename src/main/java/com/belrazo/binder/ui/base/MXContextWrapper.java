/*
 * Context wrapper that sends each view inflated through it, and each string read from its
 * resources, through branding. The inflater it returns carries an MXInflaterFactory bound to the
 * activity, and its resources are an MXResources built over the base resources.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public class MXContextWrapper extends ContextWrapper {
    private Resources resources;
    private AppCompatActivity activity;

    public static MXContextWrapper wrap(Context base, AppCompatActivity appCompatActivity) {
        return new MXContextWrapper(base, appCompatActivity);
    }

    public MXContextWrapper(Context base, AppCompatActivity appCompatActivity) {
        super(base);
        activity = appCompatActivity;
    }


    @Override
    public Object getSystemService(String name) {
        // An inflater that already has a factory of another kind is cloned into this context and
        // the branding factory is set on the clone. One whose factory is already an
        // MXInflaterFactory is returned unchanged.
        if (name.equals("layout_inflater")) {
            LayoutInflater layoutInflater = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater.getFactory2() != null) {
                if (!(layoutInflater.getFactory2() instanceof MXInflaterFactory)) {
                    layoutInflater = layoutInflater.cloneInContext(this);
                } else {
                    // The factory that was set is our factory
                    return layoutInflater;
                }
            }

            LayoutInflaterFactory layoutInflaterFactory = new MXInflaterFactory(activity);
            LayoutInflaterCompat.setFactory(layoutInflater, layoutInflaterFactory);
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        // Created on the first call and reused afterwards.
        if (resources == null) {
            resources = new MXResources(super.getResources());
        }
        return resources;
    }
}
