/*
 * Records the microphone into MP4 files: MicEncoder captures PCM, TrackEncoder encodes it to AAC and
 * MediaMuxer writes config.outputPath. The pause and start runnables close the file and open the
 * next one under this object's lock, which the writing side holds too.
 */
package solrato;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dtf.face.log.RecordService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuxerRecorder implements Recorder {

    public final RecordConfig config;
    public final Recorder.Listener listener;

    public boolean paused;
    public boolean outputEnabled;
    public MediaMuxer muxer;
    public boolean muxerStarted;
    public Encoder primaryEncoder;
    public Encoder secondaryEncoder;
    public long resumeTime;
    public long recordedDuration;
    public int frameCount;
    public long firstFrameTime = -1L;

    /** The encoders' output formats, kept for the muxer of each new file. */
    public final List<MediaFormat> formats = new ArrayList<>();
    public final Map<MediaFormat, String> formatKeys = new HashMap<>();
    public final Map<String, Integer> trackIndexes = new HashMap<>();

    public MuxerRecorder(RecordConfig config, Recorder.Listener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void start() throws IOException {
        TrackEncoder trackEncoder = new TrackEncoder(this);
        MicEncoder micEncoder = new MicEncoder(trackEncoder);
        secondaryEncoder = trackEncoder;
        primaryEncoder = micEncoder;
        outputEnabled = true;
        resumeTime = System.currentTimeMillis();
        micEncoder.resume();
        micEncoder.thread.start();
    }

    /**
     * Keeps an output format as it arrives and, while output is enabled, opens the muxer with it.
     * Called by an encoder holding this object's lock.
     */
    public void onFormat(String key, MediaFormat format) {
        formats.add(format);
        formatKeys.put(format, key);
        if (outputEnabled) {
            try {
                muxer = new MediaMuxer(config.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                trackIndexes.put(key, muxer.addTrack(format));
                ((TrackEncoder) secondaryEncoder).onMuxerStart();
                muxer.start();
                muxerStarted = true;
            } catch (Throwable e) {
                if (muxer != null) {
                    muxer.release();
                    muxer = null;
                }
                reportError("Z7014", RecordService.getStackTraceString(e));
            }
        }
    }

    /**
     * Called by an encoder holding this object's lock; nothing is written before the muxer starts.
     */
    public void writeSample(String key, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (!muxerStarted) {
            return;
        }
        muxer.writeSampleData(trackIndexes.get(key), buffer, info);
        if (frameCount++ == 0) {
            firstFrameTime = System.currentTimeMillis();
        }
    }

    public void reportError(String code, String message) {
        RecordService.getInstance().recordEvent(2, "wishEvidence", new String[]{"type", "recordError", "code", code, "message", message});
    }

    /**
     * Ends the capture thread first, outside the lock, then releases the encoder and the muxer.
     */
    @Override
    public void release() {
        if (primaryEncoder != null) {
            primaryEncoder.release();
        }
        synchronized (this) {
            if (secondaryEncoder != null) {
                secondaryEncoder.release();
            }
            if (muxerStarted) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    reportError("Z7014", RecordService.getStackTraceString(e));
                }
                muxer.release();
                muxerStarted = false;
            }
        }
    }
}
