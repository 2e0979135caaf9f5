/*
 * Describes one queued config read, with its key, display name, an optional slot and whether the
 * value is text. The four-argument constructor decodes the text and slot choices from a bit field.
 * The shorter constructors always pass a null slot. equals, hashCode and toString all use the same
 * four fields, so two reads with equal fields are interchangeable as map or set keys.
 */
package app.ble;

import java.util.Objects;

/** One queued config read. */
public final class ConfigRead {
    public final int key;
    public final String name;
    public final Integer slot;
    public final boolean text;

    /** Bit 4 of defaults turns isText off, bit 8 leaves slot unset. */
    public ConfigRead(int key, String name, Integer slot, int defaults) {
        // For example, defaults 8 leaves bit 4 clear, so text is true, while 12 sets bit 4, so
        // text is false.
        boolean isText = (defaults & 4) == 0;
        if ((defaults & 8) != 0) slot = null;
        this.slot = slot;
        this.key = key;
        this.name = name;
        this.text = isText;
    }

    /** The Kotlin calls ConfigRead(key, name) and ConfigRead(key, name, isText): no slot. */
    public ConfigRead(int key, String name) {
        this(key, name, false);
    }

    public ConfigRead(int key, String name, boolean isText) {
        // A text read passes 8, which gives text true and no slot. A non-text read passes 12,
        // which gives text false and no slot.
        this(key, name, null, isText ? 8 : 12);
    }

    public boolean isText() {
        return text;
    }

    @Override public final boolean equals(Object obj) {
        // Identity short-circuits to true. Otherwise the other object must be a ConfigRead
        // matching on key, name, text and slot, with a null slot equal only to a null slot.
        if (this != obj) {
            if (obj instanceof ConfigRead) {
                ConfigRead other = (ConfigRead) obj;
                if (!(this.key == other.key && Objects.equals(this.name, other.name) && this.text == other.text && Objects.equals(this.slot, other.slot))) return false;
            } else return false;
        }
        return true;
    }

    @Override public final int hashCode() {
        int keyHash = Integer.hashCode(this.key) * 31;
        int nameHash = this.name.hashCode();
        int textHash = Boolean.hashCode(this.text);
        Integer slot = this.slot;
        // Folds the fields in the order key, name, text, slot with a multiplier of 31, so the
        // result is ((key*31 + nameHash)*31 + textHash)*31 + slotHash, where a null slot
        // contributes 0.
        return ((textHash + ((keyHash + nameHash) * 31)) * 31) + (slot == null ? 0 : slot.hashCode());
    }

    @Override public final String toString() {
        return "ConfigRead(key=" + this.key + ", name=" + this.name + ", isText=" + this.text + ", slot=" + this.slot + ")";
    }
}
