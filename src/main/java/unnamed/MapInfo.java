/*
 * Reads a map's image file name, frame count, kind, patch offset and a length-prefixed patch byte
 * array. load passes the path under /images/map/ together with the offset and patch bytes to the
 * shared pngImage, builds an image from it, and wraps it in a CommandIcon whose tile width is the
 * image width divided by frameCount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapInfo {
    /** マップ画像ファイル名 */
    public String fileName;

    public byte frameCount = 1;
    public byte kind;

    /** 読み込み時に渡す値 */
    public int patchOffset;

    /** 情報 */
    public byte[] patchData;

    /** コンストラクタ */
    public MapInfo(DataInputStream dis) {
        readFrom(dis);
    }

    /** データを読み込む */
    private void readFrom(DataInputStream dis) {
        try {
            fileName = dis.readUTF();
            frameCount = dis.readByte();
            // One byte between frame count and kind is read and discarded to keep the layout
            // aligned.
            dis.readByte();
            kind = dis.readByte();

            patchOffset = dis.readInt();

            // The length is a full int read ahead of the bytes; readFully throws EOFException if
            // fewer bytes remain.
            patchData = new byte[dis.readInt()];
            dis.readFully(patchData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** マップを読み込む */
    public final CommandIcon load() {
        // マップデータを設定
        TitleCanvas.instance.pngImage.loadResource(new StringBuffer().append("/images/map/").append(fileName).toString(), patchOffset, patchData);

        // タイルを作成
        Image image = TitleCanvas.instance.pngImage.createImage();

        // Example: a 160-pixel-wide image with frameCount 4 gives 40-pixel tiles; a frameCount of
        // 0 would throw ArithmeticException.
        CommandIcon tiles = new CommandIcon(image, image.getWidth() / frameCount, image.getHeight(), kind);
        return tiles;
    }
}
