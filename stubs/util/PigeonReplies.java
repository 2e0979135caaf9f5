// Stand-in for pigeon's wrapResult: a success reply is the one-element list [result].
package util;

import java.util.Collections;
import java.util.List;

public final class PigeonReplies {
    public static List<Object> wrap(Object result) {
        return Collections.singletonList(result);
    }
}
