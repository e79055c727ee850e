/*
 * Holds one undoable edit: the layer that performs it, an action type, and either single old and
 * new SVG elements or lists of them. UndoRedoManager hands the old values back to the layer on
 * undo and the new ones on redo, choosing the single or list form by which fields are non-null.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.am.svg.SvgElement;

import java.util.List;

public class UndoableAction {
    public Undoable mLayer;
    public int mType;
    public SvgElement mOldSvgElement; // pointer to old svg element object
    public SvgElement mNewSvgElement; // pointer to new svg element object
    public List<SvgElement> mOldSvgElementList;
    public List<SvgElement> mNewSvgElementList;

    /**
     * Single-element form; both list fields are nulled so the manager replays only the single
     * elements.
     */
    public UndoableAction(Undoable layer, int type, SvgElement oldElement, SvgElement newElement) {
        mLayer = layer;
        mType = type;
        mOldSvgElement = oldElement;
        mNewSvgElement = newElement;
        mOldSvgElementList = null;
        mNewSvgElementList = null;
    }

    /**
     * List form; the single-element fields are nulled so the manager's null checks skip them.
     */
    public UndoableAction(Undoable layer, int type, List<SvgElement> oldElements, List<SvgElement> newElements) {
        mLayer = layer;
        mType = type;
        mOldSvgElementList = oldElements;
        mNewSvgElementList = newElements;
        mOldSvgElement = null;
        mNewSvgElement = null;
    }

    @Override
    public String toString() {
        return "UndoableAction{" + "mLayer=" + mLayer + ", mType=" + mType + ", mOldSvgElement=" + mOldSvgElement
                + ", mNewSvgElement=" + mNewSvgElement + ", mOldSvgElementList=" + mOldSvgElementList + ", mNewSvgElementList="
                + mNewSvgElementList + '}';
    }

    /**
     * Codes stored in mType and passed unchanged to the layer's undo and redo.
     */
    public interface ActionType {
        public static final int ADD = 0;
        public static final int REMOVE = 1;
        public static final int UPDATE = 2;
        public static final int HIDE = 3;
        public static final int SHOW = 4;
    }
}
