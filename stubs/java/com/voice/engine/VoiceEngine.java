// Stands in for the voice-chat SDK behind VoiceServicePlugin: keeps the state the calls set and logs each call.
package com.voice.engine;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class VoiceEngine {
    private static final String TAG = "VoiceEngine";
    private static final VoiceEngine instance = new VoiceEngine();
    private final Set<String> rooms = new LinkedHashSet<String>();
    private int mode;
    private boolean paused, recording, micOpen, speakerOpen;
    private String playingFile;

    public static VoiceEngine getInstance() { return instance; }

    private void log(String call) { Log.d(TAG, call); }

    public void init(Context context, boolean debug) { log("init " + context.getPackageName() + " debug=" + debug); }

    public void poll() { log("poll"); }

    public void pause() { paused = true; log("pause"); }

    public void resume() { paused = false; log("resume"); }

    public void setMode(int mode) { this.mode = mode; log("setMode " + mode); }

    public void startRecording() { recording = true; log("startRecording"); }

    public void cancelRecording() { recording = false; log("cancelRecording"); }

    public void stopRecording() { recording = false; log("stopRecording"); }

    public void playRecordedFile(String content, String fileId) {
        playingFile = fileId;
        log("playRecordedFile " + fileId + " " + content);
    }

    public void stopPlayRecordedFile() { playingFile = null; log("stopPlayRecordedFile"); }

    public void joinNationalRoom(String room, int role) { rooms.add(room); log("joinNationalRoom " + room + " role=" + role); }

    public void joinTeamRoom(String room) { rooms.add(room); log("joinTeamRoom " + room); }

    public void quitRoom(String room) { rooms.remove(room); log("quitRoom " + room); }

    public void openMic() { micOpen = true; log("openMic"); }

    public void closeMic() { micOpen = false; log("closeMic"); }

    public void openSpeaker() { speakerOpen = true; log("openSpeaker"); }

    public void closeSpeaker() { speakerOpen = false; log("closeSpeaker"); }

    public int getMode() { return mode; }

    public boolean isPaused() { return paused; }

    public boolean isRecording() { return recording; }

    /** @return the file id now playing, or null */
    public String getPlayingFile() { return playingFile; }

    public Set<String> getRooms() { return new LinkedHashSet<String>(rooms); }

    public boolean isMicOpen() { return micOpen; }

    public boolean isSpeakerOpen() { return speakerOpen; }
}
