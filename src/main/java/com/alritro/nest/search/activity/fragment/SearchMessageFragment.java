/*
 * Searches messages by keyword, first in the local database and then, on request, on the server,
 * showing results in a pull-to-refresh list. onChanged stores the keyword, rebuilds the adapter
 * over the shared portMessageList and fills it from the DAO with pulling disabled. The
 * server-search button and the pull gestures call sendRequest with the page counter as start row.
 * Replies arrive on the handler, which routes page 0 to handleSuccess to replace the list and
 * report the server's total, and later pages to handlePageSuccess to append. handleFailure rolls
 * the page counter back so a failed page can be requested again.
 */
package com.alritro.nest.search.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.message.external.MessageManager;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.nest.search.activity.adapter.SearchMessageAdapter;
import com.alritro.nest.search.net.SearchMessageRequest;
import com.alritro.nest.search.net.json.SearchNoticeListJson;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索-符合的消息
 */
public class SearchMessageFragment extends SearchBaseFragment {
    private PullToRefreshListView listView;
    private SearchMessageAdapter adapter;
    /**
     * Backing list shared by every adapter instance; the database query and both reply handlers
     * clear or extend this object in place.
     */
    private List<MessageContentBean> portMessageList = new ArrayList<MessageContentBean>();
    private LinearLayout no_message;

    private String keyword = "";
    /**
     * Page index used as the start row of the next request; callers set it before sendRequest,
     * which does not store it itself.
     */
    private int page = 0;
    /**
     * True when the last reply held ten or more items, allowing a pull-up to fetch the next page.
     */
    private boolean hasMore = false;

    /**
     * Stores the given type in the arguments bundle under "type" before returning the new
     * fragment.
     */
    public static SearchMessageFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        SearchMessageFragment fragment = new SearchMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_local, container, false);
        no_message = (LinearLayout) view.findViewById(R.id.search_result_0);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_search_result);
        view.findViewById(R.id.button_search_from_server).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new SearchMessageAdapter(context, portMessageList, keyword);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pulling stays off until the first server request, because sendRequest switches on both
        // directions and registers the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs the visibility change after passing it to the base class.
        NSMeapLogger.i("isVisibleToUser :: " + isVisibleToUser);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is taken as one past the adapter index; the selected bean is opened through the
        // message component with an empty third argument.
        if (position <= adapter.getCount()) {
            MessageContentBean messageContentBean = adapter.getItem(position - 1);
            MessageManager.getInstance().getMessageCI().openMessageDetail(context, messageContentBean, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search_from_server:
                // An empty keyword sends nothing.
                if (!keyword.equals("")) {
                    // The server search always starts again from the first page.
                    page = 0;
                    sendRequest(context, handler, page, keyword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A keyword change searches only the local database; server results come from the button or a
     * pull.
     */
    @Override
    public void onChanged(Context context, String keyword) {
        super.onChanged(context, keyword);
        this.keyword = keyword;

        NSMeapLogger.i("keyword :: " + keyword);

        // A fresh adapter over the same portMessageList carries the new keyword for display.
        adapter = new SearchMessageAdapter(context, portMessageList, keyword);
        listView.setAdapter(adapter);

        //从数据库查询数据
        getDataFromDB();
    }

    /**
     * Enables both pull directions and registers this fragment for refresh callbacks before every
     * request, then shows the loading dialog while the search runs with startRow as the page.
     */
    private void sendRequest(Context context, Handler handler, int startRow, String keyword) {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        showDialogLoading();
        SearchMessageRequest.search(context, handler, startRow, keyword);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 接口请求成功
                case SearchMessageRequest.MSG_SEARCH_MESSAGE_SUCCESS:
                    // page is read when the reply arrives, so callers must set it before
                    // sendRequest; a reply to page 0 replaces the list and any other page appends.
                    if (page == 0) {
                        handleSuccess(msg);
                    } else {
                        handlePageSuccess(msg);
                    }
                    break;
                // 接口请求失败
                case SearchMessageRequest.MSG_SEARCH_MESSAGE_FAILURE:
                    dismissDialogLoading();
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards, which does nothing by
            // default.
            return false;
        }
    });

    /**
     * Fills the list from the local database: the DAO is given the keyword wrapped in percent
     * signs, the list is replaced with its results, and the empty view is shown when nothing
     * matches.
     */
    private void getDataFromDB() {
        //设置刷新状态
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        //从数据库按关键字查询消息
        List<MessageContentBean> messageContentBeanList = MessageContentDao.getInstance(context).findAllMessageSearchByKeyword("%" + keyword + "%");
        NSMeapLogger.i("messageContentBeanList :: " + messageContentBeanList.size());

        // The list is cleared before adding, so results from an earlier keyword or server page
        // never remain.
        portMessageList.clear();
        if (messageContentBeanList.size() > 0) {
            portMessageList.addAll(messageContentBeanList);
        }
        if (portMessageList.size() > 0) {
            //设置显示列表，隐藏无数据提示界面
            showEmptyView(no_message, false);
            showEmptyView(listView, true);

            // notifyDataSetChanged runs only on the non-empty branch; when nothing matched, the
            // list view is hidden instead.
            adapter.notifyDataSetChanged();
        } else {
            //设置显示无数据提示界面，隐藏列表
            showEmptyView(no_message, true);
            showEmptyView(listView, false);
        }
    }

    /**
     * Handles the reply to page 0: clears the list, passes the server's total count to the host
     * activity, then fills the list and picks the pull mode.
     */
    private void handleSuccess(Message msg) {
        //隐藏loading状态
        dismissDialogLoading();
        //设置刷新状态
        listView.onRefreshComplete();

        portMessageList.clear();
        adapter.notifyDataSetChanged();
        try {
            if (msg.obj != null) {
                //响应头
                if (msg.obj instanceof NSMeapHttpResponse) {
                    NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
                    DataBean dataBean = httpResponse.getBody().getResponseBean();
                    if (dataBean != null) {
                        //获取返回的总数
                        if (dataBean.getEndpointValue("multi.total") != null) {
                            int count = (int) dataBean.getEndpointValue("multi.total");
                            NSMeapLogger.i("count :: " + count);
                            if (((SearchTabActivity) context).getCountListener() != null) {
                                ((SearchTabActivity) context).getCountListener().count(count);
                            }
                        }
                        //转为List集合
                        List<MessageContentBean> list = SearchNoticeListJson.getList(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            //设置显示列表，隐藏无数据提示界面
                            showEmptyView(no_message, false);
                            showEmptyView(listView, true);

                            portMessageList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // A reply shorter than ten items is treated as the last page: 4 items
                            // leave only pull-down enabled, while 10 items keep pull-up available
                            // for page 1.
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
                            showEmptyView(no_message, true);
                            showEmptyView(listView, false);
                        }
                    } else {
                        //ErrorBean
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
                        // With no data bean only the error bean is logged; the cleared list stays
                        // empty and the empty view is not changed.
                        NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                    }
                } else {
                    NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
                }
            } else {
                NSMeapLogger.e("msg.obj is null.");
            }
        } catch (Exception e) {
            // Exceptions while reading the response are printed and dropped; the list keeps
            // whatever was added before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Appends a later page to the current list without clearing it, and does not report a total.
     */
    private void handlePageSuccess(Message msg) {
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
                        List<MessageContentBean> list = SearchNoticeListJson.getList(context, dataBean);
                        NSMeapLogger.i("list.size() :: " + list.size());
                        if (list.size() > 0) {
                            portMessageList.addAll(list);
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
                            // An empty later page ends paging: pull-up is switched off and the
                            // no-more-data toast is shown.
                            hasMore = false;
                            //设置刷新状态
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            NSMeapToast.showToast(context, R.string.text_document_no_data_more);
                        }
                    } else {
                        //ErrorBean
                        DataBean errorBean = httpResponse.getBody().getErrorBean();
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
        // Undoes the increment from onPullUpToRefresh so the same page is asked for again: a
        // failure on page 3 leaves 2, and the next pull-up requests 3.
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

    /**
     * Unlike the document search, a pull-down does not check for an empty keyword; it resets to
     * page 0 so the reply replaces the list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 0;
        hasMore = true;

        //设置刷新状态
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        sendRequest(context, handler, page, keyword);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // When hasMore is false the pull is closed and only pull-down remains enabled.
        if (hasMore) {
            page += 1;
            //设置刷新状态
            listView.setMode(PullToRefreshBase.Mode.BOTH);

            sendRequest(context, handler, page, keyword);
        } else {
            hasMore = false;
            //设置刷新状态
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
