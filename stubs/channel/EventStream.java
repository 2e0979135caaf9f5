// Stand-in for Flutter's EventChannel.EventSink: keeps every event and error it receives.
package channel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventStream {
    public final List<Object> events = new ArrayList<>();
    public final List<List<String>> errors = new ArrayList<>();

    public void success(Object event) {
        events.add(event);
    }

    public void error(String errorCode, String errorMessage) {
        errors.add(Arrays.asList(errorCode, errorMessage));
    }
}
