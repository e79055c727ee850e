/*
 * Serializable place record holding title, address, coordinates, distance and two file paths set
 * through LocationFragment.setFilePath, and returned as the picker's result. Its natural order is
 * by distance.
 */
package com.belrazo.binder.ui.location;

import java.io.Serializable;

public class MXPlace implements Serializable, Comparable<MXPlace> {
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Only its integer part counts when places are compared.
     */
    private double distance;
    private String originalPath;
    private String thumbnailPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public String toString() {
        return "MXPlace{" +
                "title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                ", originalPath='" + originalPath + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    @Override
    public int compareTo(MXPlace anotherPlace) {
        // Both distances are truncated toward zero before comparing, so 3.2 and 3.9 are equal
        // while 2.9 sorts before 3.1; values beyond the int range clamp to its limits and NaN
        // becomes 0.
        return Integer.valueOf((int)this.distance).compareTo((int)anotherPlace.distance);
    }
}
