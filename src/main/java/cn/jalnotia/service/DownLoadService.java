/*
 * Runs as a started Android service that downloads files over HTTP into per-user book or media
 * directories, resuming from a partial ".tmp" file. onStartCommand reads the request from intent
 * extras and queues one DownloadFileAsync per URL on a shared executor. Each task records its byte
 * position in map_downloadprogress and its live request in map_downloadrequest, and on success
 * renames the ".tmp" file to its final name. startProgress hands that progress map to the listener
 * once a second. The service stops itself once map_downloadtask is empty.
 */
package cn.jalnotia.service;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.os.SystemClock;

import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.MessageUtil;
import cn.jalnotia.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownLoadService extends Service{
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not running.
	 */
	private static DownLoadService mDownLoadService;
	private static final String TAG = "DownLoadService";
	private static final boolean DEBUG = false;

	public static final int STATE_DOWNLOAD_FAIL = -1;
	public static final int STATE_DOWNLOAD_SUCCESS = 1;
	public static final int STATE_FILE_ERR = 0;
	public static final int STATE_SPACE_LITTLE = -2;
	public static final int STATE_SD_USED = -3;

	/**
	 * Keyed by download URL, and touched only from onStartCommand and the task callbacks on the
	 * main thread, so a plain HashMap is used; the other two maps are written by worker threads
	 * and read by the progress thread, hence ConcurrentHashMap.
	 */
	private Map<String, AsyncTask<Void, Integer, Integer>> map_downloadtask;
	/**
	 * Values are -1 from onPreExecute until the response arrives, then the byte offset written so
	 * far in the ".tmp" file, including bytes from earlier runs.
	 */
	private Map<String, Long> map_downloadprogress;
	private Map<String, HttpGet> map_downloadrequest;

	private OnProgressListener onProgressListener;
	int progress = 0;
	int MAX_PROGRESS = 100;
	private Thread progressThread;

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}
	public DownLoadService() {
	}

	/**
	 * Any earlier poller is interrupted first, so at most one thread reports at a time. The loop
	 * ends either on the interrupt check or when sleep is interrupted. The listener receives the
	 * live map, not a copy.
	 */
	public void startProgress() {
		if (progressThread != null) {
			progressThread.interrupt();
		}
		progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					if (onProgressListener!=null) {
						onProgressListener.onProgress(map_downloadprogress);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		progressThread.start();
	}

	/**
	 * @return the map_downloadprogress
	 */
	public Map<String, Long> getProgressMap() {
		return map_downloadprogress;
	}

	/**
	 * Returns 0 when the URL has no entry, and -1 while a task has started but has not yet got a
	 * response.
	 */
	public long getBookDownloadProgress(String url) {
		long ret = 0;
		if (map_downloadprogress.get(url) != null) {
			ret = map_downloadprogress.get(url);
		}
		return ret;
	}

	public boolean isDownLoading(String filePath) {
		boolean ret = false;
		if (map_downloadtask != null) {
			AsyncTask<Void, Integer, Integer> task = map_downloadtask.get(filePath);
			if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
				ret = true;
			}
		}
		return ret;
	}

	public boolean isPending(String filePath) {
		boolean ret = false;
		AsyncTask<Void, Integer, Integer> task = map_downloadtask.get(filePath);
		if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Cancelling the task alone would leave the thread blocked in read(). Aborting the stored
	 * request makes that read fail, so the worker leaves its loop through the exception path.
	 */
	public void cancelDownload(String url) {
		if (map_downloadtask.get(url) != null) {
			map_downloadtask.get(url).cancel(true);
		}
		if (map_downloadrequest.get(url) != null) {
			map_downloadrequest.get(url).abort();
		}

		logi(TAG, "cancelDownload..........=" + url);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressThread != null) {
			progressThread.interrupt();
			progressThread = null;
		}
		mDownLoadService = null;
	}

	/**
	 * @return the running service instance, or null if it is not running
	 */
	public static DownLoadService getInstance() {
		return mDownLoadService;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts this START_STICKY service after it was
		// killed, so that case starts nothing.
		if (intent != null) {
			String bookName = intent.getStringExtra("key");
			String bookUrl = intent.getStringExtra("URL");
			int resId = intent.getIntExtra("id", 0);
			long mRemoteSize = intent.getLongExtra("Size", 0);
			String resourceName = intent.getStringExtra("name");
			int resType = intent.getIntExtra("tag", 0);
			// File.length() is 0 for a missing file, so a tag outside 0–2 or an absent final file
			// both count as not downloaded.
			long mLocalSize = 0;
			switch (resType) {
			case 0:
			case 1:
				File f1 = new File(DirectoryUtil.getBookDir(this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(bookUrl));
				mLocalSize = f1.length();
				break;
			case 2:
				File f2 = new File(DirectoryUtil.getMediaDir(this, MotoonApplication.getInstance().getUserID()), StringUtils.parseSuffix(bookUrl));
				mLocalSize = f2.length();
				break;
			}
			logi(TAG, "length =" + mLocalSize);
			logi(TAG, "size =" + mRemoteSize);
			// A download starts only if the remote size is known, the final file is empty or
			// absent, and no task for this URL is already in the map. This keeps repeated start
			// intents from running a URL twice.
			if (mRemoteSize != 0 && mLocalSize == 0 && !map_downloadtask.containsKey(bookUrl)) {
				DownloadFileAsync download = new DownloadFileAsync(resId, bookName, bookUrl, resType, resourceName);
				map_downloadtask.put(bookUrl, download);
				download.executeOnExecutor(THREAD_POOL_EXECUTOR);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownLoadService = this;
		map_downloadtask = new HashMap<String, AsyncTask<Void, Integer, Integer>>();
		map_downloadrequest = new ConcurrentHashMap<String, HttpGet>();
		map_downloadprogress = new ConcurrentHashMap<String, Long>();
	}

	AlertDialog dialog;
	PendingIntent pi;

	class DownloadFileAsync extends AsyncTask<Void, Integer, Integer> {
		String url;
		int tag;
		String name;
		int id;
		String key;

		public DownloadFileAsync(int id, String key, String url, int tag, String name) {
			this.id = id;
			this.key = key;
			this.url = url;
			this.tag = tag;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			map_downloadprogress.put(url, (long) -1);
			logi(TAG, "map_downloadprogress.put(url, -1)===" + url);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			logi(TAG, "doInBackground url=" + url);
			HttpClient httpclient = MotoonApplication.getInstance().getHttpClient();
			HttpGet httpget = null;
			if (tag == 3 || tag == 4) {
				httpget = new HttpGet(key);
			} else {
				httpget = new HttpGet(key);
			}
			logi(TAG, "url=" + httpget.getURI());
			Integer state;
			RandomAccessFile oSavedFile = null;
			InputStream is = null;
			try {
				File file = null;
				switch (tag) {
				case 0:
				case 1:
					file = DirectoryUtil.getBookDir(DownLoadService.this, MotoonApplication.getInstance().getUserID());
					break;
				case 2:
					file = DirectoryUtil.getMediaDir(DownLoadService.this, MotoonApplication.getInstance().getUserID());
					break;
				}
				File urlTmpFile = null;
				try {
					if (tag == 3 || tag == 4) {
						urlTmpFile = new File(file, name + ".tmp");
					} else {
						urlTmpFile = new File(file, StringUtils.parseSuffix(url) + ".tmp");
					}
					// The file is opened in "rw" mode, which creates it if missing. If it already
					// exists, its length is where the download resumes.
					oSavedFile = new RandomAccessFile(urlTmpFile, "rw");
				} catch (Exception e) {
					return STATE_FILE_ERR;
				}
				// resume from the end of the partially downloaded file
				long nPos = oSavedFile.length();
				logi(TAG, "size=" + nPos);
				oSavedFile.seek(nPos);
				logi(TAG, "execute request");
				// The Range header asks only for the missing tail. For example, a 300-byte ".tmp"
				// file sends "bytes=300-"; a server that supports ranges replies 206 with the
				// remaining bytes.
				httpget.setHeader("Range", "bytes=" + nPos + "-");
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				int status = response.getStatusLine().getStatusCode();

				logi(TAG, "response code=" + status);
				if (status == 200 || status == 206) {
					logi(TAG, "name=" + StringUtils.parseSuffix(url));
					long nEnd = entity.getContentLength();
					// getAvailSize returns -3 when no storage root exists, which is the same value
					// as STATE_SD_USED. The next test matches that sentinel before the value is
					// compared with the content length.
					long availableSize = getAvailSize();
					if (-3 == availableSize) {
						oSavedFile.close();
						state = STATE_SD_USED;
					} else if (nEnd >= availableSize) {
						oSavedFile.close();
						state = STATE_SPACE_LITTLE;
					} else {

						// A 200 reply carries the whole file from byte 0, so the existing partial
						// data would be duplicated if it were appended.
						if (status == 200 && nPos > 0) {
							// The server sent the whole file, so the partial data is discarded.
							oSavedFile.setLength(0);
							nPos = 0;
						}
						is = entity.getContent();
						long downloadCount = 0;
						map_downloadprogress.put(url, nPos);
						map_downloadrequest.put(url, httpget);
						logi(TAG, "content length=" + entity.getContentLength() + ", " + is.available());
						byte[] buf = new byte[4096];
						int ch = -1;
						SystemClock.sleep(1000);
						while ((ch = is.read(buf)) != -1) {
							// cancel(true) is only seen here between chunks. A blocked read is
							// ended by the abort in cancelDownload instead.
							if (isCancelled() == true) {
								break;
							}
							oSavedFile.write(buf, 0, ch);
							nPos += ch;
							downloadCount += ch;
							map_downloadprogress.put(url, nPos);
						}

						map_downloadprogress.remove(url);
						map_downloadrequest.remove(url);
						is.close();
						oSavedFile.close();
						logi(TAG, "content downloadCount=" + downloadCount);
						// Success compares only the bytes read in this run with this response's
						// length. For example, 300 bytes resumed plus a 206 of 700 bytes counts as
						// success when all 700 arrive; a short read returns STATE_DOWNLOAD_FAIL
						// and keeps the ".tmp" file for the next attempt.
						if (nEnd == downloadCount) {
							state = STATE_DOWNLOAD_SUCCESS;
						} else {
							state = STATE_DOWNLOAD_FAIL;
						}
					}
				} else {
					// A null state covers both an unexpected HTTP status and any exception.
					// onPostExecute shows a separate picture toast for it.
					state = null;
				}

			} catch (Exception e) {
				state = null;
				e.printStackTrace();
			} finally {
				// Aborting in every path releases the connection back to the shared client. The
				// closes repeat those above so that the stream and file are also closed after an
				// exception.
				if (httpget != null)
					httpget.abort();
				if (oSavedFile != null) {
					try {
						oSavedFile.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

			return state;
		}

		@Override
		protected void onPostExecute(Integer state) {
			if (state != null) {
				logi(TAG, "unused" + state);
				if (state == STATE_DOWNLOAD_SUCCESS) {
					File file = null;
					switch (tag) {
					case 0:
					case 1:
						file = DirectoryUtil.getBookDir(DownLoadService.this, MotoonApplication.getInstance().getUserID());
						break;
					case 2:
						file = DirectoryUtil.getMediaDir(DownLoadService.this, MotoonApplication.getInstance().getUserID());
						break;
					}
					File previousFile = new File(file, StringUtils.parseSuffix(url) + ".tmp");
					previousFile.renameTo(new File(file, StringUtils.parseSuffix(url)));
					logi(TAG, "mBookInfo.getBookPath()22=" + state);
					if (tag == 0) {
						MessageUtil.showToastTextOnly(DownLoadService.this, R.string.message_I00022);
					}
				} else if (state == STATE_FILE_ERR) {
					MessageUtil.showToastTextOnly(DownLoadService.this, R.string.v2_tip_file_error);
				} else if (STATE_SPACE_LITTLE == state) {
					MessageUtil.showToastTextOnly(DownLoadService.this, R.string.v2_tip_space_little);
				} else if (STATE_SD_USED == state) {
					MessageUtil.showToastTextOnly(DownLoadService.this, R.string.v2_tip_sd_used);
				} else {
					MessageUtil.showToastTextOnly(DownLoadService.this, R.string.v2_tip_download_fail);
				}
			} else {
				MessageUtil.showToastWithPicture(DownLoadService.this, R.string.message_c00005, R.drawable.img_notice);
			}
			map_downloadtask.remove(url);
			map_downloadprogress.remove(url);
			map_downloadrequest.remove(url);
			stopService();
		}
		
		@Override
		protected void onCancelled(Integer result) {
			logi(TAG, "content onCancelled=");
			super.onCancelled(result);
			map_downloadtask.remove(url);
			map_downloadprogress.remove(url);
			map_downloadrequest.remove(url);
			stopService();
		}
	}

	/**
	 * With an unbounded queue, ThreadPoolExecutor creates threads beyond the core size only when
	 * the queue is full. In practice, two downloads therefore run at once and the others wait in
	 * the queue.
	 */
	private static final int CORE_POOL_SIZE = 2;
	private static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
	private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1, for example "DownloadAsyncTask #1", so they can be told
            // apart in thread dumps.
            return new Thread(r, "DownloadAsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	public static final Executor THREAD_POOL_EXECUTOR
			= new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
					TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	/**
	 * The result is the free bytes on the volume holding root, computed as available blocks times
	 * block size; for example, 1000 blocks of 4096 bytes gives 4,096,000. API 18 and below lack
	 * the long variants, so the int getters are used there.
	 */
	long getAvailSize() {
		File root;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			root = getExternalFilesDir("resource");
		} else {
			root = DirectoryUtil.getDir(MotoonApplication.getInstance(), true);
		}
		if (root == null) {
			return -3;
		}
		StatFs sf = new StatFs(root.getPath());
		long blockSize;
		long blockCount;
		if (Build.VERSION.SDK_INT <= 18) {
			blockSize = sf.getBlockSize();
			blockCount = sf.getAvailableBlocks();
		} else {
			blockSize = sf.getBlockSizeLong();
			blockCount = sf.getAvailableBlocksLong();
		}
		return blockCount * (blockSize);
	}

	/**
	 * The service stops only once no task remains in map_downloadtask, so one download finishing
	 * does not end others that are still running or queued.
	 */
	private void stopService() {
		if (map_downloadtask.isEmpty()) {
			stopSelf(STATE_DOWNLOAD_FAIL);
		}
	}

	public static final String RESOURCE = "resource";

	/**
	 * Called on the progress thread, not the main thread, with the shared concurrent map.
	 */
	public interface OnProgressListener {
		public void onProgress(Map<String, Long> map_downloadprogress);
	}

	/**
	 * DEBUG is a false constant, so these helpers produce no output.
	 */
	void logi(String tag, String message) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(message));
		}
	}

	void logi(String tag, String message, Throwable tr) {
		if (DEBUG) {
			android.util.Log.i(tag, String.valueOf(message), tr);
		}
	}

	void loge(String tag, String message) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(message));
		}
	}

	void loge(String tag, String message, Throwable tr) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(message), tr);
		}
	}

	void logd(String tag, String message) {
		if (DEBUG) {
			android.util.Log.d(tag, String.valueOf(message));
		}
	}

	void logd(String tag, String message, Throwable tr) {
		if (DEBUG) {
			android.util.Log.d(tag, String.valueOf(message), tr);
		}
	}
}
