// Stand-in for an unknown library's event store (Sentry logs?), held by events.EventCache (only its type is used).
package dispatch;

public class EventStore {
}
