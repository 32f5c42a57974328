/*
 * The bound service that records evidence audio: its binder posts the start, pause and stop
 * runnables to a background thread, and each closed file is handed on as a VoiceResponse to the
 * callback of the last startRecord. The settings come from the bind intent.
 */
package com.dtf.wish.evidence;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.dtf.face.log.RecordService;
import com.dtf.voice.api.VoiceResponse;

import java.io.File;
import java.io.IOException;

import solrato.AudioUtils;
import solrato.EvidencePauseRunnable;
import solrato.EvidenceStartRunnable;
import solrato.EvidenceStopRunnable;
import solrato.IEvidenceBinder;
import solrato.MuxerRecorder;
import solrato.RecordConfig;
import solrato.RecordSettings;
import solrato.Recorder;
import solrato.VoiceResponseCallback;

/**
 * The service is the listener of every MuxerRecorder it builds in createRecorder, so pause and
 * close reports from the writing side end up in the two callbacks below.
 */
public class EvidenceService extends Service implements Recorder.Listener {

    public static final String SETTINGS = "settings";
    /**
     * Static, so one lock spans every instance of the service; createRecorder holds it while it
     * builds and starts the recorder.
     */
    public static final Object LOCK = new Object();

    public MuxerRecorder recorder;
    /**
     * Built at bind time with only reportPause copied in; outputPath and fileName stay null here,
     * and createRecorder hands this same object to the new MuxerRecorder.
     */
    public RecordConfig pendingConfig;
    public RecordSettings settings;
    public VoiceResponseCallback callback;
    /**
     * Grows by one on each startRecord, so two files named in the same millisecond still differ.
     */
    public int fileIndex;
    public HandlerThread thread;
    /**
     * Every start, pause and stop runnable is posted to this one handler, so they run one at a
     * time in the order the binder calls came in.
     */
    public Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread has to be running before getLooper, which returns null for a thread that was
        // never started.
        thread = new HandlerThread("EvidenceService");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        settings = (RecordSettings) intent.getSerializableExtra(SETTINGS);
        // A bind intent without the extra falls back to default settings: a null outputDir, which
        // means the files folder, scene 0 and reportPause off.
        if (settings == null) {
            settings = new RecordSettings();
        }
        pendingConfig = new RecordConfig();
        pendingConfig.reportPause = settings.reportPause;
        return new EvidenceBinder();
    }

    public void createRecorder() {
        synchronized (LOCK) {
            recorder = new MuxerRecorder(pendingConfig, this);
            // If the encoder cannot be built, the error is logged and recorder is set back to
            // null, so later steps see no recorder rather than a half-started one.
            try {
                recorder.start();
            } catch (IOException e) {
                recorder.reportError("Z7014", RecordService.getStackTraceString(e));
                recorder = null;
            }
        }
    }

    @Override
    public void onRecordPaused(String outputPath, String fileName, long duration, int frameCount, long firstFrameTime) {
        RecordService.getInstance().recordEvent(2, "wishEvidence", new String[]{"type", "recordPaused", "path", outputPath});
    }

    @Override
    public void onRecordStopped(String outputPath, String fileName, long duration, int frameCount, long firstFrameTime) {
        // The callback is null until the first startRecord, so a file closed before then is
        // reported to no one.
        if (callback != null) {
            callback.onResponse(new VoiceResponse(outputPath, fileName, duration, frameCount));
        }
    }

    @Override
    public void onDestroy() {
        // quitSafely still runs messages that are already due, so the stop posted just before it
        // runs before the looper ends.
        handler.post(new EvidenceStopRunnable(this));
        thread.quitSafely();
        super.onDestroy();
    }

    public class EvidenceBinder extends Binder implements IEvidenceBinder {
        @Override
        public void startRecord(Intent intent, VoiceResponseCallback responseCallback) {
            // Each start replaces the callback, so responses go to whoever started the latest
            // recording.
            callback = responseCallback;
            String dir = settings.outputDir != null ? settings.outputDir : getFilesDir().getPath();
            // With dir "dir", scene 2 and index 3, the name is dir, a separator, the current time
            // in milliseconds, then "23.mp4".
            String path = AudioUtils.buildFileName(dir, settings.scene, fileIndex++, "mp4");
            handler.post(new EvidenceStartRunnable(EvidenceService.this, path, new File(path).getName()));
        }

        @Override
        public void stopRecord() {
            // The pause runnable closes the current file but keeps the recorder; only
            // cancelRecord's stop runnable drops it.
            handler.post(new EvidencePauseRunnable(EvidenceService.this));
        }

        @Override
        public void cancelRecord() {
            handler.post(new EvidenceStopRunnable(EvidenceService.this));
        }

        @Override
        public void logError(String reason, String exceptionMessage) {
            // Logs at VERBOSE under wishEvidence, for example "type=recordError reason=microphone
            // message=busy".
            RecordService.getInstance().recordEvent(2, "wishEvidence", new String[]{"type", "recordError", "reason", reason, "message", exceptionMessage});
        }
    }
}
