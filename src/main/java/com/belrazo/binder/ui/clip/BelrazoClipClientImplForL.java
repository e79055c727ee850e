/*
 * Records an Android View into an MP4 file by drawing the view's drawing cache onto a
 * MediaRecorder input surface from a Handler loop, writing one segment file per recording stretch
 * in the cache directory. startRecording sizes the video against the camcorder profile and opens
 * the first segment. pauseRecording closes the current segment, and resumeRecording opens a new
 * one through startRecording(null), reusing the stored size. stopRecording closes the last segment
 * and calls prepareEncoder(true), which records a short watermark segment whose frame loop ends by
 * merging every segment with mp4parser into the caller's path. segmentPaths, recording, frameCount
 * and watermarkBitmap are shared between these steps.
 */
package com.belrazo.binder.ui.clip;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelrazoClipClientImplForL implements BelrazoClipClient {
    private static final Logger logger = LoggerFactory.getLogger(BelrazoClipClient.class);

    private Context context;
    private MediaRecorder mediaRecorder;
    private View recordedView;
    private String outputPath;
    private OnRecordListener recordListener;
    private long startTimeMillis;
    private float videoScale = 1.0f;
    private int frameRate = 10;
    private int videoWidth;
    private int videoHeight;
    private Surface previewSurface;
    /**
     * Segment files in recording order; a segment's index here also names its cache file (0.mp4,
     * 1.mp4, ...).
     */
    private List<String> segmentPaths = new ArrayList<String>();
    private boolean recording = false;
    private Handler handler = new Handler();
    private Runnable drawTask;
    private Bitmap watermarkBitmap;
    /**
     * Counts frames drawn only in watermark mode, so normal recording keeps it at 0 and its frame
     * loop runs until stopSegment removes the callback.
     */
    private int frameCount;
    private boolean watermarkEnabled = true;
    private String videoPath;
    private boolean paused;

    public BelrazoClipClientImplForL(Context context) {
        this.context = context;
    }

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    @Override
    @TargetApi(21)
    public void startRecording(String videoPath) {
        // A null path means resume, which keeps the size, scale, frame rate and output path
        // computed on the first start.
        if (videoPath != null) {
            RecordingInfo info = queryRecordingInfo();
            int viewWidth = recordedView.getWidth();
            int viewHeight = recordedView.getHeight();
            videoScale = 1.0f;
            // Each view side must fit both profile sides, so the check uses the shorter one. For
            // example, a portrait 1080x1920 view against a 1080x1920 portrait limit fails because
            // 1920 > 1080, and the scale drops in 0.1 steps until 1920 * scale <= 1080, ending
            // near 0.5, which gives about 540x960.
            if (viewWidth > info.width || viewHeight > info.height || viewHeight > info.width
                    || viewWidth > info.height) {
                do {
                    videoScale -= 0.1f;
                } while (!(viewWidth * videoScale <= info.width
                        && viewHeight * videoScale <= info.height
                        && viewWidth * videoScale <= info.height && viewHeight * videoScale <= info.width));
            }

            videoWidth = (int) (viewWidth * videoScale);
            videoHeight = (int) (viewHeight * videoScale);
            // Odd dimensions are bumped up by one (541 becomes 542), since H.264 encoders
            // typically need even frame sizes.
            if (videoWidth % 2 == 1) {
                videoWidth += 1;
            }
            if (videoHeight % 2 == 1) {
                videoHeight += 1;
            }
            // Clamps the frame rate down to the profile's rate; the field keeps the lowered value
            // for later segments and recordings.
            if (frameRate > info.frameRate) {
                do {
                    frameRate -= 1;
                } while (frameRate > info.frameRate);
            }
            logger.debug("Record parameters: mScale = " + videoScale + ", mVideoWidth = "
                    + videoWidth
                    + ", mVideoHeight = " + videoHeight + ", mFrameRate = " + frameRate);
            this.videoPath = videoPath;
        }
        // Runs on resume too, so a new segment always starts here, but onRecordStarted fires only
        // for a real start.
        boolean res = prepareEncoder(false);
        if (videoPath != null && res && recordListener != null) {
            recordListener.onRecordStarted();
        }
    }

    @TargetApi(21)
    private boolean prepareEncoder(final boolean isForWaterMark) {
        boolean res = true;
        // The watermark image is built only once; a recycled bitmap from an earlier stop counts as
        // absent.
        if (isForWaterMark && (watermarkBitmap == null || watermarkBitmap.isRecycled())) {
            recordedView.setDrawingCacheEnabled(true);
            Bitmap viewBitmap = null;
            // Matches the frame size used for recording: scaled down when the video is scaled,
            // otherwise copied so the bitmap outlives the drawing cache being disabled.
            if (videoScale < 1.0f) {
                viewBitmap = Bitmap.createScaledBitmap(recordedView.getDrawingCache(), videoWidth,
                        videoHeight, false);
            } else {
                Bitmap drawingCache = recordedView.getDrawingCache();
                viewBitmap = drawingCache.copy(drawingCache.getConfig(), true);
            }
            watermarkBitmap = recordListener != null
                    ? recordListener.onCreateVideoWatermark(viewBitmap) : null;
            recordedView.setDrawingCacheEnabled(false);
            // With no watermark from the listener, the watermark segment is skipped and the
            // recorded segments are merged right away.
            if (watermarkBitmap == null) {
                watermarkEnabled = false;
                mergeSegments();
                return true;
            }
        }
        mediaRecorder = new MediaRecorder();
        // Watermark segments carry no audio, so in the merged file the audio track ends before the
        // video does.
        if (!isForWaterMark) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (!isForWaterMark) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncodingBitRate(8000000);
        // Naming by segment count keeps each segment in its own file; deleting first removes a
        // leftover from an earlier run.
        outputPath = context.getCacheDir() + "/" + segmentPaths.size() + ".mp4";
        FileUtils.deleteQuietly(new File(outputPath));
        logger.debug("Write to " + outputPath);
        mediaRecorder.setOutputFile(outputPath);
        try {
            mediaRecorder.prepare();
            // The surface must be taken after prepare() and before frames are drawn; drawTask
            // draws onto this field.
            previewSurface = mediaRecorder.getSurface();
            mediaRecorder.start();
            startTimeMillis = System.currentTimeMillis();
            recording = true;
            drawTask = new Runnable() {
                @Override
                public void run() {
                    // Normal mode copies the current view each tick, scaled to the video size when
                    // the scale is below 1.
                    if (recordedView != null && !isForWaterMark) {
                        recordedView.setDrawingCacheEnabled(true);
                        Canvas canvas = previewSurface.lockCanvas(null);
                        Bitmap viewBitmap = null;
                        if (videoScale < 1.0f) {
                            viewBitmap = Bitmap.createScaledBitmap(recordedView.getDrawingCache(),
                                    videoWidth, videoHeight, false);
                        } else {
                            viewBitmap = recordedView.getDrawingCache();
                        }
                        canvas.drawBitmap(viewBitmap, 0, 0, null);
                        previewSurface.unlockCanvasAndPost(canvas);
                        recordedView.setDrawingCacheEnabled(false);
                    }
                    // Watermark mode draws the same watermark bitmap on every tick and counts the
                    // frames.
                    if (isForWaterMark) {
                        frameCount++;
                        if (watermarkBitmap != null) {
                            logger.debug("watermark is created");
                            Canvas canvas = previewSurface.lockCanvas(null);
                            canvas.drawBitmap(watermarkBitmap, 0, 0, null);
                            previewSurface.unlockCanvasAndPost(canvas);
                        }
                    }
                    // Reschedules every 1000 / frameRate ms; at 10 fps that is 100 ms. In
                    // watermark mode, after frameRate / 2 frames (5 at 10 fps) it releases the
                    // bitmap, closes the segment and merges.
                    if (frameCount < (frameRate / 2)) {
                        handler.postDelayed(drawTask, 1000 / frameRate);
                    } else {
                        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
                            watermarkBitmap.recycle();
                        }
                        stopSegment();
                        mergeSegments();
                    }
                }
            };
            handler.post(drawTask);
        } catch (Throwable t) {
            logger.error("startRecording: ", t);
            res = false;
            if (recordListener != null) {
                recordListener.onRecordError();
            }
        }
        return res;
    }

    @TargetApi(21)
    private void stopSegment() {
        // The recording flag makes repeated calls, such as pause followed by stop, do nothing.
        if (recording) {
            segmentPaths.add(outputPath);
            // The callback is removed before the recorder is released, so no frame is drawn onto a
            // dead surface.
            handler.removeCallbacks(drawTask);
            drawTask = null;
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            recording = false;
            // Resetting the counter lets the next watermark run count from zero.
            frameCount = 0;
        }
    }

    @Override
    @TargetApi(21)
    public void stopRecording() {
        paused = false;
        stopSegment();
        // Merging happens later, from the watermark frame loop or from the no-watermark branch of
        // prepareEncoder.
        prepareEncoder(true);
    }

    private void mergeSegments() {
        try {
            if (watermarkEnabled) {
                // The watermark segment is the last one added by stopSegment.
                String watermarkPath = segmentPaths.get(segmentPaths.size() - 1);
                //Append the watermark segment five more times.
                for (int j = 0; j < 5; j++) {
                    // Repeating the watermark path makes the watermark appear six times in a row
                    // at the end, stretching its short clip.
                    segmentPaths.add(watermarkPath);
                }
            }
            List<Movie> inMovies = new ArrayList<Movie>(segmentPaths.size());
            for (String segmentPath : segmentPaths) {
                inMovies.add(MovieCreator.build(segmentPath));
            }
            List<Track> audioTracks = new LinkedList<Track>();
            List<Track> videoTracks = new LinkedList<Track>();
            for (Movie m : inMovies) {
                for (Track t : m.getTracks()) {
                    // Tracks are grouped by MP4 handler type, so each merged track appends the
                    // same kind of track from every segment in list order.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }
            Movie result = new Movie();
            if (!audioTracks.isEmpty()) {
                result.addTrack(new AppendTrack(
                        audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (!videoTracks.isEmpty()) {
                result.addTrack(new AppendTrack(
                        videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            // "rw" writes into an existing file without truncating it first.
            FileChannel fc = new RandomAccessFile(videoPath, "rw").getChannel();
            logger.debug("Write to " + videoPath);
            out.writeContainer(fc);
            fc.close();

            // Deletes the cache files by their index names; deleteQuietly ignores indexes that
            // have no file, such as those added by the watermark repeats.
            for (int i = 0; i < segmentPaths.size(); i++) {
                String fileToDelete = context.getCacheDir() + "/" + i + ".mp4";
                FileUtils.deleteQuietly(new File(fileToDelete));
            }
            segmentPaths.clear();
            if (recordListener != null) {
                recordListener.onRecordStopped(videoPath, startTimeMillis);
            }
        } catch (IOException e) {
            logger.error("Error when build audio track", e);
            for (String segmentPath : segmentPaths) {
                FileUtils.deleteQuietly(new File(segmentPath));
            }
            segmentPaths.clear();
            if (recordListener != null) {
                recordListener.onRecordError();
            }
        }

    }

    @Override
    public void pauseRecording() {
        // Setting paused keeps isRecordingStarted true while no segment is open.
        paused = true;
        stopSegment();
        if (recordListener != null) {
            recordListener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        paused = false;
        // Opens the next segment with the stored settings and names it after the current segment
        // count.
        startRecording(null);
        if (recordListener != null) {
            recordListener.onRecordResumed();
        }
    }

    @Override
    public boolean isRecordingStarted() {
        // True while a segment records or between segments during a pause.
        return recording || paused;
    }

    @TargetApi(17)
    private RecordingInfo queryRecordingInfo() {
        // Orientation decides whether the profile's landscape dimensions are swapped.
        Configuration configuration = context.getResources().getConfiguration();
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        CamcorderProfile camcorderProfile = CamcorderProfile
                .get(CamcorderProfile.QUALITY_HIGH);
        // Falls back to 640x480 at 30 fps when no high-quality camcorder profile is available.
        int cameraWidth = 640;
        if (camcorderProfile != null) {
            cameraWidth = camcorderProfile.videoFrameWidth;
        }
        int cameraHeight = 480;
        if (camcorderProfile != null) {
            cameraHeight = camcorderProfile.videoFrameHeight;
        }
        int cameraFrameRate = 30;
        if (camcorderProfile != null) {
            cameraFrameRate = camcorderProfile.videoFrameRate;
        }

        logger.debug("CamcorderProfile: cameraWidth = " + cameraWidth + ", cameraHeight = "
                + cameraHeight + ", cameraFrameRate = " + cameraFrameRate + ", isLandscape = "
                + isLandscape);
        // In portrait the profile's width and height are swapped, so the limits match the view's
        // orientation. For example, a 1920x1080 profile becomes width 1080 and height 1920.
        return (!isLandscape) ? new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate)
                : new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
    }

    /**
     * Holds the size and frame-rate limits taken from the camcorder profile, already turned to
     * match the screen orientation.
     */
    static final class RecordingInfo {
        final int width;
        final int height;
        final int frameRate;

        RecordingInfo(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            return "RecordingInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    '}';
        }
    }

}
