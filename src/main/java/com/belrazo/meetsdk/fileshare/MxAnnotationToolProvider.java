/*
 * Extends the public AnnotationToolProvider with a wider internal set of tool types and a listener
 * through which the provider reaches the annotation view. fromSdkType maps SDK types onto that
 * set, and init and cleanup attach and detach the listener that receives tool changes and editing
 * actions.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationToolProvider;

public interface MxAnnotationToolProvider extends AnnotationToolProvider {
    /**
     * 21 values, of which only nine are reachable from an SDK type through fromSdkType.
     */
    public enum MxAnnotationType {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
        Select,
        Write,
        FilledRect,
        FilledEllipse,
        Text,
        Image,
        Signature,
        VoiceTag,
        TextTag,
        AudioBubble,
        Cut,
        UserPointer,;

        /**
         * Package-private; type must be non-null, as switching on a null enum throws
         * NullPointerException, and any SDK value without a case becomes None.
         */
        static MxAnnotationType fromSdkType(AnnotationType type) {
            MxAnnotationType mxType = None;
            switch (type) {
                case None:
                    mxType = None;
                    break;
                case Handwriting:
                    mxType = Handwriting;
                    break;
                case Highlight:
                    mxType = Highlight;
                    break;
                case Arrow:
                    mxType = Arrow;
                    break;
                case Line:
                    mxType = Line;
                    break;
                case RoundRect:
                    mxType = RoundRect;
                    break;
                case Eraser:
                    mxType = Eraser;
                    break;
                case LaserPointer:
                    mxType = LaserPointer;
                    break;
                case Ellipse:
                    mxType = Ellipse;
                    break;
                default:
                    mxType = None;
                    break;

            }
            return mxType;
        }
    }

    /**
     * Calls from the provider to the view side; getLocationOnScreen gets the caller's array to
     * write the location into.
     */
    public interface OnMxToolEventListener {
        public void onToolChanged(MxAnnotationToolProvider provider, MxAnnotationType type);
        public void onToolUndoRedoChanged(MxAnnotationToolProvider provider);
        public void onTooImageAdded(String filePath);
        public void onSaveSignature();
        public void onEditSelectedElement();
        public void onDoneSelectedElement();
        public void onDeleteSelectedElement();
        public void onBringSelectedElementToFront();
        public void getLocationOnScreen(int[] location);
        public void onSaveAudioBubble(BubbleTagData data);
    }

    /**
     * init sets the single listener that cleanup clears.
     */
    public void init(OnMxToolEventListener eventListener);
    public void cleanup();

    public void setAnnotationType(MxAnnotationType type);

    public MxAnnotationType getTool();
    public int getStrokeSize();
    public int getColor();

    public void addImage(String filePath);
    public void saveSignature();
    public void saveAudioBubble(BubbleTagData data);
    
    /**
     * Undo and redo availability is pushed in by the caller, not worked out by the provider.
     */
    public void setUndoEnable(boolean bEnabled);
    public void setRedoEnable(boolean bEnabled);
    
    public void editSelectedElement();
    public void doneSelectedElement();
    public void deleteSelectedElement();
    public void bringSelectedElementToFront();
    public void getLocationOnScreen(int[] location);

}
