/*
 * The part both of a MuxerRecorder's encoders offer: pausing and resuming with the recording,
 * dropping what is held of a closed file, and releasing. Each does nothing unless overridden.
 */
package solrato;

public abstract class Encoder {

    public void pause() {
    }

    public void resume() {
    }

    public void reset() {
    }

    public abstract void release();
}
