/*
 * Shows the user's profile page: photo, name and sex icon read from OwnShareUtil storage, two
 * approval counters fetched on each resume, and a set of buttons that open settings, profile
 * details, app lists or embedded apps. Every click goes through onClick, where several work
 * entries are first gated on the bound tenant id. Network results come back through the single
 * mHandler. MineRequest reports the counts there, and the avatar upload started from
 * onActivityResult through modifyPhoto reports its stored file token, which is written back to
 * storage and redisplayed. The loading dialog opened before an upload is closed by the handler's
 * upload-result cases or by the failure path.
 */
package com.alritro.nest.mine.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.util.HomeOpenApp;
import com.alritro.nest.market.activity.AppListActivity;
import com.alritro.nest.market.utils.QROpenAppUtil;
import com.alritro.nest.mine.net.MineRequest;
import com.alritro.nest.personalinfo.PersonalInfoActivity;
import com.alritro.nest.setting.activity.SettingsActivity;
import com.alritro.nest.utils.ImageUtils;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.Tools;
import com.alritro.park.R;
import com.alritro.util.OwnShareUtil;

public class MineFragment extends MineBaseFragment {
    /**
     * Request code matched in onActivityResult; a result under this code carries the chosen
     * image's file name and starts the avatar upload.
     */
    private static final int SETTING_HEAD_IMG = 300;
    private ImageView mSex;
    private ImageView mHeadImage;
    private TextView mUserName;
    private OwnShareUtil ownShareUtil;
    /**
     * Built once in onCreate and reused by every displayImage call, so the initial show, the
     * resume refresh and the post-upload refresh all use the same placeholder, caching and
     * displayer.
     */
    private DisplayImageOptions options;
    /**
     * Read once in onCreate and passed along with each avatar upload.
     */
    private String companyId;
    /**
     * Last file name received from the image result; it is only handed on to modifyPhoto.
     */
    private String headImageName;
    /**
     * Labels formatted from a string resource with a count; set to 0 in onActivityCreated and
     * replaced only when the count request succeeds.
     */
    private TextView matters_todo_count;
    private TextView matters_done_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty URI, a failed load and a load in progress all show the default photo icon.
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and IN_SAMPLE_INT
        // downsamples by whole-number factors while decoding.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.icon_mine_photo_default)
                .showImageOnFail(R.mipmap.icon_mine_photo_default)
                .showImageOnLoading(R.mipmap.icon_mine_photo_default).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true).displayer(new RoundBitmapDisplayer(0)).build();
        ownShareUtil = OwnShareUtil.getInstance(context);
        companyId = NSIMService.getInstance(context).getCompanyId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_main_mine, container, false);
        // Each view registered with this listener is dispatched to onClick below, which switches
        // on the view id.
        view.findViewById(R.id.button_settings).setOnClickListener(this);//设置
        mSex = (ImageView) view.findViewById(R.id.personal_info_sex);
        mHeadImage = (ImageView) view.findViewById(R.id.user_head_photo);
        mHeadImage.setOnClickListener(this);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mUserName.setOnClickListener(this);

        view.findViewById(R.id.button_mine_assets_balance).setOnClickListener(this);//资产余额
        view.findViewById(R.id.button_mine_trade_payment).setOnClickListener(this);//交易支付
        view.findViewById(R.id.button_mine_my_card_bag).setOnClickListener(this);//我的卡包
        matters_todo_count = (TextView) view.findViewById(R.id.button_mine_matters_todo);
        matters_todo_count.setOnClickListener(this);//待办事项
        matters_done_count = (TextView) view.findViewById(R.id.button_mine_matters_done);
        matters_done_count.setOnClickListener(this);//已办事项
        view.findViewById(R.id.button_mine_personal_self_help_more).setOnClickListener(this);//个人自助-更多
        view.findViewById(R.id.button_mine_intelligent_entrance_guard).setOnClickListener(this);//智能门禁
        view.findViewById(R.id.button_mine_personal_document).setOnClickListener(this);//个人档案
        view.findViewById(R.id.button_mine_weekly_work_report).setOnClickListener(this);//每周工作汇报
        view.findViewById(R.id.button_mine_personal_activities).setOnClickListener(this);//个人活动
        view.findViewById(R.id.button_mine_life_service_more).setOnClickListener(this);//生活服务-更多
        view.findViewById(R.id.button_mine_my_delivery).setOnClickListener(this);//我的配送
        view.findViewById(R.id.button_mine_real_time_traffic_status).setOnClickListener(this);//实时路况
        view.findViewById(R.id.button_mine_bus_inquiry).setOnClickListener(this);//公交查询
        view.findViewById(R.id.button_mine_traffic_reminder).setOnClickListener(this);//违章提醒
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stored photo value is turned into a URL by UcManager.getDownloadUrl; with nothing
        // stored, the default icon is set as background and no load starts.
        if (!TextUtils.isEmpty(ownShareUtil.getUserPhoto())) {
            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, ownShareUtil.getUserPhoto()),
                    mHeadImage, options);
        } else {
            mHeadImage.setBackgroundResource(R.mipmap.icon_mine_photo_default);
        }
        mUserName.setText(ownShareUtil.getUserName());
        // "0" selects the male icon and "1" the female one; any other value, including null, gets
        // the secret icon.
        String sex = ownShareUtil.getUserSex();
        mSex.setBackgroundResource("0".equals(sex) ? R.mipmap.icon_mine_sex_male
                : "1".equals(sex) ? R.mipmap.icon_mine_sex_female : R.mipmap.icon_mine_sex_secret);

        // Counters start at 0 here; the real numbers arrive only after the request fired in
        // onResume succeeds.
        matters_todo_count.setText(getString(R.string.mine_matters_todo, 0));
        matters_done_count.setText(getString(R.string.mine_matters_done, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fired on every resume, so the counts refresh each time the page comes back to the front;
        // the answer arrives later at mHandler as a success or failure message.
        MineRequest.getMyCount(context, mHandler);
        // Re-reads the stored photo and name so values written to storage while the fragment was
        // paused show up. Any exception is only printed, so the resume itself is not aborted.
        try {
            if (!TextUtils.isEmpty(ownShareUtil.getUserPhoto())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, ownShareUtil.getUserPhoto()),
                        mHeadImage, options);
            } else {
                mHeadImage.setBackgroundResource(R.mipmap.icon_mine_photo_default);
            }

            mUserName.setText(ownShareUtil.getUserName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null data intent is handled. resultCode is not checked, so any result under
        // SETTING_HEAD_IMG that carries an intent goes on to the upload.
        if (data != null) {
            switch (requestCode) {
                case SETTING_HEAD_IMG:
                    // An empty or missing "fileName" extra is turned away in modifyPhoto with a
                    // picture-format toast.
                    headImageName = data.getStringExtra("fileName");
                    modifyPhoto(headImageName);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_settings://设置
                Intent intent = new Intent(context, SettingsActivity.class);
                // Started through AppManager with an empty third argument, while the profile
                // entries below pass the mine title string.
                AppManager.getAppManager().startActivity(context, intent, "");
                break;
            case R.id.user_head_photo://头像
                intent = new Intent(context, PersonalInfoActivity.class);
                AppManager.getAppManager().startActivity(context, intent, context.getString(R.string.title_mine));
                break;
            case R.id.user_name://用户姓名
                intent = new Intent(context, PersonalInfoActivity.class);
                AppManager.getAppManager().startActivity(context, intent, context.getString(R.string.title_mine));
                break;
            case R.id.button_mine_assets_balance://资产余额
                NSMeapToast.showToast(context, "开发中...");
                break;
            case R.id.button_mine_trade_payment://交易支付
                NSMeapToast.showToast(context, "开发中...");
                break;
            case R.id.button_mine_my_card_bag://我的卡包
                NSMeapToast.showToast(context, "开发中...");
                break;
            case R.id.button_mine_matters_todo://待办事项
                // When the bound tenant id equals "000", this and the other gated entries call
                // showDialog instead of opening anything.
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    // The identifier string is passed unchanged to QROpenAppUtil.openApp.
                    QROpenAppUtil.openApp(context, "1mlNLUAWCeD1pY3jD0S13ylo", "");
                }
                break;
            case R.id.button_mine_matters_done://已办事项
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    QROpenAppUtil.openApp(context, "XqS7Sj21iB9Zoi9QJN5TELD4", "");
                }
                break;
            case R.id.button_mine_personal_self_help_more://个人自助-更多
                // Uses return rather than break; the effect is the same because nothing follows
                // the switch.
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                    return;
                }
                // Opens the app list for the given list id, passing the personal self-help string
                // resource.
                AppListActivity.startAppList(context, "ff80808159392bb8015939b2143a01fd", R.string.mine_personal_self_help);
                break;
            case R.id.button_mine_intelligent_entrance_guard://智能门禁
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    QROpenAppUtil.openApp(context, "t1vmVlumHpCAYIfdKV1Y5A0q", "");
                }
                break;
            case R.id.button_mine_personal_document://个人档案
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    HomeOpenApp.openAppWithId(context, "EnergyConsumptionMonitoring", "", "");
                }
                break;
            case R.id.button_mine_personal_activities://个人活动
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    HomeOpenApp.openAppWithId(context, "9z3cthiJpY9FeDCov3bJqZlX", "", "");
                }
                break;
            case R.id.button_mine_weekly_work_report://每周工作汇报
                if (("000").equals(SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId())) {
                    showDialog();
                } else {
                    NSMeapToast.showToast(getActivity(),"集成中...");
                }
                break;
            // From here to the end of the switch, entries are not gated on the tenant id and open
            // directly.
            case R.id.button_mine_life_service_more://生活服务-更多
                AppListActivity.startAppList(context, "ff80808159392bb8015939a00b430103", R.string.mine_life_service);
                break;
            case R.id.button_mine_my_delivery://我的配送
                HomeOpenApp.openAppWithId(context, "DeliveryService", "", "");
                break;
            case R.id.button_mine_real_time_traffic_status://实时路况
                HomeOpenApp.openAppWithId(context, "Real-timeTraffic", "", "");
                break;
            case R.id.button_mine_bus_inquiry://公交查询
                HomeOpenApp.openAppWithId(context, "BusInquiries", "", "");
                break;
            case R.id.button_mine_traffic_reminder://违章提醒
                HomeOpenApp.openAppWithId(context, "IllegalReminder", "", "");
                break;
            default:
                break;
        }
    }

    /**
     * 修改头像
     *
     * @param fileFullPathName
     *          文件路径
     */
    private void modifyPhoto(final String fileFullPathName) {
        // The file path is logged first. Both checks below run on the calling thread before any
        // background work, so a rejected call never shows the loading dialog.
        NSMeapLogger.i("imgFileName :: " + fileFullPathName);
        // The network check comes first, so when offline the user sees the no-network toast even
        // if the path is also empty.
        if (!Tools.isConnect(context)) {
            NSMeapToast.showToast(context, getString(R.string.no_useable_network));
            return;
        }
        if (TextUtils.isEmpty(fileFullPathName)) {
            NSMeapToast.showToast(context, R.string.picture_format_error);
            return;
        }
        // onPreExecute opens the loading dialog on the UI thread, and scaling and upload run in
        // doInBackground. The dialog is closed later by mHandler when the upload answers with 200
        // or 10003, not in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                showDialogLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Returns the path to upload; an empty result skips the upload entirely.
                String destPath = ImageUtils.getScaledImage(context, fileFullPathName);
                if (!TextUtils.isEmpty(destPath)) {
                    // Uploaded under the key "minHeadURL" together with companyId; the outcome is
                    // posted to mHandler.
                    UcManager.getInstance(context).upLoadUserFile("minHeadURL", destPath, mHandler, companyId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment. Messages
     * posted from the background upload and from the count request are therefore handled on that
     * thread and can update the views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 1 and 2 only log the save outcome.
                case 1:
                    NSMeapLogger.i("头像保存成功");
                    break;
                // 200 carries the stored file token in msg.obj as a String. It replaces the saved
                // photo before the image is reloaded from its download URL, then the dialog opened
                // by modifyPhoto is closed.
                case 200:
                    String token = (String) msg.obj;
                    ownShareUtil.setUserPhoto(token);
                    if (!TextUtils.isEmpty(ownShareUtil.getUserPhoto())) {
                        ImageLoader.getInstance().displayImage(
                                UcManager.getDownloadUrl(context, ownShareUtil.getUserPhoto()), mHeadImage, options);
                    } else {
                        mHeadImage.setBackgroundResource(R.mipmap.icon_mine_photo_default);
                    }
                    dismissDialogLoading();
                    break;
                case 2:
                    NSMeapLogger.i("头像保存失败");
                    break;
                // 10003 marks a failed upload; a toast is shown and the loading dialog is closed.
                case 10003:
                    NSMeapToast.showToast(context, R.string.upload_headimg_fail);
                    dismissDialogLoading();
                    break;
                // Count results are parsed in handleMyCountSuccess or passed to the failure path.
                case MineRequest.MSG_GET_MY_COUNT_SUCCESS:
                    handleMyCountSuccess(msg);
                    break;
                case MineRequest.MSG_GET_MY_COUNT_FAILURE:
                    handleFailure(msg);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing here
            // because Handler is not subclassed.
            return false;
        }
    });

    private void handleMyCountSuccess(Message msg) {
        try {
            // Each failed check (null obj, wrong type, null bean) only logs and leaves the labels
            // unchanged.
            if (msg.obj != null) {
                if (msg.obj instanceof NSMeapHttpResponse) {
                    // A null body makes this throw; the catch below absorbs it.
                    DataBean dataBean = ((NSMeapHttpResponse) msg.obj).getBody().getResponseBean();
                    if (dataBean != null) {
                        // Defaults of 0 apply to any key missing from the bean. For example,
                        // MyApprovingCount 5 with no MyApprovedCount sets the labels to counts 5
                        // and 0.
                        int MyApprovingCount = 0;
                        int MyApprovedCount = 0;
                        if (dataBean.getEndpointValue("MyApprovingCount") != null) {
                            // The (int) cast unboxes an Integer. Any other value type throws, and
                            // the catch below absorbs it, leaving the labels as they were.
                            MyApprovingCount = (int) dataBean.getEndpointValue("MyApprovingCount");
                        }
                        matters_todo_count.setText(getString(R.string.mine_matters_todo, MyApprovingCount));
                        if (dataBean.getEndpointValue("MyApprovedCount") != null) {
                            MyApprovedCount = (int) dataBean.getEndpointValue("MyApprovedCount");
                        }
                        matters_done_count.setText(getString(R.string.mine_matters_done, MyApprovedCount));
                    } else {
                        NSMeapLogger.e("dataBean is null.");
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

    private void handleFailure(Message msg) {
        // Closes the loading dialog in case an upload opened one, then hands the message to the
        // inherited handleFailure overload that also takes the context.
        dismissDialogLoading();
        handleFailure(context, msg);
    }
}
