/*
 * Expansion-zip content provider whose authority matches the URI VideoPlayer builds for videos.
 */
package com.telvator.ffarm1googfree;

import com.android.vending.expansion.zipfile.APEZProvider;

public class VideoProvider extends APEZProvider {
    @Override
    public String getAuthority()
    {
        return GameActivity.getGameTitle() + ".provider.VideoProvider";
    }
}
