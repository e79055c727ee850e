/*
 * Records a View and the microphone into an mp4 file with FFmpegFrameRecorder, using two
 * background threads: one reads mono PCM and records samples, the other redraws the view into a
 * cached bitmap about frameRate times a second and records it as a frame. startRecording takes the
 * frame size from the view, so setRecordedView must be called first on a laid-out view;
 * stopRecording stops both threads in turn, finalizes the file and reports through the listener.
 * Both threads block on pauseLock while paused, and time spent paused is subtracted from frame
 * timestamps. When image capture ends, the listener may supply a watermark that is appended as
 * closing frames.
 */
package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;

import com.belrazo.binder.R;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import org.bytedeco.javacv.FrameRecorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelrazoClipClientImpl implements BelrazoClipClient {
    private final static Logger LOG = LoggerFactory.getLogger(BelrazoClipClient.class);

    private View recordedView;
    private OnRecordListener recordListener;
    private org.bytedeco.javacv.FFmpegFrameRecorder recorder;

    private String videoPath;

    /**
     * Wall-clock milliseconds; the image thread keeps moving it forward until the microphone is
     * actually recording, so video time zero lines up with audio start.
     */
    private long recordStartTime = 0L;
    private boolean recording = false;

    private int sampleRate = 44100; // 44.1kHz 采样
    private int frameWidth = 320;
    private int frameHeight = 240;
    private int frameRate = 5;

    private AudioRecord audioRecord;
    private AudioCaptureThread audioRunnable;
    private ImageCaptureThread imageRunnable;
    private Thread audioThread;
    private Thread imageThread;
    /**
     * Loop flags for the capture threads; volatile so the false written by stopRecording on
     * another thread is seen.
     */
    private volatile boolean audioRunning = true;
    private volatile boolean imageRunning = true;
    private final int initialMode = 0;

    private boolean cacheEnabled = false;

    private Handler handler = new Handler();

    /**
     * Written by pause and resume on the caller's thread and read by the capture threads;
     * totalPauseTime sums all pauses of one recording and is reset in stopRecording.
     */
    private boolean paused;
    private long pauseStartTime;
    private long resumeTime;
    private long totalPauseTime;

    /**
     * Both capture threads wait on this while paused, and resumeRecording's notifyAll releases
     * them.
     */
    private Object pauseLock = new Object();
    private org.bytedeco.javacv.AndroidFrameConverter frameConverter = new org.bytedeco.javacv.AndroidFrameConverter();

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    /**
     * start record
     *
     * @param videoPath video path
     */
    @Override
    public void startRecording(String videoPath) {
        LOG.info("startRecording()");
        this.videoPath = videoPath;
        // The frame size follows the view's size at this moment; a view not yet laid out gives 0
        // by 0.
        this.frameWidth = recordedView.getWidth();
        this.frameHeight = recordedView.getHeight();
        initRecorder();
        try {
            // Threads start only after recorder.start succeeds; on failure the recorder is
            // released, onRecordError is sent and recording stays false.
            recorder.start();
            recordStartTime = System.currentTimeMillis();
            recording = true;
            if (recordListener != null) {
                recordListener.onRecordStarted();
            }
            audioThread.start();
            imageThread.start();
        } catch (FrameRecorder.Exception e) {
            LOG.error("Error when start recording.", e);
            try {
                recorder.release();
            } catch (FrameRecorder.Exception releaseError) {
                LOG.error("Error when release recorder.", releaseError);
            }
            if (recordListener != null) {
                recordListener.onRecordError();
            }
        }
    }

    @Override
    public void stopRecording() {

        // Resuming first wakes any thread waiting on pauseLock; otherwise it would not reach its
        // loop check and the joins below would block.
        if (paused) {
            // if paused, then resume recording and stop
            resumeRecording();
        }

        // Once the audio thread releases audioRecord, the image loop writes no frames and stops
        // moving recordStartTime, only sleeping until imageRunning turns false.
        audioRunning = false;
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            // reset interrupt to be nice
            Thread.currentThread().interrupt();
            // Returning here leaves the recorder open and the image thread running.
            return;
        }
        audioRunnable = null;
        audioThread = null;

        imageRunning = false;
        try {
            // Joining before recordedView is nulled lets the image thread finish its watermark
            // frames and recycle the bitmap cached on the view.
            imageThread.join();
        } catch (InterruptedException e) {
            // reset interrupt to be nice
            Thread.currentThread().interrupt();
            return;
        }
        imageRunnable = null;
        imageThread = null;

        recordedView = null;

        // Only a recording whose start succeeded is finalized and reported; after a failed start,
        // recording is false and no onRecordStopped is sent.
        if (recorder != null && recording) {
            recording = false;
            LOG.info("Finishing recording, calling stop and release on recorder");
            try {
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            recorder = null;
            // Pause bookkeeping is reset so a later recording starts with no pause offset.
            paused = false;
            pauseStartTime = 0;
            resumeTime = 0;
            totalPauseTime = 0;

            if (recordListener != null) {
                recordListener.onRecordStopped(videoPath, recordStartTime);
            }
        }
    }

    @Override
    public void pauseRecording() {
        // Only the flag is set; each thread blocks at the top of its next loop pass, so a read or
        // frame already under way still completes.
        paused = true;
        pauseStartTime = System.currentTimeMillis();
        LOG.info("pauseRecording(), paused at {}", pauseStartTime);
        if (recordListener != null) {
            recordListener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        LOG.info("resumeRecording()");
        paused = false;
        resumeTime = System.currentTimeMillis();
        LOG.info("resumeRecording(), resumed at {}", resumeTime);

        // Example: paused at 5,000 ms and resumed at 7,000 ms adds 2,000 ms, moving later frame
        // timestamps back by 2 s.
        totalPauseTime += (resumeTime - pauseStartTime);
        LOG.info("resumeRecording(), pause duration: {}", totalPauseTime);

        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }

        if (recordListener != null) {
            recordListener.onRecordResumed();
        }
    }

    @Override
    public boolean isRecordingStarted() {
        // Also true while paused.
        return (recording || paused);
    }

    /**
     * record preparation
     */
    private void initRecorder() {
        LOG.info("initRecorder(), videoPath={}, imageWidth={}, imageHeight={}", videoPath, frameWidth, frameHeight);
        // The last argument is the audio channel count, 1 to match the mono capture.
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(videoPath, frameWidth, frameHeight, 1);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(28);
        recorder.setSampleRate(sampleRate);
        recorder.setFrameRate((double) frameRate);
        LOG.info("recorder initialize success");

        // New Thread objects are made for each recording because a Thread can be started only
        // once, and both flags are reset to true so the loops run.
        audioRunnable = new AudioCaptureThread();
        audioThread = new Thread(audioRunnable);
        audioRunning = true;

        imageRunnable = new ImageCaptureThread();
        imageThread = new Thread(imageRunnable);
        imageRunning = true;
    }

    /**
     * capture current view bitmap
     *
     * @param view view to be captured
     * @return bitmap result
     */
    private Bitmap captureViewBitmap(View view) {
        // The bitmap and a dirty flag live as tags on the view itself, so calls reuse one
        // ARGB_8888 bitmap until the view's size changes.
        Bitmap bitmap = (Bitmap) view.getTag(R.id.cache_bitmap_key);
        Boolean dirty = (Boolean) view.getTag(R.id.cache_bitmap_dirty_key);

        int width = view.getWidth();
        int height = view.getHeight();
        // A size change recycles the old bitmap and forces a redraw; for example, a 320x240 cache
        // on a view now 640x480 is replaced.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            LOG.info("create refresh bitmap");
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.setTag(R.id.cache_bitmap_key, bitmap);
            dirty = true;
        }

        // cacheEnabled stays false as initialized, so every call redraws; erasing to transparent
        // first keeps old pixels out of the new image.
        if (dirty || !cacheEnabled) {
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas drawCanvas = new Canvas(bitmap);
            // Shifting by the negative scroll offset draws the visible part of the view rather
            // than its content origin.
            drawCanvas.translate(-view.getScrollX(), -view.getScrollY());

            // Draw errors are only logged, and the bitmap keeps whatever was drawn before the
            // failure.
            try {
                view.draw(drawCanvas);
            } catch (Throwable e) {
                LOG.warn("Error when draw canvas.");
            }

            view.setTag(R.id.cache_bitmap_dirty_key, false);
        }

        return bitmap;
    }

    private class AudioCaptureThread implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // Buffer size is the platform minimum for sampleRate with mono 16-bit PCM.
            int bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            ShortBuffer audioData = ShortBuffer.allocate(bufferSize);

            LOG.debug("audioRecord.startRecording()");
            audioRecord.startRecording();

            try {
                // The pause check sits under pauseLock, and resumeRecording notifies under the
                // same lock, so a resume cannot slip between the check and the wait.
                while (audioRunning) {
                    synchronized (pauseLock) {
                        if (paused) {
                            LOG.info("AudioThread Paused");
                            pauseLock.wait();
                        }
                    }

                    int bufferReadResult = audioRecord.read(audioData.array(), 0, audioData.capacity());
                    // The limit marks how many samples were read; nothing is recorded for a read
                    // of zero or fewer, or while recording is false.
                    audioData.limit(bufferReadResult);
                    if (bufferReadResult > 0 && recording) {
                        recorder.recordSamples(new Buffer[]{audioData});
                    }
                }
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Runs after the loop ends or an exception, freeing the microphone; the null
            // audioRecord is what the image loop then treats as audio not recording.
            LOG.info("AudioThread Finished, release audioRecord");
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                LOG.info("audioRecord released");
            }
        }
    }

    private class ImageCaptureThread implements Runnable {
        @Override
        public void run() {
            LOG.info("ImageCaptureThread Started");
            try {
                while (imageRunning) {
                    synchronized (pauseLock) {
                        if (paused) {
                            LOG.info("ImageCaptureThread Paused");
                            pauseLock.wait();
                        }
                    }

                    // Until the microphone reports RECORDSTATE_RECORDING, no frame is written and
                    // recordStartTime keeps moving to now, so the first frame's timestamp starts
                    // near zero.
                    if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        if (audioRunning) {
                            recordStartTime = System.currentTimeMillis();
                        }
                    } else if (recording) {
                        Bitmap bitmap = captureViewBitmap(recordedView);
                        if (bitmap != null) {
                            // Timestamps are microseconds: start 10,000 ms, now 15,000 ms and
                            // 1,000 ms paused give (15000-10000-1000)*1000 = 4,000,000; it is set
                            // only when ahead of the recorder's own, so this code never moves it
                            // backward.
                            long timestamp = 1000 * (System.currentTimeMillis() - recordStartTime - totalPauseTime);
                            if (timestamp > recorder.getTimestamp()) {
                                recorder.setTimestamp(timestamp);
                            }

                            recorder.record(frameConverter.convert(bitmap));
                        }
                    }
                    // With frameRate 5 this sleeps 200 ms per pass, giving at most about five
                    // frames a second.
                    Thread.sleep(1000 / frameRate);
                }

                LOG.info("Delay 3 seconds");
                // The listener builds a watermark from a fresh view image; it is written as 10
                // frames 300 ms apart, so i = 10 lands 3,000 ms past now, and only the returned
                // bitmap is recycled here.
                if (recordListener != null) {
                    Bitmap bitmap = captureViewBitmap(recordedView);
                    Bitmap watermark = recordListener.onCreateVideoWatermark(bitmap);
                    if (watermark != null) {
                        LOG.info("watermark is created");
                        for (int i = 1; i <= 10; i++) {
                            long timestamp = 1000 * (System.currentTimeMillis() - recordStartTime - totalPauseTime + i * 300);
                            if (timestamp > recorder.getTimestamp()) {
                                recorder.setTimestamp(timestamp);
                            }
                            recorder.record(frameConverter.convert(watermark));
                        }
                        watermark.recycle();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }

            // The cache tags are cleared so the view holds no recycled bitmap; stopRecording nulls
            // recordedView only after joining this thread.
            if (recordedView != null) {
                LOG.info("cache bitmap is recycled");
                Bitmap bitmap = (Bitmap) recordedView.getTag(R.id.cache_bitmap_key);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                recordedView.setTag(R.id.cache_bitmap_key, null);
                recordedView.setTag(R.id.cache_bitmap_dirty_key, false);
            }
            LOG.info("ImageCaptureThread Finished");
        }
    }
}
