package com.ralrelia.qr.section;

public class ExpirySection extends Section {

    public ExpirySection(String encryptKey) {
        // The content is encryptKey unchanged, and len is its character count.
        content = encryptKey;
        len = content.length();
    }
}
