/*
 * Video provider contract extended with access to the underlying audio/video engine.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.IAVProvider;

public interface MxVideoProvider extends VideoProvider {
    IAVProvider getAvProvider();
}
