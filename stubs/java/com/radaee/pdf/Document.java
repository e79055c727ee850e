package com.radaee.pdf;

import com.radaee.util.PDFFileStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the radaee PDF library's document (the library is native and not served; no
 * renderer is rebuilt). It checks the %PDF header and reads each page's size from its /MediaBox,
 * so a page has the right shape; pages render blank (see Page).
 */
public class Document {
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final float LETTER_WIDTH = 612;
    private static final float LETTER_HEIGHT = 792;

    private final List<float[]> pageSizes = new ArrayList<>();

    /**
     * Returns 0 when the stream holds a PDF, a negative code otherwise. The password is not used.
     */
    public int OpenStream(PDFFileStream stream, String password) {
        byte[] data = stream == null ? null : stream.readAll();
        if (data == null) {
            return -1;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -2;
        }
        Matcher m = MEDIA_BOX.matcher(text);
        while (m.find()) {
            float w = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
            float h = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
            pageSizes.add(new float[]{Math.abs(w), Math.abs(h)});
        }
        if (pageSizes.isEmpty()) {
            pageSizes.add(new float[]{LETTER_WIDTH, LETTER_HEIGHT});
        }
        return 0;
    }

    public float GetPageWidth(int pageNum) {
        return pageSizes.get(pageNum)[0];
    }

    public float GetPageHeight(int pageNum) {
        return pageSizes.get(pageNum)[1];
    }

    public Page GetPage(int pageNum) {
        return new Page(GetPageWidth(pageNum), GetPageHeight(pageNum));
    }

    public void Close() {
        pageSizes.clear();
    }
}
