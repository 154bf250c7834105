// Stand-in for com.photoselector.model.AlbumModel of the PhotoSelector library (served by no
// registry): one album (media-store bucket) with its size and newest image.
package com.photoselector.model;

/**
 * 相册
 */
public class AlbumModel {

	private String name;
	private int count;
	private String recent;// 最新一张照片的路径, 作封面

	public AlbumModel(String name, int count, String recent) {
		this.name = name;
		this.count = count;
		this.recent = recent;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getRecent() {
		return recent;
	}

	public void increaseCount() {
		count++;
	}
}
