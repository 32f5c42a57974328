/*
 * A closed recording as the evidence service reports it: the file's path and name, the recorded
 * duration in milliseconds and the number of frames written.
 */
package com.dtf.voice.api;

public class VoiceResponse {
    public final String path;
    public final String name;
    public final long duration;
    public final int frameCount;

    public VoiceResponse(String path, String name, long duration, int frameCount) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.frameCount = frameCount;
    }

    @Override
    public String toString() {
        return "VoiceResponse{path=" + path + ", name=" + name + ", duration=" + duration + ", frameCount=" + frameCount + "}";
    }
}
