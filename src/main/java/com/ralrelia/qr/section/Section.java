package com.ralrelia.qr.section;

/**二维码数据分区*/
public abstract class Section {
    /**
     * Subclasses set content and len in their constructors, and len counts characters.
     */
    protected String content = "";
    protected int len;

    public String getContent() {
        return content;
    }
}
