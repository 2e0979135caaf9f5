// Stand-in for an unknown library's work scheduler: keeps the work items submitted to it.
package scheduling;

import java.util.ArrayList;
import java.util.List;

import work.WorkItem;

public class Scheduler {
    public final List<WorkItem> submitted = new ArrayList<>();

    public void submit(WorkItem item) {
        submitted.add(item);
    }
}
