// Stand-in for an unknown library's batch (Sentry logs?): the items it holds.
package batch;

import java.util.ArrayList;
import java.util.List;

public class ItemBatch {
    public final List<Object> items = new ArrayList<>();
}
