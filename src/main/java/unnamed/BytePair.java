package unnamed;

public final class BytePair {

    public byte value;

    public BytePair(byte first, byte second) {}
}
