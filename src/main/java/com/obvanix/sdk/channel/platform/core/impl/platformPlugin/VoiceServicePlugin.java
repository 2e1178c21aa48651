/*
 * Static wrappers that forward the platform's voice-chat calls to the VoiceEngine singleton:
 * engine setup, pause and resume, polling, recording and playback, room membership, and microphone
 * and speaker control. No state is held here; every call looks the engine up again through
 * engine(). Only PGVInit uses the Activity parameter, to supply the application context; the other
 * methods ignore it.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.voice.engine.VoiceEngine;

/**
 * The platform's voice calls, each forwarded to the voice engine.
 */
public class VoiceServicePlugin {

    /**
     * The engine is fetched on every call rather than cached, so each call goes to whichever
     * instance VoiceEngine.getInstance returns at that moment.
     */
    private static VoiceEngine engine() {
        return VoiceEngine.getInstance();
    }

    /** isDebug is the platform's debug mode; 1 means debug. */
    public static void PGVInit(Activity activity, int isDebug) {
        // Only the exact value 1 enables debug: isDebug 1 gives true, while 0, 2 or -1 all give
        // false. The application context is passed instead of the Activity itself.
        engine().init(activity.getApplicationContext(), isDebug == 1);
    }

    public static void onResume(Activity activity) {
        engine().resume();
    }

    public static void onPause(Activity activity) {
        engine().pause();
    }

    /**
     * This class supplies no timer, so how often the platform calls PGVLoop decides how often the
     * engine is polled.
     */
    public static void PGVLoop(Activity activity) {
        engine().poll();
    }

    public static void PGVSetMode(Activity activity, int mode) {
        engine().setMode(mode);
    }

    public static void PGVStartRecording(Activity activity) {
        engine().startRecording();
    }

    public static void PGVCancelRecording(Activity activity) {
        engine().cancelRecording();
    }

    public static void PGVStopRecording(Activity activity) {
        engine().stopRecording();
    }

    public static void PGVPlayServerRecordedFile(Activity activity, String strContent, String fileID) {
        engine().playRecordedFile(strContent, fileID);
    }

    public static void PGVStopPlayRecordedFile(Activity activity) {
        engine().stopPlayRecordedFile();
    }

    public static void PGVJoinNationalRoom(Activity activity, String strID, int role) {
        engine().joinNationalRoom(strID, role);
    }

    public static void PGVJoinTeamRoom(Activity activity, String strID) {
        engine().joinTeamRoom(strID);
    }

    public static void PGVQuitRoom(Activity activity, String strID) {
        engine().quitRoom(strID);
    }

    public static void PGVOpenMic(Activity activity) {
        engine().openMic();
    }

    public static void PGVCloseMic(Activity activity) {
        engine().closeMic();
    }

    public static void PGVOpenSpeaker(Activity activity) {
        engine().openSpeaker();
    }

    public static void PGVCloseSpeaker(Activity activity) {
        engine().closeSpeaker();
    }
}
