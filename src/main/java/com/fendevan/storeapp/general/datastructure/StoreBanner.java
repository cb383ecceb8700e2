/*
 * A plain bean for one banner entry: a picture name and a video link, each with an unchecked
 * getter and setter.
 */
package com.fendevan.storeapp.general.datastructure;

public class StoreBanner {
    /**
     * storeBanner = [{pictureName:'ramen-point-burger-1.jpg',vedioLink://youtube.com"},...]
     */
    public String pictureName;
    public String vedioLink;

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getVedioLink() {
        return vedioLink;
    }

    public void setVedioLink(String vedioLink) {
        this.vedioLink = vedioLink;
    }
}
