/*
 * Plays a cast video: the content address is taken from the "map" extra, decoded and played at
 * once.
 */
package com.telvevo.android.yuntv.ui.preview;

import android.net.Uri;
import android.widget.VideoView;

import com.telvevo.android.yuntv.R;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;

/**
 * Preview of a video cast: plays the address in a VideoView.
 */
public class VideoActivity extends BasePreviewActivity
{
    private VideoView mVideoView;

    @Override
    public void onInit()
    {
        // The extras must carry a SerializableMap under "map" that has a "content" entry.
        SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("map");
        String url = EncoderUtil.decode(serializableMap.getMap().get("content").toString());

        mVideoView = (VideoView) this.findViewById(R.id.video_view);
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }
}
