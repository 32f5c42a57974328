/*
 * Records events as log lines: the tag, then each key/value pair of the params as key=value.
 */
package com.dtf.face.log;

import android.util.Log;

public class RecordService {

    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    /**
     * The level is an android.util.Log priority, e.g. 2 logs as VERBOSE; params alternate keys and
     * values.
     */
    public void recordEvent(int level, String tag, String[] params) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            line.append(params[i]).append('=').append(params[i + 1]).append(' ');
        }
        Log.println(level, tag, line.toString().trim());
    }

    public static String getStackTraceString(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
