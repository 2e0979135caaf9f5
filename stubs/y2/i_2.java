// Stand-in for flutter_blue_plus's plugin class under its R8 name: its method channel T (null once closed) and its log w(level, message).
package y2;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
    public Y2.p T;
    public final List<String> logs = new ArrayList<>();

    public void w(g_2 level, String message) {
        logs.add(level + ": " + message);
    }
}
