/*
 * Searches documents on the server by keyword and shows the results in a pull-to-refresh list,
 * treating a reply of fewer than ten items as the last page. onChanged stores the keyword,
 * rebuilds the adapter over the shared filerList and requests page 0. The server-search button and
 * the pull gestures send further requests through sendRequest, which records the page being
 * fetched. Replies arrive on the handler, which sends page 0 to handleSuccess to replace the list
 * and later pages to handlePageSuccess to append. handleFailure rolls the page counter back, and
 * the page, keyword and hasMore fields are state that every request path reads and writes.
 */
package com.alritro.nest.search.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchDocumentAdapter;
import com.alritro.nest.search.net.SearchDocumentRequest;
import com.alritro.nest.search.net.json.SearchDocumentListJson;
import com.alritro.park.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索-文档
 */
public class SearchDocumentFragment extends SearchBaseFragment {
    /**
     * Empty-result view, shown in place of the list when the first page returns no items.
     */
    private LinearLayout no_document;
    private PullToRefreshListView listView;
    private SearchDocumentAdapter adapter;
    /**
     * Backing list handed to each adapter instance; the reply handlers clear and fill this same
     * object, so adapters rebuilt in onChanged see the same data.
     */
    private List<FileBean> filerList = new ArrayList<FileBean>();

    /**
     * Zero-based index of the page most recently requested; the handler reads it to decide whether
     * a reply replaces or extends the list.
     */
    private int page = 0;
    private String keyword = "";
    private String savePath = "";
    /**
     * True when the last reply held ten or more items, so a pull-up may ask for the next page.
     */
    private boolean hasMore = false;

    /**
     * Stores the given type in the arguments bundle under "type" before returning the new
     * fragment.
     */
    public static SearchDocumentFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        SearchDocumentFragment fragment = new SearchDocumentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = NSIMService.getInstance(context).getNid();
        savePath = FilePathUtil.getAppPath(context) + "/document/" + userId + "/";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the empty view, the pull-to-refresh list and the server-search
        // button; the button's clicks go to onClick in this fragment.
        View view = inflater.inflate(R.layout.fragment_search_result_local, container, false);
        no_document = (LinearLayout) view.findViewById(R.id.search_result_0);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
        view.findViewById(R.id.button_search_from_server).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is first built with the empty keyword; onChanged replaces it once a real
        // keyword is set.
        adapter = new SearchDocumentAdapter(context, filerList, keyword);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pulling stays off until the first request, since sendRequest is what turns on both
        // directions and registers the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is treated as one past the adapter index, so position minus one picks the bean;
        // only entries with a non-empty id that are not folders open the download screen.
        if (position <= adapter.getCount()) {
            FileBean bean = adapter.getItem(position - 1);
            if (!bean.getId().equals("") && !bean.isFolder()) {
                Intent intent = new Intent();
                intent.setClass(context, DownloadSingleDocumentActivity.class);
                intent.putExtra("FileBean", bean);
                // The context is cast to SearchTabActivity, so the fragment must be hosted by that
                // activity.
                AppManager.getAppManager().startActivity(((SearchTabActivity) context), intent, getString(R.string.search));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_from_server:
                // An empty keyword sends nothing; otherwise the request reuses the current page
                // value rather than resetting it.
                if (!keyword.equals("")) {
                    sendRequest(page, keyword);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChanged(Context context, String keyword) {
        super.onChanged(context, keyword);
        // Stored so that the button and pull handlers search for the same text later.
        this.keyword = keyword;

        NSMeapLogger.i("keyword :: " + keyword);

        // A new adapter over the same filerList carries the new keyword; setting it on the list
        // replaces the previous adapter.
        adapter = new SearchDocumentAdapter(context, filerList, keyword);
        listView.setAdapter(adapter);

        //请求网络数据
        sendRequest(0, keyword);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //接口请求成功
                case SearchDocumentRequest.MSG_SEARCH_DOCUMENT_SUCCESS:
                    // page holds the value set by the most recent sendRequest, so a reply to page
                    // 0 replaces the list and any other page appends to it.
                    if (page == 0) {
                        handleSuccess(context, msg);
                    } else {
                        handlePageSuccess(context, msg);
                    }
                    break;
                case SearchDocumentRequest.MSG_SEARCH_DOCUMENT_FAILURE: //接口请求失败
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    /**
     * Every request enables pulling in both directions and registers this fragment as the refresh
     * listener, then records the page before the call so the reply handler can read it.
     */
    private void sendRequest(int page, String keyword) {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        showDialogLoading();
        this.page = page;
        SearchDocumentRequest.searchFilerRelation(context, handler, page, keyword);
    }

    private List<FileBean> getFileBeanList(String path, String keyword) {
        //设置刷新状态
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        List<FileBean> list = new ArrayList<FileBean>();
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    NSMeapLogger.i(child.getName() + "," + child.isFile());
                    if (child.isFile() && child.getName().toLowerCase().contains(keyword.toLowerCase())) {
                        NSMeapLogger.i(child.getName() + "," + child.isFile());
                        list.add(getFileBean(child));
                    }
                }
            }
        }
        return list;
    }

    private FileBean getFileBean(File file) {
        FileBean bean = new FileBean();
        bean.setName(file.getName());
        bean.setFile(file);
        bean.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified())));
        if (file.isFile()) {
            bean.setSize(file.length());
        } else {
            bean.setSize((long) 0);
        }
        if (file.isDirectory()) {
            bean.setIsFolder(true);
            bean.setIcon(R.mipmap.icon_document_type_folder);
        } else {
            bean.setIcon(DocumentUtils.getFileIcon(context, bean.getName()));
        }
        return bean;
    }

    /**
     * Handles the reply to page 0: it clears the list, then, if the response holds data, fills it
     * and picks the pull mode from the reply size.
     */
    private void handleSuccess(Context context, Message msg) {
        //隐藏loading状态
        dismissDialogLoading();
        //设置刷新状态
        listView.onRefreshComplete();

        // The list is cleared before the body is parsed, so an error body or exception still
        // leaves the view empty; the adapter is notified of the clear right away.
        filerList.clear();
        adapter.notifyDataSetChanged();
        try {
            if (msg.obj != null) {
                //响应头
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                        //转为List集合
                        List<FileBean> list = SearchDocumentListJson.getList(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            //设置显示列表，隐藏无数据提示界面
                            showEmptyView(no_document, false);
                            showEmptyView(listView, true);

                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Fewer than ten items marks the last page: for 7 items hasMore
                            // becomes false and only pull-down stays enabled, while 10 items keep
                            // both directions so a pull-up can fetch page 1.
                            if (list.size() < 10) {
                                hasMore = false;
                                //设置刷新状态
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            //设置显示无数据提示界面，隐藏列表
                            showEmptyView(no_document, true);
                            showEmptyView(listView, false);
                        }
                    } else {
                        //ErrorBean
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        // A response with no data bean is only logged from its error bean; the
                        // list stays cleared and no toast is shown.
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            // Any exception while reading or converting the response is printed and dropped,
            // leaving the list as it was after the clear.
            e.printStackTrace();
        }
    }

    /**
     * Handles replies to pages after the first: items are appended to the current list, which is
     * never cleared here.
     */
    private void handlePageSuccess(Context context, Message msg) {
        //隐藏loading状态
        dismissDialogLoading();
        //设置刷新状态
        listView.onRefreshComplete();

        try {
            if (msg.obj != null) {
                //响应头
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                        //转为List集合
                        List<FileBean> list = SearchDocumentListJson.getList(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            filerList.addAll(list);
                            adapter.notifyDataSetChanged();
                            if (list.size() < 10) {
                                hasMore = false;
                                //设置刷新状态
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                hasMore = true;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // An empty later page ends paging: hasMore turns false, pull-up is
                            // switched off and a toast says there is no more data.
                            hasMore = false;
                            //设置刷新状态
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }
                    } else {
                        //ErrorBean
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        // As in handleSuccess, only the error bean is logged; the items already
                        // shown stay in place.
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a failed request: it stops the loading and refresh states, undoes the page step and
     * reports the error.
     */
    private void handleFailure(Message msg) {
        //隐藏loading状态
        dismissDialogLoading();
        //设置刷新状态
        listView.onRefreshComplete();
        // Rolls back the increment made by onPullUpToRefresh so the failed page is asked for
        // again: after a failure on page 2 the counter goes back to 1 and the next pull-up
        // requests 2 once more, while page 0 stays 0.
        if (page > 0) {
            page = page - 1;
        }

        if (msg.obj != null) {
            //服务端异常
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapLogger.i("NSMeapHttpServerErrorException");
                NSMeapHttpServerErrorException nsMeapHttpServerErrorException = (NSMeapHttpServerErrorException) msg.obj;
                int serverCode = nsMeapHttpServerErrorException.serverCode;
                String message = nsMeapHttpServerErrorException.message;
                String detail = nsMeapHttpServerErrorException.detail;
                // The toast text joins code, message and detail with no separators.
                NSMeapToast.showToast(context, serverCode + message + detail);
            } else {
                // Any other failure object goes to the inherited handleError.
                handleError(msg);
            }
        } else {
            NSMeapLogger.e("msg.obj is null.");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // With no keyword a pull-down only closes the refresh indicator and shows a toast instead
        // of searching.
        if (TextUtils.isEmpty(keyword)) {
            //设置刷新状态
            listView.onRefreshComplete();
            NSMeapToast.showToast(context, R.string.toast_search_all_document);
        } else {
            // A pull-down restarts from page 0, so its reply goes to handleSuccess and replaces
            // the list.
            page = 0;
            hasMore = true;

            //设置刷新状态
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, this.keyword);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // hasMore is set only by the reply handlers and onPullDownToRefresh; when it is false the
        // pull is closed and only pull-down is left enabled.
        if (hasMore) {
            page += 1;
            //设置刷新状态
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            sendRequest(page, this.keyword);
        } else {
            hasMore = false;
            //设置刷新状态
            listView.onRefreshComplete();
            //设置刷新状态
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
