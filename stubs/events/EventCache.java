// Stand-in for an unknown library's event cache (Sentry logs?): the store it holds.
package events;

public class EventCache {
    public Object store;
}
