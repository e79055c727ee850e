/*
 * Holds the current annotation tool, stroke size, colour and undo/redo flags, and passes UI
 * actions on to the OnMxToolEventListener given to init. Each of the three tool setters stores its
 * value and then notifies both listeners; image, signature, audio bubble, location and
 * selected-element actions go only to the init listener and are dropped when none is set. undo and
 * redo check only the stored flags, which callers set through setUndoEnable and setRedoEnable,
 * before driving the UndoRedoManager singleton. cleanup drops both listeners but keeps the stored
 * values.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;

public class AnnotationToolProviderImpl implements MxAnnotationToolProvider {
    /**
     * Null until the first setAnnotationType; strokeSize and color start at 0.
     */
    private MxAnnotationType tool;
    private int strokeSize;
    private int color;
    private boolean undoEnabled;
    private boolean redoEnabled;
    private OnMxToolEventListener toolListener;
    private OnToolsEventListener toolsEventListener;

    @Override
    public MxAnnotationType getTool() {
        return tool;
    }

    @Override
    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setUndoEnable(boolean bEnabled) {
        undoEnabled = bEnabled;
        // Listeners are notified on every call, even when the flag did not change.
        notifyUndoRedoChanged();
    }

    @Override
    public void setRedoEnable(boolean bEnabled) {
        redoEnabled = bEnabled;
        notifyUndoRedoChanged();
    }

    @Override
    public void addImage(String filePath) {
        if (toolListener != null) {
            toolListener.onTooImageAdded(filePath);
        }
    }

    @Override
    public void saveSignature() {
        if (toolListener != null) {
            toolListener.onSaveSignature();
        }
    }

    @Override
    public void saveAudioBubble(BubbleTagData data) {
        if (toolListener != null) {
            toolListener.onSaveAudioBubble(data);
        }
    }

    @Override
    public void getLocationOnScreen(int[] loc) {
        if (toolListener != null) {
            toolListener.getLocationOnScreen(loc);
        }
    }

    @Override
    public void bringSelectedElementToFront() {
        if (toolListener != null) {
            toolListener.onBringSelectedElementToFront();
        }

    }

    @Override
    public void editSelectedElement() {
        if (toolListener != null) {
            toolListener.onEditSelectedElement();
        }
    }

    @Override
    public void deleteSelectedElement() {
        if (toolListener != null) {
            toolListener.onDeleteSelectedElement();
        }
    }

    @Override
    public void doneSelectedElement() {
        if (toolListener != null) {
            toolListener.onDoneSelectedElement();
        }
    }

    @Override
    public void init(OnMxToolEventListener eventListener) {
        // Replaces any earlier listener; only one init listener is kept.
        this.toolListener = eventListener;
    }

    @Override
    public void cleanup() {
        this.toolListener = null;
        this.toolsEventListener = null;
    }

    @Override
    public void setAnnotationType(MxAnnotationType type) {
        this.tool = type;
        notifyToolChanged();
    }

    @Override
    public void setOnToolsEventListener(OnToolsEventListener eventListener) {
        this.toolsEventListener = eventListener;
    }

    @Override
    public void setAnnotationType(AnnotationType type) {
        // SDK types pass through fromSdkType, so a type with no counterpart there is stored as
        // None.
        setAnnotationType(MxAnnotationType.fromSdkType(type));
    }

    @Override
    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        notifyToolChanged();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        notifyToolChanged();
    }

    @Override
    public boolean canUndo() {
        return undoEnabled;
    }

    @Override
    public boolean canRedo() {
        return redoEnabled;
    }

    @Override
    public boolean redo() {
        boolean retVal = true;
        // False means the manager was not called; true only means redo was passed to it, not that
        // anything changed.
        if (!canRedo()) {
            retVal = false;
        } else {
            // The stored flags are not updated here; the caller must call setRedoEnable and
            // setUndoEnable to change them.
            UndoRedoManager.getInstance().redo();
        }

        return retVal;
    }

    @Override
    public boolean undo() {
        boolean retVal = true;
        if (!canUndo()) {
            retVal = false;
        } else {
            UndoRedoManager.getInstance().undo();
        }

        return retVal;
    }

    /**
     * Both listeners hear every change; tool is null until setAnnotationType runs, and is then
     * reported to the tools listener as None.
     */
    private void notifyToolChanged() {
        if (toolListener != null) {
            toolListener.onToolChanged(this, tool);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolChanged(this, convertToolType(tool));
        }
    }

    private void notifyUndoRedoChanged() {
        // The init listener is told first, then the tools listener.
        if (toolListener != null) {
            toolListener.onToolUndoRedoChanged(this);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolUndoRedoChanged(this);
        }
    }

    /**
     * Maps eight Mx types back to the SDK type of the same name; Ellipse and every other Mx value
     * reach default and become None, so after setAnnotationType(AnnotationType.Ellipse) the tools
     * listener is told None.
     */
    private AnnotationType convertToolType(MxAnnotationType type) {
        AnnotationType sdkType = AnnotationType.None;
        if (type == null) {
            return sdkType;
        }
        switch (type) {
            case None:
                sdkType = AnnotationType.None;
                break;
            case Handwriting:
                sdkType = AnnotationType.Handwriting;
                break;
            case Highlight:
                sdkType = AnnotationType.Highlight;
                break;
            case Arrow:
                sdkType = AnnotationType.Arrow;
                break;
            case Line:
                sdkType = AnnotationType.Line;
                break;
            case RoundRect:
                sdkType = AnnotationType.RoundRect;
                break;
            case Eraser:
                sdkType = AnnotationType.Eraser;
                break;
            case LaserPointer:
                sdkType = AnnotationType.LaserPointer;
                break;
            default:
                sdkType = AnnotationType.None;
                break;
        }
        return sdkType;
    }

}
