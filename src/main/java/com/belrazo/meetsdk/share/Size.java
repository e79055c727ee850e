/*
 * Mutable width and height pair with a copy constructor, a value comparison, an emptiness test and
 * a "(width:height)" text form.
 */
package com.belrazo.meetsdk.share;

public class Size {

    public long width = 0;
    public long height = 0;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(long wdth, long hgt) {
        this.width = wdth;
        this.height = hgt;
    }

    public Size(Size rhs) {
        this.width = rhs.width;
        this.height = rhs.height;
    }

    public boolean equals(Size another){
        return (this.width == another.width && this.height == another.height);
    }

    /**
     * Empty when either side is zero or negative, e.g. (640:0) or (-1:480).
     */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    @Override
    public String toString() {
        return "(" + width + ":" + height + ")";
    }
}
