package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;

public interface BelrazoClipClient {

    void setOnRecordListener(OnRecordListener listener);

    void setRecordedView(View view);

    void startRecording(String videoPath);

    void stopRecording();

    void pauseRecording();

    void resumeRecording();

    boolean isRecordingStarted();

    /**
     * Callbacks may arrive on the recording threads; onCreateVideoWatermark is called from the
     * image capture thread after capture ends.
     */
    interface OnRecordListener
    {
        /**
         * @param recordStartTime start time in millisecond of recorded
         */
        void onRecordStopped(String videoPath, long recordStartTime);

        void onRecordStarted();

        void onRecordPaused();

        void onRecordResumed();

        void onRecordError();

        /**
         * @param viewBitmap <b>Important:</b> DO NOT recycle, just use the parameter
         * @return watermark
         */
        Bitmap onCreateVideoWatermark(Bitmap viewBitmap);
    }
}
