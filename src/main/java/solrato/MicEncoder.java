/*
 * The microphone capture: 16-bit mono PCM read from AudioRecord on its own thread, each chunk handed
 * to the track encoder. Pausing stops the microphone and the thread waits until a resume starts it
 * again.
 */
package solrato;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicEncoder extends Encoder implements Runnable {

    public final TrackEncoder next;
    public final AudioRecord audioRecord;
    public final byte[] chunk;
    public final Thread thread = new Thread(this, "MicEncoder");
    public boolean capturing;
    public boolean running = true;

    public MicEncoder(TrackEncoder next) {
        this.next = next;
        int size = AudioRecord.getMinBufferSize(TrackEncoder.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, TrackEncoder.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        chunk = new byte[size];
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                while (running && !capturing) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
            }
            int read = audioRecord.read(chunk, 0, chunk.length);
            if (read > 0) {
                next.encode(chunk, read);
            }
        }
    }

    @Override
    public synchronized void pause() {
        capturing = false;
        audioRecord.stop();
    }

    @Override
    public synchronized void resume() {
        audioRecord.startRecording();
        capturing = true;
        notifyAll();
    }

    /**
     * Ends the capture thread and waits for it, so the caller must not hold the recorder's lock.
     */
    @Override
    public void release() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
    }
}
