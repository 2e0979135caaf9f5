package thermotrack.scan;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

public final class ScanFilterBuilder {
    public static List<ScanFilter> toList(ScanFilter filter) {
        return Collections.singletonList(filter);
    }
}
