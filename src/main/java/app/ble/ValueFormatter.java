/*
 * Provides small one-argument functions selected by kind and used as formatting or reply
 * callbacks. Kinds 0 and 1 render a byte as two hex digits. Kind 2 summarises a characteristic's
 * UUID and properties. Kind 3 labels an error with its count. Kind 4 filters coroutine
 * dispatchers. Kinds 5 to 9 ignore the argument and return a fixed value.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import io.sentry.Integration;
import io.sentry.flutter.SentryFlutterPlugin;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineDispatcher;

/** Small one-argument functions, chosen by kind. */
public class ValueFormatter implements Function1 {
    public final int kind;

    public ValueFormatter(int kind) { this.kind = kind; }

    @Override public final Object invoke(Object obj) {
        switch (this.kind) {
            // Formats the value unsigned, so 10 gives "0A" and a byte of -1 gives "FF".
            case 0: return String.format("%02X", (Byte) obj);
            case 1: return String.format("%02X", (Byte) obj);
            case 2: {
                BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) obj;
                int p = c.getProperties();
                StringBuilder flags = new StringBuilder();
                // Checks the Android characteristic property bits READ (2), WRITE (8),
                // WRITE_NO_RESPONSE (4), NOTIFY (16) and INDICATE (32). For example, properties 18
                // give the flags "RN".
                if ((p & 2) != 0) flags.append("R");
                if ((p & 8) != 0) flags.append("W");
                if ((p & 4) != 0) flags.append("w");
                if ((p & 16) != 0) flags.append("N");
                if ((p & 32) != 0) flags.append("I");
                return BackfillController.shortUuid(c.getUuid()) + "[" + flags + "]";
            }
            case 3: {
                // An error and its count, shown as the error's last five characters and the count.
                Map.Entry<String, Integer> entry = (Map.Entry) obj;
                String error = entry.getKey();
                int count = entry.getValue();
                int length = error.length();
                // For a key of "GATT_ERROR" (length 10) this is substring(5), "ERROR", so a count
                // of 3 gives "ERROR×3". A key shorter than five characters is kept whole.
                String tail = error.substring(length - (5 > length ? length : 5));
                return tail + "×" + count;
            }
            // Anything that is not a CoroutineDispatcher, including null, maps to null.
            case 4: return obj instanceof CoroutineDispatcher ? obj : null;
            default: {
                switch (kind) {
                    case 5: return T.g_2.b;
                    // Kinds 6 to 9 return null whatever the argument. Kind 8 serves as the reply
                    // handler that discards replies in DispatchTask.
                    case 6: return null;
                    case 7: return null;
                    case 8: return null;
                    case 9: return null;
                    default: return ((SentryFlutterPlugin.Companion) null).c((Integration) obj);
                }
            }
        }
    }
}
