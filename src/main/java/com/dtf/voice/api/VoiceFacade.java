/*
 * The voice component's entry point; EvidenceRecorder only holds a reference to it.
 */
package com.dtf.voice.api;

public class VoiceFacade {
}
