// Stand-in for Sentry's PersistableLinkedList (io.sentry.android.replay.util): its R8-made persist lambda keeps the recording handed.
package io.sentry.android.replay.util;

import io.sentry.ReplayRecording;
import io.sentry.android.replay.ReplayCache;

public class PersistableLinkedList {
    public ReplayRecording recording;

    public static void c(PersistableLinkedList list, ReplayRecording recording, ReplayCache cache) {
        list.recording = recording;
    }
}
