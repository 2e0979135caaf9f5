// Stand-in for an R8-named class whose field b receives a pending request's outcome: a file list (q) or a single result (k).
package F;

import java.util.List;

import z.s_2;

public class a_2 {
    public final Receiver b = new Receiver();

    public static final class Receiver {
        public List files;
        public s_2 result;

        public void q(List files) {
            this.files = files;
        }

        public void k(s_2 result) {
            this.result = result;
        }
    }
}
