/*
 * Abstract base fragment that shows a binder's pages in a swipeable pager and hosts the floating
 * annotation controls for the page in front. onCreate rebuilds the page to open and the binder id
 * from saved state or arguments into a CorePagerVO. onCreateView attaches that object to the
 * BinderPager as its tag and wires a CorePagerAdapter whose data changes reach the
 * onDataSetChanged hook. Page fragments call the IPageControl methods here to show context menus,
 * tooltips, style popups and pickers, and the actions taken in them go back to the adapter's
 * primary PageFragment. Screens started for image, signature and audio bubble results share
 * request codes with onActivityResult, which hands their results to that same primary fragment.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedTextView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.util.RealPathUtil;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the pager, page change, click and page control callbacks itself, so one instance is
 * the listener for its pager, its adapter and the popup buttons.
 */
public abstract class AbsPagerFragment extends MXFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, IPageControl, BinderPager.OnPageContainerListener, CorePagerView.OnCorePagerListener {

    private static Logger logger = LoggerFactory.getLogger(AbsPagerFragment.class);
    protected BinderObject mBinder;
    protected CorePagerAdapter mPagerAdapter;
    protected BinderPager mPager;
    protected EntityBase mOpenedPage;
    private BinderFolder openedFolder;
    /**
     * Static, so one Handler serves every instance of this fragment; it is used only to delay the
     * file name toast.
     */
    private static Handler handler = new Handler();
    /**
     * One toast is reused for every file name, so a new name replaces the text instead of queueing
     * another toast.
     */
    private Toast fileNameToast;
    /**
     * File of the page last selected. onPageSelected updates it only after updateFileNameToast has
     * compared against it, so during that comparison it still holds the previous page's file.
     */
    private BinderFile selectedFile;

    private PopupWindow textStylePopup;
    private TooltipPopupWindow selectContextMenu;
    private TooltipPopupWindow bubbleTextTooltip;
    /**
     * Built in onCreate only when arguments exist, and handed to the pager as its tag in
     * onCreateView.
     */
    private CorePagerVO pagerVO;
    private PopupWindow audioIndicatorPopup;
    private ImageView playIndicatorImage;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplit;
    private View editSplit;
    /**
     * Current screen position of the text style popup, set when it is shown and changed by its
     * drag listener.
     */
    private int textStyleX;
    private int textStyleY;
    /**
     * Inflated once and kept, so every select context menu reuses the same view and buttons.
     */
    private View selectContextView;
    private DataSetObserver dataSetObserver;
    private boolean editingMode;
    /**
     * Set when the signature screen is opened with no signature saved yet, so the first signature
     * drawn is also placed on the page when that screen returns.
     */
    private boolean pendingSignature = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate()");
        // Without arguments nothing about the binder or the opened page is set up, and pagerVO
        // stays null.
        if (getArguments() != null) {
            pagerVO = new CorePagerVO();
            // This local selectedFile is separate from the field of the same name, which stays
            // null until a page is selected.
            BinderFile selectedFile = null;
            Object selectedPage = null;
            // An entity saved by onSaveInstanceState wins over the one in the arguments, so a
            // recreated fragment reopens at the page that was last shown.
            if (savedInstanceState != null) {
                selectedPage = Parcels.unwrap(savedInstanceState.getParcelable("entity"));
            }
            if (selectedPage == null) {
                selectedPage = Parcels.unwrap(getArguments().getParcelable("entity"));
            }

            // Only the item id and object id are copied from the value object into a fresh entity;
            // a value of any other type leaves mOpenedPage null.
            if (selectedPage instanceof BinderPageVO) {
                mOpenedPage = new BinderPage();
                mOpenedPage.setId(((BinderPageVO) selectedPage).getItemId());
                mOpenedPage.setObjectId(((BinderPageVO) selectedPage).getObjectId());
                // The file is read from the page just built, which so far holds only the two ids
                // set above.
                selectedFile = ((BinderPage) mOpenedPage).getFile();
            } else if (selectedPage instanceof BinderFileVO) {
                mOpenedPage = new BinderFile();
                mOpenedPage.setId(((BinderFileVO) selectedPage).getItemId());
                mOpenedPage.setObjectId(((BinderFileVO) selectedPage).getObjectId());
                selectedFile = ((BinderFile) mOpenedPage);
            }
            if (selectedFile != null) {
                openedFolder = selectedFile.getParent();
            }
            // The binder entity gets only its object id from the arguments; the access type that
            // hasWritePermission reads is not set here.
            mBinder = new BinderObject();
            mBinder.setObjectId(getArguments().getString("binderId"));

            pagerVO.setOpenedPage(mOpenedPage);
            pagerVO.setOpenedFolder(openedFolder);
            pagerVO.setBinder(mBinder);
        }

        // Lets subclasses react to adapter changes through onDataSetChanged; it is registered in
        // onCreateView and unregistered in onDestroyView.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataSetChanged();
            }
        };
    }

    @Override
    public void notifyPageSelected(int pagePos) {
        // Pager callbacks get the same handling as a ViewPager page change.
        onPageSelected(pagePos);
    }

    @Override
    public void notifyPagerEmpty() {

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView: each new view gets a new adapter, so the
        // observer must not stay attached to the old one.
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page as a parcelable value object under the entity key that onCreate
        // reads back. Entities that are neither pages nor files are not saved, so onCreate then
        // falls back to the arguments.
        if (mPager != null) {
            int index = mPager.getCurrentItem();
            EntityBase entityBase = null;
            if (mPagerAdapter != null) {
                entityBase = mPagerAdapter.getPage(index);
                if (entityBase instanceof BinderPage) {
                    BinderPageVO vo = new BinderPageVO();
                    vo.copyFrom((BinderPage) entityBase);
                    outState.putParcelable("entity", Parcels.wrap(vo));
                } else if (entityBase instanceof BinderFile) {
                    BinderFileVO vo = new BinderFileVO();
                    vo.copyFrom((BinderFile) entityBase);
                    outState.putParcelable("entity", Parcels.wrap(vo));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy()");
        super.onDestroy();
        // Listeners and popups are released here so none outlives the fragment; each popup field
        // is cleared only when that popup was showing.
        if (mPager != null) {
            mPager.removeAllViews();
            mPager.removeOnPageChangeListener(this);
        }
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            selectContextMenu.dismiss();
            selectContextMenu = null;
        }
        if (textStylePopup != null && textStylePopup.isShowing()) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
        if (bubbleTextTooltip != null && bubbleTextTooltip.isShowing()) {
            bubbleTextTooltip.dismiss();
            bubbleTextTooltip = null;
        }
        if (audioIndicatorPopup != null && audioIndicatorPopup.isShowing()) {
            audioIndicatorPopup.dismiss();
            audioIndicatorPopup = null;
        }
    }

    public List<EntityBase> getPages() {
        // Returns a new empty list before the adapter exists, so callers never receive null.
        return mPagerAdapter == null ? new ArrayList<EntityBase>() : mPagerAdapter.getPages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        logger.debug("onCreateView()");
        // The subclass supplies the layout, which must contain a BinderPager with the id pager.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        mPager = (BinderPager) mRootView.findViewById(R.id.pager);
        mPager.setOnCorePagerListener(this);
        mPager.setOnPageContainerListener(this);

        if (mPager == null)
            throw new IllegalStateException("No pager component found!");

        // add a listener to handle the page change
        mPager.addOnPageChangeListener(this);

        // keep no pages buffered off screen
        mPager.setOffscreenPageLimit(0);

        // The CorePagerVO built in onCreate travels with the pager as its tag.
        mPager.setTag(pagerVO);
        // set up the page adapter
        mPagerAdapter = new CorePagerAdapter(super.getChildFragmentManager());
        mPagerAdapter.setPageControl(this);
        // set pageControl for already retrieved fragments
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof PageFragment)
                    ((PageFragment) fragment).setPageControl(this);
            }
        }

        mPagerAdapter.registerDataSetObserver(dataSetObserver);
        mPager.setAdapter(mPagerAdapter);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.debug("onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    public PageFragment getPrimaryFragment() {
        // Casts the adapter's primary item, so the adapter must exist and its primary item must be
        // a PageFragment. Every annotation action below goes through this method to reach the page
        // currently shown.
        return (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    public EntityBase getCurrentPage() {
        // getCurrentItem returns -1 only when there is no pager, and the adapter is created
        // together with the pager.
        int pos = getCurrentItem();
        return mPagerAdapter == null ? null : mPagerAdapter.getPage(pos);
    }

    protected abstract int getLayoutResId();

    @Override
    public void onClick(View view) {
        // Buttons of the select context menu; each one forwards the matching action to the page in
        // front.
        if (view.getId() == R.id.btnBringToFront) {
            getPrimaryFragment().bringSelectedElementToFront();

        } else if (view.getId() == R.id.btnEdit) {
            getPrimaryFragment().editSelectedElement();

        } else if (view.getId() == R.id.btnDelete) {
            getPrimaryFragment().deleteSelectedElement();

        } else if (view.getId() == R.id.btnDone) {
            getPrimaryFragment().doneSelectedElement();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pagePosition) {
        logger.debug("onPageSelected(), position={}", pagePosition);
        // Must run before selectedFile is updated below, because it decides whether to show the
        // toast by comparing the new page's file with the previous one.
        updateFileNameToast(pagePosition);
        if (mPagerAdapter != null) {
            EntityBase page = mPagerAdapter.getPage(pagePosition);
            selectedFile = getFile(page);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void onDataSetChanged() {
    }

    protected int getCurrentItem() {
        // -1 marks that no pager exists yet.
        return (mPager != null) ? mPager.getCurrentItem() : -1;
    }

    protected void setCurrentItem(int pagePosition) {
        if (mPager != null) {
            // Passing false jumps straight to the page without the scroll animation.
            mPager.setCurrentItem(pagePosition, false);
        }
    }

    protected boolean hasWritePermission() {
        // Only read-write and owner access count as write access; a missing binder counts as none.
        return mBinder != null
                && (mBinder.getAccessType() == Constants.BinderAccessType.BOARD_READ_WRITE || mBinder.getAccessType() == Constants.BinderAccessType.BOARD_OWNER);
    }

    /**
     * Shows the file name when the pager moves onto a different file that spans more than one
     * page, and cancels it when the new page belongs to the same file as before. Example: file A
     * holds pages 0 to 2 and file B holds pages 3 and 4. Swiping from 2 to 3 finds that B differs
     * from A and that page 4 is also B, so B's name shows 300 ms later. A single-page file at page
     * 5 would show no name, since neither neighbour shares it.
     */
    private void updateFileNameToast(int currentPos) {
        if (mPagerAdapter != null) {
            // At the first or last position a neighbour index falls outside the pages. Whatever
            // getPage returns there, getFile turns anything other than a page or a file, including
            // null, into null.
            EntityBase preEntity = mPagerAdapter.getPage(currentPos - 1);
            BinderFile preFile = getFile(preEntity);
            EntityBase nextEntity = mPagerAdapter.getPage(currentPos + 1);
            BinderFile nextFile = getFile(nextEntity);
            EntityBase currentEntity = mPagerAdapter.getPage(currentPos);
            BinderFile currentPageFile = getFile(currentEntity);

            if (currentPageFile != null && !currentPageFile.equals(selectedFile)) {
                if ((preFile != null && preFile.equals(currentPageFile)) || (nextFile != null && nextFile.equals(currentPageFile))) {
                    final String fileName = currentPageFile.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        // The name is shown 300 ms later on the shared handler, and the final name
                        // is captured so a later page change cannot alter it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The toast is created once with the application context and
                                // centred; after that only its text changes.
                                if (fileNameToast == null) {
                                    fileNameToast = Toast.makeText(ApplicationDelegate.getContext(), fileName, Toast.LENGTH_LONG);
                                    fileNameToast.setGravity(Gravity.CENTER, 0, 0);
                                } else {
                                    fileNameToast.setText(fileName);
                                }
                                fileNameToast.show();
                            }
                        }, 300);
                    }
                }
            } else if (selectedFile != null && selectedFile.equals(currentPageFile)) {
                // Staying within the same file hides any name still on screen.
                if (fileNameToast != null) {
                    fileNameToast.cancel();
                }
            }
        }
    }

    protected BinderFile getFile(EntityBase entity) {
        // A page maps to its owning file, a file maps to itself, and anything else, including
        // null, maps to null.
        if (entity instanceof BinderPage) {
            return ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            return (BinderFile) entity;
        }
        return null;
    }

    protected int getPagePosition(EntityBase page) {
        if (mPagerAdapter != null) {
            return mPagerAdapter.getPagePosition(page);
        }
        return -1;
    }

    @Override
    public void onPlayVideo(final String videoPath, final String token) {

    }

    @Override
    public void onPlayAudio(String path) {

    }

    protected boolean isEditingMode() {
        return editingMode;
    }

    protected void onEditMode(boolean editing) {
        // Overrides that do not call through here leave isEditingMode out of step.
        editingMode = editing;
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent motionEvent) {
    }

    /**
     * Converts a rectangle from the primary page's coordinates to screen coordinates by adding
     * only the page's vertical screen offset; left and right are kept. Example: top 100 and bottom
     * 150 on a page placed 80 pixels down the screen become 180 and 230. The input rectangle is
     * copied, not changed.
     */
    private RectF offsetRectToScreen(RectF rectF) {
        RectF offsetRect = new RectF(rectF);
        int location[] = new int[2];
        getPrimaryFragment().getLocationOnScreen(location);

        offsetRect.top += location[1];
        offsetRect.bottom += location[1];

        return offsetRect;
    }

    @Override
    public void showSelectContextMenu(RectF rectF, ShapeDrawStyle selectedDrawStyle, boolean isMultiSelect) {
        if (selectContextView == null) {
            selectContextView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            selectContextView.findViewById(R.id.btnDelete).setOnClickListener(this);
            selectContextView.findViewById(R.id.btnDone).setOnClickListener(this);
            bringToFrontSplit = selectContextView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = selectContextView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) selectContextView.findViewById(R.id.btnBringToFront);
            editButton = (Button) selectContextView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }
        // A menu already showing is left as it is, so a second call while it is visible does not
        // move it.
        if (selectContextMenu == null || !selectContextMenu.isShowing()) {
            logger.debug("showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF, selectedDrawStyle, isMultiSelect);
            // Signature, text and audio bubble selections get both bring-to-front and edit. Other
            // shapes never get edit, and they lose bring-to-front when several are selected. The
            // split views hide along with their buttons.
            if (selectedDrawStyle == ShapeDrawStyle.Signature
                    || selectedDrawStyle == ShapeDrawStyle.Text
                    || selectedDrawStyle == ShapeDrawStyle.AudioBubble) {
                bringToFrontButton.setVisibility(View.VISIBLE);
                bringToFrontSplit.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                editSplit.setVisibility(View.VISIBLE);
            } else {
                bringToFrontButton.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);
                bringToFrontSplit.setVisibility(isMultiSelect ? View.GONE : View.VISIBLE);
                editButton.setVisibility(View.GONE);
                editSplit.setVisibility(View.GONE);
            }
            // A menu object is created only when none is held, and it keeps the rectangle it was
            // built with. hideSelectContextMenu clears it, so the next show builds one at the new
            // position.
            if (selectContextMenu == null) {
                selectContextMenu = new TooltipPopupWindow(selectContextView, (int) LinearLayout.LayoutParams.WRAP_CONTENT, (int) LinearLayout.LayoutParams.WRAP_CONTENT)
                        .setWindowPosition(4)
                        .setRectF(offsetRectToScreen(rectF))
                        .setBackgroundColor(Color.BLACK);
            }
            selectContextMenu.show(getActivity().getWindow().getDecorView());
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            logger.debug("hideSelectContextMenu()");
            selectContextMenu.dismiss();
            // Dropping the reference after dismissal makes the next showSelectContextMenu create a
            // menu at the new selection's rectangle.
            selectContextMenu = null;
        }
    }

    @Override
    public void setUndoEnabled(boolean canUndo) {

    }

    @Override
    public void setRedoEnabled(boolean canRedo) {

    }

    @Override
    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // Request code 201 ties this picker to the image branch of onActivityResult.
        startActivityForResult(pickIntent, 201);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle drawStyle) {

    }

    @Override
    public void showStrokeSettingButton(Integer selectedBrushColor, float selectedBrushWidth) {

    }

    @Override
    public void editSignature() {
        // The flag is set only when no signature exists yet, so an existing signature is not
        // placed on the page automatically. Request code 202 returns to the signature branch of
        // onActivityResult.
        if (getSignaturePath() == null) {
            pendingSignature = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this,
                202,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SignatureFragment.class.getName(),
                null);
    }

    @Override
    public String getSignaturePath() {
        // The null default is what editSignature and onActivityResult treat as no saved signature.
        return GlobalSettings.read("KEY_SIGNATURE_PATH", null);
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        logger.debug("createAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle data = new Bundle();
        // The bubble data travels to the screen under the BubbleTagData key, the same key
        // onActivityResult reads from the result. Request code 203 sends the result to the audio
        // bubble branch.
        data.putParcelable("BubbleTagData", bubbleTagData);
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this,
                203,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                BubblesFragment.class.getName(),
                data,
                BubblesFragment.class.getName());
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        logger.debug("editAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle data = new Bundle();
        data.putParcelable("BubbleTagData", bubbleTagData);
        // Bubbles open the bubble editor and tags open the tag editor, but both report under
        // request code 203, so their results are handled the same way.
        Class fragmentClass = bubbleTagData.mIsBubble ? BubblesEditFragment.class : TagsEditFragment.class;
        UIDevice.showAdaptiveUIForResult(getActivity(),
                this,
                203,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                fragmentClass.getName(),
                data,
                fragmentClass.getName());
    }

    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        logger.debug("showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        int indicatorSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        // The popup and its image are built once and reused; later calls only show or hide them.
        if (audioIndicatorPopup == null) {
            playIndicatorImage = new ImageView(getContext());
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    indicatorSize, indicatorSize);
            playIndicatorImage.setLayoutParams(imageParams);
            playIndicatorImage.getLayoutParams().height = indicatorSize;
            playIndicatorImage.getLayoutParams().width = indicatorSize;
            playIndicatorImage.setImageResource(R.drawable.audio_play_indicator);
            playIndicatorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioIndicatorPopup = new PopupWindow(playIndicatorImage, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The cast requires the audio_play_indicator drawable to be an animation, which is started
        // while the popup shows and stopped when it hides.
        AnimationDrawable aniDrawable = (AnimationDrawable) playIndicatorImage.getDrawable();
        if (isShow) {
            // Centres the indicator on the rectangle. With a 40 pixel indicator and a screen
            // centre of 200, 300, the popup's top left lands at 180, 280.
            int offset = indicatorSize / 2;
            RectF offsetRect = offsetRectToScreen(rectF);
            audioIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    (int) offsetRect.centerX() - offset, (int) offsetRect.centerY() - offset);
            aniDrawable.start();
        } else {
            aniDrawable.stop();
            audioIndicatorPopup.dismiss();
        }
    }

    @Override
    public void showBubbleText(String bubbleText, float x, float y, Integer textColor, float textSize, Integer outlineColor, float outlineWidth, Typeface typeface) {
        logger.debug("showBubbleText() called with: text = [" + bubbleText + "], x = [" + x + "], y = [" + y + "], fontColor = [" + textColor + "], fontSize = [" + textSize + "], strokeColor = [" + outlineColor + "], strokeWidth = [" + outlineWidth + "], typeface = [" + typeface + "]");
        // A new tooltip is built on each call, anchored at a zero-size rectangle on the point x,
        // y. That point is used as given, without the page offset that offsetRectToScreen applies.
        LinearLayout tooltipView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tooltipView.setOrientation(LinearLayout.VERTICAL);
        OutlinedTextView textView = new OutlinedTextView(getActivity(), textColor, textSize, outlineColor, outlineWidth, typeface);
        textView.setText(bubbleText);
        tooltipView.addView(textView, contentParams);
        bubbleTextTooltip = new TooltipPopupWindow(tooltipView, (int) LinearLayout.LayoutParams.WRAP_CONTENT, (int) LinearLayout.LayoutParams.WRAP_CONTENT)
                .setWindowPosition(4)
                .setRectF(new RectF(x, y, x, y))
                .setBackgroundColorResource(R.color.white)
                .setOutsideTouchableChain(true);
        bubbleTextTooltip.show(getActivity().getWindow().getDecorView());
        // The pager is dimmed while the text shows, and the dismiss listener below is what lifts
        // the dim again.
        mPager.dimBackground(true);
        bubbleTextTooltip.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPager.dimBackground(false);
            }
        });
    }

    @Override
    public void showTextStyleSelectView(final TextTagData textTagData, float x, float y) {
        logger.debug("showTextStyleSelectView() called with: textTagData = [" + textTagData + "], x = [" + x + "], y = [" + y + "]");
        final TextStyleSelectView textStyleView = new TextStyleSelectView(getActivity());
        textStyleView.hideAlignButton();
        // Lets the user drag the popup. On press it records the distance from the finger to the
        // popup corner, and on each move it places the popup at the finger plus that distance, so
        // the popup follows without jumping. Example: a popup at x 100 and a finger down at 130
        // give -30; moving the finger to 150 places the popup at 120. Returning true keeps move
        // events coming.
        textStyleView.setOnTouchListener(new View.OnTouchListener() {
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        offsetX = textStyleX - event.getRawX();
                        offsetY = textStyleY - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        textStyleX = (int) (event.getRawX() + offsetX);
                        textStyleY = (int) (event.getRawY() + offsetY);
                        textStylePopup.update(textStyleX, textStyleY, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        break;
                }
                return true;
            }
        });
        textStyleView.setTextTagData(textTagData);
        // Measuring without limits gives the view's natural size, which is needed to position the
        // popup before it has been laid out.
        textStyleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Each style change edits the shared textTagData in place and pushes it to the page in
        // front. The font size steps by one, with no bound here.
        textStyleView.setListener(new TextStyleSelectView.TextStyleListener() {
            @Override
            public void onFont(String name) {
                textTagData.mFontName = name;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontBold(boolean isBold) {
                textTagData.mIsFontBold = isBold;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontItalic(boolean isItalic) {
                textTagData.mIsFontItalic = isItalic;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontColor(int color) {
                textTagData.mFontColor = color;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onOutlineColor(int color) {
                textTagData.mOutlineColor = color;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onAlign(String align) {
                textTagData.mAlign = align;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onTextEditDone() {
                getPrimaryFragment().doneEditText();
            }

            @Override
            public void onFontSizeSmaller() {
                textTagData.mFontSize -= 1;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontSizeBigger() {
                textTagData.mFontSize += 1;
                getPrimaryFragment().setTextTagData(textTagData);
            }
        });
        // Places the popup centred horizontally on x and directly above y. For example, x 500 with
        // a 400 pixel wide view gives 300, and y 600 with a 120 pixel tall view gives 480.
        textStyleX = (int) x - textStyleView.getMeasuredWidth() / 2;
        textStyleY = (int) y - textStyleView.getMeasuredHeight();
        // Each call creates a new popup and replaces the field, which both the drag listener and
        // hideTextStyleSelectView use.
        textStylePopup = new PopupWindow(textStyleView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textStylePopup.setOutsideTouchable(false);
        textStylePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, textStyleX, textStyleY);
    }

    @Override
    public void hideTextStyleSelectView() {
        logger.debug("hideTextStyleSelectView() called with: ");
        if (textStylePopup != null) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
    }

    @Override
    public void onLaserPointerMoved(String pageId, long x, long y) {

    }

    @Override
    public void onLaserPointerCleared(String pageId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 201 is the image picker started by pickImage.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = null;
                // The picked URI is turned into a file path by the helper that matches the
                // device's API level.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    imagePath = RealPathUtil.getRealPathFromURI_BelowAPI11(getActivity(), data.getData());

                // SDK >= 11 && SDK < 19
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    imagePath = RealPathUtil.getRealPathFromURI_API11to18(getActivity(), data.getData());

                // SDK >= 19 (Android 4.4)
                else
                    imagePath = RealPathUtil.getRealPathFromURI_API19(getActivity(), data.getData());

                FileOutputStream out = null;
                // A random UUID name in the temp folder gives every picked image its own PNG file.
                String dest = ApplicationDelegate.getTempFolder() + "/" + UUID.randomUUID().toString() + ".png";
                try {
                    // Decoded through ImageResizer with 1024 and 768 as the size arguments. A null
                    // bitmap is logged and nothing is added.
                    Bitmap bitmap = ImageResizer.decodeFile(imagePath, 1024, 768);
                    if (bitmap == null) {
                        logger.error("Error when pick image, cannot decode {}", imagePath);
                        return;
                    }
                    // The image is handed to the page only after the PNG is written and flushed,
                    // and the bitmap is recycled after that.
                    out = new FileOutputStream(dest);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    getPrimaryFragment().addImage(dest);
                    bitmap.recycle();
                } catch (FileNotFoundException e) {
                    logger.error("Error when pick image", e);
                } catch (IOException e) {
                    logger.error("Error when pick image", e);
                } finally {
                    // The stream is closed whenever it was opened; a failure to close is ignored.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            //Ignore exceptions
                        }
                    }
                }
            }

        } else if (requestCode == 202) {
            // Request code 202 is the signature screen started by editSignature. If the flag was
            // set and a signature now exists, that signature is placed on the page once and the
            // flag is cleared. The page is told the signature was saved either way.
            if (resultCode == Activity.RESULT_OK) {
                if (pendingSignature && getSignaturePath() != null) {
                    getPrimaryFragment().addImage(getSignaturePath());
                    pendingSignature = false;
                }
                getPrimaryFragment().onSignatureSaved();
            }
        } else if (requestCode == 203) {
            // Request code 203 covers both creating and editing audio bubbles; the data comes back
            // under the BubbleTagData key.
            if (resultCode == Activity.RESULT_OK) {
                getPrimaryFragment().onAudioBubbleSaved((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
            }
        }
    }
}
