/*
 * Shows the device's photo albums as a list so the user can pick one, and returns the pick to the
 * activity that started this one. onCreate starts an asynchronous album load through
 * PhotoSelectorDomain. The albumListener callback then fills the initially empty adapter. Choosing
 * a row sends back the album name and the caller's mode under a custom result code. The cancel
 * button and the back key both close the screen with the same slide animation.
 */
package com.photoselector.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalnotia.common.BaseActivity;
import cn.jalnotia.guokao.R;

import com.photoselector.domain.PhotoSelectorDomain;
import com.photoselector.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表activity
 */
public class AlbumActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Used as the result code in place of RESULT_OK, so the caller must check for this value to
     * recognise an album pick.
     */
    private static final int RESULT_ALBUM = 3;
    /**
     * This extra key is read from the incoming intent and written again into the result, so the
     * caller gets its own mode value back.
     */
    private static final String MODE = "Mode";
    public static final String PHOTO = "Photo";
    public static final String RECCENT_PHOTO = "最近照片";

    private ListView lvAblum;

    private int mode;

    private AlbumAdapter albumAdapter;
    private PhotoSelectorDomain photoSelectorDomain;
    private TextView mTextCancel,mtxtCenter,mimgBack;
    private View actionbarLayout;
    private ActionBar.LayoutParams lp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Defaults to 0 when the starting intent has no mode extra.
        mode = getIntent().getIntExtra(MODE, 0);
        lvAblum = (ListView) findViewById(R.id.lv_ablum_ar);
        photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
        // The adapter starts empty and only gets data when the album load calls back.
        albumAdapter = new AlbumAdapter(getApplicationContext(),
                new ArrayList<AlbumModel>());
        lvAblum.setAdapter(albumAdapter);
        lvAblum.setOnItemClickListener(this);
        // albumListener is already set at this point even though it is declared further down,
        // because field initialisers run when the object is constructed, before onCreate.
        photoSelectorDomain.updateAlbum(albumListener);
        showActionBarMain();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the album name travels back under PHOTO. The caller has to look the album up again
        // by that name.
        AlbumModel data = (AlbumModel) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra(PHOTO, data.getName());
        intent.putExtra(MODE, mode);
        setResult(RESULT_ALBUM, intent);
        finish();
        // Called right after finish so that this exit animation replaces the default one.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * 相册加载回调
     */
    private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {

        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            albumAdapter.update(albums);
        }
    };

    public interface OnLocalAlbumListener {
        void onAlbumLoaded(List<AlbumModel> albums);
    }

    public void showActionBarMain() {
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbarLayout = LayoutInflater.from(this).inflate(
                R.layout.actionbar_album_select,null);
        lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(actionbarLayout,lp);
        mtxtCenter = (TextView) actionbarLayout.findViewById(R.id.textview_center);
        mTextCancel = (TextView) actionbarLayout.findViewById(R.id.textview_right);
        mtxtCenter.setText("选择相册");
        if (mimgBack != null) {
            mimgBack.setVisibility(View.GONE);
        }
        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This branch sets no result, so closing with back gives the caller the default
        // RESULT_CANCELED. super.onKeyDown still runs after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_from_left);
        }
        return super.onKeyDown(keyCode, event);
    }

}
