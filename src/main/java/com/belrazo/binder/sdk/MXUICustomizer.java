/*
 * Keeps SDK-wide UI settings and host callbacks in one lazily created shared instance. Each static
 * setter stores into that instance and the matching getter reads it back. Values therefore last as
 * long as the static field does, and a getter returns null or the field default until something is
 * set. setForceTablet refuses to store unless an OpenChatEventListener is already present, and
 * setSilentMessageForceInvisible stores nothing here but toggles a feature flag instead.
 * getCustomizeUIConfig fetches a shared configure object on first use and caches it.
 */
package com.belrazo.binder.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.flaggr.Flaggr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXUICustomizer {

  public static final String MEET_STYLE_BOTTOM_TOOLBAR_BACKGROUND_COLOR = "meet_style_bottom_toolbar_background_color";
  public static final String MEET_STYLE_HIGHLIGHT_COLOR = "meet_style_high_light_color";
  public static final String MEET_STYLE_LEAVE_END_TEXT_COLOR = "meet_style_leave_end_text_color";
  public static final String MEET_STYLE_TOP_TOOLBAR_BACKGROUND_COLOR = "meet_style_top_toolbar_background_color";
  public static final String MEET_STYLE_VIEW_BACKGROUND_COLOR = "meet_style_view_background_color";

  private static Logger logger = LoggerFactory.getLogger(MXUICustomizer.class);
  /**
   * Protected, so a subclass or code in this package can place its own instance here before the
   * first getInstance call, after which every static accessor uses it.
   */
  protected static MXUICustomizer instance;
  private InviteToChatCallback inviteToChatCallback;
  private InviteToMeetCallback inviteToMeetCallback;
  private UserProfileCallback userProfileCallback;
  private ShareResourceCallback shareResourceCallback;
  private View.OnClickListener onChatExpandButtonListener;
  private OpenChatEventListener openChatEventListener;
  private View.OnClickListener moreButtonClickListener;
  private OnMessageReceivedCallback onMessageReceivedCallback;
  private OnSendMessageCallback onSendMessageCallback;
  private MXUIFeatureCustomizeConfigure customizeUIConfig;
  /**
   * Defaults to SYSTEM until setCustomizeTextSize is called.
   */
  private Enum_TextSize customizeTextSize = Enum_TextSize.SYSTEM;
  private UserActionExceededCallback userActionExceededCallback;
  private OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;
  private Fragment customizeMeetFragment;
  private MeetTabSelectedCallback meetTabSelectedCallback;
  private UserAvatarLongClickCallback userAvatarLongClickCallback;
  private OnStartMeetListener onStartMeetListener;
  private OnEndMeetListener onEndMeetListener;
  private OnLeaveMeetFloatViewListener onLeaveMeetFloatViewListener;
  private OnEnterMeetFloatViewListener onEnterMeetFloatViewListener;
  /**
   * These force-invisible flags and forceTablet start false and change only through their setters.
   */
  private boolean appReviewForceInvisible;
  private boolean appVersionForceInvisible;
  private boolean copyrightForceInvisible;
  private boolean yourPlanForceInvisible;
  private boolean faqForceInvisible;
  private boolean clipForceInvisible;
  private boolean forceTablet;
  /**
   * Protected, so only this class, its package and subclasses can create one; other callers go
   * through the static accessors.
   */
  protected MXUICustomizer() {
  }

  /**
   * Creates the instance on first use and returns the same one afterwards. Nothing resets it, so
   * settings from earlier calls persist.
   */
  protected static MXUICustomizer getInstance() {
    if (instance == null) {
      instance = new MXUICustomizer();
    }
    return instance;
  }

  /**
   * Requires an OpenChatEventListener to be set first.
   *
   * @throws MXException.OpenChatEventListenerMissed if no OpenChatEventListener is set
   */
  public static void setForceTablet(boolean force) throws MXException.OpenChatEventListenerMissed {
    // getOpenChatEventListener goes through getInstance, so this check also creates the shared
    // instance if it does not exist yet.
    if (MXUICustomizer.getOpenChatEventListener() == null)
      throw new MXException.OpenChatEventListenerMissed();
    // Stored only after the check passes; a rejected call leaves the earlier value in place.
    getInstance().forceTablet = force;

  }

  public static boolean isForceTablet() {
    return getInstance().forceTablet;
  }

  /**
   * Passing null clears the listener, after which setForceTablet throws again.
   */
  public static void setOpenChatEventListener(OpenChatEventListener openChatEventListener) {
    getInstance().openChatEventListener = openChatEventListener;
  }

  public static OpenChatEventListener getOpenChatEventListener() {
    return getInstance().openChatEventListener;
  }

  public static void setMoreButtonClickListener(View.OnClickListener moreButtonClickListener){
    logger.debug("setMoreButtonClickListener()");
    getInstance().moreButtonClickListener = moreButtonClickListener;
  }

  public static View.OnClickListener getMoreButtonClickListener(){
    return getInstance().moreButtonClickListener;
  }

  public static void setChatInviteCallback(InviteToChatCallback callback){
    logger.debug("setChatInviteCallback()");
    getInstance().inviteToChatCallback = callback;
  }

  public static InviteToChatCallback getInviteToChatCallback(){
    return getInstance().inviteToChatCallback;
  }

  public static void setMeetInviteCallback(InviteToMeetCallback callback) {
    logger.debug("setMeetInviteCallback()");
    getInstance().inviteToMeetCallback = callback;
  }

  public static InviteToMeetCallback getMeetInviteCallback() {
    return getInstance().inviteToMeetCallback;
  }

  public static void setUserProfileCallback(UserProfileCallback callback){
    getInstance().userProfileCallback = callback;
  }

  public static UserProfileCallback getUserProfileCallback(){
    return getInstance().userProfileCallback;
  }

  public static void setShareResourceCallbackListener(ShareResourceCallback callback){
    logger.debug("setShareResourceCallbackListener()");
    getInstance().shareResourceCallback = callback;
  }

  public static ShareResourceCallback getShareResourceCallback(){
    return getInstance().shareResourceCallback;
  }

  /**
   * Writes a field declared just below. Field order does not matter to Java, and the field starts
   * null.
   */
  public static void setAddFileBtnClickedListener(View.OnClickListener addFileBtnClickedListener){
    logger.debug("setAddFileBtnClickedListener()");
    getInstance().addFileBtnClickedListener = addFileBtnClickedListener;
  }
  private View.OnClickListener addFileBtnClickedListener = null;

  public static View.OnClickListener getAddFileBtnClickedListener(){
    return getInstance().addFileBtnClickedListener;
  }

  public static void setOnChatExpandButtonListener(View.OnClickListener expandButtonListener) {
    getInstance().onChatExpandButtonListener = expandButtonListener;
  }
  public static View.OnClickListener getOnChatExpandButtonListener() {
    return getInstance().onChatExpandButtonListener;
  }

  private OnLocationClickCallback onLocationClickCallback = null;
  public static OnLocationClickCallback getOnLocationClickedCallback() {
    return getInstance().onLocationClickCallback;
  }

  public static void setOnLocationClickedCallback(OnLocationClickCallback onLocationClickCallback) {
    getInstance().onLocationClickCallback = onLocationClickCallback;
  }

  /**
   * Defaults to false; setVideoMode(true) turns it on and is360pEnabled reads it back.
   */
  private boolean videoMode360p = false;
  public static void setVideoMode(boolean is360p) {
    getInstance().videoMode360p = is360p;
  }
  public static boolean is360pEnabled() {
    return getInstance().videoMode360p;
  }

  /**
   * Unlike the other flags this one defaults to true, so external invites stay enabled unless
   * setExternalInvite(false) is called.
   */
  private boolean externalInviteEnabled = true;
  public static void setExternalInvite(boolean enable) {
    getInstance().externalInviteEnabled = enable;
  }
  public static boolean isExternalInviteEnabled() {
    return getInstance().externalInviteEnabled;
  }

  public static OnMessageReceivedCallback getOnMessageReceivedCallback() {
    return getInstance().onMessageReceivedCallback;
  }

  public static void setOnMessageReceivedCallback(OnMessageReceivedCallback callback) {
    getInstance().onMessageReceivedCallback = callback;
  }

  public static OnSendMessageCallback getOnSendMessageCallback() {
    return getInstance().onSendMessageCallback;
  }

  public static void setOnSendMessageCallback(OnSendMessageCallback callback) {
    getInstance().onSendMessageCallback = callback;
  }

  /**
   * The first call reads MXUIFeatureCustomizeConfigure.getInstance() and caches the result here,
   * so later calls return that cached object without asking again.
   */
  public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
    if(getInstance().customizeUIConfig == null){
      getInstance().customizeUIConfig = MXUIFeatureCustomizeConfigure.getInstance();
    }
    return getInstance().customizeUIConfig;
  }

  public static UserActionExceededCallback getUserActionExceededCallback(){
    return getInstance().userActionExceededCallback;
  }

  public static void setUserActionExceededCallback(UserActionExceededCallback callback){
    getInstance().userActionExceededCallback = callback;
  }

  public enum Enum_TextSize{
    SMALL,
    NORMAL,
    LARGE,
    EXTRALARGE,
    SYSTEM,
  }

  /**
   * Pairs a BinderObject with a BinderFolder. The fields are package-visible and have no setters,
   * so outside this package they are fixed once constructed.
   */
  public static class ResourceUploader {
    BinderObject binderObject;
    BinderFolder binderFolder;

    public BinderObject getBinderObject() {
      return binderObject;
    }

    public BinderFolder getBinderFolder() {
      return binderFolder;
    }

    public ResourceUploader(BinderObject binderObject, BinderFolder binderFolder)
    {
      this.binderObject = binderObject;
      this.binderFolder = binderFolder;
    }

  }

  /**
   * null is accepted and stored as is, replacing the SYSTEM default.
   */
  public static void setCustomizeTextSize(Enum_TextSize customizeTextSize){
    getInstance().customizeTextSize = customizeTextSize;
  }

  public static Enum_TextSize getCustomizeTextSize(){
    return getInstance().customizeTextSize;
  }

  public static void setOnRequestMeetRecordingUrlCallback(OnRequestMeetRecordingUrlCallback callback){
    getInstance().onRequestMeetRecordingUrlCallback = callback;
  }

  public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback(){
    return getInstance().onRequestMeetRecordingUrlCallback;
  }

  public static MeetTabSelectedCallback getMeetTabSelectedCallback(){
      return getInstance().meetTabSelectedCallback;
  }

  /**
   * Keeps a reference to the given Fragment, and getCustomizeMeetFragment returns that same
   * object.
   */
  public static void setCustomizeMeetFragment(Fragment customizeMeetFragment){
      getInstance().customizeMeetFragment = customizeMeetFragment;
  }

  public static Fragment getCustomizeMeetFragment(){
    return getInstance().customizeMeetFragment;
  }

  public  static void setMeetTabSelectedCallback(MeetTabSelectedCallback callback){
    getInstance().meetTabSelectedCallback = callback;
  }

  public static UserAvatarLongClickCallback getUserAvatarLongClickCallback(){
    return getInstance().userAvatarLongClickCallback;
  }

  public  static void setUserAvatarLongClickCallback(UserAvatarLongClickCallback callback){
    getInstance().userAvatarLongClickCallback = callback;
  }

  public static OnStartMeetListener getOnStartMeetListener() {
    return getInstance().onStartMeetListener;
  }
  public static void setOnStartMeetListener(OnStartMeetListener onStartMeetListener) {
     getInstance().onStartMeetListener = onStartMeetListener;
  }

  public static OnEndMeetListener getOnEndMeetListener() {
    return getInstance().onEndMeetListener;
  }
  /**
   * The setter name differs from the getter getOnEndMeetListener, but both use the
   * onEndMeetListener field.
   */
  public static void setOnMeetEndListener(OnEndMeetListener onEndMeetListener) {
    getInstance().onEndMeetListener = onEndMeetListener;
  }

  public static OnLeaveMeetFloatViewListener getOnLeaveMeetFloatViewListener() {
    return getInstance().onLeaveMeetFloatViewListener;
  }

  public static void setOnLeaveMeetFloatViewListener(OnLeaveMeetFloatViewListener onLeaveMeetFloatViewListener) {
    getInstance().onLeaveMeetFloatViewListener = onLeaveMeetFloatViewListener;
  }

    public static OnEnterMeetFloatViewListener getOnEnterMeetFloatViewListener() {
        return getInstance().onEnterMeetFloatViewListener;
    }

    public static void setOnEnterMeetFloatViewListener(OnEnterMeetFloatViewListener onEnterMeetFloatViewListener) {
        getInstance().onEnterMeetFloatViewListener = onEnterMeetFloatViewListener;
    }

    /**
     * Stored by reference, so changes the host makes to this Bundle after setting it are seen by
     * anything that reads it through getColorSettings.
     */
    private Bundle colorSettings;

    public static Bundle getColorSettings() {
      return getInstance().colorSettings;
    }

    public static void setColorSettings(Bundle colorSettings) {
      getInstance().colorSettings = colorSettings;
    }

    private OnBinderSettingsClickedCallback onBinderSettingsClickedCallback;

    public static OnBinderSettingsClickedCallback getOnBinderSettingsClickedCallback() {
      return getInstance().onBinderSettingsClickedCallback;
    }

    public static void setOnBinderSettingsClickedCallback(OnBinderSettingsClickedCallback callback) {
      getInstance().onBinderSettingsClickedCallback = callback;
    }

    private OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
      return getInstance().onHeaderBarHeightChangedCallback;
    }

    public static void setOnHeaderBarHeightChangedCallback(OnHeaderBarHeightChangedCallback callback) {
      getInstance().onHeaderBarHeightChangedCallback = callback;
    }

  public static boolean isAppReviewForceInvisible() {
    return getInstance().appReviewForceInvisible;
  }

  public static void setAppReviewForceInvisible(boolean forceInvisible) {
    getInstance().appReviewForceInvisible = forceInvisible;
  }

  public static boolean isAppVersionForceInvisible() {
    return getInstance().appVersionForceInvisible;
  }

  public static void setAppVersionForceInvisible(boolean forceInvisible) {
    getInstance().appVersionForceInvisible = forceInvisible;
  }

  public static boolean isCopyrightForceInvisible() {
    return getInstance().copyrightForceInvisible;
  }

  public static void setCopyrightForceInvisible(boolean forceInvisible) {
    getInstance().copyrightForceInvisible = forceInvisible;
  }

  public static boolean isFaqForceInvisible() {
    return getInstance().faqForceInvisible;
  }

  public static void setFaqForceInvisible(boolean forceInvisible) {
    getInstance().faqForceInvisible = forceInvisible;
  }

  public static boolean isYourPlanForceInvisible() {
    return getInstance().yourPlanForceInvisible;
  }

  public static void setYourPlanForceInvisible(boolean forceInvisible) {
    getInstance().yourPlanForceInvisible = forceInvisible;
  }

  public static boolean isClipForceInvisible() {
      return getInstance().clipForceInvisible;
  }

  public static void setClipForceInvisible(boolean forceInvisible) {
      getInstance().clipForceInvisible = forceInvisible;
  }

  /**
   * Touches no field of this class: true disables and false enables the flag keyed by
   * R.bool.enable_silent_message in Flaggr, so the setting lives in Flaggr's state and has no
   * getter here.
   */
  public static void setSilentMessageForceInvisible(boolean forceInvisible) {
      if(forceInvisible) {
          Flaggr.getInstance().disable(R.bool.enable_silent_message);
      } else {
          Flaggr.getInstance().enable(R.bool.enable_silent_message);
      }
  }

  private ResourceUploader resourceUploader;
  public static ResourceUploader getResourceUploader() {
    return getInstance().resourceUploader;
  }

  /**
   * Each call builds a new ResourceUploader and replaces the previous one; getResourceUploader
   * returns null until this is first called.
   */
  public static void setResourceUploader(BinderObject binderObject,BinderFolder folder) {
    getInstance().resourceUploader = new ResourceUploader(binderObject,folder);
  }

  private OnVoipStatusChangeListener onVoipStatusChangeListener ;

  public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
    return getInstance().onVoipStatusChangeListener;
  }

  /**
   * As with the other setters, null is stored and clears the listener.
   */
  public static void setOnVoipStatusChangeListener(OnVoipStatusChangeListener listener) {
    getInstance().onVoipStatusChangeListener = listener;
  }

}
