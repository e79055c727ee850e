/*
 * Static helpers for binder pages: checks by page type (annotation, laser, rotation, album saving,
 * open-in), readiness and naming rules, lookup of the geo address stored as JSON in a page tag,
 * and bitmap rendering. Rendering runs from renderPage through drawPage and drawElement to
 * rotateBitmap. The base bitmap is a blank white canvas for whiteboards and the decoded background
 * file for other types. For drawable types the provider's SVG elements are painted on top, and the
 * result is rotated last. Helpers that take a single page answer false, null or an empty name for
 * a null page, or do nothing, instead of throwing; the logger is the only field.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;

import com.am.svg.SvgElement;
import com.am.svg.SvgImage;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.R;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

public class BinderPageUtil {

    private static Logger log = LoggerFactory.getLogger(BinderPageUtil.class);

    /**
     * A private constructor blocks instantiation from outside, so the class is used only through
     * its static methods.
     */
    private BinderPageUtil() {

    }

    /**
     * Annotation is allowed for every type not listed below, including unknown types. The only
     * difference from isLaserAvailable is that web pages are allowed here.
     */
    public static boolean isAnnotationAvailable(final BinderPage page) {
        boolean ret = false;
        if (page != null) {
            switch (page.getType()) {
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_URL:
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE:
            case Constants.BinderPageType.PAGE_TYPE_GEO:
                ret = false;
                break;
            default:
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Uses the same default-true rule as isAnnotationAvailable but also rejects web pages.
     */
    public static boolean isLaserAvailable(final BinderPage page) {
        boolean ret = false;
        if (page != null) {
            switch (page.getType()) {
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_URL:
            case Constants.BinderPageType.PAGE_TYPE_WEB:
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE:
            case Constants.BinderPageType.PAGE_TYPE_GEO:
                ret = false;
                break;
            default:
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Every page must pass the single-page check. A null or empty list gives false, and the loop
     * stops at the first page that fails.
     */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0)
            return false;

        for (BinderPage page : pages) {
            if (!canSaveToAlbum(page)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when all pages share one type. The first page's type is remembered (-1 means none seen
     * yet), and any later mismatch returns false at once. Example: types 3,3,3 give true, while
     * 3,3,5 give false on the third page; a single page gives true.
     */
    public static boolean canOpenIn(List<BinderPage> pages) {
        if (pages == null || pages.size() == 0)
            return false;

        int type = -1;
        for (BinderPage page : pages) {
            if (type == -1) {
                type = page.getType();
            } else if (type != page.getType()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only image, video, note, PDF and whiteboard pages can be saved; every other type and a null
     * page give false.
     */
    public static boolean canSaveToAlbum(BinderPage page) {
        if (page == null)
            return false;

        boolean canSaveToAlbum = false;
        int type = page.getType();
        if (type == Constants.BinderPageType.PAGE_TYPE_IMAGE || type == Constants.BinderPageType.PAGE_TYPE_VIDEO
                || type == Constants.BinderPageType.PAGE_TYPE_NOTE || type == Constants.BinderPageType.PAGE_TYPE_PDF
                || type == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
            canSaveToAlbum = true;
        }

        return canSaveToAlbum;
    }

    /**
     * Rotation is refused for the listed types and allowed for any other type, including geo
     * pages, which the annotation and laser checks reject.
     */
    public static boolean canRotate(final BinderPage page) {
        boolean ret = false;
        if (page != null) {
            switch (page.getType()) {
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
            case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_URL:
            case Constants.BinderPageType.PAGE_TYPE_WEB:
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE:
                ret = false;
                break;
            default:
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns null for missing arguments, and for a non-whiteboard page whose background path is
     * empty or that isReady rejects. Any Throwable raised while decoding, drawing or rotating is
     * logged and also turns the result into null. isDraw decides whether annotations are painted,
     * and the page's width and height size the bitmap.
     */
    public static Bitmap renderPage(PageElementsDataProvider pageElementsDataProvider,
            BinderPage page, boolean isDraw) {
        if (pageElementsDataProvider == null || page == null) {
            return null;
        }

        Bitmap resultImage = null;

        // Whiteboards have no background file, so a blank white bitmap of the page size serves as
        // the drawing surface.
        if (page.getType() == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD) {
            try {
                resultImage = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(),
                        Bitmap.Config.ARGB_8888);
                resultImage.eraseColor(Color.WHITE);
                drawPage(resultImage, pageElementsDataProvider, page, isDraw);
                // Rotation comes after the elements are drawn, so the annotations turn together
                // with the background.
                resultImage = rotateBitmap(resultImage, page.getRotation());
            } catch (Throwable e) {
                log.error("Error when draw image.{}", e);
                resultImage = null;
            }

        } else {
            String imagePath = page.getBackgroundPath();

            if (TextUtils.isEmpty(imagePath)) {
                return null;
            }

            // For image and PDF pages this repeats the background-path check; for web, video,
            // audio and note pages it also requires a vector path.
            if (!BinderPageUtil.isReady(page)) {
                return null;
            }

            try {
                // The page size is passed as the target dimensions. A null result passes through
                // drawPage and rotateBitmap unchanged and is returned as null.
                resultImage = ImageResizer.decodeFile(imagePath, (int) page.getWidth(),
                        (int) page.getHeight(), true);
                drawPage(resultImage, pageElementsDataProvider, page, isDraw);
                resultImage = rotateBitmap(resultImage, page.getRotation());
            } catch (Throwable e) {
                log.error("Error when draw image.{}", e);
                resultImage = null;
            }
        }

        return resultImage;
    }

    /**
     * Paints the provider's elements straight onto the given bitmap, which must be mutable for
     * Canvas to accept it. Elements are drawn only when isDraw is set and the page type is
     * drawable (whiteboard, image, PDF). They are drawn in list order, so later elements cover
     * earlier ones.
     */
    private static void drawPage(Bitmap bitmap,
            PageElementsDataProvider pageElementsDataProvider, BinderPage page, boolean isDraw) {
        if (bitmap == null || page == null || pageElementsDataProvider == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        if (isDrawable(page) && isDraw) {
            List<BinderPageElement> eles = pageElementsDataProvider.getPageElements(page);
            if (eles != null) {
                for (BinderPageElement e : eles) {
                    drawElement(canvas, e);
                }
            }
        }

        long rotation = page.getRotation() % 360;
        if (rotation != 0) {
            canvas.rotate(rotation);
        }
    }

    /**
     * The angle is normalised with % 360, which keeps its sign: 450 becomes 90 and -90 stays -90.
     * An angle of 0, including 360, returns the same bitmap instance. Otherwise a new filtered
     * bitmap is built through a rotation matrix, and for 90 or 270 degrees its width and height
     * swap.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, long rotation) {
        long angle = rotation % 360;
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Each element stores its shape as an SVG tag, which is parsed, and each parsed SVG element is
     * drawn onto the canvas. A parse or read failure is printed and skips only this element, so
     * drawPage goes on with the rest of the page.
     */
    private static void drawElement(Canvas canvas, BinderPageElement ele) {
        if (ele == null) {
            return;
        }

        try {
            SvgImage image = SvgParser.parse(ele.getSvgTag());
            List<SvgElement> elements = image.getElements();
            for (SvgElement element : elements) {
                element.draw(canvas);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only whiteboard, image and PDF pages take drawn elements; drawPage relies on this to decide
     * whether to overlay annotations.
     */
    public static boolean isDrawable(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean isDrawable = false;
        switch (page.getType()) {
        case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
        case Constants.BinderPageType.PAGE_TYPE_IMAGE:
        case Constants.BinderPageType.PAGE_TYPE_PDF:
            isDrawable = true;
            break;
        }

        return isDrawable;
    }

    /**
     * A page is ready when the path it needs is present. Web, video, audio and note pages need a
     * vector path, image and PDF pages need a background path, and any other type is ready at
     * once.
     */
    public static boolean isReady(BinderPage page) {
        if (page == null) {
            return false;
        }

        boolean ready = true;
        String url = null;

        switch (page.getType()) {
        case Constants.BinderPageType.PAGE_TYPE_WEB:
        case Constants.BinderPageType.PAGE_TYPE_VIDEO:
        case Constants.BinderPageType.PAGE_TYPE_AUDIO:
        case Constants.BinderPageType.PAGE_TYPE_NOTE:
            url = page.getVectorPath();
            if (url == null || url.isEmpty()) {
                ready = false;
            }
            break;
        case Constants.BinderPageType.PAGE_TYPE_IMAGE:
        case Constants.BinderPageType.PAGE_TYPE_PDF:
            url = page.getBackgroundPath();
            if (StringUtils.isEmpty(url)) {
                ready = false;
            }
            break;
        }

        return ready;
    }

    /**
     * Uses the page's own element count, unlike hasAnnotations, which asks the data provider for
     * the element list.
     */
    public static boolean hasElements(BinderPage page) {
        return page != null && page.getElementCount() > 0;
    }

    /**
     * Returns true as soon as one page has elements from the provider; a null or empty list gives
     * false.
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, List<BinderPage> pages) {
        if (dataProvider == null || pages == null) {
            return false;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (hasAnnotations(dataProvider, pages.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks one page by the size of the provider's element list; a null provider or page gives
     * false.
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, BinderPage page) {
        return dataProvider != null && page != null && dataProvider.getPageElements(page).size() > 0;
    }

    /**
     * A page takes the name of the file it belongs to, so all pages of one file share that name. A
     * file gives its own name, while any other entity, or a page with no file, gives null.
     */
    public static String getPageName(EntityBase obj) {
        if (obj == null)
            return null;
        String name = null;
        if (obj instanceof BinderPage) {
            BinderPage page = (BinderPage) obj;
            BinderFile file = page.getFile();
            if (file != null) {
                name = file.getName();
            }
        } else if (obj instanceof BinderFile) {
            name = ((BinderFile) obj).getName();
        }
        return name;
    }

    /**
     * Maps the page type to a localised label, with web pages sharing the note label. Types
     * without a case, such as audio, geo or desktop share, keep the empty string, as does a null
     * page.
     */
    public static String getDefaultFileName(BinderPage page) {
        String defaultFileName = "";
        if (page == null) {
            return defaultFileName;
        }

        int pageType = page.getType();
        switch (pageType) {
        case Constants.BinderPageType.PAGE_TYPE_WHITEBOARD:
            defaultFileName = ApplicationDelegate.getString(R.string.Whiteboard);
            break;
        case Constants.BinderPageType.PAGE_TYPE_IMAGE:
            defaultFileName = ApplicationDelegate.getString(R.string.Image_File);
            break;
        case Constants.BinderPageType.PAGE_TYPE_WEB:
        case Constants.BinderPageType.PAGE_TYPE_NOTE:
            defaultFileName = ApplicationDelegate.getString(R.string.Note);
            break;
        case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            defaultFileName = ApplicationDelegate.getString(R.string.Video_File);
            break;
        case Constants.BinderPageType.PAGE_TYPE_PDF:
            defaultFileName = ApplicationDelegate.getString(R.string.PDF_File);
            break;
        case Constants.BinderPageType.PAGE_TYPE_URL:
            defaultFileName = ApplicationDelegate.getString(R.string.Web_Page);
            break;
        }

        return defaultFileName;
    }

    /**
     * Copies the geo address to the clipboard using the application context and confirms with a
     * long toast; when no address can be read, nothing happens.
     */
    public static void onCopyAddress(BinderPage page) {
        if (page == null)
            return;

        String address = getGeoLocationAddress(page);

        if (address != null) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * The address comes from the page tag geo_location, which holds a JSON object whose address
     * entry is returned. Non-geo pages give null, and so do a missing tag map, an empty tag or a
     * null parse result, each of these three logged as an error. A missing address key also gives
     * null.
     */
    public static String getGeoLocationAddress(BinderPage page) {
        if (null == page || page.getType() != Constants.BinderPageType.PAGE_TYPE_GEO)
            return null;
        Map<String, String> pageTags = page.getPageTags();
        if (pageTags == null) {
            log.error("page.getPageTags() null ");
            return null;
        }

        String geoLocation = pageTags.get("geo_location");
        if (TextUtils.isEmpty(geoLocation)) {
            log.error("getLocation() geoLocation null ");
            return null;
        }

        Map<String, Object> map = JSONUtil.parse(geoLocation);
        if (map == null) {
            log.error("getLocation() map null ");
            return null;
        }

        return (String) map.get("address");
    }

    /**
     * Reads the same geo_location JSON as getGeoLocationAddress, but from the decoded bitmap's
     * tags, so bitmapInfo and its tags map must be non-null. When the tag, its parsed map or the
     * address is missing or empty, the name falls back to the localised Location label wrapped in
     * square brackets.
     */
    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo bitmapInfo, Context mContext) {
        String geoLocation = bitmapInfo.tags.get("geo_location");
        String address = null;

        if (geoLocation != null) {
            Map<String, Object> map = JSONUtil.parse(geoLocation);
            if (map != null) {
                address = (String) map.get("address");
            }
        }

        if (TextUtils.isEmpty(address)) {
            address = "[" + mContext.getString(R.string.Location) + "]";
        }

        return address;

    }

    /**
     * Builds a white rectangle placeholder whose intrinsic size is the page size when it fits
     * inside the thumbnail limits (index 0 is width, index 1 is height). Otherwise the page is
     * scaled to one limit with the other side in proportion. A page without a positive width and
     * height leaves the intrinsic size unset.
     */
    public static Drawable createWhiteboardHolder(BinderPage page) {
        if (page == null) {
            return null;
        }

        ShapeDrawable whiteboardHolder = new ShapeDrawable(new RectShape());
        // An empty Rect sets all padding to zero, so the holder adds no inset around the
        // thumbnail.
        whiteboardHolder.setPadding(new Rect());
		int w = (int) page.getWidth();
		int h = (int) page.getHeight();
		if (h > 0 && w > 0) {
            if (h < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] && w < AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                whiteboardHolder.setIntrinsicWidth(w);
                whiteboardHolder.setIntrinsicHeight(h);
            } else if (h / w > AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] / AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                whiteboardHolder.setIntrinsicWidth(w * AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] / h);
                whiteboardHolder.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
            } else {
                // Other oversized pages are fitted to the width limit. The multiplication comes
                // before the division, so the height keeps its precision until the final
                // truncation.
                whiteboardHolder.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                whiteboardHolder.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * h / w);
            }
        }

        whiteboardHolder.getPaint().setColor(Color.WHITE);

        return whiteboardHolder;
    }
}
