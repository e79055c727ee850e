package com.ralrelia.qr.section;

public class ExtraSection extends Section {

    public ExtraSection(String first, String second, String third) {
        // Plain concatenation with no separator, so a null part appears as "null".
        content = first + second + third;
        len = content.length();
    }
}
