/*
 * Operations the bound evidence service exposes: start with a response callback, stop, cancel and
 * report recording errors.
 */
package solrato;

import android.content.Intent;

public interface IEvidenceBinder {
    /**
     * 开启录音
     */
    void startRecord(Intent intent, VoiceResponseCallback callback);

    /**
     * 停止录音
     */
    void stopRecord();

    /**
     * 取消
     */
    void cancelRecord();

    /**
     * 录音异常上报
     */
    void logError(String reason, String exceptionMessage);
}
