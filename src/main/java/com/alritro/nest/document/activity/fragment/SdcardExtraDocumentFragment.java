/*
 * Lists the files on a removable SD card and lets the user walk into folders with a breadcrumb bar
 * and tick files for selection. getExtraPath asks SdCardUtil for the card's path and hands it to
 * setListView, which refills fileBeanList, the list backing the adapter, from that directory.
 * onItemClick either descends into a folder or toggles a file. Descending pushes a breadcrumb
 * TextView onto the navigateLinked stack and into layout_document_navigate2. After either case the
 * current selection is written into the static SdcardDocumentActivity.mapFileBean, keyed by folder
 * path. Back presses, breadcrumb taps and the root button pop that stack and reload the matching
 * folder.
 */
package com.alritro.nest.document.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.activity.SdcardDocumentActivity;
import com.alritro.nest.document.activity.adapter.FileAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.document.utils.FileBeanListNameSorter;
import com.alritro.nest.document.utils.SdCardUtil;
import com.alritro.nest.document.utils.SdcardFileFilter;
import com.alritro.park.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Description : 外置SD卡文件列表<br>
 */
public class SdcardExtraDocumentFragment extends DocumentFragment {

    private ListView listView;
    private FileAdapter adapter;
    private TextView no_document;
    private TextView button_document_navigate;
    private LinearLayout layout_document_navigate3;
    private LinearLayout layout_document_navigate2;  //导航路径容器

    /**
     * Breadcrumbs in the order they were opened, each a TextView tagged under R.id.menu with its
     * folder path; the top is the folder on screen, and the stack mirrors the children of
     * layout_document_navigate2.
     */
    private Stack<View> navigateLinked = new Stack<View>();  //本地文件目录路径存放
    private String mCurrentPath = "";

    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<FileBean> fileBeanList = new ArrayList<>();

    /**
     * Created without a Looper argument, so it posts to the thread that builds the fragment; used
     * to defer list and breadcrumb changes.
     */
    private Handler handler = new Handler();

    public static SdcardExtraDocumentFragment newInstance() {
        Bundle args = new Bundle();
        SdcardExtraDocumentFragment fragment = new SdcardExtraDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_sdcard, container, false);
        button_document_navigate = (TextView) view.findViewById(R.id.button_document_navigate);
        button_document_navigate.setOnClickListener(this);
        layout_document_navigate3 = (LinearLayout) view.findViewById(R.id.layout_document_navigate3);
        layout_document_navigate2 = (LinearLayout) view.findViewById(R.id.layout_document_navigate2);

        no_document = (TextView) view.findViewById(R.id.no_document);
        listView = (ListView) view.findViewById(R.id.list_document_upload);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        button_document_navigate.setText(R.string.radio_button_document_sdcard);
        adapter = new FileAdapter(context, fileBeanList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Loads the card's root folder once the views and the adapter exist.
        getExtraPath(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FileBean fileBean = adapter.getItem(position);
        // The folder's contents are loaded first; its breadcrumb is added in a posted runnable,
        // after the current click handling ends.
        if (fileBean.isFolder()) {
            //点击文件夹，进入下一层
            setListView(fileBean.getFile().getPath());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    layout_document_navigate3.setVisibility(View.VISIBLE);
                    String navigatePath = fileBean.getFile().getPath();
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_document_navigate, null);
                    textView.setText(fileBean.getName());  //设置导航路径
                    textView.setTag(R.id.menu, navigatePath); //设置导航路径tag
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a crumb pops crumbs until it finds the tapped one, removes
                            // each popped crumb from the bar and pushes the tapped one back. With
                            // stack A, B, C, tapping A removes C and B and reloads A; tapping C
                            // finds it first (positon 1) and reloads nothing, since C is already
                            // shown.
                            final String navigatePath = v.getTag(R.id.menu).toString();
                            int positon = 0;
                            while (!navigateLinked.isEmpty()) {
                                final View view = navigateLinked.pop();
                                positon++;
                                if (view.getTag(R.id.menu).equals(v.getTag(R.id.menu))) {
                                    if (positon == 1) {
                                        navigateLinked.add(view);
                                    } else {
                                        navigateLinked.add(view);
                                        setListView(navigatePath); //文件列表展示
                                    }
                                    break;
                                } else {
                                    //删除view
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            layout_document_navigate2.removeView(view);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    navigateLinked.add(textView); //添加到navigateLinked
                    layout_document_navigate2.addView(textView);
                }
            });

        } else {
            //选中文件
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_document_checkbox);
            // The row's checkbox is toggled directly, and its new state is copied into the bean.
            checkBox.setChecked(!checkBox.isChecked());
            fileBean.setIsSelected(checkBox.isChecked());
        }

        //选择项总
        List<FileBean> fileBeans = new ArrayList<>();
        // Only rows of the folder on screen are inspected.
        for (FileBean bean : fileBeanList) {
            if (bean.isSelected()) {
                fileBeans.add(bean);
            }
        }

        //将选择项放入key-value集合中
        NSMeapLogger.i("list.size() :: " + fileBeans.size());
        if (fileBeans.size() > 0) {
            // All beans come from one directory listing, so every iteration writes the same parent
            // path with the same list, leaving one entry for the current folder that holds its
            // full selection.
            for (FileBean bean : fileBeans) {
                //key为选择项的父文件夹路径，已存在则覆盖
                String path = bean.getFile().getParentFile().getPath();
                SdcardDocumentActivity.mapFileBean.put(path, fileBeans);
            }
        } else {
            //没有选择项，删除当前点击项路径对应的key
            String path = fileBean.isFolder() ? fileBean.getFile().getPath() : fileBean.getFile().getParentFile().getPath();
            // For a folder click, setListView has already cleared fileBeanList and refills it only
            // in a posted runnable, so this branch runs with the entered folder's own path and
            // drops any entry stored for it.
            if (SdcardDocumentActivity.mapFileBean != null) {
                if (SdcardDocumentActivity.mapFileBean.get(path) != null && !SdcardDocumentActivity.mapFileBean.get(path).isEmpty()) {
                    SdcardDocumentActivity.mapFileBean.remove(path);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_document_navigate:
                // The root button empties the breadcrumbs and reloads the card's top folder.
                layout_document_navigate2.removeAllViews(); //移除所有的navigate
                navigateLinked.clear();
                getExtraPath(context);
                break;
            default:
                break;
        }
    }

    /**
     * 显示文件列表
     *
     * @return 路径是否为存在的文件夹
     */
    private boolean setListView(final String path) {
        // Clearing and notifying right away removes the old rows even if the new path cannot be
        // listed.
        mCurrentPath = path;
        fileBeanList.clear();
        adapter.notifyDataSetChanged();
        File file = new File(path);
        boolean isDirectory = true;
        if (file.exists() && file.isDirectory()) {
            // SdcardFileFilter decides which entries are shown; a null result leaves the list
            // empty and the visibility of both views unchanged.
            final File[] listFiles = file.listFiles(new SdcardFileFilter());
            if (listFiles != null) {
                if (listFiles.length > 0) {
                    // Rows are added in a posted runnable, so right after setListView returns,
                    // fileBeanList is still empty.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (File tmp : listFiles) {
                                fileBeanList.add(getFileBean(tmp));
                            }

                            //排序
                            FileBeanListNameSorter listSorter = new FileBeanListNameSorter();
                            Collections.sort(fileBeanList, listSorter);
                            adapter.notifyDataSetChanged();

                            showEmptyView(no_document, false);
                            showEmptyView(listView, true);
                        }
                    });

                } else {
                    no_document.setText(R.string.text_document_no_data);
                    showEmptyView(no_document, true);
                    showEmptyView(listView, false);
                }

            }

        } else {
            // A missing or non-folder path shows the empty view with whatever text it last had and
            // returns false.
            showEmptyView(no_document, true);
            showEmptyView(listView, false);
            isDirectory = false;
        }
        return isDirectory;
    }


    /**
     * 填充FileBean数据
     *
     * @param file
     * @return
     */
    private FileBean getFileBean(File file) {
        FileBean fileBean = new FileBean();
        fileBean.setFile(file);

        // Modification time keeps only the day, as yyyy-MM-dd.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = simpleDateFormat.format(new Date(file.lastModified()));
        fileBean.setTime(date); //文件修改时间

        //长度
        if (file.isFile()) {
            // Folders, and anything else that is not a plain file, get size 0.
            long fileLength = file.length(); //得到文件长度
            fileBean.setSize(fileLength);
        } else {
            fileBean.setSize(0);
        }
        // Only entries that are not folders are marked editable; folders get the fixed folder
        // icon, and files get an icon DocumentUtils picks from the name.
        if (file.isDirectory()) {
            //得到文件夹icon
            fileBean.setIsFolder(true);
            fileBean.setIcon(R.mipmap.icon_document_type_folder);
        } else {
            fileBean.setIcon(DocumentUtils.getFileIcon(context, file.getName()));
            fileBean.setIsEdit(true); //可以进入下一步操作
        }
        // The name is set after the icon has already been looked up with file.getName().
        fileBean.setName(file.getName());
        return fileBean;
    }


    @Override
    public boolean onBackPressed() {
        NSMeapLogger.e("onBackPressed" + navigateLinked.size());
        // When a child fragment exists it alone decides, and its result is returned as is, even
        // false, with no breadcrumb handling here.
        if (fragment != null) {
            return fragment.onBackPressed();
        } else {
            NSMeapLogger.e("onBackPressed" + navigateLinked.size());
            //fragment本身Back的处理流程
            if (navigateLinked.size() > 1) {
                // With more than one crumb, the top one is dropped from the stack and the bar, and
                // the new top is read by popping and re-pushing it. For example, stack A, B
                // becomes A, and A's folder is listed.
                final View closedCrumb = navigateLinked.pop();
                layout_document_navigate2.removeView(closedCrumb);

                View parentCrumb = navigateLinked.pop();
                navigateLinked.add(parentCrumb);
                String backPath = (String)parentCrumb.getTag(R.id.menu);
                setListView(backPath);
                return true;
            } else if (navigateLinked.size() == 1) {
                layout_document_navigate2.removeAllViews(); //移除所有的navigate
                navigateLinked.clear();
                getExtraPath(context);
                return true;
            } else {
                // With no crumbs the press is left to the caller.
                return false;
            }
        }
    }


    /**
     * 判断外部存储设备列表是否有值，获取SD卡路径
     */
    private void getExtraPath(Context context) {
        SdCardUtil sdCardInfo;
        try {
            // The SdCardUtil singleton is initialised on every call and given a new listener that
            // receives the card's path.
            sdCardInfo = SdCardUtil.getInstance();
            sdCardInfo.init(context);
            sdCardInfo.setExtraSDCardListener(new SdCardUtil.ExtraSDCardListener() {
                @Override
                public void getExtraPath(String path) {
                    // A path equal to the primary external storage means there is no separate
                    // card; then the no-card text is shown through the handler.
                    if (!path.equals(Environment.getExternalStorageDirectory().getPath())) {
                        mCurrentPath = path; // 有外置设备
                        NSMeapLogger.i("mCurrentPath :: " + mCurrentPath);
                        setListView(mCurrentPath);
                    } else {
                        //没有外置SDCard设备
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                no_document.setText(R.string.text_document_no_sdcard);
                                showEmptyView(no_document, true);
                                showEmptyView(listView, false);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // If SdCardUtil throws, the trace is printed and the list keeps its previous contents.
            e.printStackTrace();
        }
    }
}
