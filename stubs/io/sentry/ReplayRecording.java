// Stand-in for Sentry's ReplayRecording (io.sentry): a replay recording (only its type is used).
package io.sentry;

public class ReplayRecording {
}
