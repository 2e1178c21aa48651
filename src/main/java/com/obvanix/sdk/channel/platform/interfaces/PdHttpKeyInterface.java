package com.obvanix.sdk.channel.platform.interfaces;

/** Answer of NetworkPlatform.checkForHttpKey; onHandlerFinish always comes last. */
public interface PdHttpKeyInterface {
    void onHandlerResult();

    void onHandlerError();

    void onHandlerFinish();
}
