/*
 * Where a MuxerRecorder writes its current MP4 file, and whether it reports pauses.
 */
package solrato;

public class RecordConfig {
    public String outputPath;
    public String fileName;
    public boolean reportPause;
}
