/*
 * Runs a tabbed search screen with a keyword field, a list of recent keywords and a pager of four
 * result pages. The recent keywords are parsed from one stored string. The page order follows the
 * starting tab passed in the Intent. onCreate parses the history, wires the field, list and pager
 * listeners, and builds the pages, and onResume replays any keyword held in mKeyword. A keyboard
 * search, a history tap or onResume saves the keyword to the front of history and sends it to the
 * visible page's onChanged; page switches resend mKeyword, the state shared by all these paths.
 */
package com.alritro.nest.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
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
import com.alritro.nest.search.activity.adapter.SearchKeywordAdapter;
import com.alritro.nest.search.activity.adapter.SearchPageAdapter;
import com.alritro.nest.search.activity.fragment.SearchAppFragment;
import com.alritro.nest.search.activity.fragment.SearchBaseFragment;
import com.alritro.nest.search.activity.fragment.SearchContactFragment;
import com.alritro.nest.search.activity.fragment.SearchDocumentFragment;
import com.alritro.nest.search.activity.fragment.SearchMessageFragment;
import com.alritro.nest.search.utils.SPSearchUtil;
import com.alritro.nest.view.NSMeapPagerSlidingTabStrip;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索Tab页
 */
public class SearchTabActivity2 extends SearchBaseActivity implements View.OnClickListener {

    /** 特殊字符 */
    private static String splitString = "®";

    /** 搜索文本框 */
    private EditText editText;

    /** 清理搜索 */
    private Button button_delete_search;

    /** 显示历史的条目 **/
    private ListView mListView;

    /** 历史记录适配器 */
    private SearchKeywordAdapter mAdapter;

    /** 对应的Fragment **/
    private List<SearchBaseFragment> fragments = new ArrayList<SearchBaseFragment>();

    /** 搜索的关键字 */
    private String mKeyword = "";

    /** 搜索历史 */
    private List<String> hisList = new ArrayList<String>();

    /** 显示搜索条件的布局 */
    private LinearLayout layout_search_history;

    /** 显示搜索结果的布局 */
    private LinearLayout layout_search_result;

    /** 用来显示搜索的Tab */
    private NSMeapPagerSlidingTabStrip pagerTab;

    /** 分页视图 */
    private ViewPager mPager;

    /** 分页头部布局 */
    private LinearLayout mPagerSlidingLL;

    /** 决定标签顺序的初始标签 **/
    private int index;

    /** 关键字变化监听器 */
    private KeywordChangedListener keywordChangedListener;

    /** 主线程处理器 */
    private Handler handler = new Handler();

    /**
     * Reads the starting tab and keyword from the Intent extras, loads the shown history, wires
     * listeners, then builds the tabs. The Intent is expected to carry extras. A missing "index"
     * reads as 0, and a missing "keyword" reads as null, which the later TextUtils.isEmpty checks
     * treat as no keyword.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups have no
        // views to find.
        setContentView(R.layout.activity_search_tab);

        // 初始标签
        index = getIntent().getExtras().getInt("index");
        
        // 从Intent获取搜索的关键字
        mKeyword = getIntent().getExtras().getString("keyword");

        /** 关键字数据 */
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        NSMeapLogger.i("search_history :: " + search_history);
        // Stored history is entries joined by splitString, and only the first ten are shown;
        // saving prepends, so these are the newest. Example: twelve stored entries give hisArrays
        // of length 12, so hisList is rebuilt from indexes 0 to 9.
        if (!search_history.equals("")) {
            final String[] hisArrays = search_history.split(splitString);
            hisList.addAll(Arrays.asList(hisArrays));
            if (hisArrays.length > 10) {
                String[] newArrays = new String[10];
                System.arraycopy(hisArrays, 0, newArrays, 0, 10);
                hisList.clear();
                hisList.addAll(Arrays.asList(newArrays));
            }
        }

        editText = (EditText) findViewById(R.id.edittext_search);
        editText.setHint(R.string.hint_search_all);
        // The field takes focus before the delayed keyboard request so that request targets it.
        editText.requestFocus();

        // The keyboard request runs on a java.util.Timer thread 998 ms after onCreate, not on the
        // main thread.
        final TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        };
        new Timer().schedule(timerTask, 998);

        editText.setOnClickListener(this);
        editText.setOnEditorActionListener(editTextEditorActionListener);
        editText.addTextChangedListener(watcher);

        button_delete_search = (Button) findViewById(R.id.button_delete_search);
        button_delete_search.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.search_history);

        // The row delete handler disables the tapped view and removes its keyword, read from the
        // view tag under R.id.menu, from storage. It then reloads hisList from storage with the
        // same ten-entry cap and refreshes the adapter.
        mAdapter = new SearchKeywordAdapter(this, hisList, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 关键字 */
                String key =  (String) v.getTag(R.id.menu);
                v.setEnabled(false);
                delSearchKeyword(getActivity(),key);
                String search_history = SPSearchUtil.getInstance(context).getSearchWords();
                NSMeapLogger.i("search_history :: " + search_history);
                hisList.clear();
                // A stored value that trims to a lone separator is handled like an empty history,
                // so the list is left empty.
                if (search_history.equals("") || search_history.trim().equals(splitString)) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    String[] hisArrays = search_history.split(splitString);
                    hisList.addAll(Arrays.asList(hisArrays));
                    if (hisArrays.length > 10) {
                        String[] newArrays = new String[10];
                        System.arraycopy(hisArrays, 0, newArrays, 0, 10);
                        hisList.clear();
                        hisList.addAll(Arrays.asList(newArrays));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The footer row carries the clear-history button, whose clicks go to onClick.
        View footer = LayoutInflater.from(context).inflate(R.layout.activity_search_history_foot, null);

        footer.findViewById(R.id.button_clear_search_history).setOnClickListener(this);

        mListView.addFooterView(footer);

        findViewById(R.id.button_search_cancel).setOnClickListener(this);

        layout_search_history = (LinearLayout) findViewById(R.id.layout_search_history);
        layout_search_result = (LinearLayout) findViewById(R.id.layout_search_result);

        mPager = (ViewPager) findViewById(R.id.viewpager);
        pagerTab = (NSMeapPagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
        mPagerSlidingLL = (LinearLayout) findViewById(R.id.pager_sliding_ll);

        // On each page change, the selected fragment receives the current mKeyword, or a toast
        // shows if there is none. Its onResume is then called directly by this code.
        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // The bound check covers an empty fragments list, which happens when index matched
                // no case.
                if (fragments != null && position < fragments.size()) {
                    SearchBaseFragment searchBaseFragment = fragments.get(position);
                    if (!TextUtils.isEmpty(mKeyword)) {
                    	searchBaseFragment.onChanged(context, mKeyword);
					}else {
						NSMeapToast.showToast(context, R.string.toast_search_all);
					}
                    fragments.get(position).onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        fragments.clear();

        // onPageSelected uses fragments.get(position), and initViewPager adds tab labels in types
        // order, so the two lists must match. Example: text_indicator_document gives documents,
        // contacts, notices, apps. The value 0 uses the contact-first order, and any other value
        // leaves types null and fragments empty, so the pager gets no pages.
        int[] types = null;
        switch (index) {
            case R.string.text_indicator_contact:
                types = new int[]{R.string.text_indicator_contact, 
                        R.string.text_indicator_notice,
                         R.string.text_indicator_app,R.string.text_indicator_document};
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            case R.string.text_indicator_document:
                types = new int[]{R.string.text_indicator_document,
                        R.string.text_indicator_contact,
                        R.string.text_indicator_notice,
                         R.string.text_indicator_app };
                fragments.add(SearchDocumentFragment.newInstance(""));
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                break;
            case R.string.text_indicator_notice:
                types = new int[]{R.string.text_indicator_notice,
                        R.string.text_indicator_contact,
                        R.string.text_indicator_app,
                        R.string.text_indicator_document
                };
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            case R.string.text_indicator_app: 
                types = new int[]{R.string.text_indicator_app,R.string.text_indicator_contact,
                        R.string.text_indicator_notice,
                        R.string.text_indicator_document};
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            case 0: 
                types = new int[]{R.string.text_indicator_contact,
                        R.string.text_indicator_notice,
                        R.string.text_indicator_app,R.string.text_indicator_document};
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            default:
                break;
        }
        initViewPager(types);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The work is posted to the handler so it runs after the current main-thread message. With a
     * keyword it fills the field with the cursor at the end, hides the keyboard, shows results and
     * saves the keyword. mKeyword is updated by each search, so every return to this screen
     * re-saves and re-runs the last keyword.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(mKeyword)) {
                    editText.setText(mKeyword);
                    editText.setSelection(mKeyword.length());
                    InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Getting the window token needs a focused view in this window.
                    inputMethodManager.hideSoftInputFromWindow(SearchTabActivity2.this.getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    layout_search_history.setVisibility(View.GONE);
                    layout_search_result.setVisibility(View.VISIBLE);
                    saveSearchKeyword(context, mKeyword);

                    // The page is told only after a further 1000 ms, using whichever page is
                    // current at that moment. This step indexes fragments by the pager position,
                    // so the list must hold that page.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            fragments.get(mPager.getCurrentItem()).onChanged(context, mKeyword);
                        }
                    }, 1000);
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A tapped history row becomes mKeyword and fills the field. An empty entry only shows a
     * toast. Otherwise the keyword is saved to the front of history and sent to the current page
     * only.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout_search_history.setVisibility(View.GONE);
        layout_search_result.setVisibility(View.VISIBLE);

        String keyword = mAdapter.getItem(position);
        mKeyword = keyword;
        NSMeapLogger.i("keyword :: " + keyword);

        editText.setText(keyword);
        editText.setSelection(keyword.length());
        if (keyword.equals("")) {
            NSMeapToast.showToast(context, R.string.toast_search_all);
        } else {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            layout_search_history.setVisibility(View.GONE);
            layout_search_result.setVisibility(View.VISIBLE);
            saveSearchKeyword(context, keyword);
            fragments.get(mPager.getCurrentItem()).onChanged(context, keyword);

        }
    }

    /**
     * Clearing history writes an empty string to storage and empties the shown list. Tapping the
     * field reloads history and shows it instead of the results. The delete button empties the
     * field and hides itself, then falls through to default, which only breaks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_clear_search_history:
                SPSearchUtil.getInstance(context).setSearchWords("");
                hisList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.button_search_cancel:
                finish();
                break;
            case R.id.edittext_search:
                this.initSearchHistory();
                layout_search_history.setVisibility(View.VISIBLE);
                layout_search_result.setVisibility(View.GONE);
                break;
            case R.id.button_delete_search:
                editText.setText("");
                button_delete_search.setVisibility(View.GONE);
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saving moves the keyword to the front and removes any older copy of it. Each entry is stored
     * with a trailing separator. The loop appends, so older entries keep their order.
     * Example: stored "b®a®" with keyword "c" gives "b®a®" from the loop, then "c®b®a®". Saving
     * "a" into "a®b®" gives "a®b®", because the old "a" is dropped and "a" goes back in front.
     */
    public static void saveSearchKeyword(Context context, String keyword) {
        // With no stored history the loop is skipped, so the stored value becomes the keyword plus
        // one separator, as in "a®".
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        String newKeyword = "";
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
     * Removes every entry equal to keyword and joins the rest with separators between them but
     * none at the end. Example: "c®b®a®" minus "b" gives "c®a"; a later save of "d" splits that
     * into c and a and writes "d®c®a®". Deleting the only entry stores an empty string.
     */
    public static void delSearchKeyword(Context context, String keyword) {
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        String newKeyword = "";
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

    public void setKeywordChangedListener(KeywordChangedListener keywordChangedListener) {
        this.keywordChangedListener = keywordChangedListener;
    }

    public KeywordChangedListener getKeywordChangedListener() {
        return keywordChangedListener;
    }

    public interface KeywordChangedListener {
        /**
         * 关键字变化监听器
         * 
         * @return String 关键字变化
         */
        public String onChanged();
    }

    /**
     * 初始化tab布局
     * 
     * @param types 标签资源id
     */
    private void initViewPager(int[] types) {
        // 为每个标签添加导航项
        if (types != null && types.length > 0) {
            // Each label view is inserted at position i of mPagerSlidingLL, so labels follow types
            // order. With null or empty types no labels are added, but the adapter is still set.
            for (int i = 0; i < types.length; i++) {
                int type = types[i];
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.item_search_navigate, null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_search_navigate);
                textView.setText(type);
                mPagerSlidingLL.addView(linearLayout, i);
            }
        }

        // SearchPageAdapter receives the same fragments list and types. The tab strip is bound
        // only after the pager has this adapter.
        mPager.setAdapter(new SearchPageAdapter(getSupportFragmentManager(), fragments, getResources(), types));

        pagerTab.setViewPager(mPager);
    }

    /**
     * 加载搜索历史
     */
    private void initSearchHistory() {

        // 搜索历史数据数组
        hisList.clear();
        // Rebuilds hisList from storage with the same ten-entry cap used in onCreate, newest
        // first.
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        if (!search_history.equals("")) {
            String[] hisArrays = search_history.split(splitString);
            hisList.addAll(Arrays.asList(hisArrays));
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
     * 软键盘搜索动作
     */
    private final TextView.OnEditorActionListener editTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL, which Enter from a hardware keyboard reports, and the search action both
            // run the search. Whitespace-only input trims to empty and shows a toast. Every action
            // id reaches the return true, so each event is reported as handled.
            switch (actionId) {
                case EditorInfo.IME_NULL:
                case EditorInfo.IME_ACTION_SEARCH: {
                    NSMeapLogger.i("search");
                    String keyword = editText.getText().toString().trim();

                    if (keyword.equals("")) {
                        NSMeapToast.showToast(context, R.string.toast_search_all);
                    } else {
                        mKeyword = keyword;
                        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SearchTabActivity2.this.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        layout_search_history.setVisibility(View.GONE);
                        layout_search_result.setVisibility(View.VISIBLE);
                        saveSearchKeyword(context, keyword);
                        // Only the current page gets the keyword here; the others get mKeyword
                        // from onPageSelected when the user switches to them.
                        fragments.get(mPager.getCurrentItem()).onChanged(context, keyword);
                    }
                }
            }
            return true;
        }
    };

    /**
     * 监听输入内容变化，控制清除按钮的显示
     */
    private TextWatcher watcher = new TextWatcher() {
        // editStart stays 0, so the clear button shows exactly when the trimmed text is non-empty.
        // Example: "  " trims to length 0 and hides it, while " a " trims to length 1 and shows
        // it.
        private int editStart = 0;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editEnd = editText.getText().toString().trim().length();
            // The watcher field refers to this same instance, so the listener is detached while
            // the button visibility changes and reattached afterwards.
            editText.removeTextChangedListener(watcher);
            if (editEnd - editStart > 0) {
                button_delete_search.setVisibility(View.VISIBLE);
            } else {
                button_delete_search.setVisibility(View.GONE);
            }
            editText.addTextChangedListener(watcher);
        }
    };

}
