/*
 * Defines the three command verbs for configuring an audio effect, each carrying the lowercase
 * string that getCommand returns.
 */
package com.baidu.cyberplayer.sdk.audioeffect;

public enum AudioEffectConstants$AudioEffectConfigCommandType {
    COMMAND_OPEN("open"),
    COMMAND_UPDATE("update"),
    COMMAND_CLOSE("close");
    
    private final String command;

    private AudioEffectConstants$AudioEffectConfigCommandType(String command) {
        this.command = command;
    }

    public String getCommand() {
        return this.command;
    }
}
