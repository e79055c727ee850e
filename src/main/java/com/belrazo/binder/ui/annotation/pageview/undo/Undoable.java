package com.belrazo.binder.ui.annotation.pageview.undo;

import com.am.svg.SvgElement;

import java.util.List;

/**
 * A layer that can replay an UndoableAction: the action type is an UndoableAction.ActionType value.
 */
public interface Undoable {
    /**
     * undo gets the old element or elements to restore; redo gets the new ones to apply again.
     */
    void undo(int actionType, SvgElement oldSvgElement);

    void undo(int actionType, List<SvgElement> oldSvgElementList);

    void redo(int actionType, SvgElement newSvgElement);

    void redo(int actionType, List<SvgElement> newSvgElementList);
}
