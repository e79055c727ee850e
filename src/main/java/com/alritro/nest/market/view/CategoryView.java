/*
 * A popup window holding a ListView of categories backed by CategoryAdapter. Item clicks go to the
 * listener the caller passes in. List selection changes move the adapter's marker and are
 * remembered in currentItem. onClick closes the popup.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.park.R;

import java.util.List;

public class CategoryView extends PopupWindow implements
        View.OnClickListener {
	private View                mPopLayout;
	private ListView            mListView;
	public CategoryAdapter mAdapter;

    /**
     * 弹窗保留上一次的选项
     */
    private int currentItem = 0;
	/**
	 * 当前状态
	 */
	public int currentState;

	public CategoryView(Context context) {

	}

	/**
	 * Builds the content view from view_popup_categoty and sizes the window to wrap its content.
	 * The list must be non-null because the adapter reads its size.
	 */
	public CategoryView(Context context,List<AppTypeBean> list,AdapterView.OnItemClickListener Listener) {
		super(context);
		currentState = 1;
		final Context con = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		mPopLayout = inflater.inflate(R.layout.view_popup_categoty, null);


		mListView = (ListView) mPopLayout
				.findViewById(R.id.listview);
		mAdapter = new CategoryAdapter(con,
				list);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(Listener);
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the latest selection so currentItem and the adapter's highlight agree.
                currentItem = position;

                if(mAdapter != null){
                    mAdapter.setSelectedItem(currentItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
		this.setContentView(mPopLayout);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 点击外面 也消失
		this.setFocusable(true);
	}

	@Override
	public void onClick(View view) {

		// Any view that routes its clicks here closes the popup.
		dismiss();
	}
}
