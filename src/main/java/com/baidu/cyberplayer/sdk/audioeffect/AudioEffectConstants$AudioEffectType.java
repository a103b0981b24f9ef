/*
 * Lists audio effect backends; the single type carries the string "ffmpeg", which getType returns.
 */
package com.baidu.cyberplayer.sdk.audioeffect;

public enum AudioEffectConstants$AudioEffectType {
    AUDIO_EFFECT_TYPE_FFMPEG("ffmpeg");
    
    private final String type;

    private AudioEffectConstants$AudioEffectType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
