// Stand-in for Flutter's MethodChannel.Result under the name the foreground-task glue uses.
package messaging;

import channel.MethodReply;

public interface ResultCallback extends MethodReply {
}
