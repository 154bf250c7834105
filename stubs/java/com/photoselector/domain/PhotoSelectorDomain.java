// Stand-in for com.photoselector.domain.PhotoSelectorDomain of the PhotoSelector library (served
// by no registry): lists the device's images and albums through MediaStore.
package com.photoselector.domain;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import com.photoselector.model.AlbumModel;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.AlbumActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Queries run on a worker thread; each listener is called back on the main thread. Images come
 * newest first.
 */
public class PhotoSelectorDomain {

	private ContentResolver resolver;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PhotoSelectorDomain(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * 最近照片: every image on the device.
	 */
	public void getReccent(final PhotoSelectorActivity.OnLocalReccentListener listener) {
		loadPhotos(null, null, listener);
	}

	/**
	 * The images of one album, by its bucket name.
	 */
	public void getAlbum(String name, final PhotoSelectorActivity.OnLocalReccentListener listener) {
		loadPhotos(ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[] { name }, listener);
	}

	/**
	 * The album list: "最近照片" with every image first, then one entry per bucket.
	 */
	public void updateAlbum(final AlbumActivity.OnLocalAlbumListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AlbumModel> albums = queryAlbums();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAlbumLoaded(albums);
					}
				});
			}
		}).start();
	}

	private void loadPhotos(final String selection, final String[] args,
			final PhotoSelectorActivity.OnLocalReccentListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PhotoModel> photos = queryPhotos(selection, args);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onPhotoLoaded(photos);
					}
				});
			}
		}).start();
	}

	private List<PhotoModel> queryPhotos(String selection, String[] args) {
		List<PhotoModel> photos = new ArrayList<PhotoModel>();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { ImageColumns.DATA }, selection, args,
				ImageColumns.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(new PhotoModel(cursor.getString(0)));
			}
			cursor.close();
		}
		return photos;
	}

	private List<AlbumModel> queryAlbums() {
		AlbumModel reccent = null;
		LinkedHashMap<String, AlbumModel> buckets = new LinkedHashMap<String, AlbumModel>();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { ImageColumns.DATA, ImageColumns.BUCKET_DISPLAY_NAME }, null, null,
				ImageColumns.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				// The first row is the newest image, so it becomes each album's cover.
				if (reccent == null) {
					reccent = new AlbumModel(AlbumActivity.RECCENT_PHOTO, 0, path);
				}
				reccent.increaseCount();
				AlbumModel album = buckets.get(name);
				if (album == null) {
					album = new AlbumModel(name, 0, path);
					buckets.put(name, album);
				}
				album.increaseCount();
			}
			cursor.close();
		}
		List<AlbumModel> albums = new ArrayList<AlbumModel>();
		albums.add(reccent != null ? reccent : new AlbumModel(AlbumActivity.RECCENT_PHOTO, 0, null));
		albums.addAll(buckets.values());
		return albums;
	}
}
