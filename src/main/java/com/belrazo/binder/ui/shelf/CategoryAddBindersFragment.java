package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;

import java.util.List;

import org.parceler.Parcels;

/**
 * Picks binders for a category: the category of "UserCategoryVO", or a new one named
 * "initial_topic".
 */
public class CategoryAddBindersFragment extends MvpFragment<CategoryAddBindersPresenter>
        implements CategoryAddBindersView, View.OnClickListener {
    private CategoryAddBindersListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are treated as empty, so both the category and the topic may be null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Without a UserCategoryVO the presenter is given null, which is the case of a new
        // category.
        UserCategoryVO vo = args.containsKey("UserCategoryVO") ? (UserCategoryVO) Parcels.unwrap(args.getParcelable("UserCategoryVO")) : null;
        mPresenter = new CategoryAddBindersPresenterImpl();
        mPresenter.initialize(vo != null ? vo.toUserCategory() : null);
        // The topic is set after initialize, and may be null.
        mPresenter.setTopic(args.getString("initial_topic"));
        adapter = new CategoryAddBindersListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(inflater.getContext());
        done.setText(R.string.Done);
        done.setOnClickListener(this);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        root.addView(done);
        // A height of 0 with weight 1 lets the list fill whatever space the Done button leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached only after the view exists, when setItems can reach the
        // adapter built in onCreate.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {
        // Done is the only view with this listener. It hands the selected binders to the
        // presenter.
        mPresenter.onCompleted(adapter.getSelectedBinders());
    }

    @Override
    public void setItems(List<UserBinder> items) {
        // Replaces every item, sorts them in the adapter's order, then redraws.
        adapter.clear();
        adapter.addAll(items);
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        // Closes this screen through UIDevice's adaptive UI.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
