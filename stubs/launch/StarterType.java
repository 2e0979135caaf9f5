// Stand-in for flutter_foreground_task's TaskStarter; the order matters, its ordinal is sent to Dart.
package launch;

public enum StarterType {
    DEVELOPER,
    SYSTEM
}
