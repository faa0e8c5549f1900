/*
 * Plain holder for one saved recording: its file path, its display name and a playing flag.
 * fetchRecordings creates each one with playing set to false.
 */
package com.drarovex.koreatech.tools.fakecall.recordvoice;

public class Recording {
    String uri;
    String fileName;
    boolean playing = false;

    public Recording(String uri, String fileName, boolean playing) {
        this.uri = uri;
        this.fileName = fileName;
        this.playing = playing;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUri() {
        return uri;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
