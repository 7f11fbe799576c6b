/*
 * Holds one mutable direction byte; the constructor leaves every field at its default.
 */
package unnamed;

public final class BytePair {

    public byte direction;

    public BytePair(byte col, byte row) {}
}
