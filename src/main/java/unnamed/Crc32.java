package unnamed;

// CRC-32 checksum helper
public final class Crc32 {

    /**
     * Lookup table of 256 entries, one per byte value, filled lazily on the first checksum call.
     */
    private static int[] crcTable = null;

    private static void buildCrcTable() {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    // The shift binds tighter than the xor, so the value is shifted first and then
                    // xored with the reflected CRC-32 polynomial.
                    c = 0xedb88320 ^ c >>> 1;
                } else {
                    c = c >>> 1;
                }
            }

            crcTable[n] = c;
        }

    }

    private static int updateCrc(byte[] bytes, int off, int len) {
        // The register starts at all ones, as standard CRC-32 requires.
        int crc = -1;
        if (crcTable == null) {
            buildCrcTable();
        }

        for (int idx = off; idx < len + off; idx++) {
            // The signed byte is sign-extended, but the 0xff mask keeps only its low eight bits as
            // the table index.
            crc = crcTable[(crc ^ bytes[idx]) & 0xff] ^ crc >>> 8;
        }

        return crc;
    }

    public static int crc32(byte[] bytes, int off, int len) {
        // The final inversion completes the standard CRC-32 value.
        return ~updateCrc(bytes, off, len);
    }
}
