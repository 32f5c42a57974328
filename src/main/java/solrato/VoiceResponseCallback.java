/*
 * What the evidence service calls with each response, such as a closed recording.
 */
package solrato;

import com.dtf.voice.api.VoiceResponse;

public interface VoiceResponseCallback {
    void onResponse(VoiceResponse response);
}
