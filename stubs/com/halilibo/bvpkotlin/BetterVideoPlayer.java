// Stand-in for BetterVideoPlayer (com.github.halilozercan:BetterVideoPlayer): the platform's VideoView,
// playing the source it is given.
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BetterVideoPlayer extends VideoView {
    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Uri source) {
        setVideoURI(source);
        start();
    }
}
