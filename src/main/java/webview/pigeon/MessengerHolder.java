package webview.pigeon;

import checks.KotlinChecks;
import core.LazyValue;
import factory.Initializer;
import messaging.BinaryMessenger;
import util.LazyFactory;

public final class MessengerHolder {

    /**
     * One codec is shared by all holders and built lazily on first access.
     */
    public static final LazyValue codec = LazyFactory.lazy(new Initializer(5));

    public final BinaryMessenger binaryMessenger;

    public MessengerHolder(BinaryMessenger binaryMessenger) {
        // A null messenger is rejected at construction.
        KotlinChecks.checkNotNull(binaryMessenger, "binaryMessenger");
        this.binaryMessenger = binaryMessenger;
    }
}
