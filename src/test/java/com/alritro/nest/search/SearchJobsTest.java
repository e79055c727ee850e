package com.alritro.nest.search;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.settle;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.MessageListActivity;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchPageAdapter;
import com.alritro.nest.search.activity.fragment.SearchContactFragment;
import com.alritro.nest.search.activity.fragment.SearchDocumentFragment;
import com.alritro.nest.search.activity.fragment.SearchMessageFragment;
import com.alritro.nest.search.utils.SPSearchUtil;
import com.alritro.park.R;
import com.alritro.stubs.portal.PortalState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The global search from Home after a real login: a keyword's contacts (local, then from the
 * portal), its messages and documents from the portal, and the history of keywords.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static SearchTabActivity search(SearchActivity search, String keyword) {
        EditText box = search.findViewById(R.id.edittext_search);
        // the user taps the box (it takes the focus) and types
        box.requestFocus();
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return follow(search, SearchTabActivity.class);
    }

    /** shows the tab of that fragment type (as a swipe would) and returns its page */
    private static View page(SearchTabActivity tabs, Class<? extends Fragment> type) {
        ViewPager pager = findPager(tabs.getWindow().getDecorView());
        SearchPageAdapter pages = (SearchPageAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            if (type.isInstance(pages.getItem(i))) {
                pager.setCurrentItem(i);
                settle(500);
                return pages.getItem(i).getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keywordsFindContactsMessagesAndDocumentsAndStayInTheHistory() {
        // Li Si is one of zhangsan's frequent contacts: the Contacts tab keeps them on the phone
        PortalState.get().users.get("u-1").commonContacts.remove("u-2");
        PortalState.get().users.get("u-1").commonContacts.add("u-2");
        MainActivity main = login();
        tab(main, R.id.main_contact);
        shows(main.getWindow().getDecorView(), "Li Si");
        // the news module's list keeps its messages on the phone
        tab(main, R.id.main_meeting);
        tap(main, main.getString(R.string.module_infoMsg));
        back(follow(main, MessageListActivity.class), main);
        tab(main, R.id.main_application);
        main.findViewById(R.id.ll_search).performClick();
        SearchActivity home = follow(main, SearchActivity.class);

        SearchTabActivity people = search(home, "Li Si");
        View contacts = page(people, SearchContactFragment.class);
        shows(contacts, "Li Si");
        contacts.findViewById(R.id.button_search_from_server).performClick();
        tap(contacts, "Li Si");
        back(follow(people, IMUserInfoActivity.class), people);
        back(people, home);

        SearchTabActivity park = search(home, "Park");
        View messages = page(park, SearchMessageFragment.class);
        shows(messages, "Park news");
        messages.findViewById(R.id.button_search_from_server).performClick();
        shows(messages, "Park news");
        View documents = page(park, SearchDocumentFragment.class);
        tap(documents, "Park handbook.txt");
        back(follow(park, DownloadSingleDocumentActivity.class), park);
        // the results take the history's place
        assertFalse(park.findViewById(R.id.search_history).isShown());
        back(park, home);
        // back on the search, its result kinds lead to their tabs
        tap(home, home.getString(R.string.text_indicator_notice));
        SearchTabActivity notices = follow(home, SearchTabActivity.class);
        shows(notices.getWindow().getDecorView(), "Park news");
        back(notices, home);
        // the apps kind opens its tab first; each tab reads its kind and a tap on one shows it
        tap(home, home.getString(R.string.text_indicator_app));
        SearchTabActivity apps = follow(home, SearchTabActivity.class);
        assertEquals("[应用, 联系人, 消息, 文档]", texts(apps.findViewById(R.id.slidingTabStrip)).toString());
        tap(apps.findViewById(R.id.slidingTabStrip), apps.getString(R.string.text_indicator_document));
        shows(apps.getWindow().getDecorView(), "Park handbook.txt");
        back(apps, home);

        back(home, main);

        // the next search from Home lists the keywords, the newest first, above the button that clears them
        main.findViewById(R.id.ll_search).performClick();
        SearchActivity again = follow(main, SearchActivity.class);
        settle(500);
        assertEquals("[Park, Li Si, 清除搜索历史]", texts(again.findViewById(R.id.search_history)).toString());
    }

    /** three searches in a row: the history lists them newest first, the older ones in their order */
    @Test
    @Config(application = Application.class)
    public void threeKeywordsStayInTheHistoryNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        SPSearchUtil.getInstance(app).setSearchWords("");
        SearchTabActivity.saveSearchKeyword(app, "a");
        SearchTabActivity.saveSearchKeyword(app, "b");
        SearchTabActivity.saveSearchKeyword(app, "c");
        String history = SPSearchUtil.getInstance(app).getSearchWords();
        SPSearchUtil.getInstance(app).setSearchWords("");
        assertEquals("c®b®a®", history);
    }
}
