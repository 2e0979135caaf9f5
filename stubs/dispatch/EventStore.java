// Stand-in for the store behind a logger events cache (Sentry logs).
package dispatch;

public class EventStore {
}
