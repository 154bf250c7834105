/*
 * Feeds a list of downloaded and downloading videos. Each row shows the name, the duration and
 * size, and then either the local playback percentage or a download progress bar. The bar is built
 * from the download library's status for the file's target path. In selection mode, check state is
 * kept per video id rather than per position, and it is wiped whenever the mode flips. Callers
 * hand in the rows with updateList and the watch history with setHistory. getView reads both on
 * every bind and re-attaches the shared download listener to tasks that are running.
 */
package cn.jalnotia.costoon.mydatabase.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalnotia.bean.VideoReadHistory;
import cn.jalnotia.common.BaseDownLoadListener;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.support.bean.DownloadVideoBean;
import cn.jalnotia.utils.DirectoryUtil;
import cn.jalnotia.utils.StringUtils;

import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.services.FileDownloadModelHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyVideoDownLoadListAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Resolved once in the constructor from the user id current at that moment, so every row looks
     * for its file under that user's media directory for the adapter's whole life.
     */
    private File dir;
    /**
     * Not used for list callbacks; getView hands it to running download tasks so their progress
     * events reach the screen that owns this adapter.
     */
    private BaseDownLoadListener mListener;
    /**
     * Keys are video ids, not row positions, so a selection stays with its video when rows are
     * removed or the list is replaced; a missing key reads as unchecked.
     */
    private SparseBooleanArray mCheckedList;
    private List<DownloadVideoBean> mData;
    /**
     * Watch history keyed by video id; rows whose id has no entry show 0% played.
     */
    private HashMap<Integer, VideoReadHistory> hashMap;
    //标记列表是否显示复选框
    private boolean mShowCheck;

    /**
     * The listener may be null as far as this class is concerned; it is only passed on to running
     * tasks.
     */
    public MyVideoDownLoadListAdapter(Context context, BaseDownLoadListener listener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mCheckedList = new SparseBooleanArray();
        mData = new ArrayList<>();
        hashMap = new HashMap<>();
        // 保存下载视频的文件目录
        dir = DirectoryUtil.getMediaDir(mContext, MotoonApplication.getInstance().getUserID());
    }

    /**
     * 设置视频的播放记录
     *
     * @param buyArrayList
     */
    public void setHistory(HashMap<Integer, VideoReadHistory> buyArrayList) {
        // The map is stored as given, not copied, so later changes by the caller show up on the
        // next bind.
        hashMap = buyArrayList;
    }

    public void showCheck(boolean show) {
        // Only a real change of mode clears selections and redraws; calling it again with the same
        // value keeps current ticks.
        if (mShowCheck != show) {
            mShowCheck = show;
            mCheckedList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 获取全部视频列表
     */
    public List<DownloadVideoBean> getAllList() {
        // Returns the live backing list, so edits by the caller change what the adapter shows
        // after the next notify.
        return mData;
    }

    /**
     * 当选择列表项时，判断复选框状态
     *
     * @param id 文件id
     */
    public void toggleCheck(int id) {
        // Outside selection mode the state is left untouched, but the list is still redrawn.
        if (mShowCheck) {
            boolean old = mCheckedList.get(id);
            mCheckedList.put(id, !old);
        }
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void selectAll() {
        if (mShowCheck && mData != null) {
            for (DownloadVideoBean bean : mData) {
                // Ticks by video id; two rows sharing an id share one tick.
                mCheckedList.put(bean.getVideoId(), true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    public void deselectAll() {
        if (mShowCheck && mData != null) {
            for (DownloadVideoBean bean : mData) {
                // Writes explicit false entries instead of clearing, so getCheckedList sees them
                // and skips them.
                mCheckedList.put(bean.getVideoId(), false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 获取已选择的视频列表
     *
     * @return
     */
    public List<DownloadVideoBean> getCheckedList() {
        List<DownloadVideoBean> list = new ArrayList<>();
        if (mData != null) {
            // Result keeps the order of mData; each row is matched by scanning all stored keys
            // until its id is found with a true value.
            for (DownloadVideoBean bean : mData) {
                int size = mCheckedList.size();
                for (int i = 0; i < size; i++) {
                    if (bean.getVideoId() == mCheckedList.keyAt(i)) {
                        if (mCheckedList.valueAt(i)) {
                            list.add(bean);
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    public void clear() {
        // Skips the redraw when there is nothing to remove.
        if (mData != null && mData.size() > 0) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public int getCheckedCount() {
        int count = 0;
        if (mData != null) {
            for (DownloadVideoBean bean : mData) {
                // Counts rows, not keys, so ticks left over for ids no longer in the list are not
                // counted.
                if (mCheckedList.get(bean.getVideoId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 更新列表
     */
    public void updateList(List<DownloadVideoBean> list) {
        // Stores the caller's list itself; passing null gives an empty list because getCount
        // treats null as zero rows.
        mData = list;
        notifyDataSetChanged();
    }

    public void deleteItem(int pos) {
        // pos must be a valid index into the current list; check state for the removed video id
        // stays in mCheckedList.
        mData.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null or empty list; any other out-of-range index throws from
        // List.get.
        return mData == null || mData.isEmpty() ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is clickable whenever there is at least one row.
        return mData != null && !mData.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returned so the list asks isEnabled for each position instead of assuming all rows are
        // enabled.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared locally so the instanceof test below accepts only holders made by this method
        // and rejects tags set by other code.
        class ViewHolder {
            TextView textName;
            LinearLayout lineDownLoad;
            ProgressBar pgDownLoad;
            TextView textDownLoad;
            TextView textSpeed;
            TextView textPlayProgress;
            TextView mTxtDuration;
            ImageView imgCheck;
            LinearLayout lineInfo;
            LinearLayout lineContent;
        }

        ViewHolder holder;
        // Inflates a fresh row when there is nothing to recycle or the recycled view carries a
        // foreign tag.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_video_download_list_item, parent, false);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.lineDownLoad = (LinearLayout) convertView.findViewById(R.id.linearlayout_download);
            holder.pgDownLoad = (ProgressBar) convertView.findViewById(R.id.progressbar_download);
            holder.textDownLoad = (TextView) convertView.findViewById(R.id.text_download);
            holder.textSpeed = (TextView) convertView.findViewById(R.id.text_speed);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.check);
            holder.textPlayProgress = (TextView) convertView.findViewById(R.id.play_progress);
            holder.mTxtDuration = (TextView) convertView.findViewById(R.id.text_duration);
            holder.lineInfo = (LinearLayout) convertView.findViewById(R.id.linear_info);
            holder.lineContent = (LinearLayout) convertView.findViewById(R.id.content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing whatever it was last bound to.
        if (mData.get(position) != null) {
            final DownloadVideoBean bean = mData.get(position);
            // Cleared first because recycled rows may still show another video's text.
            holder.mTxtDuration.setText("");
            if (bean.getTotalTime() != null) {
                DecimalFormat df = new DecimalFormat("0.0");
                // With a known duration but a size of 0, the duration text stays blank. Example:
                // 5242880 bytes gives 5242880/1024/1024 = 5.0, shown as "5.0M".
                if (bean.getVideoSize() != 0) {
                    double data = ((double) bean.getVideoSize()) / 1024 / 1024;
                    holder.mTxtDuration.setText(secToTime(bean.getTotalTime()) + "    " + df.format(data) + "M");
                }
            }
            String bookname = bean.getVideoName();
            if (bookname == null) {
                bookname = "";
            }
            holder.textName.setText(bookname);
            // Resets the row to its info layout; only the download states below switch back to the
            // progress layout, which undoes whatever a recycled row showed.
            holder.lineDownLoad.setVisibility(View.GONE);
            holder.lineInfo.setVisibility(View.VISIBLE);

            if (mShowCheck) {
                holder.imgCheck.setVisibility(View.VISIBLE);
                // A video id that was never stored reads false, so new rows start unticked.
                boolean isChecked = mCheckedList.get(bean.getVideoId());
                if (isChecked) {
                    holder.imgCheck.setImageResource(R.drawable.img_checked);
                } else {
                    holder.imgCheck.setImageResource(R.drawable.img_unchecked);
                }
            } else {
                holder.imgCheck.setVisibility(View.GONE);
            }
            // 计算当前视频的下载或播放进度
            holder.textPlayProgress.setText("");
            // A row without a URL gets no progress text at all.
            if (bean.getVideoUrl() != null) {
                String url = bean.getVideoUrl();
                // The file name comes from the URL suffix and lives in the per-user media
                // directory. The download id comes from the absolute path alone (the app's id
                // generator), so the status lookup below finds the task that downloads to it.
                File file = new File(dir, StringUtils.parseSuffix(url));
                // The temp path is where the library writes partial data; its presence later means
                // a download was started but never finished.
                File tempFile = new File(FileDownloadUtils.getTempPath(file.getAbsolutePath()));
                int downloadId = FileDownloadUtils.generateId(StringUtils.parseSuffix(url), file.getAbsolutePath());
                // getStatus is given both the id and the path, so the status can still be resolved
                // from the target file when no task with that id is loaded.
                byte state = FileDownloader.getImpl().getStatus(downloadId, file.getAbsolutePath());
                // -3: 已完成
                if (state == -3) {
                    VideoReadHistory videoReadHistory = hashMap.get(bean.getVideoId());
                    if (videoReadHistory != null) {
                        if (videoReadHistory.getTotalTime() > 0) {
                            // Example: watch time 90 and total time 360 give 90*100/360 = 25,
                            // shown as 25%.
                            int fen = (int) ((videoReadHistory.getWatchTime() * 100 / videoReadHistory.getTotalTime()));
                            holder.textPlayProgress.setText(String.format("播放进度：%d", fen) + "%");
                        } else {
                            holder.textPlayProgress.setText("播放进度：0%");
                        }
                    } else {
                        holder.textPlayProgress.setText("播放进度：0%");
                    }
                } else if (state == 3) {
                    // 3: 下载中
                    int progress = FileDownloader.getImpl().getTotal(downloadId) > 0 ? (int) (100 * FileDownloader.getImpl().getSoFar(downloadId) / FileDownloader.getImpl().getTotal(downloadId)) : 0;
                    DecimalFormat df = new DecimalFormat("0.00");
                    double data = ((double) FileDownloader.getImpl().getSoFar(downloadId)) / 1024 / 1024;
                    // In this state both figures come from the library; the paused and waiting
                    // branches divide by the bean's size instead.
                    double data1 = ((double) FileDownloader.getImpl().getTotal(downloadId)) / 1024 / 1024;
                    holder.textDownLoad.setText(df.format(data) + "M" + "/" + df.format(data1) + "M");
                    holder.pgDownLoad.setProgress(progress);
                    holder.lineDownLoad.setVisibility(View.VISIBLE);
                    holder.lineInfo.setVisibility(View.GONE);
                    holder.textSpeed.setText("下载中");
                    // This reattaches the adapter's listener to the running task on every bind while
                    // this process holds the task, so progress callbacks for a visible row reach this screen.
                    BaseDownloadTask.IRunningTask running = FileDownloadList.getImpl().get(downloadId);
                    if (running != null) {
                        // Attached on every bind while the task is held in this process, so a row
                        // that scrolls back into view keeps receiving callbacks.
                        running.getOrigin().setListener(mListener);
                    }
                } else if (state == -2) {
                    // -2: 已暂停
                    int progress = FileDownloader.getImpl().getTotal(downloadId) > 0 ? (int) (100 * FileDownloader.getImpl().getSoFar(downloadId) / FileDownloader.getImpl().getTotal(downloadId)) : 0;
                    DecimalFormat df = new DecimalFormat("0.00");
                    double data = ((double) FileDownloader.getImpl().getSoFar(downloadId)) / 1024 / 1024;
                    // Uses the size recorded for the video, so the text still shows a full size
                    // when the library has not reported a total.
                    double data1 = ((double) bean.getVideoSize()) / 1024 / 1024;
                    holder.textDownLoad.setText(df.format(data) + "M" + "/" + df.format(data1) + "M");
                    holder.pgDownLoad.setProgress(progress);
                    holder.lineDownLoad.setVisibility(View.VISIBLE);
                    holder.lineInfo.setVisibility(View.GONE);
                    holder.textSpeed.setText("暂停");
                } else if (state == 1 || state == 6 || state == 2) {
                    // 1、6、2: 等待下载
                    int progress = FileDownloader.getImpl().getTotal(downloadId) > 0 ? (int) (100 * FileDownloader.getImpl().getSoFar(downloadId) / FileDownloader.getImpl().getTotal(downloadId)) : 0;
                    DecimalFormat df = new DecimalFormat("0.00");
                    double data = ((double) FileDownloader.getImpl().getSoFar(downloadId)) / 1024 / 1024;
                    double data1 = ((double) bean.getVideoSize()) / 1024 / 1024;
                    holder.textDownLoad.setText(df.format(data) + "M" + "/" + df.format(data1) + "M");
                    holder.pgDownLoad.setProgress(progress);
                    holder.lineDownLoad.setVisibility(View.VISIBLE);
                    holder.lineInfo.setVisibility(View.GONE);
                    holder.textSpeed.setText("等待");
                } else {
                    // The status matched none of the branches above, so the row falls back to what
                    // is on disk: a finished file, then a partial temp file, then nothing.
                    if (file.exists()) {
                        //说明整个视频下载完成,存在之前的播放进度
                        VideoReadHistory videoReadHistory = hashMap.get(bean.getVideoId());
                        if (videoReadHistory != null) {
                            if (videoReadHistory.getTotalTime() > 0) {
                                //播放进度（播放最后的位置/视频的总时长）
                                int fen = (int) ((videoReadHistory.getWatchTime() * 100 / videoReadHistory.getTotalTime()));
                                holder.textPlayProgress.setText(String.format("播放进度：%d", fen) + "%");
                            } else {
                                holder.textPlayProgress.setText("播放进度：0%");
                            }
                        } else {
                            holder.textPlayProgress.setText("播放进度：0%");
                        }
                    } else {
                        //说明视频没有下载完成
                        if (tempFile.exists()) {
                            // Reads the progress kept for this id so a partial download can show
                            // its bytes even when no task is loaded.
                            FileDownloadModel model = FileDownloadModelHelper.getDownLoadModel(downloadId);
                            DecimalFormat df = new DecimalFormat("0.00");
                            double data = ((double) model.getSoFar()) / 1024 / 1024;
                            int progress = model.getTotal() > 0 ? (int) (100 * model.getSoFar() / model.getTotal()) : 0;
                            double data1 = ((double) bean.getVideoSize()) / 1024 / 1024;
                            holder.textDownLoad.setText(df.format(data) + "M" + "/" + df.format(data1) + "M");
                            holder.pgDownLoad.setProgress(progress);
                            holder.lineDownLoad.setVisibility(View.VISIBLE);
                            holder.lineInfo.setVisibility(View.GONE);
                            holder.textSpeed.setText("暂停");
                        } else {
                            // No file and no temp data: the row shows zero bytes against the
                            // expected size, labelled paused.
                            DecimalFormat df = new DecimalFormat("0.00");
                            double data1 = ((double) bean.getVideoSize()) / 1024 / 1024;
                            holder.textDownLoad.setText("0M" + "/" + df.format(data1) + "M");
                            holder.pgDownLoad.setProgress(0);
                            holder.lineDownLoad.setVisibility(View.VISIBLE);
                            holder.lineInfo.setVisibility(View.GONE);
                            holder.textSpeed.setText("暂停");
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * 播放时长（秒）换成"X小时X分X秒"
     *
     * @param duration
     * @return
     */
    public static String secToTime(int duration) {
        // Expects seconds. Example: 3725 gives hour 1, minute 3725/60 − 60 = 2, second 3725 − 3600
        // − 120 = 5, so "1小时2分5秒"; 125 gives "2分5秒".
        int time = duration;
        if (time <= 0) {
            return "0分0秒";
        } else {
            String timeStr;
            int hour;
            int minute;
            int second;
            if (time < 3600) {
                // 不到一个小时的
                minute = time / 60;
                second = time % 60;
                timeStr = minute + "分" + second + "秒";

            } else {
                hour = time / 3600;
                // 最多99个小时
                if (hour > 99) {
                    timeStr = "99小时59分59秒";
                } else {
                    minute = time / 60 - 60 * hour;
                    second = time - hour * 3600 - minute * 60;
                    timeStr = hour + "小时" + minute + "分" + second + "秒";
                }
            }
            return timeStr;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Delegates unchanged; every mutator above redraws through it so visible rows are rebound.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Delegates unchanged to the base adapter.
        super.notifyDataSetInvalidated();
    }
}
