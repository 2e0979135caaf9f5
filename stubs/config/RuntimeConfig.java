// Stand-in for the configuration CameraX is initialised with.
package config;

public class RuntimeConfig {
}
