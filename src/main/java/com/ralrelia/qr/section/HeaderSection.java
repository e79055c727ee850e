package com.ralrelia.qr.section;

public class HeaderSection extends Section {

    public HeaderSection(String headerData) {
        // headerData is kept as given, and a null value throws on length().
        content = headerData;
        len = content.length();
    }
}
