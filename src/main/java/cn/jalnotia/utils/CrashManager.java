/*
 * Records crashes to disk: registerHandler installs a default uncaught-exception handler that
 * wraps whatever handler was there before. On a crash it writes a .stacktrace file into the log
 * directory with the package, version, SDK level, brand, model, date and full stack trace. It then
 * trims the directory to the ten newest traces. Finally it passes the exception on to the wrapped
 * handler, so the usual crash handling continues.
 */
package cn.jalnotia.utils;

import android.content.pm.PackageInfo;
import android.os.Build;

import cn.jalnotia.support.MotoonApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class CrashManager {

	private static final int MAX_LOG_FILES = 10;
	
    public static void registerHandler() {
    	 Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
    	 // The instanceof check makes repeated calls harmless; wrapping a second time would log
    	 // each crash once per layer.
    	 if (!(currentHandler instanceof MyUncaughtExceptionHandler)) {
	         Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(currentHandler));
    	 }
    }

    static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        
        Thread.UncaughtExceptionHandler prevHandler;
        
        MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.prevHandler = defaultHandler;
        }
        
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Date dt = new Date();
            Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);

            try {
            	File logDir = DirectoryUtil.getLogDir(MotoonApplication.getInstance());
            	// Returning here still runs the finally block, so the previous handler is reached
            	// even without a log directory.
            	if(logDir == null){
            		return;
            	}
            	
            	// Millisecond precision keeps crashes in different milliseconds in separate files.
            	// The .stacktrace suffix is what searchForStackTraces filters on.
            	DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
            	String filename = df.format(dt)+".stacktrace";
                File logFile = new File(logDir, filename);
                
                PackageInfo info = MotoonApplication.getInstance().getPackageManager()
                		.getPackageInfo(MotoonApplication.getInstance().getPackageName(), 0);
                
                BufferedWriter write = new BufferedWriter(new FileWriter(logFile));
                write.write("Package: "+MotoonApplication.getInstance().getPackageName()+"\n");
                write.write("Version: "+info.versionName+"("+info.versionCode+")\n");
                write.write("Android: "+ Build.VERSION.SDK_INT+"\n");
                write.write("Brand: "+ Build.BRAND+"\n");
                write.write("Model: "+ Build.MODEL+"\n");
                write.write("Date: "+dt+"\n");
                write.write("\n");
                write.write(result.toString());
                write.flush();
                write.close();
                // Pruning runs after the new file is written, so the fresh trace counts toward the
                // ten kept.
                removeTooOldLogFiles();
            } catch (Exception e) {
            	//ignore
            } finally {
				// Any failure above is swallowed, and the exception reaches the earlier handler
				// from here in every case.
				prevHandler.uncaughtException(thread, ex);
			}
        }

    }
    
    /**
     * With 13 traces sorted newest first, indices 10 to 12 are deleted, leaving the ten most
     * recent.
     */
    private static void removeTooOldLogFiles() {
        File[] stackTraces = searchForStackTraces();
        if (stackTraces != null){
	        if (stackTraces.length > MAX_LOG_FILES) {
	            for (int i = MAX_LOG_FILES; i < stackTraces.length; i++) {
	            	stackTraces[i].delete();
	            }
	        }
        }
    }
    
    /**
     * Returns an empty array when there is no log directory. Otherwise it returns the .stacktrace
     * files ordered by last-modified time, newest first, which is the order removeTooOldLogFiles
     * relies on.
     */
    private static File[] searchForStackTraces() {
        File[] result = null;
    	File dir = DirectoryUtil.getLogDir(MotoonApplication.getInstance());
        if (dir == null){
        	result =  new File[0];
        }else{
	        FilenameFilter filter = new FilenameFilter() {
	            public boolean accept(File dir, String name) {
	                return name.endsWith(".stacktrace");
	            }
	        };
	        result = dir.listFiles(filter);
	        Arrays.sort(result, new Comparator<File>() {
	            public int compare(File lhs, File rhs) {
					//最新的排在前
					long lDate = lhs.lastModified();
					long rDate = rhs.lastModified();
					return lDate > rDate? -1:1;
	            }
	        });
        }
        return result;
    }

}
