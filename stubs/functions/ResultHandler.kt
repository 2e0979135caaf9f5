// Kotlin's Function1 under the name PlatformCallbackHandler casts its target to (a type alias, no class of its own).
package functions

typealias ResultHandler = (Any?) -> Any?
