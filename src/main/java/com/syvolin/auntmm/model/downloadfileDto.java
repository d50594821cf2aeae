/*
 * Download request under CMD_DOWNLOAD_FILE. It also holds the ImageView to show the result in, a
 * fallback image resource, and the local file path. The path is worked out once in the constructor
 * from uid and filename, and the view, path and fallback are read back through getters.
 */
package com.syvolin.auntmm.model;

import android.widget.ImageView;

import com.syvolin.auntmm.common.Manager;

public class downloadfileDto extends BaseDto {


    public String uid;
    public String filename;
    public String uc;

    private ImageView img;
    private String path;
    private int defaultImg;

    public downloadfileDto(String uid, String filename, String uc, ImageView img, int defaultImg) {
        super(CMD_DOWNLOAD_FILE);
        this.uid = uid;
        this.filename = filename;
        this.uc = uc;
        this.img = img;
        // The path is computed only here, so changing the public uid or filename later does not
        // move it.
        this.path = Manager.getFilePath(uid, filename);
        this.defaultImg = defaultImg;
    }

    public String getPath() {
        return path;
    }

    public ImageView getImgView() {
        return img;
    }

    public int getDefaultImg() {
        return this.defaultImg;
    }

    /**
     * The only mutable view-side setting; the image view and path cannot be changed after
     * construction.
     */
    public void setDefaultImg( int defaultImg ) {
        this.defaultImg = defaultImg;
    }
}
