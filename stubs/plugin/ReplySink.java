// Stand-in for Flutter's MethodChannel.Result under the name the barcode-scanner glue uses.
package plugin;

import channel.MethodReply;

public interface ReplySink extends MethodReply {
}
