package com.belrazo.binder.ui.clip;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import com.coremedia.iso.boxes.SampleDescriptionBox;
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
 * Host stand-in for the phone's video encoder behind MediaRecorder (Robolectric's recorder writes
 * no file): on stop it writes the MP4 the recorder was set up for, one video track of the set size
 * and frame rate lasting as long as the recording ran. Its frames carry no picture: what is drawn
 * on the recorder's surface is not encoded.
 */
@Implements(MediaRecorder.class)
public class EncoderMediaRecorder extends ShadowMediaRecorder {
    private long started;
    private ImageReader frames;

    /** the encoder's input surface, which the app draws its frames on */
    @Override
    @Implementation
    protected Surface getSurface() {
        if (frames == null) {
            frames = ImageReader.newInstance(getVideoWidth(), getVideoHeight(), PixelFormat.RGBA_8888, 2);
        }
        return frames.getSurface();
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (getVideoWidth() == 0) {
            return; // a recording without video: no video to encode
        }
        int rate = Math.max(1, getVideoFrameRate());
        int frames = (int) Math.max(1, (SystemClock.uptimeMillis() - started) * rate / 1000);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            Movie movie = new Movie();
            movie.addTrack(new BlankVideo(getVideoWidth(), getVideoHeight(), rate, frames));
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        } catch (IOException e) {
            throw new IllegalStateException("stop failed", e);
        }
    }

    /** A video track of empty frames. */
    private static final class BlankVideo extends AbstractTrack {
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final TrackMetaData meta = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;

        BlankVideo(int width, int height, int rate, int frames) {
            super("video");
            VisualSampleEntry entry = new VisualSampleEntry("mp4v");
            entry.setDataReferenceIndex(1);
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            entry.setFrameCount(1);
            entry.setDepth(24);
            description.addBox(entry);
            meta.setTimescale(rate);
            meta.setWidth(width);
            meta.setHeight(height);
            meta.setCreationTime(new Date());
            meta.setModificationTime(new Date());
            for (int i = 0; i < frames; i++) {
                samples.add(new SampleImpl(ByteBuffer.allocate(16)));
            }
            durations = new long[frames];
            Arrays.fill(durations, 1);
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
            return "vide";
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
