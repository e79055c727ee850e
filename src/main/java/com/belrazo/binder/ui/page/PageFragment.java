/*
 * Hosts one binder page or file as a fragment and forwards everything to a page container view
 * chosen by page type. newInstance stores the position and a parcelable value object holding only
 * the entity's id and objectId in the arguments. onCreate rebuilds a fresh entity of the matching
 * class from those arguments. onCreateView then asks a factory for a container, using a file's
 * first page type for files, and places it full-size in a RelativeLayout. Lifecycle events,
 * editing, annotation, laser and element commands are all passed on to that container, and
 * pageControl is kept so a container built later still receives it.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

/**
 * A base fragment that represents a page.
 *
 */
public class PageFragment extends Fragment {

    private static final String logTag = PageFragment.class.getSimpleName();
    /**
     * Arguments key for the CoreFileVO or CorePageVO written by newInstance and read back in
     * onCreate.
     */
    public static final String ARGS_KEY_ENTITY = "entity";
    /**
     * Arguments key for the page position; getPagePosition returns -1 when it is absent.
     */
    public static final String ARGS_KEY_POSITION = "position";
    /**
     * Created in createRootView and left null before that or when the factory returns null, which
     * is why the lifecycle forwarders check it.
     */
    private PageContainer pageContainer;
    /**
     * Rebuilt in onCreate with only id and objectId set; null when the arguments hold neither
     * value type.
     */
    private EntityBase page;
    private IPageControl pageControl;

    /**
     * Only the identifiers travel through the Bundle. An entity that is neither a BinderFile nor a
     * BinderPage, including null, leaves the entity key unset, so onCreate later leaves page null.
     */
    public static PageFragment newInstance(EntityBase entity, int pagePosition) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_POSITION, pagePosition);
        if (entity instanceof BinderFile) {
            CoreFileVO vo = new CoreFileVO();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable(ARGS_KEY_ENTITY, vo);

        } else if (entity instanceof BinderPage) {
            CorePageVO vo = new CorePageVO();
            vo.setId(entity.getId());
            vo.setObjectId(entity.getObjectId());
            args.putParcelable(ARGS_KEY_ENTITY, vo);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on arguments being present, which newInstance always provides.
        Parcelable parcelable = getArguments().getParcelable(ARGS_KEY_ENTITY);
        if (parcelable instanceof CoreFileVO) {
            // A new entity holding just the two identifiers stands in for the one passed to
            // newInstance.
            page = new BinderFile();
            page.setId(((CoreFileVO) parcelable).getId());
            page.setObjectId(((CoreFileVO) parcelable).getObjectId());
        } else if (parcelable instanceof CorePageVO) {
            page = new BinderPage();
            page.setId(((CorePageVO) parcelable).getId());
            page.setObjectId(((CorePageVO) parcelable).getObjectId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the container exists unless the factory returned null;
        // savedInstanceState is null on a first creation.
        if (pageContainer != null) {
            pageContainer.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageContainer != null) {
            pageContainer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageContainer != null) {
            pageContainer.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageContainer != null) {
            pageContainer.onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each call builds a new root layout and a new container, and replaces pageContainer.
        return createRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(logTag, "onDestroyView");
    }

    public boolean isInCenter(int rawX, int rawY) {
        return false;
    }

    public boolean isEditing() {
        if (pageContainer != null) {
            return pageContainer.isEditing();
        } else {
            return false;
        }
    }

    public boolean isScaled() {
        if (pageContainer != null) {
            return pageContainer.isScaled();
        } else {
            return false;
        }
    }

    public EntityBase getPage() {
        return page;
    }

    public int getPagePosition() {
        Bundle arguments = super.getArguments();
        // Falls back to -1 when there are no arguments or no stored position.
        return arguments != null ? arguments.getInt(ARGS_KEY_POSITION, -1) : -1;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onLaserSelected() {

    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onLaserDeselected() {

    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void doneButtonPressed() {

    }

    private View createRootView() {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This starting value stays when page is null, is of neither entity type, or is a file
        // without a first page.
        int pageType = Constants.BinderPageType.PAGE_TYPE_NOT_SUPPORTED;
        if (page instanceof BinderPage) {
            Log.i(logTag, "createRootView(), it is a page.");
            pageType = ((BinderPage) page).getType();
        } else if (page instanceof BinderFile) {
            Log.i(logTag, "createRootView(), it is a file.");
            // A file is shown with the container for its first page's type; for example, a file
            // whose first page has type T gets the same container as a page of type T.
            BinderPage firstPage = ((BinderFile) page).getFirstPage();
            pageType = firstPage != null ? firstPage.getType() : pageType;
        }
        Log.i(logTag, "createRootView(), page type = " + pageType);
        // An overridable factory step; by default it goes to PageContainerProvider's factory with
        // this fragment's context.
        pageContainer = getPageContainer(pageType);
        if (pageContainer == null) {
            Log.e(logTag, "createRootView mPageContainer is null!");
        } else {
            // Applies any pageControl that was set before the view existed.
            pageContainer.setPageControl(pageControl);
            // The entity becomes the view tag, and the containers read it in onAttachedToWindow.
            pageContainer.setTag(page);
            rootLayout.addView(pageContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return rootLayout;


    }

    protected PageContainer getPageContainer(int pageType) {
        // May return null, and createRootView then logs an error and returns an empty layout.
        return PageContainerProvider.getPageContainerFactory().create(getContext(), pageType);
    }

    public void startEdit() {
        // This and the other unguarded delegators below expect onCreateView to have already built
        // a container.
        pageContainer.startEdit();
    }

    public void doneEdit() {
        pageContainer.doneEdit();
    }

    public void setAnnotationTool(ShapeDrawStyle shapeDrawStyle) {
        // Skips the container call when the tool is unchanged.
        if (pageContainer.getAnnotationTool() != shapeDrawStyle) {
            pageContainer.setAnnotationTool(shapeDrawStyle);
        }
        TextTagData ttd = null;
        // Text and audio-bubble tools get a default text style of black font, no outline and size
        // 50; this runs even when the tool was already selected.
        if (shapeDrawStyle == ShapeDrawStyle.Text
                || shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            ttd = new TextTagData();
            ttd.mFontColor = Color.BLACK;
            ttd.mOutlineColor = null;
            ttd.mFontSize = 50f;
            setTextTagData(ttd);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        pageContainer.setStrokeWidth(strokeWidth);
    }

    public void setColor(int selectedColor) {
        pageContainer.setColor(selectedColor);
    }

    /**
     * Stored so that a container created later receives it in createRootView.
     */
    public void setPageControl(IPageControl pageControl) {
        Log.w(logTag, "setPageControl pageControl=" + pageControl);

        this.pageControl = pageControl;
        // Forwarded immediately only when a container already exists.
        if (pageContainer != null) {
            pageContainer.setPageControl(pageControl);
        }
    }

    public void setTextTagData(TextTagData ttd) {
        pageContainer.setTextTagData(ttd);
    }

    public void doneEditText() {
        pageContainer.doneEditText();
    }

    public void addImage(String path) {
        pageContainer.addImage(path);
    }

    public void onSignatureSaved() {
        pageContainer.onSignatureSaved();
    }

    public void onAudioBubbleSaved(BubbleTagData btd) {
        pageContainer.onAudioBubbleSaved(btd);
    }

    public void getLocationOnScreen(int[] rawXY) {
        pageContainer.getLocationOnScreen(rawXY);
    }

    public void bringSelectedElementToFront() {
        pageContainer.bringSelectedElementToFront();
    }

    public void editSelectedElement() {
        pageContainer.editSelectedElement();
    }

    public void deleteSelectedElement() {
        pageContainer.deleteSelectedElement();
    }

    public void doneSelectedElement() {
        pageContainer.doneSelectedElement();
    }

    public void showOriginalImage() {
        if (pageContainer != null) {
            pageContainer.showOriginalImage();
        }
    }

    public void setPrimary(boolean primary) {
        pageContainer.setPrimary(true);
    }

    public void dimBackground(boolean dim) {
        // Half opacity when dimmed, full otherwise; the alpha covers the whole container.
        pageContainer.setAlpha(dim ? 0.5f : 1.0f);
    }

    public void moveLaserPointerTo(long percentageX, long percentageY) {
        // Coordinates go to the container unchanged; with no container yet, the call does nothing.
        if (pageContainer != null) {
            pageContainer.showLaserPointFromServer(percentageX, percentageY);
        }
    }

    public void clearLaserPointer() {
        if (pageContainer != null) {
            pageContainer.clearLaserPointFromServer();
        }
    }
}
