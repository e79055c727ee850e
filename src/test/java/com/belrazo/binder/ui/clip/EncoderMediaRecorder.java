package com.belrazo.binder.ui.clip;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Host stand-in for the phone's encoder behind MediaRecorder (Robolectric's recorder writes no
 * file): on stop it writes the MP4 or 3GP file the recorder was set up for, one video track of the
 * set size and frame rate, or for a recording without video one AAC audio track, lasting as long as
 * the recording ran. Its frames carry no picture or sound: what is drawn on the recorder's surface
 * or heard by the microphone is not encoded.
 */
@Implements(MediaRecorder.class)
public class EncoderMediaRecorder extends ShadowMediaRecorder {
    private long started;
    /**
     * Created on the first getSurface call and kept, so later calls return the same surface.
     */
    private ImageReader frames;

    /** the encoder's input surface, which the app draws its frames on */
    @Override
    @Implementation
    protected Surface getSurface() {
        if (frames == null) {
            // The video size must already be set, because the reader takes it at creation and
            // holds at most two images.
            frames = ImageReader.newInstance(getVideoWidth(), getVideoHeight(), PixelFormat.RGBA_8888, 2);
        }
        return frames.getSurface();
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        // This uses the uptime clock, which Robolectric moves as the test advances the main
        // looper, so the recorded length follows looper time rather than real time.
        started = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        long recorded = SystemClock.uptimeMillis() - started;
        AbstractTrack track;
        // A width of 0 means no video size was set, so the file gets an audio track only.
        if (getVideoWidth() == 0) {
            // a recording without video: its audio, AAC frames of 1024 samples at the set rate
            int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
            AudioSampleEntry entry = new AudioSampleEntry("mp4a");
            entry.setDataReferenceIndex(1);
            entry.setChannelCount(1);
            entry.setSampleSize(16);
            entry.setSampleRate(rate);
            // The length is counted in samples at the set rate. For example, 2000 ms at 8000 Hz
            // gives 16000 samples, which makes 16 frames of 1024 with the last one 640.
            track = new BlankTrack("soun", entry, 0, 0, rate, Math.max(1, recorded * rate / 1000), 1024);
        } else {
            // The rate is at least 1, so an unset frame rate still gives a valid timescale.
            int rate = Math.max(1, getVideoFrameRate());
            // For example, 6000 ms at 30 fps gives 180 frames, and there is at least one frame
            // even when stop follows start at once.
            int frames = (int) Math.max(1, recorded * rate / 1000);
            VisualSampleEntry entry = new VisualSampleEntry("mp4v");
            entry.setDataReferenceIndex(1);
            entry.setWidth(getVideoWidth());
            entry.setHeight(getVideoHeight());
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            entry.setFrameCount(1);
            entry.setDepth(24);
            track = new BlankTrack("vide", entry, getVideoWidth(), getVideoHeight(), rate, frames, 1);
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            Movie movie = new Movie();
            movie.addTrack(track);
            // The builder is subclassed only to replace the file type box.
            new DefaultMp4Builder() {
                @Override
                protected FileTypeBox createFileTypeBox(Movie movie) {
                    // a 3GPP file when the app asks for one, else the builder's MP4
                    return getOutputFormat() == MediaRecorder.OutputFormat.THREE_GPP
                            ? new FileTypeBox("3gp4", 0, Arrays.asList("isom", "3gp4"))
                            : super.createFileTypeBox(movie);
                }
            }.build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            // The IOException is rethrown unchecked because stop declares no checked exception.
            throw new IllegalStateException("stop failed", e);
        }
    }

    /** A video or audio track of empty frames. */
    private static final class BlankTrack extends AbstractTrack {
        private final String handler;
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final TrackMetaData meta = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;

        /** length in the rate's units, in frames of frameLength units (the last one shorter) */
        BlankTrack(String handler, AbstractSampleEntry entry, int width, int height, int rate, long length, long frameLength) {
            super(handler);
            this.handler = handler;
            description.addBox(entry);
            meta.setTimescale(rate);
            meta.setWidth(width);
            meta.setHeight(height);
            meta.setCreationTime(new Date());
            meta.setModificationTime(new Date());
            // Ceiling division so the frames cover the whole length. For example, 16000 in frames
            // of 1024 gives 16.
            durations = new long[(int) ((length + frameLength - 1) / frameLength)];
            for (int i = 0; i < durations.length; i++) {
                // Each sample is 16 zero bytes.
                samples.add(new SampleImpl(ByteBuffer.allocate(16)));
                // Only the last frame can be shorter, holding the remainder. With video's frame
                // length of 1, every duration is 1.
                durations[i] = Math.min(frameLength, length - i * frameLength);
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
