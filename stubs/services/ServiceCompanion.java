// Stand-in for flutter_foreground_task's ForegroundService.Companion (only its type is used).
package services;

public class ServiceCompanion {
}
