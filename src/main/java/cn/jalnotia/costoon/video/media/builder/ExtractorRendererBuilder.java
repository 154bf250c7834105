package cn.jalnotia.costoon.video.media.builder;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import cn.jalnotia.costoon.video.media.ExoPlayerImpl;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds a video and an audio renderer for a plain media file (mp4, mp3 and the like) read from
 * a URI, over http(s) or from a local file.
 */
public class ExtractorRendererBuilder implements ExoPlayerImpl.RendererBuilder {

    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayerImpl player) {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DataSource dataSource = new DefaultUriDataSource(context, userAgent);
        // Both renderers read from the one source, buffered in 64 KiB * 256 = 16 MiB.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
        // 5000 ms joining time; dropped frames are reported in batches of 50.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000,
                player.getMainHandler(), player, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player);

        TrackRenderer[] renderers = new TrackRenderer[ExoPlayerImpl.RENDERER_COUNT];
        renderers[ExoPlayerImpl.TYPE_VIDEO] = videoRenderer;
        renderers[ExoPlayerImpl.TYPE_AUDIO] = audioRenderer;
        player.onRenderers(renderers);
    }
}
