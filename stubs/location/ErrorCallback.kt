// Kotlin's (String) -> Unit under the name PlatformCallbackHandler casts its target to (a type alias, no class of its own).
package location

typealias ErrorCallback = (String) -> Unit
