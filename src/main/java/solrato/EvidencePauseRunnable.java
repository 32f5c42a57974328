/*
 * Pauses an active muxer recording and closes the current output file: under the recorder's
 * monitor it pauses both encoders, adds the time since the last resume to the recorded duration,
 * reports the pause when configured, then stops the muxer and reports the stopped file with its
 * duration, frame count and first frame time. The start runnable locks the same monitor, so pause
 * and resume never interleave.
 */
package solrato;

import com.dtf.face.log.RecordService;
import com.dtf.wish.evidence.EvidenceService;

public class EvidencePauseRunnable implements Runnable {

    public final EvidenceService service;

    public EvidencePauseRunnable(EvidenceService evidenceService) {
        service = evidenceService;
    }

    @Override
    public void run() {
        MuxerRecorder recorder = service.recorder;
        if (recorder != null) {
            synchronized (recorder) {
                // A second pause is ignored, so the duration is not added twice.
                if (recorder.paused) {
                    return;
                }
                synchronized (recorder) {
                    recorder.paused = true;
                    if (recorder.primaryEncoder != null) {
                        recorder.primaryEncoder.pause();
                    }
                    if (recorder.secondaryEncoder != null) {
                        recorder.secondaryEncoder.pause();
                    }
                    // resumeTime is 0 until the first resume; e.g. resumed at 10000 ms and paused
                    // at 13500 ms adds 3500 ms.
                    if (recorder.resumeTime > 0L) {
                        recorder.recordedDuration += System.currentTimeMillis() - recorder.resumeTime;
                    }
                    RecordService.getInstance().recordEvent(2, "wishEvidence", new String[]{"type", "pauseRecording"});
                }
                Recorder.Listener listener = recorder.listener;
                RecordConfig config = recorder.config;
                // The pause callback fires only when the config asks for it, while the stop
                // callback below fires whenever a listener exists.
                if (listener != null && config != null && config.reportPause) {
                    listener.onRecordPaused(config.outputPath, config.fileName,
                            recorder.recordedDuration, recorder.frameCount, recorder.firstFrameTime);
                }
                // Output is disabled, so a later resume without a new path and file name opens no
                // muxer.
                recorder.outputEnabled = false;
                if (recorder.primaryEncoder != null) {
                    recorder.primaryEncoder.reset();
                }
                if (recorder.secondaryEncoder != null) {
                    recorder.secondaryEncoder.reset();
                }
                try {
                    if (recorder.muxerStarted) {
                        try {
                            recorder.muxer.stop();
                            recorder.muxer.release();
                        } catch (Exception e) {
                            RecordService.getInstance().recordEvent(2, "wishEvidence",
                                    new String[]{"type", "endRecord", "exception", RecordService.getStackTraceString(e)});
                        }
                        // The muxer is dropped even if stopping it failed, and a fresh one is
                        // built on resume.
                        recorder.muxer = null;
                    }
                    recorder.muxerStarted = false;
                    if (recorder.secondaryEncoder instanceof TrackEncoder) {
                        ((TrackEncoder) recorder.secondaryEncoder).onMuxerStop();
                    }
                } catch (Exception e) {
                    RecordService.getInstance().recordEvent(2, "wishEvidence",
                            new String[]{"type", "endRecord", "exception", RecordService.getStackTraceString(e)});
                }
                if (recorder.listener != null) {
                    recorder.listener.onRecordStopped(recorder.config.outputPath, recorder.config.fileName,
                            recorder.recordedDuration, recorder.frameCount, recorder.firstFrameTime);
                }
            }
        }
    }
}
