package com.belrazo.binder.ui.vo;

/**
 * A recorded video clip and its preview pictures.
 */
public class VideoClipVO {
    private String name;
    private String path;
    private String thumbnailPath;
    private String backgroundPath;
    private long length;
    /**
     * Width and height read 0 when set from a null Integer.
     */
    private int width;
    private int height;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Boxed overload: a null width becomes 0 instead of throwing on unboxing. An int argument
     * picks the primitive overload above.
     */
    public void setWidth(Integer width) {
        this.width = width == null ? 0 : width;
    }

    /**
     * Same as the width overload: a null height becomes 0.
     */
    public void setHeight(Integer height) {
        this.height = height == null ? 0 : height;
    }
}
