package session;

import channel.EventStream;

import java.util.Map;

/** The live event stream toward the UI while it listens: each event goes to the Flutter event sink it wraps. */
public final class SessionState {
    private final EventStream sink;

    public SessionState(EventStream sink) {
        this.sink = sink;
    }

    public void send(Map<String, Object> event) {
        sink.success(event);
    }
}
