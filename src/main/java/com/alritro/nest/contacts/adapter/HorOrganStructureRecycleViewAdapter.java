/*
 * Renders a flat list of contact items in a RecyclerView, where each item's type picks one of
 * three layouts: a section header, a selectable person row, or a department row that shows its
 * manager from the local database. onCreateViewHolder inflates a layout by view type, and Holder
 * finds only the child views that layout has. onBindViewHolder then dispatches on the item's own
 * type to fill them. Person rows flip the item's checked flag on tap, gated by an optional
 * CheckCount, and report the change to the CheckChangeListenerInterface. Other rows report taps to
 * an optional AdapterView.OnItemClickListener.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Department;
import com.alritro.park.R;

import java.util.List;

/**
 * The list passed to the constructor is held by reference, so items added to or checked in that
 * list by the caller are what this adapter draws after the next notify call.
 */
public class HorOrganStructureRecycleViewAdapter
        extends RecyclerView.Adapter<HorOrganStructureRecycleViewAdapter.Holder> {


    /**
     * Optional limit check, consulted only when an unchecked person is about to be checked; while
     * it is null, any number of people can be checked.
     */
    private CheckCount checkCount;
    /**
     * While this is non-null, tapping a person row never changes its checked state, because the
     * toggle handler runs only when it is null.
     */
    private OnClick onClick;
    /**
     * Receives taps from the row-wide listener installed in Holder; the parent argument passed is
     * always null and the id always 0.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Linear scan by name that returns the index of the first match, or -1 if no name matches; s
     * must not be null because equals is called on it.
     */
    public int getPosition(String s) {
        for (ContactItem contactItem : mData) {
            if (s.equals(contactItem.getName())) {
                return mData.indexOf(contactItem);
            }
        }
        return -1;
    }


    /**
     * Callback type stored by setOnDeptEnterClickListener.
     */
    public interface OnClick {
        void onClick(int position);
    }

    /**
     * Asked before a person is checked; false blocks the check and shows a toast, while unchecking
     * is always allowed.
     */
    public interface CheckCount {
        boolean canAdded();
    }

    /**
     * These values are shared by ContactItem.getType, getItemViewType and the Holder constructor,
     * and they choose both the inflated layout and which child views are looked up.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_USER = 1;
    public static final int ITEM_VIEW_TYPE_DEPT = 2;
    private Context mContext;
    private List<ContactItem> mData;
    private CheckChangeListenerInterface changeListenerInterface;
    private DisplayImageOptions options;
    private DisplayImageOptions options_dept;

    /**
     * 是否有下一层子部门
     */
    private boolean hasDepartment;
    /**
     * 控件是否可以被点击
     */
    private boolean isUerCheckBoxShow;
    /**
     * 最多可添加的人数
     */
    private int maxSelectCount;
    /**
     * 当前用户
     */
    private String mCurrentUser;

    /**
     * 激活了的企业点亮人头像 ;
     */
    private boolean useActive;


    /**
     * currentUser is compared with person ids so that row can never be toggled; isUerCheckBoxShow
     * turns on check marks and the toggle handler; useActive, together with it, gives inactive
     * people the inactive head icon and ignores their taps.
     */
    public HorOrganStructureRecycleViewAdapter(Context mContext, List<ContactItem> mData,
                                               String currentUser, boolean isUerCheckBoxShow, boolean useActive) {
        this.mContext = mContext;
        this.mData = mData;
        this.mCurrentUser = currentUser;

        /*
            判断员工项是否展示checkBox
         */
        this.isUerCheckBoxShow = isUerCheckBoxShow;
        this.hasDepartment = false;
        this.useActive = useActive;

        // Person heads show the placeholder for an empty URI, on failure and while loading;
        // RGB_565 uses two bytes per pixel instead of four, results are cached in memory and on
        // disk, and corners are rounded with radius 10.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nopeopleheadimage).showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();

        // Same settings for department icons, but with the group placeholder.
        options_dept = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.group_normal).showImageOnFail(R.drawable.group_normal)
                .showImageOnLoading(R.drawable.group_normal).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
    }

    public void setOnCheckedChangeListener(CheckChangeListenerInterface listener) {
        this.changeListenerInterface = listener;
    }

    public void notifyDataSetChanged(boolean hasDepartment) {
        super.notifyDataSetChanged();
    }



    /**
     * Layouts are inflated with a null parent, so the inflater does not apply the root layout
     * params from each item XML; the view type is handed to Holder so it knows which children to
     * find.
     */
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = null;
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_horcontact_header, null), viewType);
                break;
            case ITEM_VIEW_TYPE_USER:
                holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_horcontact_linear, null), viewType);
                break;
            case ITEM_VIEW_TYPE_DEPT:
                holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_horcontact_department, null), viewType);
                break;
        }
        return holder;
    }


    /**
     * The position is stored on the holder first so its row-wide click listener reports the
     * current index after recycling; the switch uses the item's type, which matches the holder's
     * layout because getItemViewType reads the same field.
     */
    public void onBindViewHolder(Holder holder, int position) {
        ContactItem contactItem = mData.get(position);
        holder.setPosition(position);
        switch (contactItem.getType()) {
            case ITEM_VIEW_TYPE_HEADER:
                setHeaderName(holder, contactItem);
                break;
            case ITEM_VIEW_TYPE_USER:
                bindUser(holder, contactItem);
                break;
            case ITEM_VIEW_TYPE_DEPT:
                setDeptInfo(holder, contactItem);
                break;

        }
    }

    private void setHeaderName(Holder holder, ContactItem contactItem) {
        if (contactItem != null) {
            holder.userName.setText(contactItem.getName());
        }

    }

    /**
     * Shows the department icon or the group placeholder, then loads the Department by the item's
     * id to fill the manager name and job; with no manager the no-leader text is shown and the job
     * is cleared so a recycled row does not keep the previous department's job.
     */
    private void setDeptInfo(Holder holder, ContactItem u) {
        if (u != null) {
            if (!TextUtils.isEmpty(u.getIcon())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, u.getIcon()),
                        holder.personHeadIv, options_dept);
            } else {
                holder.personHeadIv.setImageResource(R.drawable.group_normal);
            }
            holder.departmentName.setText(u.getName());
            UcLibrayDBUtils dbUtils = UcLibrayDBUtils.getInstance(mContext);
            Department dept = dbUtils.getDepartment(u.getId());
            String dept_leader = dept.getManager(); // 获取该部门领导

            if (TextUtils.isEmpty(dept_leader)) {
                holder.userName.setText(R.string.current_no_leader);
                holder.userJob.setText("");
            } else {
                holder.userName.setText(dept.getManager());
                holder.userJob.setText(dept.getJob());

            }
        }
    }


    /**
     * Fills a person row: the name, then the head image chosen by activation state, then the check
     * mark and the toggle handler when check boxes are shown.
     */
    private void bindUser(Holder holder, final ContactItem user) {
        if (user != null) {
            /**
             *设置显示人员的姓名
             */
            if (!TextUtils.isEmpty(user.getName())) {
                // Empty names are written as empty text rather than skipped, so a recycled row
                // never keeps the previous person's name.
                holder.userName.setText(user.getName());
            } else {
                holder.userName.setText("");
            }
            /**
             * 设置用户的图标样式
             * 1、状态为没有激活,则显示黑色头像
             * 2、状态为激活，则根据用户头像信息判断显示彩色头像
             */
            if (isUerCheckBoxShow && !"1".equals(user.getTemp1()) && useActive) {
                // 未激活的人员
                holder.personHeadIv.setImageResource(R.mipmap.icon_contact_user_unactive);
            } else {// 已激活的人员
                // The name is stored as a tag so the load callback can tell whether this view has
                // since been rebound to someone else.
                holder.personHeadIv.setTag(user.getName());
                if (!TextUtils.isEmpty(user.getIcon())){
                    ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getIcon()),
                            holder.personHeadIv, options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // When a load finishes, the image is shown again only if the
                                    // view's tag still holds this user's name. For example, a row
                                    // bound to A starts loading and is rebound to B; when A's load
                                    // completes it sees tag B and sets the placeholder instead.
                                    if (TextUtils.equals(user.getName(), view.getTag() == null ? null : view.getTag().toString())) {
                                        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getIcon()),
                                                (ImageView) view, options);
                                    } else {
                                        ((ImageView) view).setImageResource(R.drawable.nopeopleheadimage);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            }

                    );
                } else {
                    holder.personHeadIv.setImageResource(R.drawable.nopeopleheadimage);
                }
            }
            /**
             * 设置选框的状态
             */
            if (isUerCheckBoxShow) {
                // The mark is set from the item's stored flag on every bind, so recycled rows show
                // the right state.
                if (user.isChecked()) {
                    holder.user_item_ckb.setImageResource(R.mipmap.icon_contact_select_user_checked);
                } else {
                    holder.user_item_ckb.setImageResource(R.drawable.transparent_bg);
                }
                // The final copy lets the anonymous listener update this holder's check image
                // directly.
                final Holder finalHolder = holder;
                // This replaces the row-wide listener set in Holder, because item is the same
                // view, so these rows no longer reach onItemClickListener.
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View view) {
                        /*
                          如果选择项点击后,给Activity回调;如果是未激活的点击后不做任何操作
                          */
                        if (onClick == null && ("1".equals(user.getTemp1()) || !useActive)) {
                            // Reached only when no OnClick is set and the person is treated as
                            // active (temp1 is "1") or activation is ignored; the signed-in user's
                            // own row is never toggled.
                            if (!user.getId().equals(mCurrentUser)) {
                                /*
                                选中的个数超过了checkCount,则提示超过最大选中个数
                            */
                                if (checkCount != null && !checkCount.canAdded() && !user.isChecked()) {
                                    // Refuses a new check once the CheckCount reports that the
                                    // limit is reached.
                                    NSMeapToast.showToast(mContext, R.string.more_than_user_count);
                                } else {
                                    if (user.isChecked()) {
                                        user.setChecked(false);
                                        finalHolder.user_item_ckb.setImageResource(R.drawable.transparent_bg);
                                    } else {
                                        user.setChecked(true);
                                        finalHolder.user_item_ckb.setImageResource(R.mipmap.icon_contact_select_user_checked);
                                    }
                                    // The listener receives the item and its new state after the
                                    // flip; setOnCheckedChangeListener has to be called before any
                                    // row is tapped.
                                    changeListenerInterface.onChecked(user, user.isChecked());
                                }
                            }
                    }
                    }

                });

            }
        }
    }

    public int getItemCount() {
        return mData.size();
    }


    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }


    /**
     * Only the child views of its own layout are found and the rest stay null, so binding code
     * must use only the fields that belong to the matching type.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView userName;
        ImageView personHeadIv;
        ImageView user_item_ckb;
        View item;
        TextView departmentName;
        TextView userJob;


        /**
         * The last position bound to this holder, written by onBindViewHolder.
         */
        private int position;

        public Holder(View itemView, int ViewType) {
            super(itemView);
            // Default tap for every row: forwards the check-box view, which is null for header and
            // department rows, and the last bound position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, user_item_ckb, position, 0);
                    }
                }
            });
            // Gives every row the pressed-state background regardless of type.
            itemView.setBackgroundResource(R.drawable.item_press);
            switch (ViewType) {
                case ITEM_VIEW_TYPE_HEADER:
                    userName = (TextView) itemView
                            .findViewById(R.id.contactitem_catalog);
                    break;
                case ITEM_VIEW_TYPE_USER:
                    user_item_ckb = (ImageView) itemView.findViewById(R.id.user_item_ckb);
                    personHeadIv = (ImageView) itemView.findViewById(R.id.iv_user_head);
                    userName = (TextView) itemView.findViewById(R.id.tv_user_name);
                    item = itemView;
                    break;
                case ITEM_VIEW_TYPE_DEPT:
                    personHeadIv = (ImageView) itemView.findViewById(R.id.iv_dept_head);
                    departmentName = (TextView) itemView.findViewById(R.id.tv_dept_name);
                    userName = (TextView) itemView.findViewById(R.id.tv_dept_user_name);
                    userJob = (TextView) itemView.findViewById(R.id.tv_dept_post);
                    break;

            }

        }


        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * 设置监听器
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    public void setCheckCount(CheckCount checkCount) {
        this.checkCount = checkCount;
    }

    /**
     * Setting a non-null OnClick turns off selection toggling in person rows.
     */
    public void setOnDeptEnterClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

}
