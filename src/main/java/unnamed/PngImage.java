package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngImage {

    private byte[] data;
    private int dataStart;
    private int dataEnd;
    private int pixelCount;

    public static byte[] pngTrailer = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

    private void setData(byte[] pngBytes) {
        this.data = pngBytes;
        parseChunks();
    }

    public final void loadResource(String path, int offset, byte[] patchData) {
        Object stream = null;
        Object bos = null;
        try {
            stream = getClass().getResourceAsStream(path);
            if (stream == null) {
                System.out.println(new StringBuffer().append(path).append("no find").toString());
            }

            bos = new ByteArrayOutputStream();
            int b = 0;
            int idx = 0;
            // splice the extra bytes in at the given offset
            while ((b = ((InputStream) stream).read()) != -1) {
                if (idx == offset) {
                    ((ByteArrayOutputStream) bos).write(patchData);
                }
                ((ByteArrayOutputStream) bos).write(b);
                idx++;
            }

            ((ByteArrayOutputStream) bos).write(pngTrailer);

            byte[] pngData = ((ByteArrayOutputStream) bos).toByteArray();
            setData(pngData);

            ((ByteArrayOutputStream) bos).close();
            ((InputStream) stream).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Image createImage() {
        patchCrc();
        Image img = Image.createImage(data, 0, data.length);
        data = null;
        return img;
    }

    // find the PLTE chunk in the PNG data
    private void parseChunks() {
        int chunkOffset = 8;
        while (((data[chunkOffset + 4] != 80) || (data[chunkOffset + 5] != 76) || (data[chunkOffset + 6] != 84) || (data[chunkOffset + 7] != 69))) {
            int chunkSize = readInt(chunkOffset);

            chunkOffset = chunkOffset + 4 + 4 + chunkSize + 4;
        }

        int pixelBytes = readInt(chunkOffset);

        pixelCount = (pixelBytes / 3);

        this.dataStart = (chunkOffset + 8);
        dataEnd = (chunkOffset + 8 + pixelBytes);
    }

    private int readInt(int offset) {
        int value = 0;
        value |= (data[offset] & 0xFF) << 24;
        value |= (data[(offset + 1)] & 0xFF) << 16;
        value |= (data[(offset + 2)] & 0xFF) << 8;
        value |= data[(offset + 3)] & 0xFF;

        return value;
    }

    // recompute the CRC of the PLTE chunk (type + data)
    private void patchCrc() {
        int crcStart = this.dataStart - 4;
        int crcLength = 4 + this.pixelCount * 3;
        int crc = Crc32.crc32(data, crcStart, crcLength);
        data[this.dataEnd] = (byte) ((crc >> 24) & 0xFF);
        data[(this.dataEnd + 1)] = (byte) ((crc >> 16) & 0xFF);
        data[(this.dataEnd + 2)] = (byte) ((crc >> 8) & 0xFF);
        data[(this.dataEnd + 3)] = (byte) (crc & 0xFF);
    }
}
