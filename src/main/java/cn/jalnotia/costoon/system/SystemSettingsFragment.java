/*
 * Shows the subject list with an app header and a footer of links, and it checks for and installs
 * app updates. On view creation, it first shows the list cached as JSON under "categorylist", then
 * asks the presenter for fresh data. The presenter answers through getCategory or getCategoryFail.
 * A successful answer refreshes the adapter and selects the first subject in EntryActivity. It
 * also overwrites the cache and may open the update dialog. Accepting the dialog runs UpdateTask,
 * which downloads the APK to the public Downloads folder and checks that its signatures match the
 * installed app before the installer opens. Upgrade mode 2 makes declining or a failed download
 * exit the app.
 */
package cn.jalnotia.costoon.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnotia.common.WebViewActivity;
import cn.jalnotia.costoon.main.EntryActivity;
import cn.jalnotia.costoon.main.entry.VersionInfo;
import cn.jalnotia.costoon.mydatabase.MyBookDownloadActivity;
import cn.jalnotia.costoon.mydatabase.MyMulitVideoDownloadActivity;
import cn.jalnotia.costoon.system.adapter.CategoryListAdapter;
import cn.jalnotia.costoon.system.bean.AppInfo;
import cn.jalnotia.costoon.system.bean.Subject;
import cn.jalnotia.costoon.system.presenter.SystemSettingsPresenter;
import cn.jalnotia.costoon.system.presenter.impl.SystemSettingsPresenterImpl;
import cn.jalnotia.costoon.system.view.SystemSettingsView;
import cn.jalnotia.guokao.R;
import cn.jalnotia.support.MotoonApplication;
import cn.jalnotia.utils.AlertDialogUtils;
import cn.jalnotia.utils.MessageUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class SystemSettingsFragment extends Fragment implements AdapterView.OnItemClickListener, SystemSettingsView {

    /** 当前显示的公考ID */
    private static final String CATEGORY = "category";
	
	private SystemSettingsPresenter mPresenter;
	/**
	 * Stays 0 when the fragment was created without arguments, and is then passed as-is to the
	 * presenter.
	 */
	private int mCategory;
	private CategoryListAdapter mAdapter;
	/**
	 * The latest version info from the cache or the server; while it is null, tapping the update
	 * row does nothing.
	 */
	private VersionInfo info;
	SharedPreferences settings;
	private static final String SETTING_PREF = "settingpref";
	private String localJson;
	
	private ListView mList;

	/**
	 * Inflated without a parent in onCreateView and attached to the list as its header and footer
	 * in onViewCreated.
	 */
	private View headerView;
	private View bottomView;
	
	private TextView mTextName;
	private ImageView mImgCover;
	
    private TextView mTextBook;
    private TextView mTextVideo;
    private TableRow mTabAboutCostoon;
    private TableRow mTabUpdate;
    private TextView mTextVersion;
    private ImageView mImageNew;
	
    /**
     * Shared by the UpdateTask callbacks: created in onPreExecute, updated with progress and
     * dismissed in onPostExecute.
     */
    private ProgressDialog mUpdateDialog;
    
	/**
	 * Factory that passes the category through the arguments Bundle, so the value is kept when the
	 * system re-creates the fragment.
	 */
	public static SystemSettingsFragment newInstance(int category){
		
		Bundle bundle = new Bundle();
		bundle.putInt(CATEGORY, category);
		
		SystemSettingsFragment contentFragment = new SystemSettingsFragment();
		contentFragment.setArguments(bundle);
		return contentFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			mCategory = getArguments().getInt(CATEGORY);
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_system_settings_header, null);
		bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_system_settings_bottom, null);
		
		return inflater.inflate(R.layout.fragment_system_settings, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mList = (ListView) view.findViewById(R.id.list_category);
		
		mList.setOnItemClickListener(this);
		
		mTextName = (TextView) headerView.findViewById(R.id.text_name);
		mTextName.setText(getString(R.string.app_name));
		mImgCover = (ImageView) headerView.findViewById(R.id.img_cover);
		mImgCover.setImageResource(R.drawable.ic_launcher);
		
		mTextBook = (TextView) bottomView.findViewById(R.id.text_book);
		mTextBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyBookDownloadActivity.class);
				startActivity(intent);
			}
		});
		mTextVideo = (TextView) bottomView.findViewById(R.id.text_video);
		mTextVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyMulitVideoDownloadActivity.class);
				startActivity(intent);
			}
		});
		mTabAboutCostoon = (TableRow) bottomView.findViewById(R.id.tablerow_about_costoon);
		mTabAboutCostoon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// The page address uses the application-wide category, not mCategory.
				String examId = "http://h5.app.example/p/intro/data.html?examId=" + MotoonApplication.getCategory();
				intent.putExtra("WebView", examId);
				startActivity(intent);
			}
		});
		
		mTextVersion = (TextView) bottomView.findViewById(R.id.textview_check_update);
		mTextVersion.setText("V1.0");
		
		mImageNew = (ImageView) bottomView.findViewById(R.id.imageview_new);
		
		mTabUpdate = (TableRow) bottomView.findViewById(R.id.tablerow_check_update);
		mTabUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Upgrade mode 0 means the app is up to date; any other mode shows the update
				// dialog again.
				if(info!=null){
				    if(info.getUpgradeMode() == 0){
				    	mImageNew.setVisibility(View.GONE);
				    	MessageUtil.showToastTextOnly(getActivity(), "已经是最新版本~");
				    } else {
				    	mImageNew.setVisibility(View.VISIBLE);
				    	showUpdataDialog(info);
				    }
				}
				
			}
		});
		
		// Both are added as non-selectable with null data, so the header takes list position 0 and
		// adapter indices are one less than list positions.
		mList.addHeaderView(headerView, null, false);
		mList.addFooterView(bottomView, null, false);
		mAdapter = new CategoryListAdapter(getActivity());
		mList.setAdapter(mAdapter);
		
		settings = getActivity().getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		// An empty default means nothing is cached yet, and the list stays empty until the server
		// replies.
		localJson = settings.getString("categorylist", "");
		if (localJson.length() > 0) {
			Gson gson = new Gson();
			// Showing the cached AppInfo right away gives the user a list and a selected first
			// subject before the network answers.
			AppInfo data = gson.fromJson(localJson, new TypeToken<AppInfo>(){}.getType());
			mAdapter.updateList(data.getSubjectList());
			if (getActivity() instanceof EntryActivity) {
				mAdapter.setSelectItem(0);
				((EntryActivity) getActivity()).reFreshFirst(data.getSubjectList().get(0));
			}
			// Cached version info only arms the update row; the dialog opens on its own only after
			// fresh server data.
			if(data.getVersionInfo()!=null){
				info = data.getVersionInfo();
			}
		}
		
		mPresenter = new SystemSettingsPresenterImpl(this);
		// The answer arrives in getCategory or getCategoryFail.
		mPresenter.getCategory(mCategory);
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void progress() {
		
	}

	@Override
	public void getCategory(AppInfo result) {
		
		// The reply can arrive after the fragment has been detached, when there is no activity to
		// update or read preferences from.
		if (getActivity() == null) {
			return;
		}
		
		// A null or empty subject list is ignored, so whatever came from the cache stays on
		// screen.
		if (result != null && result.getSubjectList() != null && result.getSubjectList().size() > 0) {
			mAdapter.updateList(result.getSubjectList());
			if (getActivity() instanceof EntryActivity) {
				mAdapter.setSelectItem(0);
				((EntryActivity) getActivity()).reFreshFirst(result.getSubjectList().get(0));
			}
			
			// 保存服务端数据
			settings = getActivity().getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
	        //使用toJson()方法将AppInfo转换成json字符串
	        editor.putString("categorylist", new Gson().toJson(result));
	        editor.apply();
			
	        if(result.getVersionInfo()!=null){
	        	info = result.getVersionInfo();
	        	// Any mode above 0 opens the dialog on every successful fetch.
	        	if(result.getVersionInfo().getUpgradeMode()>0){
	        		       mImageNew.setVisibility(View.VISIBLE);
						   showUpdataDialog(result.getVersionInfo());
	        	} else {
	        		       mImageNew.setVisibility(View.GONE);
	        	}
			}
		}
		
	}

	/**
	 * Builds the upgrade prompt with the version name and description on separate lines.
	 */
	private void showUpdataDialog(final VersionInfo info) {
		
		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("升级提示");
		builer.setMessage(info.getVersionName() + "\n" + info.getDescription());
		//当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("马上升级", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// Mode 2 marks a forced upgrade, so a failed download will make the app exit.
				UpdateTask task = new UpdateTask(info.getDownloadUrl(), info.getUpgradeMode() == 2);
				// The thread pool executor runs the download alongside other AsyncTasks instead of
				// queuing it behind them.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		//强制升级时点取消按钮则退出应用
		builer.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// Declining a forced upgrade exits the app; for other modes, the dialog just
				// closes.
				if(info.getUpgradeMode() == 2){
				       MotoonApplication.getInstance().exit();
				       getActivity().finish();
				}
				
			}
		});
		// Cancelling with Back or by tapping outside the dialog follows the same rule as the
		// negative button.
		builer.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				
				if(info.getUpgradeMode() == 2){
				       MotoonApplication.getInstance().exit();
				       getActivity().finish();
				}
			}
		});
		
		AlertDialog dialog = builer.show();
		
		AlertDialogUtils.updateCheckDialogTheme(dialog);
		
	}

	@Override
	public void getCategoryFail(String error) {
        
	    MessageUtil.error(getActivity(), error);
	    
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The header and footer were added with null data, so they give a null bean here and are
		// ignored.
		Subject bean = (Subject) parent.getItemAtPosition(position);
		if (bean != null) {
			
			// Converts the list position to an adapter index because of the header; for example,
			// tapping the first subject gives position 1 and index 0.
			mAdapter.setSelectItem(position-1);
			mAdapter.notifyDataSetInvalidated();
			
			if (getActivity() instanceof EntryActivity) {
				((EntryActivity) getActivity()).reFresh(bean);
			}
			
		}
	}

	/**
	 * Returns true only when the downloaded APK has the same package name as this app and exactly
	 * the same set of signatures as the installed copy.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getActivity().getPackageManager();
			String packageName = getActivity().getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Fails if the archive cannot be parsed, carries no signatures or names another
			// package.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !packageName.equals(archive.packageName)) {
				return false;
			}
			// The signatures are compared as sets, so order does not matter: {A,B} matches {B,A},
			// but {A} does not match {A,B}.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载新版本APK
	 */
	private class UpdateTask extends AsyncTask<Void, Long, Boolean> {
		
		String url;
		
		/**
		 * True for upgrade mode 2; onPostExecute then exits the app if the download or the
		 * signature check fails.
		 */
		boolean force;
		
		public UpdateTask(String url, boolean force){
			this.url = url;
			this.force = force;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mUpdateDialog = new ProgressDialog(getActivity());
		    mUpdateDialog.setMessage("正在下载");
		    // The dialog stays indeterminate until the first progress update supplies a maximum.
		    mUpdateDialog.setIndeterminate(true);
		    mUpdateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mUpdateDialog.setCancelable(false);
		    // A null format hides the count text until the response size is known.
		    mUpdateDialog.setProgressNumberFormat(null);
			mUpdateDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... param) {
			
			HttpClient httpclient = MotoonApplication.getInstance().getHttpClient();
			HttpGet httpget = new HttpGet(url);
			try {
				HttpResponse response2 = httpclient.execute(httpget);
				// Any status other than 200 falls through to return null, which onPostExecute
				// treats as a failure.
				if (response2.getStatusLine().getStatusCode()==200) {
					
					HttpEntity entity = response2.getEntity();  
				    long contentLen = entity.getContentLength();
				    
				    long totalRead = 0;
				    
				    // Progress is shown in kilobytes, as received/total.
				    mUpdateDialog.setProgressNumberFormat("%1d/%2d KB");
				    publishProgress(new Long[]{totalRead, contentLen});
				    
				    // The fixed file name means each download replaces the previous one.
				    File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "costoon.apk");
				    
					//以流的形式下载文件  
				    byte [] buffer = new byte[100*1024]; 
				    InputStream input = entity.getContent();
				    try {
		            OutputStream output = new FileOutputStream(localFile);
		            try {
		            int read = 0;
		            // Reads in 100 KB chunks and publishes the running total after each write.
		            while ((read = input.read(buffer)) > 0) {
		            	totalRead += read;
		                output.write(buffer, 0, read);
		                
		                //更新进度条的进度  
					    publishProgress(new Long[]{totalRead, contentLen});
		            }
		                
		            } finally {
		            	// The nested finally blocks close the output file and then the input
		            	// stream, even when a read or write throws.
		            	output.close();
		            }
				    } finally {
				    	input.close();
				    }
		            
		            // Success means the byte count written equals the length the response
		            // declared.
		            return totalRead == contentLen;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reached after a non-200 status or any exception; Boolean.TRUE.equals in
			// onPostExecute treats null as false.
			return null;
		}
		

		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			
			mUpdateDialog.setIndeterminate(false); 
			// Bytes are divided by 1024 to give KB; for example, 5,242,880 bytes sets max 5120,
			// and 1,048,576 bytes read sets progress 1024.
			mUpdateDialog.setMax(values[1].intValue() / 1024);
			mUpdateDialog.setProgress(values[0].intValue() / 1024);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			mUpdateDialog.dismiss();
			
			// Rebuilds the same path that doInBackground wrote to.
			File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "costoon.apk");
			
			// Hands the file to the installer only if the download completed and the signatures
			// match the installed app.
			if (Boolean.TRUE.equals(result) && isSignedAsThisApp(localFile)) {
				
				// 安装新的apk
				Intent promptInstall = new Intent(Intent.ACTION_VIEW)
			            .setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
			    startActivityForResult(promptInstall, 5000);
			    
			} else {
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();  
				
				// A forced upgrade that cannot be installed ends the app instead of letting the
				// old version keep running.
				if (force) {
					MotoonApplication.getInstance().exit();
				}
			}
		}
	}
}
