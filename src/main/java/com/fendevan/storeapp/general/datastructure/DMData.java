/*
 * Holds one display item: an action kind, an image path and image list, icon, title, description,
 * action target and a start–end time span. The list and the time span start non-null.
 */
package com.fendevan.storeapp.general.datastructure;

import java.util.ArrayList;

public class DMData {

    public enum eACTIONTYPE {NONE, A01, B01}

    ;

    public eACTIONTYPE eActionType;
    public String strImagePath;
    public ArrayList<String> alImages = new ArrayList<>();
    public String strIconFileName;
    public String strIconPath;
    public String strTitle;
    public String strDesc;
    public String strActionTarget;
    public StartEndDateTime dtDuration = new StartEndDateTime();

    /**
     * Empties the image list and drops it before passing on to the superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        alImages.clear();
        alImages = null;
        super.finalize();
    }

}
