/*
 * A recording that can be released, and the listener told when it pauses or closes a file.
 */
package solrato;

public interface Recorder {

    void release();

    interface Listener {
        void onRecordPaused(String outputPath, String fileName, long duration, int frameCount, long firstFrameTime);

        void onRecordStopped(String outputPath, String fileName, long duration, int frameCount, long firstFrameTime);
    }
}
