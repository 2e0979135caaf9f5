// Stand-in for Flutter's BinaryMessenger under the name TaskRunnable uses.
package channel;

public interface Messenger extends messaging.Messenger {
}
