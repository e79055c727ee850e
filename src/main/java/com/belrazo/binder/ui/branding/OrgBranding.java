/*
 * Resolves an organization's branding from tag values returned by a BrandingInteractor and falls
 * back to resource defaults when a tag is empty, malformed or skipped. The branding covers colors,
 * tint filters, a drawn check-mark badge and per-language product wording. getInstance returns one
 * shared object, and initialize must run before the getters; until then the interactor is null and
 * every default color is 0. Color getters reread their tag on every call, while filters and the
 * badge are rebuilt only when the resolved color changes. Wording tags are parsed from JSON into
 * per-language maps; cleanup empties them and marks them dirty so getBrandingString reloads before
 * substituting.
 */
package com.belrazo.binder.ui.branding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgBranding {

    private static final Logger logger = LoggerFactory.getLogger(OrgBranding.class);

    /**
     * Fallback wording read by loadDefaultWording from the original string resources;
     * getBrandingString uses these when a wording map has no entry for the current language.
     */
    private String defaultBinderWording;

    private String defaultBindersWording;

    private String defaultMeetWording;

    private String applicationName;

    /**
     * Language captured by loadDefaultWording and used only by getBrandingString; the get*Wording
     * methods take their language as a parameter instead.
     */
    private String language;

    private static OrgBranding instance;

    /**
     * Wording maps keyed by whatever JSON keys the tag holds, compared against language codes;
     * each is filled only by its own load*Wording method.
     */
    private Map<String, String> binderWordingMap = new HashMap<String, String>();

    private Map<String, String> bindersWordingMap = new HashMap<String, String>();

    private Map<String, String> meetWordingMap = new HashMap<String, String>();

    /**
     * Raw tag text last parsed into the matching map, so an unchanged tag is not parsed again;
     * null means parse on the next non-empty tag.
     */
    private String binderWordingTag;

    private String bindersWordingTag;

    private String meetWordingTag;

    /**
     * Badge built by getSelectedDrawable for lastSelectedColor; stays null until the first
     * rebuild.
     */
    private Drawable selectedDrawable;

    private ColorFilter favoriteColorFilter;

    private ColorFilter brandingColorFilter;

    private ColorFilter brandingForegroundColorFilter;

    private ColorFilter lightBrandingColorFilter;

    private ColorFilter meetColorFilter;

    private ColorFilter meetForegroundColorFilter;

    private ColorFilter navFgColorFilter;

    /**
     * Colors each filter or the badge was last built for, starting at 0; a getter rebuilds its
     * object only when the resolved color differs from its own field here.
     */
    private int lastSelectedColor;

    private int lastBrandingColor;

    private int lastBrandingForegroundColor;

    private int lastLightBrandingColor;

    private int lastMeetColor;

    private int lastMeetForegroundColor;

    private int lastFavoriteColor;

    private int lastNavFgColor;

    /**
     * Last values returned by the plain color getters, kept apart from the last* fields so color
     * and filter getters never affect each other's state.
     */
    private int cachedBrandingColor;

    private int cachedBrandingForegroundColor;

    private int cachedMeetColor;

    private int cachedMeetForegroundColor;

    private int cachedFavoriteColor;

    private int cachedNavBgColor;

    private int cachedNavFgColor;

    /**
     * Resource colors read by initialize; each is the fallback for an empty or unparsable tag and
     * is 0 until initialize runs.
     */
    private int defaultBrandingColor;

    private int defaultBrandingForegroundColor;

    private int defaultMeetColor;

    private int defaultMeetForegroundColor;

    private int defaultFavoriteColor;

    private int defaultNavBgColor;

    private int defaultNavFgColor;

    /**
     * Never assigned in this class, so getErrorColor reads the resource while this stays 0.
     */
    private int errorColor;

    private BrandingInteractor brandingInteractor;

    /**
     * When the feature flag is on, every getter skips the interactor and uses defaults, and the
     * wording loaders leave their maps untouched.
     */
    private boolean offlineBranding;

    private boolean navCustomizeEnabled;

    /**
     * Set by cleanup and cleared by getBrandingString after it reloads all wording.
     */
    private boolean wordingDirty;

    /**
     * Multiplying RGB by 0 and adding 0x88 per channel turns every pixel a single gray while
     * keeping its alpha.
     */
    private ColorFilter disabledColorFilter = new LightingColorFilter(0xFF000000,
            0x888888);

    /**
     * Private, so the only instance comes from getInstance; all state stays at Java defaults until
     * initialize is called.
     */
    private OrgBranding() {

    }

    /**
     * Reads feature flags and default colors, creates the interactor, then loads wording; the
     * interactor must exist before loadAllWording, because each loader reads no tag while it is
     * null.
     */
    public void initialize() {
        offlineBranding = Flaggr.getInstance().isEnabled(R.bool.enable_offline_branding);
        navCustomizeEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_navbar_customize);
        defaultBrandingColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultMeetColor = ApplicationDelegate.getColor(R.color.mxColorMeet);
        defaultMeetForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultFavoriteColor = ApplicationDelegate.getColor(R.color.mxColorFavorite);
        defaultNavBgColor = ApplicationDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = ApplicationDelegate.getColor(R.color.mxColorNavFg);

        brandingInteractor = new BrandingInteractorImpl();

        loadDefaultWording();
        loadAllWording();
    }

    /**
     * Public so the defaults can be refreshed on their own; getBrandingString falls back to these
     * values for any language the maps lack.
     */
    public void loadDefaultWording() {
        applicationName = ApplicationDelegate.getApplicationName();
        language = ApplicationDelegate.getLanguage();
        defaultBinderWording = ApplicationDelegate.getOrigString(R.string._Binder_);
        defaultBindersWording = ApplicationDelegate.getOrigString(R.string._Binders_);
        defaultMeetWording = ApplicationDelegate.getOrigString(R.string._Meet_);
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both passed the first check from creating two objects.
     */
    public static OrgBranding getInstance() {
        if (instance == null) {
            synchronized (OrgBranding.class) {
                if (instance == null) {
                    instance = new OrgBranding();
                }
            }
        }
        return instance;
    }

    /**
     * Returns Color.parseColor's ARGB value, or logs and returns defaultColor when it throws;
     * "#FF0000" gives 0xFFFF0000, while "#F00" throws and yields defaultColor.
     */
    private static int parseColor(String tagValue, int defaultColor) {
        try {
            return Color.parseColor(tagValue);
        } catch (IllegalArgumentException e) {
            logger.warn("Unparsable color tag value: {}", tagValue);
            return defaultColor;
        }
    }

    /**
     * Resolves the primary branding color on each call: tag B_Branding_Color when online and set,
     * else defaultBrandingColor.
     */
    public int getBrandingColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getBrandingColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name and throws
            // IllegalArgumentException on anything else. A malformed tag value falls back to the
            // resource default.
            color = parseColor(tagValue, defaultBrandingColor);
        }

        // cachedBrandingColor always ends equal to color, so the method returns the color resolved
        // on this call.
        if (color != cachedBrandingColor) {
            cachedBrandingColor = color;
        }

        return cachedBrandingColor;
    }

    /**
     * Same resolution as getBrandingColor, using tag B_Branding_FgColor and
     * defaultBrandingForegroundColor.
     */
    public int getBrandingForegroundColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor",
                    "");
        }

        logger.debug("getBrandingForegroundColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingForegroundColor;
        } else {
            color = parseColor(tagValue, defaultBrandingForegroundColor);
        }

        if (color != cachedBrandingForegroundColor) {
            cachedBrandingForegroundColor = color;
        }

        return cachedBrandingForegroundColor;
    }

    /**
     * Same resolution, using tag B_Meet_Color and defaultMeetColor.
     */
    public int getMeetColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Meet_Color", "");
        }

        logger.debug("getMeetColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetColor;
        } else {
            color = parseColor(tagValue, defaultMeetColor);
        }

        if (color != cachedMeetColor) {
            cachedMeetColor = color;
        }

        return cachedMeetColor;
    }

    /**
     * Same resolution, using tag B_Meet_FgColor and defaultMeetForegroundColor.
     */
    public int getMeetForegroundColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Meet_FgColor", "");
        }

        logger.debug("getMeetForegroundColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetForegroundColor;
        } else {
            color = parseColor(tagValue, defaultMeetForegroundColor);
        }

        if (color != cachedMeetForegroundColor) {
            cachedMeetForegroundColor = color;
        }

        return cachedMeetForegroundColor;
    }

    /**
     * Same resolution, using tag B_Favorite_Color and defaultFavoriteColor.
     */
    public int getFavoriteColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }

        logger.debug("getFavoriteColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultFavoriteColor;
        } else {
            color = parseColor(tagValue, defaultFavoriteColor);
        }

        if (color != cachedFavoriteColor) {
            cachedFavoriteColor = color;
        }

        return cachedFavoriteColor;
    }

    /**
     * While errorColor is 0, the resource color mxColorDanger is read again on every call.
     */
    public int getErrorColor() {
        if (errorColor == 0) {
            return ApplicationDelegate.getColor(R.color.mxColorDanger);
        } else {
            return errorColor;
        }
    }

    /**
     * Online, only the exact tag text "1" enables customization, and a missing tag reads as "0";
     * offline or without an interactor, the enable_navbar_customize flag read in initialize
     * decides instead.
     */
    public boolean isNavCustomizeEnabled() {

        boolean enabled = false;
        if (!offlineBranding && brandingInteractor != null) {
            String value = brandingInteractor
                    .getTagValue("B_Mobile_Customize_NavBar", "0");
            logger.debug("Customize tag value: {}", value);
            if ("1".equals(value)) {
                enabled = true;
            }
        } else {
            enabled = navCustomizeEnabled;
        }

        return enabled;
    }

    /**
     * The background tag is read before the check, but it is used only when isNavCustomizeEnabled
     * also returns true, which queries a second tag.
     */
    public int getNavBgColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Mobile_NavBar_BgColor",
                    "");
        }

        logger.debug("getNavBgColor(), tag value: {}", tagValue);

        int color = 0;
        // Both conditions must hold; with customization off, even a valid tag color is ignored in
        // favor of defaultNavBgColor.
        if (isNavCustomizeEnabled() && !TextUtils.isEmpty(tagValue)) {
            color = parseColor(tagValue, defaultNavBgColor);
        } else {
            color = defaultNavBgColor;
        }

        if (color != cachedNavBgColor) {
            cachedNavBgColor = color;
        }

        return cachedNavBgColor;
    }

    /**
     * Follows getNavBgColor, using tag B_Mobile_NavBar_FgColor and defaultNavFgColor.
     */
    public int getNavFgColor() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor",
                    "");
        }

        logger.debug("getNavFgColor(), tag value: {}", tagValue);

        int color = 0;
        if (isNavCustomizeEnabled() && !TextUtils.isEmpty(tagValue)) {
            color = parseColor(tagValue, defaultNavFgColor);
        } else {
            color = defaultNavFgColor;
        }

        if (color != cachedNavFgColor) {
            cachedNavFgColor = color;
        }

        return cachedNavFgColor;
    }

    /**
     * Builds a tint that paints any pixel in the branding color: the multiplier's RGB of 0 removes
     * the source color and the added RGB supplies the new one, while alpha is kept. For color
     * 0xFF3366CC, every pixel becomes RGB 33,66,CC at its own alpha.
     */
    public ColorFilter getBrandingColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getBrandingColorFilter(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            color = parseColor(tagValue, defaultBrandingColor);
        }

        // Rebuilding only on change means callers get the same filter instance until the tag
        // resolves to a different color.
        if (color != lastBrandingColor) {
            lastBrandingColor = color;
            brandingColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return brandingColorFilter;
    }

    /**
     * Same tint scheme as getBrandingColorFilter, driven by B_Branding_FgColor and cached in
     * lastBrandingForegroundColor.
     */
    public ColorFilter getBrandingForegroundColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor",
                    "");
        }

        logger.debug("getBrandingForegroundColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingForegroundColor;
        } else {
            color = parseColor(tagValue, defaultBrandingForegroundColor);
        }

        if (color != lastBrandingForegroundColor) {
            lastBrandingForegroundColor = color;
            brandingForegroundColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return brandingForegroundColorFilter;
    }

    /**
     * Resolves the same branding color as getBrandingColorFilter, but tracks it in its own
     * lastLightBrandingColor field, so the two filters cache independently.
     */
    public ColorFilter getLightBrandingColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getLightBrandingColorFilter(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            color = parseColor(tagValue, defaultBrandingColor);
        }

        if (color != lastLightBrandingColor) {
            lastLightBrandingColor = color;
            // lastLightBrandingColor already holds the unlightened color, so the next call
            // compares raw tag colors; ColorUtils.lighter with 0.7f runs only when the filter is
            // rebuilt.
            color = ColorUtils.lighter(color, 0.7f);
            lightBrandingColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return lightBrandingColorFilter;
    }

    /**
     * Fixed filter built at field initialization; it does not depend on any tag.
     */
    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * Same tint scheme, driven by B_Favorite_Color and cached in lastFavoriteColor.
     */
    public ColorFilter getFavoriteColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }

        logger.debug("getFavoriteColorFilter(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultFavoriteColor;
        } else {
            color = parseColor(tagValue, defaultFavoriteColor);
        }

        if (color != lastFavoriteColor) {
            lastFavoriteColor = color;
            favoriteColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return favoriteColorFilter;
    }

    /**
     * Same tint scheme, driven by B_Meet_Color and cached in lastMeetColor.
     */
    public ColorFilter getMeetColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Meet_Color", "");
        }

        logger.debug("getMeetColorFilter(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetColor;
        } else {
            color = parseColor(tagValue, defaultMeetColor);
        }

        if (color != lastMeetColor) {
            lastMeetColor = color;
            meetColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return meetColorFilter;
    }

    /**
     * Same tint scheme, driven by B_Meet_FgColor and cached in lastMeetForegroundColor.
     */
    public ColorFilter getMeetForegroundColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Meet_FgColor", "");
        }

        logger.debug("getMeetForegroundColorFilter(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetForegroundColor;
        } else {
            color = parseColor(tagValue, defaultMeetForegroundColor);
        }

        if (color != lastMeetForegroundColor) {
            lastMeetForegroundColor = color;
            meetForegroundColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return meetForegroundColorFilter;
    }

    /**
     * Resolves the color with the same customization gate as getNavFgColor but caches it in
     * lastNavFgColor, apart from cachedNavFgColor.
     */
    public ColorFilter getNavFgColorFilter() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor",
                    "");
        }

        logger.debug("getNavFgColor(), tag value: {}", tagValue);

        int color = 0;
        if (isNavCustomizeEnabled() && !TextUtils.isEmpty(tagValue)) {
            color = parseColor(tagValue, defaultNavFgColor);
        } else {
            color = defaultNavFgColor;
        }

        if (color != lastNavFgColor) {
            lastNavFgColor = color;
            navFgColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return navFgColorFilter;
    }

    /**
     * Draws a round badge in the branding color with a white check mark and returns it as a
     * BitmapDrawable, rebuilding the bitmap only when the resolved color changes.
     */
    public Drawable getSelectedDrawable() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
        }

        logger.debug("getBrandingColor(), tag value: {}", tagValue);

        int color = 0;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            color = parseColor(tagValue, defaultBrandingColor);
        }

        // Rebuild the drawable only when the color changes
        if (color != lastSelectedColor) {
            lastSelectedColor = color;

            float density = UIDevice.getDensity(ApplicationDelegate.getContext());
            // The geometry is laid out in units where scale 1 matches density 2; at density 3,
            // scale is 1.5, giving a 132x132 bitmap, center 66, radius 31.5 and stroke 4.5 pixels.
            float scale = density / 2.0f;

            Bitmap bitmap = Bitmap.createBitmap((int) (88 * scale), (int) (88 * scale),
                    Bitmap.Config.ARGB_8888);
            // Starts fully transparent so everything outside the circle stays see-through.
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);

            int cx = (int) (44 * scale);
            int cy = (int) (44 * scale);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * scale);
            paint.setColor(0xFFFFFFFF);
            // The white ring is stroked first, and the fill at the same radius then covers its
            // inner half, leaving only the outer 1.5*scale of the ring visible as a white edge.
            canvas.drawCircle(cx, cy, 21 * scale, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, 21 * scale, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * scale);
            paint.setColor(0xFFFFFFFF);

            // Two joined strokes form the check mark, from (34,42) down to (44,53) and up to
            // (58,31) in scaled units; round caps and joins smooth the corner.
            canvas.drawLine(34 * scale, 42 * scale, 44 * scale, 53 * scale, paint);
            canvas.drawLine(44 * scale, 53 * scale, 58 * scale, 31 * scale, paint);

            selectedDrawable = new BitmapDrawable(ApplicationDelegate.getContext().getResources(),
                    bitmap);
        }

        return selectedDrawable;
    }

    /**
     * Reloads the W_Binder tag, then looks up the given language; a missing or empty entry falls
     * back to the localized resource R.string.Binder.
     */
    public String getBinderWording(String language) {

        loadBinderWording();

        String wording = binderWordingMap.get(language);
        if (TextUtils.isEmpty(wording)) {
            wording = ApplicationDelegate.getString(R.string.Binder);
        }

        return wording;
    }

    /**
     * Follows getBinderWording, using W_Binders and R.string.Binders.
     */
    public String getBindersWording(String language) {

        loadBindersWording();

        String wording = bindersWordingMap.get(language);
        if (TextUtils.isEmpty(wording)) {
            wording = ApplicationDelegate.getString(R.string.Binders);
        }

        return wording;
    }

    /**
     * Follows getBinderWording, using W_Meet and R.string.Meet.
     */
    public String getMeetWording(String language) {

        loadMeetWording();

        String wording = meetWordingMap.get(language);
        if (TextUtils.isEmpty(wording)) {
            wording = ApplicationDelegate.getString(R.string.Meet);
        }

        return wording;
    }

    /**
     * Substitutes the branding placeholders for the stored language, and returns input without
     * "{{" unchanged; the argument must not be null. With language "en" and a binder map of
     * en→"Workspace", "Open {{Binder}}" becomes "Open Workspace".
     */
    public String getBrandingString(String string) {
        String output = string;
        if (output.indexOf("{{") > -1) {
            // Wording is reloaded here only after cleanup; otherwise the maps keep whatever was
            // last loaded.
            if (wordingDirty) {
                loadAllWording();
                wordingDirty = false;
            }
            // containsKey decides the fallback, so a key mapped to an empty string substitutes
            // empty text, while an absent key uses the default from loadDefaultWording.
            output = output.replace("{{Binder}}", binderWordingMap
                    .containsKey(language) ? binderWordingMap.get(language) : defaultBinderWording);
            output = output
                    .replace("{{Binders}}", bindersWordingMap.containsKey(language)
                            ? bindersWordingMap.get(language) : defaultBindersWording);
            output = output.replace("{{Meet}}",
                    meetWordingMap.containsKey(language) ? meetWordingMap.get(language)
                            : defaultMeetWording);
            // The last placeholder is replaced with the application name captured by
            // loadDefaultWording.
            output = output.replace("{{Belrazo}}", applicationName);
        }
        return output;
    }

    /**
     * The wording maps are emptied and marked dirty so the next placeholder substitution reloads
     * them. The stored tag strings are reset so the next load parses the tags again.
     */
    public void cleanup() {
        // Skipped when initialize has not run, because the interactor is only created there.
        if (brandingInteractor != null) {
            brandingInteractor.cleanup();
        }

        binderWordingMap.clear();
        bindersWordingMap.clear();
        meetWordingMap.clear();
        // Resetting the tags is required: with them left set, an unchanged tag would fail the
        // comparison in the loaders and the cleared maps would stay empty.
        binderWordingTag = null;
        bindersWordingTag = null;
        meetWordingTag = null;
        wordingDirty = true;
    }

    /**
     * Parses the W_Binder tag, a JSON object of language to wording, into binderWordingMap.
     */
    private void loadBinderWording() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("W_Binder", "");
        }

        logger.debug("loadBinderWording(), tag value: {}", tagValue);

        // An empty tag or one equal to the last parsed text leaves the map as it is, so wording
        // loaded earlier survives a tag that later comes back empty.
        if (!TextUtils.isEmpty(tagValue) && !TextUtils.equals(tagValue, binderWordingTag)) {
            // The tag is stored before parsing, so a malformed tag is not parsed again until its
            // text changes.
            binderWordingTag = tagValue;

            // The map is cleared before parsing; if parsing fails, it stays empty.
            binderWordingMap.clear();
            try {
                JSONObject json = new JSONObject(tagValue);
                Iterator<String> iterator = json.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString converts non-string values to their text form, so {"en":5}
                        // stores "5" for key "en".
                        String value = json.optString(key);
                        binderWordingMap.put(key, value);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same parsing rules as loadBinderWording, applied to tag W_Binders and bindersWordingMap.
     */
    private void loadBindersWording() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("W_Binders", "");
        }

        logger.debug("loadBindersWording(), tag value: {}", tagValue);

        if (!TextUtils.isEmpty(tagValue) && !TextUtils.equals(tagValue, bindersWordingTag)) {
            bindersWordingTag = tagValue;

            bindersWordingMap.clear();
            try {
                JSONObject json = new JSONObject(tagValue);
                Iterator<String> iterator = json.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = json.optString(key);
                        bindersWordingMap.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same parsing rules as loadBinderWording, applied to tag W_Meet and meetWordingMap.
     */
    private void loadMeetWording() {

        String tagValue = null;
        if (!offlineBranding && brandingInteractor != null) {
            tagValue = brandingInteractor.getTagValue("W_Meet", "");
        }

        logger.debug("loadMeetWording(), tag value: {}", tagValue);

        if (!TextUtils.isEmpty(tagValue) && !TextUtils.equals(tagValue, meetWordingTag)) {
            meetWordingTag = tagValue;

            meetWordingMap.clear();
            try {
                JSONObject json = new JSONObject(tagValue);
                Iterator<String> iterator = json.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = json.optString(key);
                        meetWordingMap.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Called by initialize and, after cleanup, by getBrandingString; each loader still skips a tag
     * whose text has not changed.
     */
    private void loadAllWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
    }

}
