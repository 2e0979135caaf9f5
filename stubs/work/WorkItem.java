// Stand-in for an unknown library's work item (only its type is used).
package work;

public class WorkItem {
}
