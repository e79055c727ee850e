/*
 * Keeps the annotation tool settings for the whole process in one instance that is created
 * eagerly: the selected tool, pen color and stroke width, highlight color and weight, font family,
 * size and color, and an editing flag. The private constructor calls reset, so every field starts
 * from the defaults set there. Setting the pen color or stroke width also copies the value into
 * the highlight color or weight. For that reason reset must apply the highlight defaults after the
 * pen defaults. isActive and isArrowGroupSelected are derived only from the selected tool.
 */
package com.belrazo.binder.ui.annotation.model;

public class AnnotationDataMgr {
    /**
     * ARGB palette. reset picks its defaults by index (3 for the pen, 2 for the highlight, 6 for
     * the font), so reordering this array changes those defaults.
     */
    public static final int[] COLORS = new int[]{
            0xFF202020,
            0xFF333366,
            0xFFFF0000,
            0xFF0066DE,
            0xFFFF9900,
            0xFF00CC00,
            0xFFFFFF00
    };

    public static final String DEFAULTANNOTATION_TEXTFONTNAME = "SANS_SERIF";
    public static final int DEFAULTANNOTATION_TEXTFONTSIZE = 19;
    public static final int DEFAULTANNOTATION_POINTSSIZE = 4;
    public static final int DEFAULTANNOTATION_HIGHLIGHTSIZE = 9;

    /**
     * Built during class initialization, so getInstance never returns null. No accessor is
     * synchronized.
     */
    private static AnnotationDataMgr instance = new AnnotationDataMgr();

    private boolean editing = false;
    private ShapeDrawStyle currentlySelectedTool = ShapeDrawStyle.None;
    private int currentlySelectedColor;
    private int strokeWidth;
    private int highlightColor;
    private int highlightWeight;
    private String fontFamily;
    private int fontSize;
    private int fontColor;

    private AnnotationDataMgr() {
        reset();
    }

    public static AnnotationDataMgr getInstance() {
        return instance;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int hightlightColor) {
        this.highlightColor = hightlightColor;
    }

    public int getHighlightWeight() {
        return highlightWeight;
    }

    public void setHighlightWeight(int hightlightWeight) {
        this.highlightWeight = hightlightWeight;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public ShapeDrawStyle getCurrentlySelectedTool() {
        return currentlySelectedTool;
    }

    /**
     * True only for ArrowLine, Line, Rect and Ellipse. The filled variants, RoundRect and
     * DBArrowLine all return false.
     */
    public boolean isArrowGroupSelected() {
        return currentlySelectedTool == ShapeDrawStyle.ArrowLine
                || currentlySelectedTool == ShapeDrawStyle.Line
                || currentlySelectedTool == ShapeDrawStyle.Rect
                || currentlySelectedTool == ShapeDrawStyle.Ellipse;
    }

    public void setCurrentlySelectedTool(ShapeDrawStyle currentlySelectedTool) {
        this.currentlySelectedTool = currentlySelectedTool;
    }

    /**
     * None means no tool is chosen. reset selects None, so a new or reset manager reports
     * inactive.
     */
    public boolean isActive() {
        return this.currentlySelectedTool != ShapeDrawStyle.None;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The width is also written to the highlight weight. The two values only differ if
     * setHighlightWeight is called afterwards.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.setHighlightWeight(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeWidth(int penSize, boolean isEraserMode) {
        this.setHighlightWeight(penSize);
        strokeWidth = penSize;
    }

    public int getCurrentlySelectedColor() {
        return currentlySelectedColor;
    }

    /**
     * The color is also written to the highlight color. The two values only differ if
     * setHighlightColor is called afterwards.
     */
    public void setCurrentlySelectedColor(int color) {
        this.setHighlightColor(color);
        currentlySelectedColor = color;
    }

    public void setCurrentlySelectedColor(int color, boolean isEraserMode) {
        this.setHighlightColor(color);
        currentlySelectedColor = color;
    }

    public void reset() {
        setStrokeWidth(DEFAULTANNOTATION_POINTSSIZE);
        setCurrentlySelectedTool(ShapeDrawStyle.None);
        setCurrentlySelectedColor(COLORS[3]);
        setHighlightColor(COLORS[2]);
        setHighlightWeight(DEFAULTANNOTATION_HIGHLIGHTSIZE);
        setFontFamily(DEFAULTANNOTATION_TEXTFONTNAME);
        setFontSize(DEFAULTANNOTATION_TEXTFONTSIZE);
        setFontColor(COLORS[6]);
        editing = false;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

}
