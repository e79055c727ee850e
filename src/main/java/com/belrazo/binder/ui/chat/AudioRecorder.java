/*
 * Records microphone audio to a 3GP file with AAC encoding through one shared MediaRecorder. Calls
 * have to come in order: setRecordPath sets the base folder, and createFilePath builds a fresh
 * file under it and stores its absolute path. Then start records to that path, and stop ends the
 * recording and can delete the file. The recorder and the path live in the single shared instance,
 * so all callers work on the same recording.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioRecorder {
    private static volatile AudioRecorder instance = null;
    private static Logger logger = LoggerFactory.getLogger(AudioRecorder.class);
    private MediaRecorder recorder;

    private String recordAbsPath;
    private String recordDir;

    private AudioRecorder() {
    }

    /**
     * Creates the one instance on the first call and returns it afterwards.
     */
    public static AudioRecorder getInstance() {
        if (instance == null)
            instance = new AudioRecorder();
        return instance;
    }

    public void setRecordPath(String path) {
        this.recordDir = path;
    }

    public String getRecordAbsPath() {
        return recordAbsPath;
    }

    /**
     * Names the file after the current time in milliseconds, as chat/voice<millis>.3gp under
     * recordDir, so each call gives a new path; mkdirs creates the chat folder first. A failed
     * createNewFile is only printed, and the path is stored anyway.
     */
    public void createFilePath() {
        String relativePath = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".3gp";
        File newFile = new File(recordDir, relativePath);
        if (!newFile.exists()) {
            newFile.getParentFile().mkdirs();
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recordAbsPath = newFile.getAbsolutePath();
    }


    /**
     * Any failure during setup releases the recorder and leaves it null, so a later stop() does
     * nothing. Returns false when recording did not start.
     */
    public boolean start() {
        recorder = new MediaRecorder();
        // MediaRecorder requires the source, format and encoder to be set in this order, before
        // the output file and prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        boolean hasError = false;
        try {
            recorder.setOutputFile(recordAbsPath);
            recorder.prepare();
            // This can only be called after prepare.
            recorder.start();
        } catch (IllegalStateException e) {
            hasError = true;
            e.printStackTrace();
        } catch (IOException e) {
            hasError = true;
            e.printStackTrace();
        } catch (RuntimeException e) {
            hasError = true;
            e.printStackTrace();
        }

        if (hasError) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
        return !hasError;
    }

    /**
     * Does nothing when no recording is active. MediaRecorder.stop can throw, for example when
     * hardly any data was recorded; the error is logged and the recorder is still released. With
     * forceDelete, the file at the last created path is removed.
     */
    public void stop(boolean forceDelete) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Throwable t) {
                logger.error("AudioRecorder", "stop()", t);
            } finally {
                recorder.release();
                recorder = null;
            }

            if (forceDelete && !TextUtils.isEmpty(recordAbsPath)) {
                File f = new File(recordAbsPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

    }

}
