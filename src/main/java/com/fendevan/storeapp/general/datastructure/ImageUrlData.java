/*
 * Plain record for one image: its path, file name, description, width and height.
 */
package com.fendevan.storeapp.general.datastructure;

public class ImageUrlData {
    public String strImagePath;
    public String strImageFileName; //file name
    public String strDescription; //descrption
    public int width;
    public int height;
}
