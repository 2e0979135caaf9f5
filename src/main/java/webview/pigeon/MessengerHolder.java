/*
 * Keeps a non-null BinaryMessenger for each instance, plus one static Lazy value named codec that
 * Initializer(5) builds on first access and all instances share.
 */
package webview.pigeon;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import factory.Initializer;
import messaging.BinaryMessenger;
import kotlin.LazyKt;

public class MessengerHolder {

    public static final Lazy codec = LazyKt.lazy(new Initializer(5));

    public final BinaryMessenger binaryMessenger;

    public MessengerHolder(BinaryMessenger binaryMessenger) {
        Intrinsics.checkNotNull(binaryMessenger, "binaryMessenger");
        this.binaryMessenger = binaryMessenger;
    }
}
