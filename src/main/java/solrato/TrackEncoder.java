/*
 * The AAC encoder: PCM chunks go into MediaCodec input buffers, a chunk split over several when a
 * buffer is smaller, and the encoded output is written through the recorder under its lock. The
 * output format is handed to the recorder when it arrives; each file's timestamps start from 0.
 */
package solrato;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TrackEncoder extends Encoder {

    public static final int SAMPLE_RATE = 16000;
    public static final String KEY = "audio";

    public final MuxerRecorder recorder;
    public final MediaCodec codec;
    public final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /** PCM bytes fed so far; they give the input timestamps, 32000 bytes a second. */
    public long fedBytes;
    /** The timestamp that the current file's first sample had, or -1 before it. */
    public long firstTimeUs = -1L;
    public boolean muxing;

    public TrackEncoder(MuxerRecorder recorder) throws IOException {
        this.recorder = recorder;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Called from the capture thread; nothing is fed while the recorder is paused.
     */
    public void encode(byte[] data, int length) {
        synchronized (recorder) {
            if (recorder.paused) {
                return;
            }
            for (int offset = 0; offset < length; ) {
                int index = codec.dequeueInputBuffer(10000L);
                if (index < 0) {
                    // The codec is busy: the rest of the chunk is dropped rather than blocking the
                    // recorder's lock.
                    break;
                }
                ByteBuffer input = codec.getInputBuffer(index);
                int size = Math.min(length - offset, input.remaining());
                input.put(data, offset, size);
                codec.queueInputBuffer(index, 0, size, fedBytes * 1000000L / (SAMPLE_RATE * 2), 0);
                fedBytes += size;
                offset += size;
                drain();
            }
        }
    }

    private void drain() {
        int index;
        while ((index = codec.dequeueOutputBuffer(info, 0L)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                recorder.onFormat(KEY, codec.getOutputFormat());
            } else if (index >= 0) {
                if (muxing && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    if (firstTimeUs < 0) {
                        firstTimeUs = info.presentationTimeUs;
                    }
                    info.presentationTimeUs -= firstTimeUs;
                    recorder.writeSample(KEY, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    public void onMuxerStart() {
        firstTimeUs = -1L;
        muxing = true;
    }

    public void onMuxerStop() {
        muxing = false;
    }

    /**
     * Drops the input and output still queued for the closed file.
     */
    @Override
    public void reset() {
        codec.flush();
    }

    @Override
    public void release() {
        codec.stop();
        codec.release();
    }
}
