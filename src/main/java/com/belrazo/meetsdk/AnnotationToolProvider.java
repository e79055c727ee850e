package com.belrazo.meetsdk;

/**
 * Annotation tools of a presented file page.
 */
public interface AnnotationToolProvider {

    enum AnnotationType {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer
    }

    interface OnToolsEventListener {
        void onToolChanged(AnnotationToolProvider provider, AnnotationType currentType);

        /**
         * Carries no state; read canUndo() and canRedo() from the provider.
         */
        void onToolUndoRedoChanged(AnnotationToolProvider provider);
    }

    /**
     * One listener at a time; a new call replaces the previous one.
     */
    void setOnToolsEventListener(OnToolsEventListener eventListener);

    void setAnnotationType(AnnotationType type);

    void setStrokeSize(int strokeSize);

    void setColor(int color);

    boolean canUndo();

    boolean canRedo();

    boolean redo();

    boolean undo();
}
