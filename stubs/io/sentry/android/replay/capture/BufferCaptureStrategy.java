// Stand-in for Sentry's BufferCaptureStrategy (io.sentry.android.replay.capture): its R8-made lambda keeps the files handed.
package io.sentry.android.replay.capture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BufferCaptureStrategy {
    public final List<File> files = new ArrayList<>();

    public static void b(File file, BufferCaptureStrategy strategy) {
        strategy.files.add(file);
    }
}
