// Stand-in for Flutter's MethodChannel under its R8 name (flutter_blue_plus); a(method, arguments, result) is invokeMethod.
package Y2;

import messaging.ChannelInvoker;
import messaging.Messenger;
import messaging.ResultCallback;

public class p extends ChannelInvoker {
    public p(Messenger messenger, String name) {
        super(messenger, name);
    }

    public void a(String method, Object arguments, ResultCallback result) {
        call(method, arguments, result);
    }
}
