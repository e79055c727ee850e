package com.belrazo.binder.ui.timeline.create;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * The timeline's "new" choice: a new binder (topic, then review) or people from the contacts.
 */
public class AddTypeFragment extends MvpFragment<AddTypePresenter> implements AddTypeView, View.OnClickListener {
    public static final String TAG = "add_type_fragment";
    private Button newBinder;
    private Button contacts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter takes no data (its type is Void), so null is the only argument, and its
        // initialize does nothing.
        mPresenter = new AddTypePresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu is built in code: three stacked buttons, with no layout file.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        newBinder = new Button(inflater.getContext());
        newBinder.setText(R.string.Binder);
        contacts = new Button(inflater.getContext());
        contacts.setText(R.string.Contacts);
        Button cancel = new Button(inflater.getContext());
        cancel.setText(R.string.Cancel);
        // All three buttons share this fragment as listener, and onClick tells them apart by
        // reference.
        for (Button b : new Button[]{newBinder, contacts, cancel}) {
            b.setOnClickListener(this);
            root.addView(b);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter drops every call to the view until this attaches it.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {
        if (v == newBinder) {
            mPresenter.onAddNewBinder();
        } else if (v == contacts) {
            mPresenter.onOpenContacts();
        } else {
            mPresenter.onCancel();
        }
    }

    @Override
    public void showNewBinder() {
        Bundle args = new Bundle();
        // A new binder starts with an empty invitee list and an empty InviteesVO.
        args.putParcelable("invitees", Parcels.wrap(new ArrayList<Object>()));
        args.putParcelable("invitee_vo", new InviteesVO());
        UIDevice.pushFragment(getActivity(), CreateBinderFragment.class, args, true);
    }

    @Override
    public void showContacts() {
        Bundle args = new Bundle();
        args.putInt("invite_type", 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        // After handing off to the invite screen, the menu closes itself the same way Cancel does.
        cancel();
    }

    @Override
    public void cancel() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
