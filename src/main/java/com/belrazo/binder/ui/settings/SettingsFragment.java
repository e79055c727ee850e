package com.belrazo.binder.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.CellMenuPreferenceAdapter;
import com.belrazo.binder.ui.adapter.CellMenuPreferenceFilterAdapter;
import com.belrazo.binder.ui.adapter.CellMenuRowItem;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.AppStoreServiceProvider;
import com.belrazo.binder.ui.provider.LoginServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.soundcloud.android.crop.Crop;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends MXListFragment
		implements View.OnClickListener, SimpleBarConfigurationFactory, SettingsView {

	protected static Logger logger = LoggerFactory.getLogger(SettingsFragment.class);

	private MXAvatarImageView avatarView;
	private TextView nameView;
	private TextView emailView;
	private TextView phoneView;
	private View copyrightView;
	private View resendBannerView;
	/**
	 * Created in onCreate and set to null in onDestroy; each use checks for null.
	 */
	private SettingsPresenter presenter;
	private CellMenuPreferenceFilterAdapter menuAdapter;
	/**
	 * The "your plan" row. It stays null when customization hides that row, and setAccountType
	 * allows for that.
	 */
	private CellMenuRowItem accountTypeItem;
	/**
	 * Absolute path of the file the camera writes to. It is saved with the fragment's state, so
	 * onActivityResult can still find it after the fragment is recreated.
	 */
	@State
	String mPhotoTakenPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores mPhotoTakenPath before anything else reads it.
		Icepick.restoreInstanceState(this, savedInstanceState);
		presenter = new SettingsPresenterImpl();
		// The presenter's second type argument is Void, so there is no initialization data to
		// pass.
		presenter.initialize(null);
		// The partner factory and its app store provider are both optional; if either is missing,
		// this step is skipped.
		PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
		if (factory != null) {
			AppStoreServiceProvider appStoreService = factory.getAppStoreProvider();
			if (appStoreService != null)
				appStoreService.onCreate(this, savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.info("onSaveInstanceState(), mPhotoTakenPath={}", mPhotoTakenPath);
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The footer is inflated before the list exists, so onViewCreated can fill its texts and
		// then attach it as the list footer.
		copyrightView = inflater.inflate(R.layout.row_copyright, null);
		mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
		avatarView.setOnClickListener(this);

		nameView = (TextView) mRootView.findViewById(R.id.tv_name);

		emailView = (TextView) mRootView.findViewById(R.id.tv_email);

		phoneView = (TextView) mRootView.findViewById(R.id.tv_phone);

		View textviewContainer = mRootView.findViewById(R.id.text_view_container);
		textviewContainer.setOnClickListener(this);

		TextView version = (TextView) copyrightView.findViewById(R.id.tv_version);
		version.setText(buildVersionText());
		version.setVisibility(MXUICustomizer.isAppVersionForceInvisible() ? View.GONE : View.VISIBLE);

		TextView copyright = (TextView) copyrightView.findViewById(R.id.tv_copyright);
		copyright.setText(buildCopyrightText());
		copyright.setVisibility(MXUICustomizer.isCopyrightForceInvisible() ? View.GONE : View.VISIBLE);

		// Rows are added in display order: the optional plan row, the branding rows, then logout.
		// The header and footer are added to the ListView before setListAdapter, because ListView
		// on older Android versions rejects addHeaderView once an adapter is set.
		menuAdapter = new SettingCellMenuAdapter(getActivity());

		if (!MXUICustomizer.isYourPlanForceInvisible()) {
			addYourPlanItem();
		}

		addBrandingMenuItems();

		addLogoutItem();
		addResendConfirmationHeader();
		addCopyrightFooter();

		super.setListAdapter(menuAdapter);
		// The presenter is attached only after the adapter is set, so callbacks such as
		// setAccountType and removeEmailVerifyLayout find the rows and header in place.
		if (presenter != null)
			presenter.onViewCreate(this);
	}

	@Override
	public void onDestroy() {
		if (presenter != null) {
			presenter.cleanup();
			presenter = null;
		}
		super.onDestroy();
	}

	@Override
	public void showUserInfo(UserObject user) {
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		String picUrl = user.getPicture4x();
		// These views are null until onViewCreated runs, so each one is checked before use.
		if (this.avatarView != null) {
			this.avatarView.setAvatarPicture2x(picUrl, UserNameUtil.getInitials(firstName, lastName));
		}
		if (this.nameView != null) {
			this.nameView.setText(user.getName());
		}
		if (this.emailView != null) {
			this.emailView.setText(user.getEmail());
		}
		if (this.phoneView != null) {
			String phone = user.getPhoneNum();
			// A missing phone number clears the field instead of leaving stale text.
			this.phoneView.setText(phone == null ? "" : phone);
		}
	}

	@Override
	public void promptEmailEmpty() {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		// Passing the fragment makes the dialog ask getView for its content, which supplies the
		// edit-text layout for this dialog's tag.
		builder.setView(this);
		builder.setTitle(R.string.Enter_Email);
		// The positive click comes back to onClickPositive with the tag email_empty_dialog.
		builder.setPositiveButton(R.string.OK, this);
		builder.setNegativeButton(R.string.Cancel);
		AlertDialogFragment dialog = builder.create();
		super.showDialog(dialog, "email_empty_dialog");
	}

	@Override
	public void showLoginView() {
		PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
		if (factory != null) {
			LoginServiceProvider loginService = factory.getLoginProvider();
			if (loginService != null)
				loginService.onLogout();
		}
		// Navigation to the login screen happens whether or not a partner login provider exists.
		Navigator.navigateToLoginAfterSignedOut(getActivity(), null);
	}

	@Override
	public void setAccountType(String businessType) {
		logger.info("setAccountType(), businessType={}", businessType);
		if (accountTypeItem != null) {
			// Switching on a String throws NullPointerException when businessType is null. The two
			// known type strings map to the individual-free and business-free labels, and any
			// other value, including unrecognized ones, shows the pro label.
			switch (businessType) {
				case "belrazo-business-single":
					accountTypeItem.setProvidedValue(getString(R.string.individual_free));
					break;

				case "belrazo-business-free":
					accountTypeItem.setProvidedValue(getString(R.string.business_free));
					break;

				default:
					accountTypeItem.setProvidedValue(getString(R.string.business_pro));
					break;

			}
		}
		// Notifying the adapter redraws the plan row with its new value.
		if (menuAdapter != null)
			menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAutoJoinAudioEnabled(boolean enabled) {
	}

	@Override
	public void updateAvatarView(UserObject user) {
		if (user != null) {
			String path = user.getPicture4x();
			if (avatarView != null) {
				avatarView.setAvatarPicture2x(path, UserNameUtil.getInitials(user.getFirstName(), user.getLastName()));
			}
		}
	}

	@Override
	public void onClickPositive(AlertDialogFragment dialog) {
		// The dialog tag tells which dialog was confirmed: the email prompt or the logout
		// confirmation.
		String tag = dialog.getTag();
		if ("email_empty_dialog".equals(tag)) {
			// The edit text comes from the dialog_with_edit layout that getView inflated for this
			// tag.
			EditText et = (EditText) dialog.getDialog().findViewById(R.id.editText);
			String email = et.getText().toString();
			logger.info("onClickPositive(), email={}", email);
			// Empty input is ignored, so the dialog just closes without updating anything.
			if (!TextUtils.isEmpty(email) && presenter != null) {
				presenter.updateUserEmailAndResendConfirmation(email);
			}
		} else if ("logout_confirm".equals(tag)) {
			performLogout();
		}
	}

	@Override
	public View getView(AlertDialogFragment dialog) {
		String tag = dialog.getTag();
		View view;
		if ("email_empty_dialog".equals(tag)) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.dialog_with_edit, null);
		} else {
			// Dialogs with other tags use the parent's default view.
			view = super.getView(dialog);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		if (presenter != null) {
			presenter.onViewDestroy();
		}
		// The adapter is detached before the view is torn down, and onViewCreated builds a fresh
		// one when the view is recreated.
		super.setListAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Once the camera permission is granted, the photo capture is started again; a denial does
		// nothing.
		switch (requestCode) {
			case AppDefs.REQUEST_CODE_TAKE_PHOTO_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takePhoto();
				}
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.debug("onActivityResult(), requestCode={}, resultCode={}", requestCode, resultCode);
		// Cancelled or failed results are ignored for all three requests.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == AppDefs.REQUEST_CODE_TAKE_PHOTO) {
				// An empty path means no camera file was recorded, so no crop is started.
				if (!TextUtils.isEmpty(mPhotoTakenPath))
					CameraUtil.cropImage(getActivity(), this, mPhotoTakenPath);
			} else if (requestCode == AppDefs.REQUEST_CODE_PICK_PHOTO) {
				// A gallery result carries the chosen image's URI in the intent's data.
				CameraUtil.cropImage(getActivity(), this, data.getData());
			} else if (requestCode == Crop.REQUEST_CROP) {
				logger.debug("crop completed");
				try {
					// The crop result's output URI is decoded into a bitmap; a read failure is
					// logged and the avatar stays unchanged.
					Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
							Crop.getOutput(data));
					saveAvatarFromBitmap(photo);
				} catch (IOException e) {
					logger.error("Error when get bitmap from data.", e);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_right_text) {
			UIDevice.destroyAdaptiveUI(getActivity());
		} else if (id == R.id.btn_resend_confirmation) {
			resendEmailConfirmation();
		} else if (id == R.id.iv_avatar) {
			showAvatarMenu(v);
		} else if (id == R.id.text_view_container) {
			openProfileEditor();
		}
	}

	@Override
	public void onListItemClick(final ListView l, final View v, int position, long id) {
		// Header and footer positions return null here because they were added without data, so
		// clicking them does nothing.
		CellMenuRowItem item = (CellMenuRowItem) l.getItemAtPosition(position);
		if (item != null) {
			int menuId = item.getId();
			// These ids match the ones set in the add methods: 1 plan, 2 FAQ, 3 feedback, 4
			// review, 5 logout.
			if (menuId == 3) {
				sendFeedback();
			} else if (menuId == 4) {
				openAppReview();
			} else if (menuId == 2) {
				openSupportSite();
			} else if (menuId == 5) {
				showLogoutConfirmation();
			} else if (menuId == 1) {
				openBilling();
			}
		}
	}

	@Override
	public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
		return new SimpleBarConfiguration() {
			@Override
			public void configure(ActionBarView actionbar) {
				actionbar.setTitle(R.string.Settings);
				actionbar.hideLeftButton();
				actionbar.showRightButtonAsNormal(R.string.Close);
			}
		};
	}

	private String buildVersionText() {
		// Builds the product name, the word Version, the version name and the version code in
		// parentheses. For example, version name 3.1 with code 42 gives "... Version 3.1 (42)".
		StringBuffer version = new StringBuffer();
		version.append(ApplicationDelegate.getString(R.string.production_name));
		version.append(" ");
		version.append(ApplicationDelegate.getString(R.string.Version));
		version.append(" ");
		version.append(ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionName());
		version.append(String.format(" (%d)",
				ApplicationDelegate.getInstance().getVersionFactory().getVersionProvider().getVersionCode()));
		return version.toString();
	}

	private String buildCopyrightText() {
		StringBuffer buf = new StringBuffer();
		buf.append(ApplicationDelegate.getString(R.string.Copyright));
		buf.append('\u00a9');
		buf.append("2016");
		buf.append(" ");
		buf.append(ApplicationDelegate.getString(R.string.company_name));
		buf.append(ApplicationDelegate.getString(R.string.All_rights_reserved));
		return buf.toString();
	}

	public void showLogoutConfirmation() {
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
		String message = ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_Logout);
		int positiveBtnResId = R.string.Logout;
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtnResId, this);
		builder.setNegativeButton(R.string.Cancel);
		// The logout_confirm tag sends the positive click to performLogout.
		builder.show(getFragmentManager(), "logout_confirm");
	}

	private void performLogout() {
		// Logout is blocked with a toast while a meet is running.
		if (LiveMeetManager.isMeetInProgress()) {
			UIDevice.showLongToast(getContext(), R.string.There_is_a_Meet_in_progress);
		} else if (presenter != null) {
			presenter.logout();
		}
	}

	private void openBilling() {
		Navigator.navigateToBilling(getContext());
	}

	private void resendEmailConfirmation() {
		if (presenter != null) {
			presenter.resendConfirmation();
		}
	}

	private void openAppReview() {
		PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
		// Falls back to the store listing when there is no partner factory or no app store
		// provider.
		if (factory == null) {
			openAppStoreListing();
		} else {
			AppStoreServiceProvider appStoreService = factory.getAppStoreProvider();
			if (appStoreService != null) {
				appStoreService.onReviewApp();
			} else {
				openAppStoreListing();
			}
		}
	}

	private void openAppStoreListing() {
		// The store URI is built from this app's package name.
		Uri uri = Uri.parse("market://details?id=" + ApplicationDelegate.getInstance().getApplication().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws when no app can handle the URI; the catch keeps that from crashing
		// the screen.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendFeedback() {
		LocalMailClient.send(getActivity(), getActivity().getString(R.string.feedback_mailto), "", "");
	}

	private void openSupportSite() {
		URL url = null;
		try {
			// The URL is a fixed string. If parsing ever failed, url would stay null and nothing
			// would open.
			url = new URL("http://support.example");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		if (url != null)
			UIDevice.openURL(ApplicationDelegate.getInstance().getApplication(), url);
	}

	private void openProfileEditor() {
		Bundle args = new Bundle();
		args.putBoolean("backStackEnabled", true);
		// In two-pane mode the editor is pushed inside the current activity; otherwise it opens in
		// a separate stack activity. Both get the backStackEnabled flag.
		if (AndroidUtils.isTwoPaneMode(getContext())) {
			ProfileEditorFragment editorFragment = new ProfileEditorFragment();
			UIDevice.pushFragment(getActivity(), editorFragment, args, true);
		} else {
			UIDevice.showAdaptiveUI(getActivity(),
					Navigator.getActivity(Navigator.STACK_ACTIVITY), ProfileEditorFragment.class, args);
		}
	}

	private void showAvatarMenu(View anchor) {
		PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				if (id == R.id.take_photo) {
					takePhoto();
				} else if (id == R.id.choose_picture) {
					pickPhotoFromGallery();
				}
				return false;
			}
		});

		// The menu items take_photo and choose_picture are routed by the listener above.
		popupMenu.inflate(R.menu.change_avatar);
		popupMenu.show();
	}

	private void addResendConfirmationHeader() {
		// Read once when the view is built. The banner is added only for an unverified email, and
		// removeEmailVerifyLayout takes it out later.
		boolean verified = MyProfileInteractorImpl.getInstance().getCurrentUser().isEmailVerified();
		if (!verified) {
			resendBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_resend_confirmation, null);
			View btnResend = resendBannerView.findViewById(R.id.btn_resend_confirmation);
			btnResend.setOnClickListener(this);
			getListView().addHeaderView(resendBannerView);
		}
	}

	private void addCopyrightFooter() {
		super.getListView().addFooterView(copyrightView);
	}

	private void addYourPlanItem() {
		String description = getString(R.string.your_plan);
		// Id 1 makes a click open billing, and setAccountType fills in the row's value later.
		accountTypeItem = new CellMenuRowItem(null, null, description, null, 4);
		accountTypeItem.setId(1);
		accountTypeItem.setPaddingResource(R.dimen.profile_cell_padding);
		accountTypeItem.setDisclosure(true);
		menuAdapter.add(accountTypeItem);
	}

	private void addBrandingMenuItems() {
		boolean feedbackVisible = Branding.getInstance().hasFeedBack();
		boolean reviewVisible = Branding.getInstance().hasAppReview();
		boolean faqVisible = !MXUICustomizer.isFaqForceInvisible();
		if (faqVisible) {
			String description = getString(R.string.FAQ);
			// FAQ takes the top type when feedback or review follows it, and the standalone type
			// when it is the only row. For example, with feedback hidden and review shown, FAQ is
			// top and review is bottom.
			CellMenuRowItem menuFaq = new CellMenuRowItem(null, null, description, null,
					feedbackVisible || reviewVisible ? CellMenuPreferenceAdapter.VIEW_TYPE_TOP : CellMenuPreferenceAdapter.VIEW_TYPE_STANDALONE);
			menuFaq.setId(2);
			menuFaq.setPaddingResource(R.dimen.profile_cell_padding);
			menuAdapter.add(menuFaq);
		}

		if (feedbackVisible) {
			String description = getString(R.string.Send_Feedback);
			// Feedback is normal when review follows it, bottom when only FAQ comes before it, and
			// standalone when it is alone. For example, with FAQ shown and review hidden, the
			// group is FAQ top, feedback bottom.
			CellMenuRowItem sendFeedback = new CellMenuRowItem(null, null, description, null,
					reviewVisible ? CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL :
							faqVisible ? CellMenuPreferenceAdapter.VIEW_TYPE_BOTTOM :
							CellMenuPreferenceAdapter.VIEW_TYPE_STANDALONE);
			sendFeedback.setId(3);
			sendFeedback.setPaddingResource(R.dimen.profile_cell_padding);
			menuAdapter.add(sendFeedback);
		}

		if (reviewVisible) {
			String description = getString(R.string.Review_Belrazo_on_App_Store);
			// Review is always the last row of the group, so it always takes the bottom type.
			CellMenuRowItem menuAppReview = new CellMenuRowItem(null, null, description, null, CellMenuPreferenceAdapter.VIEW_TYPE_BOTTOM);
			menuAppReview.setId(4);
			menuAppReview.setPaddingResource(R.dimen.profile_cell_padding);
			menuAdapter.add(menuAppReview);
		}

	}

	private void addLogoutItem() {
		String description = getString(R.string.Logout);
		// Logout sits in its own standalone group, and id 5 makes a click show the confirmation
		// dialog.
		CellMenuRowItem menuLogout = new CellMenuRowItem(null, null, description, null, CellMenuPreferenceAdapter.VIEW_TYPE_STANDALONE);
		menuLogout.setTextColor(0xFFFF0000);
		menuLogout.setId(5);
		menuLogout.setPaddingResource(R.dimen.profile_cell_padding);
		menuAdapter.add(menuLogout);
	}


	private void pickPhotoFromGallery() {
		logger.debug("clickOnPickPhoto");
		// The chosen image comes back in onActivityResult under the pick request code.
		GalleryUtil.pickPhoto(this, AppDefs.REQUEST_CODE_PICK_PHOTO);
	}

	private void takePhoto() {
		logger.debug("clickOnTakePhoto()");
		// A null file means it could not be created, so the camera is not launched.
		File photoFile = PageSourceHelper.createPhotoFile();
		if (photoFile != null) {
			// The path is stored before the camera starts, so it is saved with the fragment's
			// state and onActivityResult can crop that file.
			mPhotoTakenPath = photoFile.getAbsolutePath();
			logger.info("clickOnTakePhoto(), mPhotoTakenPath={}", mPhotoTakenPath);
			CameraUtil.takePhoto(this,
					AppDefs.REQUEST_CODE_TAKE_PHOTO,
					Uri.fromFile(photoFile));
		} else {
			logger.error("Failed to call createPhotoFile()");
		}
	}

	private void saveAvatarFromBitmap(Bitmap bmpSelected) {
		if (bmpSelected == null) {
			logger.error("onSelectPhoto(), REQUEST_CODE_CROP_FROM_CAMERA does not work");
		} else {
			// All three avatar sizes are encoded from the same bitmap before it goes to
			// ImageRecycler, so the bitmap must not be used after that call.
			String avatar1x = BitmapHelper.create1xAvatar(bmpSelected);
			String avatar2x = BitmapHelper.create2xAvatar(bmpSelected);
			String avatar4x = BitmapHelper.create4xAvatar(bmpSelected);
			if (presenter != null) {
				presenter.updateUserAvatar(avatar1x, avatar2x, avatar4x);
			}
			ImageRecycler.recycle(bmpSelected);
		}
	}

	@Override
	public void showMeetInProgressAlert() {
		// Uses the application context, so this works even when the fragment is not attached.
		MXAlertDialog.showAlert(
				ApplicationDelegate.getContext(),
				ApplicationDelegate.getString(R.string.Meet_In_Progress),
				null);
	}

	@Override
	public void removeEmailVerifyLayout() {
		if (resendBannerView != null) {
			// Called by the presenter once the email is verified; does nothing if the banner was
			// never added.
			getListView().removeHeaderView(resendBannerView);
		}
	}

	@Override
	public void onResendEmailSuccess() {
		UIDevice.showLongToast(getContext(), R.string.Send_successfully);
	}

}
