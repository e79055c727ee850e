/*
 * Lets the user pick an education level from a string array passed in the "degree" argument, shown
 * in both a ListView and a WheelView, and reports the choice through DegreeDialogListener when
 * finish is tapped. onCreateView inflates the layout and wires the buttons and list, then
 * onActivityCreated fills both views from the arguments and preselects the "selectedIndex" entry.
 * A list tap or a wheel scroll overwrites selectedDegree, and finish hands that value on. Cancel
 * only dismisses. The listener must be set through setDegreeDialogListener before finish is
 * tapped.
 */
package com.alritro.nest.personalinfo;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.personalinfo.view.WheelView;
import com.alritro.park.R;

import java.util.Arrays;

/**
 * 我的-文化程度选择对话框
 * 
 *
 */
public class DegreeDialog extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/** listview */
	private ListView listView;
	/** wheelview */
	private WheelView wheel_view;
	/**
	 * Holds the same items as the wheel, and onItemClick reads the tapped entry from it; it is
	 * only created when a "degree" array was supplied.
	 */
	private ArrayAdapter<String> adapter;
	/** 选中的文化程度 */
	private String selectedDegree = "";
	/** context */
	private Context context;
	/** DegreeDialog监听器 */
	private DegreeDialogListener dialogListener;
	
	/** DegreeDialog监听器接口 */
	public interface DegreeDialogListener {
		/**
		 * 完成按钮的监听器
		 * 
		 * @param newStr
		 */
		public abstract void finish(String newStr);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept because onActivityCreated builds the adapter with it.
		context = getActivity();

		// 设置dialog的样式
		this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ExpandDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 隐藏title
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// attachToRoot is false because the DialogFragment attaches the returned view itself.
		View view = inflater.inflate(R.layout.dialog_personal_info_degree, container, false);
		view.findViewById(R.id.dialog_personal_info_cancel).setOnClickListener(this);
		view.findViewById(R.id.dialog_personal_info_finish).setOnClickListener(this);

		wheel_view = (WheelView) view.findViewById(R.id.dialog_personal_info_wheel_view);
		listView = (ListView) view.findViewById(R.id.dialog_personal_info_list);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			// Both branches yield getInt's value, and getInt gives 0 for a missing key, so with no
			// index the first item is preselected; for example, index 2 with items {a, b, c}
			// preselects "c".
			int selectedIndex = (getArguments().getInt("selectedIndex") == 0) ? 0
					: getArguments().getInt("selectedIndex");

			if (getArguments().getStringArray("degree") != null) {
				String[] items = getArguments().getStringArray("degree");
				if (items != null) {
					adapter = new ArrayAdapter<String>(context,R.layout.item_personal_info_degree, items);
					listView.setAdapter(adapter);
					wheel_view.setOffset(1);
					wheel_view.setItems(Arrays.asList(items));
					wheel_view.setSeletion(selectedIndex);
					// The bounds check only guards the array read; the wheel was already given the
					// raw index.
					if (selectedIndex >= 0 && selectedIndex < items.length) {
						selectedDegree = items[selectedIndex];
					}
					wheel_view.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
						@Override
						public void onSelected(int selectedIndex, String item) {
							NSMeapLogger.i("selectedIndex :: " + selectedIndex + ", item :: " + item);
							// Only a wheel scroll or a list tap changes the result; if the user taps
							// finish at once, the listener gets the preselected item the
							// wheel shows at selectedIndex.
							DegreeDialog.this.selectedDegree = item;
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_personal_info_cancel:
			this.dismiss();
			break;
		case R.id.dialog_personal_info_finish:
			this.dismiss();
			// The dialog is dismissed first, then the listener receives whatever selectedDegree
			// holds at that moment.
			dialogListener.finish(selectedDegree);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// This local shadows the field and is copied into it on the next line.
		String selectedDegree = adapter.getItem(position);
		this.selectedDegree = selectedDegree;
	}

	/**
	 * 设置DegreeDialog监听器
	 * 
	 * @param listener
	 */
	public void setDegreeDialogListener(DegreeDialogListener listener) {
		this.dialogListener = listener;
	}
}
