/*
 * Releases and nulls the service's recorder while holding the service-wide lock, then stops the
 * service outside that lock.
 */
package solrato;

import com.dtf.wish.evidence.EvidenceService;

public class EvidenceStopRunnable implements Runnable {
    public final EvidenceService service;

    public EvidenceStopRunnable(EvidenceService evidenceService) {
        service = evidenceService;
    }

    @Override
    public void run() {
        synchronized (EvidenceService.LOCK) {
            if (service.recorder != null) {
                service.recorder.release();
                service.recorder = null;
            }
        }
        service.stopSelf();
    }
}
