// Stand-in for androidyoutubeplayer's custom-ui module, which no registry serves (its core is served): told
// where the user moved the seek bar.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.views;

public interface YouTubePlayerSeekBarListener {
    void seekTo(float time);
}
