/*
 * Resumes a paused recorder into a new output file, or creates the recorder when none exists.
 * Resuming resets the per-file counters, opens a new muxer with the saved track formats when
 * output is enabled, then resumes both encoders and stamps the resume time that the pause runnable
 * later uses to measure duration.
 */
package solrato;

import android.media.MediaMuxer;
import android.text.TextUtils;

import com.dtf.face.log.RecordService;
import com.dtf.wish.evidence.EvidenceService;

public class EvidenceStartRunnable implements Runnable {
    public final EvidenceService service;
    public final String outputPath;
    public final String fileName;

    public EvidenceStartRunnable(EvidenceService evidenceService, String newOutputPath, String newFileName) {
        service = evidenceService;
        outputPath = newOutputPath;
        fileName = newFileName;
    }

    @Override
    public void run() {
        MuxerRecorder recorder = service.recorder;
        if (recorder != null) {
            synchronized (recorder) {
                // only a paused recorder can be resumed
                if (!recorder.paused) {
                    return;
                }
                // Both path and name must be non-empty to switch files; otherwise output stays as
                // the pause left it, disabled.
                if (!TextUtils.isEmpty(outputPath) && !TextUtils.isEmpty(fileName)) {
                    RecordConfig config = recorder.config;
                    config.outputPath = outputPath;
                    config.fileName = fileName;
                    recorder.outputEnabled = true;
                }
                // The counters start over, so the next stop report covers only this file.
                recorder.recordedDuration = 0L;
                recorder.resumeTime = 0L;
                recorder.frameCount = 0;
                recorder.firstFrameTime = -1L;
                if (recorder.outputEnabled) {
                    try {
                        // Each saved format gets a new track index, stored under its key because a
                        // new muxer numbers its tracks afresh.
                        recorder.muxer = new MediaMuxer(recorder.config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        for (int i = 0; i < recorder.formats.size(); i++) {
                            int trackIndex = recorder.muxer.addTrack(recorder.formats.get(i));
                            recorder.trackIndexes.put(recorder.formatKeys.get(recorder.formats.get(i)), trackIndex);
                        }
                        if (recorder.secondaryEncoder instanceof TrackEncoder) {
                            ((TrackEncoder) recorder.secondaryEncoder).onMuxerStart();
                        }
                        recorder.muxer.start();
                        recorder.muxerStarted = true;
                    } catch (Throwable e) {
                        // a muxer that failed before starting is released, not left open
                        if (recorder.muxer != null) {
                            recorder.muxer.release();
                            recorder.muxer = null;
                        }
                        recorder.reportError("Z7014", RecordService.getStackTraceString(e));
                    }
                }
                synchronized (recorder) {
                    if (recorder.primaryEncoder != null) {
                        recorder.primaryEncoder.resume();
                    }
                    if (recorder.secondaryEncoder != null) {
                        recorder.secondaryEncoder.resume();
                    }
                    recorder.paused = false;
                    recorder.resumeTime = System.currentTimeMillis();
                    RecordService.getInstance().recordEvent(2, "wishEvidence", new String[]{"type", "resumeRecording"});
                }
            }
        } else {
            // With no recorder, the path and name go into the pending config, if one exists,
            // before createRecorder builds the recorder.
            if (service.pendingConfig != null) {
                service.pendingConfig.outputPath = outputPath;
                service.pendingConfig.fileName = fileName;
            }
            service.createRecorder();
        }
    }
}
