/*
 * Plain holder for a menu entry's image link, title and app link, with getters and setters; @Keep
 * stops code shrinking from removing or renaming it.
 */
package com.brividex.kgf.kgfchapter2.stickers;

import androidx.annotation.Keep;

@Keep
public class BackMenuModel {

    String imgLink;
    String title;
    String appLink;

    /**
     * The empty constructor leaves all three fields null until the setters run.
     */
    public BackMenuModel() {
    }

    public BackMenuModel(String imgLink, String title, String appLink) {
        this.imgLink = imgLink;
        this.title = title;
        this.appLink = appLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getImgLink() {
        return imgLink;
    }

    public String getTitle() {
        return title;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
