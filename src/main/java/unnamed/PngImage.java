/*
 * Builds a PNG in memory from a resource file. The file is copied byte by byte, the caller's patch
 * bytes are inserted just before the byte at a given offset, and a fixed trailer is appended. The
 * palette chunk is located as soon as the bytes are set. createImage then recomputes that chunk's
 * CRC, decodes the Image and releases the buffer, so each decode needs its own loadResource call
 * first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngImage {

    private byte[] data;
    private int paletteStart;
    private int paletteEnd;
    private int colorCount;

    /**
     * These bytes are written after the last byte of every loaded resource.
     */
    public static byte[] pngTrailer = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    private void setData(byte[] pngBytes) {
        this.data = pngBytes;
        findPalette();
    }

    public final void loadResource(String path, int offset, byte[] patchData) {
        InputStream stream = null;
        ByteArrayOutputStream bos = null;
        try {
            stream = getClass().getResourceAsStream(path);
            if (stream == null) {
                System.out.println(new StringBuffer().append(path).append("no find").toString());
            }

            bos = new ByteArrayOutputStream();
            int b = 0;
            int idx = 0;
            // splice the extra bytes in at the given offset
            while ((b = stream.read()) != -1) {
                // The patch goes in before the byte at that index. An offset at or past the
                // resource length inserts nothing. Example: offset 33 puts the patch between
                // source bytes 32 and 33.
                if (idx == offset) {
                    bos.write(patchData);
                }
                bos.write(b);
                idx++;
            }

            bos.write(pngTrailer);

            byte[] pngData = bos.toByteArray();
            setData(pngData);

            bos.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Image createImage() {
        patchCrc();
        Image img = Image.createImage(data, 0, data.length);
        // The buffer is released once decoded, so a second createImage without a new loadResource
        // has no data to work on.
        data = null;
        return img;
    }

    // find the PLTE chunk in the PNG data
    private void findPalette() {
        // The scan starts after the standard 8-byte PNG signature. Bytes 4 to 7 of each chunk hold
        // its type, and those are compared with the four type bytes the loop looks for.
        int chunkOffset = 8;
        while (((data[chunkOffset + 4] != 80) || (data[chunkOffset + 5] != 76) || (data[chunkOffset + 6] != 84) || (data[chunkOffset + 7] != 69))) {
            int chunkSize = readInt(chunkOffset);

            // Skips the 4-byte length, the 4-byte type, the data and the 4-byte CRC. Example: a
            // chunk at 8 with length 13 gives a next chunk at 8 + 4 + 4 + 13 + 4 = 33.
            chunkOffset = chunkOffset + 4 + 4 + chunkSize + 4;
        }

        int paletteLength = readInt(chunkOffset);

        colorCount = (paletteLength / 3);

        this.paletteStart = (chunkOffset + 8);
        // paletteStart is the first data byte of the chunk, and paletteEnd is the byte right after
        // the data, where the chunk's CRC is stored.
        paletteEnd = (chunkOffset + 8 + paletteLength);
    }

    private int readInt(int offset) {
        int value = 0;
        // Reads four bytes in big-endian order. Each byte is masked with 0xFF so that negative
        // byte values do not sign-extend into the higher bits.
        value |= (data[offset] & 0xFF) << 24;
        value |= (data[(offset + 1)] & 0xFF) << 16;
        value |= (data[(offset + 2)] & 0xFF) << 8;
        value |= data[(offset + 3)] & 0xFF;

        return value;
    }

    // recompute the CRC of the PLTE chunk (type + data)
    private void patchCrc() {
        // The CRC covers the 4 type bytes plus the palette data, so it starts 4 bytes before
        // paletteStart. It is written big-endian into the 4 bytes at paletteEnd.
        int crcStart = this.paletteStart - 4;
        int crcLength = 4 + this.colorCount * 3;
        int crc = Crc32.crc32(data, crcStart, crcLength);
        data[this.paletteEnd] = (byte) ((crc >> 24) & 0xFF);
        data[(this.paletteEnd + 1)] = (byte) ((crc >> 16) & 0xFF);
        data[(this.paletteEnd + 2)] = (byte) ((crc >> 8) & 0xFF);
        data[(this.paletteEnd + 3)] = (byte) (crc & 0xFF);
    }
}
