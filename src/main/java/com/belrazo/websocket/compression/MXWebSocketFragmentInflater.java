/*
 * Decompresses raw deflate payloads into byte arrays through one lazily created shared instance.
 * inflate sizes an output buffer to the input and hands it to inflateInto. inflateInto runs a
 * fresh Inflater per call, drains it in 16 KB chunks and always releases it before inflate
 * collects the bytes. The stored window-bit value is only kept and returned, and inflation never
 * reads it.
 */
package com.belrazo.websocket.compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXWebSocketFragmentInflater {

    private static final Logger LOGGER = LoggerFactory.getLogger(MXWebSocketFragmentInflater.class);

    private static MXWebSocketFragmentInflater instance = null;

    private int serverMaxWindowBit;

    private MXWebSocketFragmentInflater() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static MXWebSocketFragmentInflater getInstance() {
        if (instance == null) {
            instance = new MXWebSocketFragmentInflater();
        }
        return instance;
    }

    public int getServerMaxWindowBit() {
        return serverMaxWindowBit;
    }

    public void setServerMaxWindowBit(int serverMaxWindowBit) {
        this.serverMaxWindowBit = serverMaxWindowBit;
    }

    /**
     * Returns null for null input. If the data is malformed, the bytes decoded before the error
     * are still returned, or an empty array if there were none.
     */
    public byte[] inflate(byte[] srcBytes) {
        byte[] outputBytes = null;
        if (srcBytes == null) {
            outputBytes = null;
        } else {
            // The initial capacity equals the compressed size, and the stream grows as the
            // decompressed output exceeds it.
            ByteArrayOutputStream output = new ByteArrayOutputStream(srcBytes.length);
            inflateInto(srcBytes, output);
            outputBytes = output.toByteArray();
            LOGGER.debug("inflate data completed, output data size is {}", outputBytes.length);

            try {
                output.close();
            } catch (IOException e) {
                LOGGER.error("Error when close the output stream.", e);
            }
        }

        return outputBytes;
    }

    private void inflateInto(byte[] bytes, ByteArrayOutputStream outputStream) {
        LOGGER.debug("append data to inflate, size={}", bytes.length);

        // raw deflate data without zlib header
        Inflater inflater = new Inflater(true);
        inflater.setInput(bytes);

        // Each inflate call decodes at most this many bytes. For example, 40000 output bytes
        // arrive as writes of 16384, 16384 and 7232.
        byte[] buffer = new byte[16384];
        try {
            int count;
            // The loop stops when the stream ends or inflate returns 0, meaning it needs more
            // input or a dictionary. Truncated input therefore ends quietly with partial output.
            do {
                count = inflater.inflate(buffer);
                if (count > 0) {
                    outputStream.write(buffer, 0, count);
                }
            } while (!inflater.finished() && count != 0);
        } catch (DataFormatException e) {
            LOGGER.error("Error when decompress data.", e);
        }
        // Runs after the catch as well, so the Inflater's native memory is freed on malformed
        // input too.
        inflater.end();
    }
}
