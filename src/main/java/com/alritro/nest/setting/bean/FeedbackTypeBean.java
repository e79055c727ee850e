package com.alritro.nest.setting.bean;

/**
 * 反馈类型
 */
public class FeedbackTypeBean {
    /**
     * Both fields are filled from the reply by FeedbackTypeListJson and may be null.
     */
    private String typeCode;
    private String typeName;

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
