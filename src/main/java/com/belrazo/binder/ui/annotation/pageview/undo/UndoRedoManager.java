/*
 * Keeps one shared history of annotation edits as two stacks of UndoableAction records and replays
 * them on the layer each record names. pushUndo records a fresh edit. undo and redo move the
 * newest record between the stacks and hand its old or new SVG elements back to that layer. Every
 * change to the stacks ends in refreshControlState, so an attached IPageControl enables or
 * disables its undo and redo buttons. The instance is static, so all callers share both stacks and
 * the attached control until reset clears them.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import android.util.Log;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class UndoRedoManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static UndoRedoManager instance = new UndoRedoManager();

    /**
     * True only while undo or redo runs; pushUndo reads it and keeps the redo stack for any push
     * made in that window.
     */
    public boolean mIsUndoRedoAction = false;
    public IPageControl mPageControl;

    /**
     * Used as stacks: push and peek work at the head, so the head is the newest record.
     */
    private Deque<UndoableAction> undoStack = new ArrayDeque<UndoableAction>();
    private Deque<UndoableAction> redoStack = new ArrayDeque<UndoableAction>();

    private UndoRedoManager() {
    }

    public static UndoRedoManager getInstance() {
        return instance;
    }

    /**
     * A new action clears the redo stack, so earlier redo entries are discarded after a fresh
     * edit.
     */
    public void pushUndo(UndoableAction action) {
        Log.d("UndoRedoManager", "pushUndo() called with: " + "undoableAction = [" + action + "]");
        if (!mIsUndoRedoAction) {
            redoStack.clear();
        }
        undoStack.push(action);
        refreshControlState();
    }

    public UndoableAction getLastUndo() {
        if (!undoStack.isEmpty()) {
            return undoStack.peek();
        }
        return null;
    }

    public UndoableAction getLastRedo() {
        if (!redoStack.isEmpty()) {
            return redoStack.peek();
        }
        return null;
    }

    /**
     * Precondition: the undo stack must not be empty, because pop on an empty ArrayDeque throws
     * NoSuchElementException; canUndo tells callers whether a record is there.
     */
    public void undo() {
        mIsUndoRedoAction = true;
        UndoableAction action = undoStack.pop();
        Log.d("UndoRedoManager", "undo: " + action);
        // The record moves to redo before the layer runs. For example, with A then B pushed, undo
        // leaves A on the undo stack and B on redo, and a later pushUndo of C clears B.
        redoStack.push(action);
        Undoable layer = action.mLayer;
        if (action.mOldSvgElement != null) {
            layer.undo(action.mType, action.mOldSvgElement);
        }
        if (action.mOldSvgElementList != null && action.mOldSvgElementList.size() > 0) {
            layer.undo(action.mType, action.mOldSvgElementList);
        }
        refreshControlState();
        mIsUndoRedoAction = false;
    }

    public void redo() {
        mIsUndoRedoAction = true;
        UndoableAction action = redoStack.pop();
        Log.d("UndoRedoManager", "redo: " + action);
        undoStack.push(action);
        Undoable layer = action.mLayer;
        // The single new element takes precedence; the list is replayed only when no single
        // element was stored.
        if (action.mNewSvgElement != null) {
            layer.redo(action.mType, action.mNewSvgElement);
        }
        else if (action.mNewSvgElementList != null && action.mNewSvgElementList.size() > 0) {
            layer.redo(action.mType, action.mNewSvgElementList);
        }
        refreshControlState();
        mIsUndoRedoAction = false;
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    private void refreshControlState() {
        if (mPageControl != null) {
            mPageControl.setUndoEnabled(canUndo());
            mPageControl.setRedoEnabled(canRedo());
        }
    }

    public void reset() {
        undoStack.clear();
        redoStack.clear();
        refreshControlState();
    }

    private void replaceUniqueId(SvgElement element, String oldId, String newId) {
        if (oldId == null || element == null) {
            return;
        }
        if (oldId.equals(element.getUniqueId())) {
            element.setUniqueId(newId);
        }
    }

    private void replaceIdInActions(Iterator<UndoableAction> iterator, String oldId, String newId) {
        while (iterator.hasNext()) {
            UndoableAction action = iterator.next();
            replaceUniqueId(action.mOldSvgElement, oldId, newId);
            replaceUniqueId(action.mNewSvgElement, oldId, newId);
        }
    }

    /**
     * Rewrites the unique id of stored single elements in both stacks whose id equals oldId.
     * Elements held in the lists are left unchanged, and a null oldId changes nothing.
     */
    public void idMap(String oldId, String newId) {
        replaceIdInActions(undoStack.iterator(), oldId, newId);
        replaceIdInActions(redoStack.iterator(), oldId, newId);
    }
}
