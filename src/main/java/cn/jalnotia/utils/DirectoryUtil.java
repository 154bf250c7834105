/*
 * Resolves, and creates on demand, the app's storage folders. getCacheDir and getDir prefer
 * app-specific external storage when asked for and mounted; otherwise they use the internal cache
 * dir, falling back to a private app dir, and drop a .nomedia file in the result. The book, media,
 * tmp and expounding folders sit under getDir or getCacheDir depending on the isRemove setting.
 * The log folder always sits under getCacheDir. mkdirs results are not checked, so a returned File
 * may not exist; null comes back only when no base folder was found.
 */
package cn.jalnotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DirectoryUtil {
	
	private static final String SETTING_PREF = "settingpref";
	
	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount or a missing card gives false.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// check media state
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
    public static File getCacheDir(Context context, boolean addPackage) {
    	// addPackage false skips external storage entirely. getExternalCacheDir can itself return
    	// null, which also leads to the internal fallback.
    	final File sd = addPackage && isExternalStorageWritable() ? context.getExternalCacheDir() : null;
        
        File directory = sd != null ? sd : context.getCacheDir(); // 外部缓存优先
        if (directory == null) {
            // Context.getDir creates a private folder, named with an app_ prefix, under the app's
            // data directory.
            directory = context.getDir("cache", Context.MODE_PRIVATE);
        }
        if (directory != null) {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (directory.exists()) {
                // createNewFile returns false without error when the marker already exists. An
                // IOException is only logged, and the directory is still returned.
                final File nomedia = new File(directory, ".nomedia");
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return directory;
    }

    // 必要文件夹，外部存储优先
    public static File getDir(Context context, boolean addPackage) {
        final File sd = addPackage && isExternalStorageWritable()? context.getExternalFilesDir("resource") : null;
        
        // The internal fallback here is the cache dir as well; a private resource folder is used
        // only if that is null.
        File directory = sd != null ? sd : context.getCacheDir(); // 外部存储优先
        if (directory == null) {
            directory = context.getDir("resource", Context.MODE_PRIVATE);
        }
        if (directory != null) {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (directory.exists()) {
                final File nomedia = new File(directory, ".nomedia");
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return directory;
    }
    
    private static File getBookDir(Context context) {
    	// 如果用户选择将数据存放到手机上，则这个时候文件夹需要建立到resource目录下
    	SharedPreferences sp = context.getSharedPreferences(SETTING_PREF,
				Context.MODE_PRIVATE);
    	// Defaults to true when the setting was never saved, so the getDir location is used.
    	boolean isRemove = sp.getBoolean("isRemove", true);
    	
    	final File sd = isRemove ? getDir(context,true) : getCacheDir(context,true);
        
		File dir = null;

		if (sd != null) {
			dir = new File(sd, "book");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
    	
        return dir;
    }
    
    /**
     * Per-user subfolder: userID 42 gives book/42 under the chosen base, and the result is null
     * when that base is null.
     */
    public static File getBookDir(Context context, int userID) {
    	File sd = getBookDir(context);
    	File dir = null;
        
        if(sd != null){
	        dir = new File(sd,String.valueOf(userID));
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
        }
        
        return dir;
    }
    
    
    private static File getMediaDir(Context context) {
    	
    	SharedPreferences sp = context.getSharedPreferences(SETTING_PREF,
				Context.MODE_PRIVATE);
    	boolean isRemove = sp.getBoolean("isRemove", true);
    	
    	final File sd = isRemove ? getDir(context,true) : getCacheDir(context,true);
        
		File dir = null;

		if (sd != null) {
			dir = new File(sd, "media");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
        
        return dir;
    }
    
    
    /**
     * Same layout as the book folders: userID 7 gives media/7 under the base picked by isRemove.
     */
    public static File getMediaDir(Context context, int userID) {
        File sd = getMediaDir(context);
        File dir = null;
        if(sd != null){
	        dir = new File(sd,String.valueOf(userID));
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
        }
        return dir;
	}
    
    /**
     * used for cache
     */
    public static File getTmpDir(Context context) {
    	
    	// Reads the same isRemove setting, so tmp resolves under the same base as the book, media
    	// and expounding folders.
    	SharedPreferences sp = context.getSharedPreferences(SETTING_PREF,
				Context.MODE_PRIVATE);
    	boolean isRemove = sp.getBoolean("isRemove", true);
    	
    	final File sd = isRemove ? getDir(context,true) : getCacheDir(context,true);
        
		File dir = null;

		if (sd != null) {
			dir = new File(sd, "tmp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
        
        return dir;
    }
    
    public static File getExpoundingDir(Context context) {
    	
    	SharedPreferences sp = context.getSharedPreferences(SETTING_PREF,
				Context.MODE_PRIVATE);
    	boolean isRemove = sp.getBoolean("isRemove", true);
    	
    	final File sd = isRemove ? getDir(context,true) : getCacheDir(context,true);
        
		File dir = null;

		if (sd != null) {
			dir = new File(sd, "expounding");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
        
        return dir;
    }
    
    
    /**
     * Ignores isRemove and always builds on getCacheDir with the external preference, so
     * CrashManager writes and prunes traces in one place whatever that setting is.
     */
    public static File getLogDir(Context context) {
    	final File sd = getCacheDir(context,true);
    	
    	File dir = null;
    	if(sd != null){
	        dir = new File(sd,"log");
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
    	}
    	return dir;
    }
    
    
    
}
