/*
 * Runs a local search screen with a text box, a list of up to ten recent keywords and four
 * category links, and passes each search to SearchTabActivity. Keyword history is one SPSearchUtil
 * string joined by splitString, newest keyword first. saveSearchKeyword and delSearchKeyword
 * rewrite that string, while onCreate, initSearchHistory and the adapter's delete callback read it
 * back into hisList, each followed by notifyDataSetChanged. Searching from the keyboard or tapping
 * a history row saves the keyword, swaps the history panel for the result panel and opens the tab
 * screen. Tapping the text box switches the panels back.
 */
package com.alritro.nest.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.search.activity.adapter.SearchKeywordAdapter;
import com.alritro.nest.search.utils.SPSearchUtil;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地搜索主页 。点击全部之后进到这个界面
 */
public class SearchActivity extends SearchBaseActivity implements
		View.OnClickListener {

	/* 当前搜索分类(分类名称的字符串资源id) */
	private int index = 0;

	/* 搜索的历史记录的分隔符 */
	private static String splitString = "®";

	/**
	 * Searching hides the history panel and shows the result panel; clicking the text box reverses
	 * this.
	 */
	private LinearLayout layout_search_history;
	private LinearLayout layout_search_result;
	private EditText editText;
	private Button button_delete_search;

	/* 搜索历史记录的ListView */
	private ListView mListView;

	/* 搜索历史记录的适配器 */
	private SearchKeywordAdapter mAdapter;

	/* 显示的搜索历史记录 */
	private List<String> hisList = new ArrayList<>();

	/**
	 * Holds the last keyword submitted from the keyboard or picked from history; the four category
	 * links send it along with their own category, and it stays empty until a search happens.
	 */
	private String mKeyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry an int extra "index" holding one of the
		// R.string.text_indicator_* ids; it picks the category toast and is forwarded to
		// SearchTabActivity.
		setContentView(R.layout.activity_search_local);

		/* 取到传来的参数 */
		index = getIntent().getExtras().getInt("index");

		/* 取出首页搜索输入框的搜索记录 */
		String search_history = SPSearchUtil.getInstance(context)
				.getSearchWords();

		NSMeapLogger.i("search_history :: " + search_history);

		// Empty history leaves hisList empty; otherwise the list keeps at most the first ten
		// entries, which are the newest because saveSearchKeyword prepends. With 12 stored
		// keywords, hisList ends with entries 0 to 9.
		if (!search_history.equals("")) {
			String[] hisArrays = search_history.split(splitString);
			hisList.addAll(Arrays.asList(hisArrays));

			/* 最多显示10个历史记录 */
			if (hisArrays.length > 10) {
				String[] newArrays = new String[10];
				System.arraycopy(hisArrays, 0, newArrays, 0, 10);
				hisList.clear();
				hisList.addAll(Arrays.asList(newArrays));
			}
		}

		/* 输入搜索的EditText */
		editText = (EditText) findViewById(R.id.edittext_search);
		editText.setHint(R.string.hint_search_all);

		/* 该EditText获得焦点,稍后弹出键盘 */
		editText.requestFocus();
		// The keyboard request runs on a Timer thread 998 ms after the focus request above, not
		// directly in onCreate.
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		};

		Timer timer = new Timer();
		timer.schedule(timerTask, 998);

		editText.setOnClickListener(this);

		/* 点完软键盘的右下角开始搜索的按钮后,执行的操作 */
		editText.setOnEditorActionListener(editTextEditorActionListener);

		/* 监听EditText的内容 */
		editText.addTextChangedListener(watcher);

		/* 点击清空EditText中输入内容的按钮 */
		button_delete_search = (Button) findViewById(R.id.button_delete_search);
		button_delete_search.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.search_history);
		// The adapter's click listener handles a row's delete control: the keyword comes from the
		// view's R.id.menu tag, and the view is disabled before the stored history is rewritten.
		mAdapter = new SearchKeywordAdapter(this, hisList,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String key = (String) v.getTag(R.id.menu);
						v.setEnabled(false);
						/* 从sp中删除该条记录 */
						delSearchKeyword(getActivity(), key);

						/* 取出搜索首页搜索输入框的搜索记录 */
						String search_history = SPSearchUtil
								.getInstance(context).getSearchWords();

						NSMeapLogger.i("search_history :: " + search_history);

						// hisList is rebuilt from storage, not edited in place, so it follows the
						// stored order; a stored value that is empty or only the separator leaves
						// it empty, and both branches refresh the adapter.
						hisList.clear();

						if (!search_history.equals("")
								&& !search_history.trim().equals(splitString)) {
							String[] hisArrays = search_history
									.split(splitString);
							hisList.addAll(Arrays.asList(hisArrays));

							/* 最多显示10个历史记录 */
							if (hisArrays.length > 10) {
								String[] newArrays = new String[10];
								System.arraycopy(hisArrays, 0, newArrays, 0, 10);
								hisList.clear();
								hisList.addAll(Arrays.asList(newArrays));
							}
							mAdapter.notifyDataSetChanged();
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				});

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

		// The footer holds the clear-all button, which onClick recognises by its id.
		View footer = LayoutInflater.from(context).inflate(
				R.layout.activity_search_history_foot, null);

		footer.findViewById(R.id.button_clear_search_history)
				.setOnClickListener(this);

		mListView.addFooterView(footer);

		/* 点击退出按钮 */
		findViewById(R.id.button_search_cancel).setOnClickListener(this);

		layout_search_history = (LinearLayout) findViewById(R.id.layout_search_history);
		layout_search_result = (LinearLayout) findViewById(R.id.layout_search_result);

		findViewById(R.id.text_indicator_contact).setOnClickListener(this);
		findViewById(R.id.text_indicator_notice).setOnClickListener(this);
		findViewById(R.id.text_indicator_app).setOnClickListener(this);
		findViewById(R.id.text_indicator_document).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picking a history row fills the box with that keyword and runs the same save-and-open path
	 * as the keyboard search, which moves the keyword to the front of the stored history.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		layout_search_history.setVisibility(View.GONE);
		layout_search_result.setVisibility(View.VISIBLE);

		String keyword = mAdapter.getItem(position);

		mKeyword = keyword;

		NSMeapLogger.i("keyword :: " + keyword);
		editText.setText(keyword);

		/* 将光标位置移至最后 */
		editText.setSelection(keyword.length());

		/* 历史记录和搜索类别下面的提示 */
		if (keyword.equals("")) {
			// An empty keyword only shows a toast chosen by the current category; nothing is saved
			// or opened.
			int id_toast = 0;
			if (index == R.string.text_indicator_contact) {
				id_toast = R.string.toast_search_all_contact;
			} else if (index == R.string.text_indicator_notice) {
				id_toast = R.string.toast_search_all_notice;
			} else if (index == R.string.text_indicator_app) {
				id_toast = R.string.toast_search_all_app;
			} else if (index == R.string.text_indicator_document) {
				id_toast = R.string.toast_search_all_document;
			}
			NSMeapToast.showToast(context, id_toast);
		} else {
			/* 点击搜索出关键字触发动作 */
			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token for hiding the keyboard comes from the currently focused view.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			layout_search_history.setVisibility(View.GONE);
			layout_search_result.setVisibility(View.VISIBLE);

			saveSearchKeyword(context, keyword);

			Intent intent = new Intent(context, SearchTabActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("keyword", keyword);
			// The tab screen receives this screen's category index together with the keyword.
			AppManager.getAppManager().startActivity(this, intent, "");
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the clear-input button, the history footer, the four category links,
		// the cancel button and the text box, and tells them apart by view id.
		switch (v.getId()) {

		case R.id.button_delete_search:
			/* 清空EditText中输入内容的按钮 */
			editText.setText("");
			button_delete_search.setVisibility(View.GONE);

			break;

		case R.id.button_clear_search_history:
			// 清空所有历史记录
			SPSearchUtil.getInstance(context).setSearchWords("");
			hisList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			break;

		// Each category link sends its own category id, not index, together with mKeyword, which
		// is empty until a search has been made.
		case R.id.text_indicator_contact:
			Intent contactIntent = new Intent(context, SearchTabActivity.class);
			contactIntent.putExtra("index", R.string.text_indicator_contact);
			contactIntent.putExtra("keyword", mKeyword);
			AppManager.getAppManager().startActivity(context, contactIntent, "");

			break;

		case R.id.text_indicator_notice:
			Intent noticeIntent = new Intent(context, SearchTabActivity.class);
			noticeIntent.putExtra("index", R.string.text_indicator_notice);
			noticeIntent.putExtra("keyword", mKeyword);
			AppManager.getAppManager().startActivity(context, noticeIntent, "");

			break;

		case R.id.text_indicator_app:
			Intent appIntent = new Intent(context, SearchTabActivity.class);
			appIntent.putExtra("index", R.string.text_indicator_app);
			appIntent.putExtra("keyword", mKeyword);
			AppManager.getAppManager().startActivity(context, appIntent, "");

			break;

		case R.id.text_indicator_document:
			Intent documentIntent = new Intent(context, SearchTabActivity.class);
			documentIntent.putExtra("index", R.string.text_indicator_document);
			documentIntent.putExtra("keyword", mKeyword);
			AppManager.getAppManager().startActivity(context, documentIntent, "");

			break;

		case R.id.button_search_cancel:
			// 退出;
			this.finish();

			break;

		case R.id.edittext_search:

			// Clicking the text box reloads history from storage and shows the history panel
			// again.
			initSearchHistory();
			layout_search_history.setVisibility(View.VISIBLE);
			layout_search_result.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 创建搜索历史记录，所有关键字用分隔符隔开
	 * 
	 * @param context
	 * @param keyword
	 */
	public static void saveSearchKeyword(Context context, String keyword) {

		// Removes any existing copy of keyword and puts it first, with every entry followed by the
		// separator. Example with ® as separator: stored "a®b®c®" and keyword "b" split to [a, b,
		// c] because String.split drops the trailing empty piece. The loop then builds "a®c®", and
		// the stored result is "b®a®c®". With no history, "b" is stored as "b®". This method does
		// not cap the stored list; only the display is cut to ten.
		String search_history = SPSearchUtil.getInstance(context)
				.getSearchWords();

		String newKeyword = "";

		/* 将关键字保存到以分隔符拼成的字符串头部 */
		if (!search_history.equals("")) {
			String[] hisArrays = search_history.split(splitString);

			for (String key : hisArrays) {
				if (!key.equals(keyword)) {
					newKeyword = newKeyword + key + splitString;
				}
			}
		}
		newKeyword = keyword + splitString + newKeyword;

		SPSearchUtil.getInstance(context).setSearchWords(newKeyword);
	}

	/**
	 * 删除搜索历史记录，所有关键字用分隔符隔开
	 * 
	 * @param context
	 * @param keyword
	 */
	public static void delSearchKeyword(Context context, String keyword) {

		// Rebuilds the stored string without any entry equal to keyword, joining the rest with the
		// separator and no trailing one: "b®a®c®" minus "a" becomes "b®c". Removing the only
		// keyword stores an empty string, which the readers treat as no history.
		String search_history = SPSearchUtil.getInstance(context)
				.getSearchWords();

		String newKeyword = "";

		/* 去掉该关键字后将其余记录重新拼接 */
		if (!search_history.equals("")) {
			String[] hisArrays = search_history.split(splitString);

			for (String key : hisArrays) {
				if (!key.equals(keyword)) {
					if (!newKeyword.equals("")) {
						newKeyword = newKeyword + splitString + key;
					} else {
						newKeyword = key;
					}
				}
			}
		}

		SPSearchUtil.getInstance(context).setSearchWords(newKeyword);
	}

	/**
	 * 刷新历史记录
	 */
	private void initSearchHistory() {

		// Applies the same ten-entry cap as onCreate; the list object handed to the adapter in
		// onCreate is cleared and refilled.
		hisList.clear();

		/* 取出搜索首页搜索输入框的搜索记录 */
		String search_history = SPSearchUtil.getInstance(context)
				.getSearchWords();

		if (!search_history.equals("")) {

			String[] hisArrays = search_history.split(splitString);
			hisList.addAll(Arrays.asList(hisArrays));

			/* 最多显示10个历史记录 */
			if (hisArrays.length > 10) {
				String[] newArrays = new String[10];
				System.arraycopy(hisArrays, 0, newArrays, 0, 10);
				hisList.clear();
				hisList.addAll(Arrays.asList(newArrays));
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 搜索框监听事件
	 */
	private final TextView.OnEditorActionListener editTextEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL covers the Enter key and IME_ACTION_SEARCH the soft keyboard's search key.
			// Every action returns true, so the editor treats them all as handled.
			if (actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_SEARCH) {
				NSMeapLogger.i("search");

				// The keyword is trimmed, so input of only spaces counts as empty. It then shows
				// the category toast, falling back to the general search toast when index matches
				// no category.
				String keyword = editText.getText().toString().trim();

				/* 历史记录和搜索类别下面的提示 */
				if (keyword.equals("")) {
					int id_toast = 0;
					if (index == R.string.text_indicator_contact) {
						id_toast = R.string.toast_search_all_contact;
					} else if (index == R.string.text_indicator_notice) {
						id_toast = R.string.toast_search_all_notice;
					} else if (index == R.string.text_indicator_app) {
						id_toast = R.string.toast_search_all_app;
					} else if (index == R.string.text_indicator_document) {
						id_toast = R.string.toast_search_all_document;
					} else {
						id_toast = R.string.toast_search_all;
					}
					NSMeapToast.showToast(context, id_toast);
				} else {
					// mKeyword changes only on a non-empty search, so the category links keep the
					// last real keyword.
					mKeyword = keyword;

					/* 点击搜索出关键字触发动作 */
					InputMethodManager imm = (InputMethodManager) editText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					layout_search_history.setVisibility(View.GONE);
					layout_search_result.setVisibility(View.VISIBLE);

					saveSearchKeyword(context, keyword);

					Intent intent = new Intent(context, SearchTabActivity.class);
					intent.putExtra("index", index);
					intent.putExtra("keyword", keyword);
					AppManager.getAppManager()
							.startActivity(SearchActivity.this, intent, "");
				}
			}
			return true;
		}
	};

	/**
	 * 输入框变化监听器
	 */
	private TextWatcher watcher = new TextWatcher() {
		// editStart stays 0, so the comparison below tests only whether the trimmed text is
		// non-empty: "  " hides the clear button, " x" shows it.
		private int editStart = 0;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editEnd = editText.getText().toString().trim().length();

			// The watcher is detached while the button visibility changes and re-attached
			// afterwards, so it still receives later edits.
			editText.removeTextChangedListener(watcher);
			if ((editEnd - editStart) > 0) {
				button_delete_search.setVisibility(View.VISIBLE);
			} else {
				button_delete_search.setVisibility(View.GONE);
			}

			editText.addTextChangedListener(watcher);
		}

	};

}
