/*
 * Holds the state for recording evidence audio through a bound service: when the service connects,
 * its binder is kept and recording starts at once, and, if responses are enabled, each voice
 * response is logged and forwarded to the supplied callback.
 */
package solrato;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dtf.face.log.RecordService;
import com.dtf.face.ui.toyger.IWishPresenter;
import com.dtf.voice.api.IVoiceCallBack;
import com.dtf.voice.api.VoiceFacade;
import com.dtf.voice.api.VoiceResponse;
import com.dtf.wish.evidence.EvidenceService;

/**
 * 佐证录音工具类
 */
public class EvidenceRecorder {

    public Activity activity;
    public IWishPresenter.IWishControlCallback wishCallback;
    public RecordSettings settings;

    public int evidenceHandle = 0;

    public VoiceFacade voiceFacade;

    public IEvidenceBinder binder;
    public EvidenceServiceConnection connection = new EvidenceServiceConnection();

    public int recordedMillis = 0;
    public boolean started = false;
    public boolean enableResponses;
    public VoiceResponseCallback responseListener;
    public IVoiceCallBack callBack;

    public EvidenceRecorder(Activity activity, RecordSettings settings, IVoiceCallBack callBack, boolean responses) {
        this.activity = activity;
        this.settings = settings;
        this.callBack = callBack;
        this.enableResponses = responses;
        if (responses) {
            // Without responses the listener stays null and startRecord receives null.
            responseListener = new VoiceResponseCallback() {
                @Override
                public void onResponse(VoiceResponse response) {
                    // Each response is logged as an event before the optional callback sees it.
                    RecordService.getInstance().recordEvent(2, "wishEvidence", new String[]{"type", "voiceResponse", "response", response.toString()});
                    if (callBack != null) {
                        callBack.onVoiceResponse(response);
                    }
                }
            };
        }
    }

    public void start() {
        Intent intent = new Intent(activity, EvidenceService.class).putExtra(EvidenceService.SETTINGS, settings);
        started = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        if (binder != null) {
            binder.stopRecord();
        }
        if (started) {
            activity.unbindService(connection);
            started = false;
        }
    }

    public class EvidenceServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the service's binder to implement IEvidenceBinder; recording
            // starts with a null intent right after connecting.
            binder = (IEvidenceBinder) iBinder;
            binder.startRecord(null, responseListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on disconnect, so later users must check for null before using the binder.
            binder = null;
        }
    }

}
