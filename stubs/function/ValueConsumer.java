// Stand-in for androidx.core's Consumer: accepts one value.
package function;

public interface ValueConsumer {
    void accept(Object value);
}
