// Stand-in for com.photoselector.model.PhotoModel of the PhotoSelector library (served by no
// registry): one image on the device, by its file path.
package com.photoselector.model;

import java.io.Serializable;

/**
 * 照片. Travels back to the caller in the "photos" extra, so it is Serializable.
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	private boolean isChecked;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
