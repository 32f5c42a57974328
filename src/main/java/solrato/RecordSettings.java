/*
 * What the caller hands EvidenceRecorder; it travels to EvidenceService in the bind intent. A null
 * output folder means the service's files folder; the scene number goes into file names.
 */
package solrato;

import java.io.Serializable;

public class RecordSettings implements Serializable {
    public String outputDir;
    public int scene;
    public boolean reportPause;
}
