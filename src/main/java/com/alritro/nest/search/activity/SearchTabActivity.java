/*
 * Runs a search screen that shows the stored keyword history until a search is made, then a pager
 * of result tabs. The history is kept by SPSearchUtil as one string of entries split by a
 * separator, and up to ten of them are shown. A search is started by the keyboard's search or
 * enter action, by tapping a history row, or on resume when a keyword is already set. Each path
 * hides the keyboard, swaps the history layout for the result layout, moves the keyword to the
 * front of the history and calls onChanged on the fragment of the current page. Switching pages
 * passes the current keyword to the newly selected fragment, and tapping the text field brings the
 * history back.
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

public class SearchTabActivity extends SearchBaseActivity implements
        View.OnClickListener {
    /**
     * Read from the "index" extra; 0 or one of the four tab label string ids, and it decides which
     * tab comes first.
     */
    private int index;

    private LinearLayout layout_search_history, layout_search_result;
    private ListView mListView;
    private SearchKeywordAdapter mAdapter;
    private List<SearchBaseFragment> fragments = new ArrayList<SearchBaseFragment>();
    private NSMeapPagerSlidingTabStrip pagerTab;
    private ViewPager mPager;
    private LinearLayout mPagerSlidingLL;
    /**
     * Current search text; the text watcher rewrites it on every edit, so it holds the latest
     * trimmed input rather than only the incoming extra.
     */
    private String mKeyword = "";
    private EditText editText;
    private Button button_delete_search;

    /**
     * String.split reads this as a regular expression, but the character has no special meaning
     * there, so it splits literally.
     */
    private static String splitString = "®";
    /**
     * Backing list of mAdapter; it is always cleared and refilled in place, never replaced, so the
     * adapter keeps seeing the same list.
     */
    private List<String> hisList = new ArrayList<String>();
    private Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_tab);

        // getExtras() must be non-null, so this activity has to be started with both the "index"
        // and "keyword" extras.
        index = this.getIntent().getExtras().getInt("index");
        mKeyword = this.getIntent().getExtras().getString("keyword");

        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        NSMeapLogger.i("search_history :: " + search_history);
        if(!search_history.equals("")){
            // split drops trailing empty strings, so "a®b®" gives ["a","b"] with no empty last
            // entry.
            String[] hisArrays = search_history.split(splitString);
            hisList.addAll(Arrays.asList(hisArrays));
            // Only the first ten entries are kept; since saveSearchKeyword puts the newest keyword
            // first, these are the ten most recent.
            if(hisArrays.length > 10){
                String[] newArrays = new String[10];
                System.arraycopy(hisArrays, 0, newArrays, 0, 10);
                hisList.clear();
                hisList.addAll(Arrays.asList(newArrays));
            }
        }

        editText = (EditText)findViewById(R.id.edittext_search);
        editText.setHint(R.string.hint_search_all);
        editText.requestFocus();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        };
        // Shows the soft keyboard once, after 998 ms, from a java.util.Timer background thread
        // rather than the main thread.
        new Timer().schedule(timerTask, 998);

        editText.setOnClickListener(this);
        editText.setOnEditorActionListener(editTextEditorActionListener);
        editText.addTextChangedListener(watcher);

        button_delete_search = (Button)findViewById(R.id.button_delete_search);
        button_delete_search.setOnClickListener(this);

        mListView = (ListView) this.findViewById(R.id.search_history);
        // Callback for each row's delete control; the row's keyword is read from the view's tag
        // under R.id.menu.
        mAdapter = new SearchKeywordAdapter(this, hisList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String key = (String) v
                        .getTag(R.id.menu);
                // The control is disabled before the keyword is removed from storage and the list
                // is rebuilt.
                v.setEnabled(false);
                delSearchKeyword(getActivity(), key);

                String search_history = SPSearchUtil.getInstance(context).getSearchWords();
                NSMeapLogger.i("search_history :: " + search_history);
                hisList.clear();
                // A stored value that is only the separator counts as empty, since it holds no
                // entry.
                if(search_history.equals("") || search_history.trim().equals(splitString)){
                    mAdapter.notifyDataSetChanged();
                }else{
                    String[] hisArrays = search_history.split(splitString);
                    hisList.addAll(Arrays.asList(hisArrays));
                    if(hisArrays.length > 10){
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
        // The footer row holds the clear-history button, which onClick handles.
        View footer = LayoutInflater.from(context).inflate(R.layout.activity_search_history_foot, null);
        footer.findViewById(R.id.button_clear_search_history).setOnClickListener(this);
        mListView.addFooterView(footer);

        this.findViewById(R.id.button_search_cancel).setOnClickListener(this);

        layout_search_history = (LinearLayout) this.findViewById(R.id.layout_search_history);
        layout_search_result = (LinearLayout) this.findViewById(R.id.layout_search_result);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        pagerTab = (NSMeapPagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
        mPagerSlidingLL = (LinearLayout)findViewById(R.id.pager_sliding_ll);
        pagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position is checked against the list size because fragments stays empty when
                // index matched no case.
                if (fragments != null && position < fragments.size()) {
                    SearchBaseFragment fragment = fragments.get(position);
                    if (!TextUtils.isEmpty(mKeyword)) {
                        // Every page switch re-runs the current keyword on the newly shown tab;
                        // with no keyword a toast is shown instead, yet onResume is still called.
                        fragment.onChanged(context,mKeyword);
                    } else {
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
        int[] types = null;
        // Each case fills types and fragments in the same order; position i of types labels
        // fragment i, so the two must stay parallel.
        switch (index){
            // Index 0 gives the same order as the contact case: contact, notice, app, document.
            case 0:{
                types = new int[] { R.string.text_indicator_contact, R.string.text_indicator_notice, R.string.text_indicator_app, R.string.text_indicator_document };
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            }
            case R.string.text_indicator_contact:{
                types = new int[] { R.string.text_indicator_contact, R.string.text_indicator_notice, R.string.text_indicator_app, R.string.text_indicator_document };
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            }
            case R.string.text_indicator_notice:{
                types = new int[] { R.string.text_indicator_notice, R.string.text_indicator_contact, R.string.text_indicator_app, R.string.text_indicator_document };
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            }
            case R.string.text_indicator_document:{
                types = new int[] { R.string.text_indicator_document,R.string.text_indicator_contact, R.string.text_indicator_notice, R.string.text_indicator_app };
                fragments.add(SearchDocumentFragment.newInstance(""));
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchAppFragment.newInstance(""));
                break;
            }
            case R.string.text_indicator_app:{
                types = new int[] { R.string.text_indicator_app, R.string.text_indicator_contact, R.string.text_indicator_notice, R.string.text_indicator_document };
                fragments.add(SearchAppFragment.newInstance(""));
                fragments.add(SearchContactFragment.newInstance(""));
                fragments.add(SearchMessageFragment.newInstance(""));
                fragments.add(SearchDocumentFragment.newInstance(""));
                break;
            }
            // An unknown index leaves types null and fragments empty, so the pager gets no pages.
            default:
                break;
        }

        initViewPager(types);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so that it runs after the current main-thread work finishes, once the views are
        // in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mKeyword)) {
                    // setText fires the watcher, which sets mKeyword again from the trimmed text.
                    editText.setText(mKeyword);
                    editText.setSelection(mKeyword.length());
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    layout_search_history.setVisibility(View.GONE);
                    layout_search_result.setVisibility(View.VISIBLE);
                    // Runs on every resume with a keyword, but repeat saves only move the same
                    // entry back to the front, so the history gains no duplicates.
                    saveSearchKeyword(context, mKeyword);

                    // Waits one second before searching the current page's fragment.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragments.get(mPager.getCurrentItem()).onChanged(context,mKeyword);
                        }
                    },1000);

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout_search_history.setVisibility(View.GONE);
        layout_search_result.setVisibility(View.VISIBLE);

        // The row text becomes the keyword; the field is filled and the cursor is moved to the end
        // before the search.
        mKeyword = mAdapter.getItem(position);
        NSMeapLogger.i("keyword :: " + mKeyword);
        editText.setText(mKeyword);
        // 将光标移至文字末尾
        editText.setSelection(mKeyword.length());

        // An empty entry shows a toast and stops, leaving the result layout visible but running no
        // search.
        if(mKeyword.equals("")){
            NSMeapToast.showToast(context, R.string.toast_search_all);
            return;
        }else{
            //隐藏虚拟键盘
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            layout_search_history.setVisibility(View.GONE);
            layout_search_result.setVisibility(View.VISIBLE);
            saveSearchKeyword(context, mKeyword);
            fragments.get(mPager.getCurrentItem()).onChanged(context,mKeyword);
        }
    }

    /**
     * 输入监听
     */
    private final TextView.OnEditorActionListener editTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL is the action reported for a hardware enter key, so both enter and the
            // keyboard's search key start a search.
            if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_SEARCH) {
                NSMeapLogger.i("search");
                String keyword = editText.getText().toString().trim();
                if (keyword.equals("")) {
                    NSMeapToast.showToast(context, R.string.toast_search_all);
                    return true;
                } else {
                    // Unlike the watcher, this stores the trimmed text only when it is non-empty.
                    mKeyword = keyword;
                    //隐藏虚拟键盘
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity()
                            .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    layout_search_history.setVisibility(View.GONE);
                    layout_search_result.setVisibility(View.VISIBLE);
                    saveSearchKeyword(context, keyword);
                    fragments.get(mPager.getCurrentItem()).onChanged(context,keyword);
                }
            }
            // Always returns true, so every editor action is consumed, including actions other
            // than these two.
            return true;
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        // editStart is never changed from 0, so the check below reduces to whether the trimmed
        // text has any length.
        private int editStart = 0, editEnd;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            editEnd = editText.getText().toString().trim().length();
            // The watcher is detached while the delete button's visibility changes and attached
            // again afterwards.
            editText.removeTextChangedListener(watcher);
            if (editEnd - editStart > 0) {
                button_delete_search.setVisibility(View.VISIBLE);
            } else {
                button_delete_search.setVisibility(View.GONE);
            }
            editText.addTextChangedListener(watcher);

            mKeyword = editText.getText().toString().trim();
            // A new listener is set on every edit; it reads mKeyword when called, so it returns
            // the latest text rather than the text at the time it was set.
            setKeywordChangedListener(new KeywordChangedListener() {
                @Override
                public String onChanged() {
                    NSMeapLogger.i("keyword :: "+mKeyword);
                    return mKeyword;
                }
            });

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_clear_search_history:{
                // Clears the stored history and the shown list together.
                SPSearchUtil.getInstance(context).setSearchWords("");
                hisList.clear();
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.button_search_cancel:{
                this.finish();
                break;
            }
            // Tapping the field reloads the history from storage and switches back from results to
            // history.
            case R.id.edittext_search:{
                initSearchHistory();//刷新搜索记录
                layout_search_history.setVisibility(View.VISIBLE);
                layout_search_result.setVisibility(View.GONE);
                break;
            }
            case R.id.button_delete_search:{
                // Clearing the text also fires the watcher, which sets mKeyword to "".
                editText.setText("");
                button_delete_search.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the keyword at the front of the history and removes any older copy of it, so each
     * keyword appears only once. The rest of the entries follow it in their stored order. For
     * example, the stored value "a®b®" with the keyword "c" becomes "c®a®b®". Every entry,
     * including the last, is followed by a separator.
     */
    public static void saveSearchKeyword(Context context, String keyword) {
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        // With no history, the result is just the keyword followed by one separator, for example
        // "c" becomes "c®".
        if(search_history.equals("")){
            search_history = "" + keyword + splitString ;
        }else{
            String newKeyword = "";
            // Any entry equal to the keyword is skipped here and added back at the front below.
            String[] hisArrays = search_history.split(splitString);
            for(String key:hisArrays){
                if(!key.equals(keyword)){
                    newKeyword = newKeyword + key + splitString;
                }
            }
            newKeyword = keyword + splitString + newKeyword ;
            search_history = newKeyword;
        }
        SPSearchUtil.getInstance(context).setSearchWords(search_history);
    }

    /**
     * Rewrites the history without any entry equal to the keyword, keeping the others in order and
     * putting separators only between entries. For example, "a®b®c®" without "b" becomes "a®c",
     * and removing the only entry leaves "".
     */
    public static void delSearchKeyword(Context context, String keyword) {
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        if(search_history.equals("")){
            search_history = "" ;
        }else{
            String newKeyword = "";
            String[] hisArrays = search_history.split(splitString);
            for(String key:hisArrays){
                if(!key.equals(keyword)){
                    // The first kept entry is added without a leading separator; each later one is
                    // added after a separator.
                    if(!newKeyword.equals("")){
                        newKeyword = newKeyword + splitString + key;
                    }else{
                        newKeyword = key;
                    }
                }
            }
            search_history = newKeyword ;
        }
        SPSearchUtil.getInstance(context).setSearchWords(search_history);
    }

    /**
     * Told the number of results a tab's server search found.
     */
    public interface CountListener {
        void count(int count);
    }

    private CountListener countListener;

    public CountListener getCountListener() {
        return countListener;
    }

    public interface KeywordChangedListener {
        String onChanged();
    }

    private KeywordChangedListener keywordChangedListener;

    public void setKeywordChangedListener (
            KeywordChangedListener keywordChangedListener) {
        this.keywordChangedListener = keywordChangedListener;
    }

    public KeywordChangedListener getKeywordChangedListener()
    {
        return this.keywordChangedListener;
    }

    /**
     * Each label in types gets an inflated navigation item added to mPagerSlidingLL at its
     * position, and then the pager and tab strip are bound to the same fragments and labels.
     */
    private void initViewPager(int[] types){
        if(types != null && types.length > 0){
            for (int i = 0; i < types.length; i++) {
                final int type = types[i];
                LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_search_navigate,null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_search_navigate);
                textView.setText(type);
                mPagerSlidingLL.addView(linearLayout,i);
            }
        }
        // types may be null here when index matched no case; it is passed to the adapter as is.
        SearchPageAdapter mPageAdapter = new SearchPageAdapter(getSupportFragmentManager(), fragments, getResources(), types);
        mPager.setAdapter(mPageAdapter);
        pagerTab.setViewPager(mPager);
    }

    private void initSearchHistory(){
        hisList.clear();
        String search_history = SPSearchUtil.getInstance(context).getSearchWords();
        // The adapter is notified only when the stored history is non-empty.
        if(!search_history.equals("")){
            String[] hisArrays = search_history.split(splitString);
            hisList.addAll(Arrays.asList(hisArrays));
            // The same ten-entry limit as when the activity is created.
            if(hisArrays.length > 10){
                String[] newArrays = new String[10];
                System.arraycopy(hisArrays, 0, newArrays, 0, 10);
                hisList.clear();
                hisList.addAll(Arrays.asList(newArrays));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

}
