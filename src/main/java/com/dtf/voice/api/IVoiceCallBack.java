/*
 * Receives what a voice component reports, such as a closed evidence recording.
 */
package com.dtf.voice.api;

public interface IVoiceCallBack {
    void onVoiceResponse(VoiceResponse response);
}
