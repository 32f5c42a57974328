/*
 * Runs EvidenceService under Robolectric with a fake microphone and drives it through
 * EvidenceRecorder and its binder. The tests check the files and VoiceResponses each pause
 * produces, the pause log, the logged errors and the cleanup on cancel. The service's handler
 * thread is a real thread, so each test idles its looper to run the posted runnables, and sleeps
 * give the capture thread time to read.
 */
package solrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.dtf.voice.api.VoiceResponse;
import com.dtf.wish.evidence.EvidenceService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvidenceRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Copy-on-write because responses can arrive from the service thread while the test thread
     * reads them.
     */
    private final List<VoiceResponse> responses = new CopyOnWriteArrayList<>();
    private ServiceController<EvidenceService> controller;
    private EvidenceService service;
    private IEvidenceBinder binder;

    @Before
    public void feedMicrophone() {
        // Each fake read sleeps 20 ms and fills the buffer with a nonzero byte, so 300 ms of
        // waiting gives about fifteen chunks of sound to encode.
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
    }

    @After
    public void destroyService() throws Exception {
        controller.destroy();
        // Destroying posts the stop runnable and quits the thread safely; joining waits until that
        // stop has run and the thread has ended, so no capture outlives the test.
        service.thread.join();
    }

    private EvidenceRecorder startRecording(boolean reportPause) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordSettings settings = new RecordSettings();
        settings.outputDir = tmp.getRoot().getPath();
        settings.scene = 2;
        settings.reportPause = reportPause;
        // the intent EvidenceRecorder binds with, and the service's binder handed to the connection
        Intent intent = new Intent(activity, EvidenceService.class).putExtra(EvidenceService.SETTINGS, settings);
        controller = Robolectric.buildService(EvidenceService.class, intent).create();
        service = controller.get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, EvidenceService.class), service.onBind(intent));
        EvidenceRecorder recorder = new EvidenceRecorder(activity, settings, responses::add, true);
        recorder.start();
        // Running the main looper delivers the service connection, after which recorder.binder is
        // set.
        shadowMainLooper().idle();
        binder = recorder.binder;
        // Runs what has been posted to the service thread so far; the first test reads
        // service.recorder straight after this returns.
        idle();
        return recorder;
    }

    private void idle() {
        // Only the service looper is idled; the capture thread is not a looper and keeps reading
        // on its own.
        shadowOf(service.thread.getLooper()).idle();
    }

    private boolean logged(String text) {
        // ShadowLog keeps what RecordService printed, and every event in these files uses the
        // wishEvidence tag.
        return ShadowLog.getLogsForTag("wishEvidence").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void recordsPausesIntoFileResumesIntoNewFileAndCancels() throws Exception {
        EvidenceRecorder recorder = startRecording(false);
        // Kept here because cancelling sets service.recorder to null, and the capture thread is
        // checked through this reference at the end.
        MuxerRecorder muxerRecorder = service.recorder;
        Thread.sleep(300);
        recorder.stop();
        idle();
        VoiceResponse first = responses.get(0);
        // The path ends with the name because the start step is given new File(path).getName() as
        // the name.
        assertTrue(first.path.endsWith(".mp4") && first.path.endsWith(first.name));
        assertTrue(new File(first.path).length() > 0);
        assertTrue(first.duration > 0 && first.frameCount > 0);
        // reportPause is off here, so no pause line is expected in the log.
        assertFalse(logged("recordPaused"));

        binder.startRecord(null, recorder.responseListener);
        idle();
        Thread.sleep(200);
        binder.stopRecord();
        idle();
        VoiceResponse second = responses.get(1);
        // A second start takes the next fileIndex, so its path differs from the first file's path.
        assertNotEquals(first.path, second.path);
        assertTrue(new File(second.path).length() > 0 && second.frameCount > 0);

        binder.cancelRecord();
        idle();
        assertNull(service.recorder);
        assertFalse(((MicEncoder) muxerRecorder.primaryEncoder).thread.isAlive());
    }

    @Test
    public void secondPauseIsIgnoredAndResumeWithoutPathKeepsOutputOff() {
        startRecording(true);
        binder.stopRecord();
        // The second pause is expected to produce neither a second file nor a second response.
        binder.stopRecord();
        idle();
        assertEquals(1, responses.size());
        assertTrue(logged("recordPaused"));

        // Posting the runnable directly with a null path skips the binder, which always builds a
        // path; the recorder then resumes with output off and opens no muxer.
        service.handler.post(new EvidenceStartRunnable(service, null, null));
        idle();
        assertFalse(service.recorder.paused);
        assertFalse(service.recorder.outputEnabled);
        assertNull(service.recorder.muxer);
    }

    @Test
    public void errorsAreRecorded() {
        startRecording(false);
        binder.logError("microphone", "busy");
        binder.stopRecord();
        // Points the next file into a folder that does not exist; the test expects a Z7014 error
        // in the log from it.
        service.handler.post(new EvidenceStartRunnable(service, tmp.getRoot() + "/missing/a.mp4", "a.mp4"));
        idle();
        assertTrue(logged("reason=microphone message=busy"));
        assertTrue(logged("code=Z7014"));
    }

    @Test
    public void pauseWithoutEncodersStillReportsTheStop() {
        startRecording(false);
        binder.cancelRecord();
        idle();
        RecordConfig config = new RecordConfig();
        config.outputPath = tmp.getRoot() + "/a.mp4";
        // A recorder that was never started, so both of its encoders are null; a pause is still
        // expected to report a response with the config's path.
        service.recorder = new MuxerRecorder(config, service);
        binder.stopRecord();
        idle();
        assertEquals(config.outputPath, responses.get(0).path);
    }
}
