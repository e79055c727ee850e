/*
 * Frame that shows a binder's cover, picking the image from the binder's members, its own
 * thumbnail path or the branding default. Both showCover overloads end in showThumbnail, which
 * loads an image URI into the thumbnail view through MXImageLoader, either as a circle or over the
 * cover background. The child views are looked up only in onFinishInflate, so the show methods
 * depend on that having run. A separate pair of views marks restricted binders.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.drawable.CircleTransform;
import com.belrazo.binder.ui.common.Scheme;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.Invitee;

import java.util.ArrayList;
import java.util.List;

public class BinderCoverContainer extends FrameLayout {

    /**
     * One shared transform for all instances, used only for circular thumbnails.
     */
    private static CircleTransform circleTransform = new CircleTransform();

    private ImageView thumbnailView;
    private ImageView orgForegroundView;
    private ImageView orgIndicatorView;
    /**
     * Used to build android.resource URIs of the form package/resourceId for the bundled fallback
     * drawables.
     */
    private String packageName = null;


    public BinderCoverContainer(Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        packageName = context.getPackageName();
        // The layout is inflated into this frame, so its views become children of this container.
        LayoutInflater.from(context).inflate(R.layout.layout_binder_cover, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnailView = (ImageView) super.findViewById(R.id.iv_thumbnail);
        orgForegroundView = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicatorView = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    /**
     * 显示组织标识
     * @param isShow
     */
    public void showRestrictedIndicator(boolean isShow) {
        // The foreground and the indicator are always shown or hidden together.
        orgForegroundView.setVisibility(isShow ? VISIBLE : GONE);
        orgIndicatorView.setVisibility(isShow ? VISIBLE : GONE);
    }


    public void showThumbnail(Uri uri) {
        showThumbnail(uri, false);
    }
    /**
     * 显示缩略图
     * @param uri uri
     */
    public void showThumbnail(Uri uri, boolean isCircle) {
        // A null uri leaves the current image and background unchanged.
        if (uri != null) {
            // A circular image gets no background, because resource 0 clears it. A square image
            // sits on the cover frame drawable.
            super.setBackgroundResource(isCircle ? 0 : R.drawable.binder_cover_bg);
            // The default thumb drawable is passed twice, the size is capped by the two entries of
            // MAX_IMG_SIZE_BINDER_COVER, and a transform is given only for circles.
            MXImageLoader.load(
                    uri,
                    R.drawable.home_default_thumb_image,
                    R.drawable.home_default_thumb_image,
                    AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
                    AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
                    thumbnailView,
                    false,
                    true,
                    isCircle ? circleTransform:null,
                    ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /**
     * Show binder cover based on user binder
     *
     * @param userBinder current user binder
     */
    public void showCover(UserBinder userBinder) {
        if(userBinder != null) {
            String coverPath = userBinder.getThumbnailPath();
            // Member-based covers apply to conversations and to binders with more than one member
            // and no cover path. Every other binder goes straight to the path checks below.
            if(userBinder.isConversation() || (TextUtils.isEmpty(coverPath) && userBinder.getMemberCount() > 1)) {
                InnerBinder innerBinder = userBinder.getInnerBinder();
                if (innerBinder != null) {
                    List<BinderMember> members = innerBinder.getMembers();
                    BinderMember me;
                    if (members != null) {
                        me = null;
                        for (BinderMember member : members) {
                            if (member != null && member.isMyself()) {
                                me = member; break;
                            }
                        }
                        if(me != null) {
                            // The current user is removed before counting, so a two-person
                            // conversation counts as one other member.
                            members.remove(me);
                        }
                        // Two or more other members get the generic thumb. One other member gets
                        // an avatar only in a conversation. Zero others, or one other outside a
                        // conversation, falls through to the path checks, as does a missing inner
                        // binder or member list.
                        if (members.size() > 1) {
                            showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.home_default_thumb_image)));
                            return;
                        } else if (members.size() == 1 && userBinder.isConversation()) {
                            BinderMember member = members.get(0);
                            if(member != null) {
                                // A personal member shows their picture file as a circle, or the
                                // default avatar if there is no picture. Any other member shows
                                // the team icon.
                                if (member.isPersonal()) {
                                    String path = member.getPicture();
                                    if (!TextUtils.isEmpty(path)) {
                                        showThumbnail(Uri.parse(Scheme.FILE.wrap(path)), true);
                                    } else {
                                        showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.user_default_avatar)), true);
                                    }
                                } else {
                                    showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.contacts_cell_team)));
                                }
                            }
                            // Returns even when the single entry is null, which leaves the cover
                            // as it was.
                            return;
                        }
                    }
                }
            }
            // Fallback order: the binder's own path, then the branding default path, then the
            // bundled default thumb.
            if(TextUtils.isEmpty(coverPath)) {
                coverPath = Branding.getInstance().getDefaultBrandingCoverPath();
            }
            if(TextUtils.isEmpty(coverPath)) {
                showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.home_default_thumb_image)));
            } else {
                showThumbnail(Uri.parse(Scheme.FILE.wrap(coverPath)));
            }
        }
    }

    /**
     * Show binder cover based on contacts
     *
     * @param members
     */
    public void showCover(List<Invitee> members, boolean isPrivateConversation) {
        if (members != null) {
            // The list is copied so that removing the current user leaves the caller's list
            // untouched.
            List<Invitee> newMembers = new ArrayList<>(members);
            Invitee me = null;
            for (Invitee member : newMembers) {
                if (member != null && member.isMyself()) {
                    me = member; break;
                }
            }
            if(me != null) {
                newMembers.remove(me);
            }
            if (newMembers.size() > 1) {
                // A group here uses the raw group cover resource, whereas the UserBinder overload
                // uses the default thumb.
                showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.raw.binder_cover_group1)));
                return;
            } else if (newMembers.size() == 1 && isPrivateConversation) {
                Invitee member = newMembers.get(0);
                if(member != null) {
                    String avatar_path = member.getAvatarPath();
                    // The team check comes first, so a team invitee shows the team icon even if it
                    // has an avatar path.
                    if(member.isTeam()) {
                        showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.contacts_cell_team)));
                    } else if (!TextUtils.isEmpty(avatar_path)) {
                        showThumbnail(Uri.parse(Scheme.FILE.wrap(avatar_path)), true);
                    } else {
                        showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.user_default_avatar)), true);
                    }
                }
                return;
            }
            // Reached with zero other members, or with one other outside a private conversation. A
            // null list draws nothing.
            showThumbnail(Uri.parse(Scheme.ANDROID_RESOURCE.wrap(packageName + "/" + R.drawable.home_default_thumb_image)));
        }
    }
}
