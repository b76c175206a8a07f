package com.zentalix.rock.rtsp.cmd.udp;

/** Player session settings shared by the screens; sound is on until turned off. */
public class Session {
    private static final Session INSTANCE = new Session();
    private volatile boolean playVoice = true;

    public static Session getInstance() {
        return INSTANCE;
    }

    public boolean isPlayVoice() {
        return playVoice;
    }

    public void setPlayVoice(boolean playVoice) {
        this.playVoice = playVoice;
    }
}
