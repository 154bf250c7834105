/*
 * Activity that hosts a MotoonPlayer under a MediaController and ties prepare and release to the
 * lifecycle. Above API 23 the player is prepared in onStart and released in onStop. At API 23 or
 * lower this happens in onResume and onPause, and onDestroy always releases. A touch down toggles
 * the controller, and every player event shows it for five seconds. Playback state also shows or
 * hides the progress bar. replay switches to another URL by setting it, releasing, preparing and
 * seeking to the start.
 */
package cn.jalnotia.costoon.video.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;

import cn.jalnotia.common.CustomActionBarActivityV2;
import cn.jalnotia.guokao.R;
import cn.jalnotia.utils.StringUtils;

import com.google.android.exoplayer.util.Util;

public class MotoonPlayerTest extends CustomActionBarActivityV2 implements Player.EventListener {

    private ProgressBar progress;

    private MediaController mediaController;
    private MotoonPlayer player;
    private String playUrl;
    /**
     * Set by release and cleared by prepare; onResume prepares again whenever it is true.
     */
    private boolean released;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisibility(false);
        setContentView(R.layout.activity_step_video);
        player = (MotoonPlayer) findViewById(R.id.motoon_player);
        progress = (ProgressBar) findViewById(R.id.progress);
        mediaController = new MediaController(this);
        setup();
    }

    private void setup() {
        System.out.println("MotoonPlayer: onCreate");
        player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down toggles the controller and up calls performClick for accessibility.
                // Returning true makes MotoonPlayer ask its parent not to intercept the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlsVisibility();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return true;
            }
        });

        // The controller attaches to the root view so it appears over the whole layout.
        mediaController.setAnchorView(findViewById(R.id.root));
        playUrl = "http://vid001.media.example/shipin/video/4/43b0a24e63614a8289b46ca47a731325.mp4";
        // Only the URL is set here; the lifecycle prepare calls start loading it.
        player.setUrl(playUrl);
    }

    private void toggleControlsVisibility() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            showControls();
        }
    }

    private void showControls() {
        // The controller hides itself after 5000 ms without interaction.
        mediaController.show(5000);
    }

    /**
     * The activity is registered as a listener and the controller is pointed at the current
     * control each time, since MotoonPlayer may have built a new backend.
     */
    private void prepare() {
        player.prepare();
        released = false;
        player.addEventListener(this);
        mediaController.setMediaPlayer(player.getPlayerControl());
        mediaController.setEnabled(true);
    }

    private void release() {
        player.release();
        released = true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("MotoonPlayer: onNewIntent");
        // The release sets released, so the following onResume prepares the player again.
        release();
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("MotoonPlayer: onStart");
        // From API 24 an activity can stay visible in multi-window mode while paused, so the
        // player is kept from onStart to onStop.
        if (Util.SDK_INT > 23) {
            prepare();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("MotoonPlayer: onResume");
        // Older APIs always prepare here; newer ones do so only after a release, for example one
        // caused by onNewIntent.
        if ((Util.SDK_INT <= 23 || player == null || released)) {
            prepare();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("MotoonPlayer: onPause");
        if (Util.SDK_INT <= 23) {
            release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("MotoonPlayer: onStop");
        if (Util.SDK_INT > 23) {
            release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("MotoonPlayer: onDestroy");
        release();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        showControls();
        // Only playback states 4 and 5 hide the progress bar; every other state shows it.
        if (4 == playbackState || 5 == playbackState) {
            progress.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onError(Exception e) {
        showControls();
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        showControls();
    }

    public void onSkipFeedback(View view) {

    }

    public void onPlay1(View view) {
        replay("http://vid001.media.example/shipin/video/4/40990c022e7b45aba6e4e1e1edee3b80.mp4");
    }

    private void replay(String url) {
        // A blank new URL, a blank current URL or an unchanged URL does nothing. Otherwise the URL
        // is stored before release and prepare so that the new source is the one prepared.
        if (StringUtils.isEmptyTrim(url) || StringUtils.isEmptyTrim(playUrl) || url.equals(playUrl)) {
        } else {
            playUrl = url;
            player.setUrl(playUrl);
            release();
            prepare();
            seekTo(0);
        }
    }

    private void seekTo(int pos) {
        player.getPlayerControl().seekTo(pos);
    }


    public void onPlay2(View view) {
        replay("http://aud001.media.example/yinpin/audio/a/a7655df7492c481e85baba8fd71c85c5.mp3");
    }
}
