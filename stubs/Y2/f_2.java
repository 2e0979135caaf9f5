// Stand-in for Flutter's BinaryMessenger under its R8 name (DispatchTask).
package Y2;

public interface f_2 extends messaging.Messenger {
}
