/*
 * Holds a file's bare name, the view it belongs to, a force-reload flag and loaded data.
 */
package com.fendevan.storeapp.general.datastructure;

public class StoreAppFileInfo {
	public final String strFilename;
	public final Object mView;
	public final boolean bForceReload;
	public Object mFiledata = null;

	/**
	 * Keeps only text after the last slash, e.g. "img/a/b.png" becomes "b.png" and "dir/" becomes
	 * ""; null stays null.
	 */
	public StoreAppFileInfo(String filename, Object view, boolean force) {
		if (filename != null) {
			int index = filename.lastIndexOf("/");
			if (index >=0 ) {
				strFilename = filename.substring(index + 1);
			}
			else
			{
				strFilename = filename;				
			}						
		}
		else
		{
			strFilename = filename;
		}	
		mView = view;
		bForceReload = force;
	}
}
