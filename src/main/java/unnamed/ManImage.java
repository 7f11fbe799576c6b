/*
 * Reads two image entries, a main one and an alternate one. Each has a file name under
 * /images/man/, an insertion offset and a block of bytes to insert. Both loaders pass their entry
 * to the single PngImage held by TitleCanvas, which splices in the bytes, and then build the Image
 * from it. Because that helper is shared, each loadResource call must be followed by its own
 * createImage call before any other image is loaded through it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ManImage {

    public String fileName;
    public int patchOffset;
    public byte[] patchData;
    public String altFileName;
    public int altPatchOffset;
    public byte[] altPatchData;

    public ManImage(DataInputStream stream) {
        readImages(stream);
    }

    private void readImages(DataInputStream stream) {
        try {
            this.fileName = stream.readUTF();
            this.patchOffset = stream.readInt();
            // Each byte block has an int length prefix. readFully fails unless the stream holds at
            // least that many bytes.
            int dataLen = stream.readInt();
            this.patchData = new byte[dataLen];
            stream.readFully(this.patchData);

            this.altFileName = stream.readUTF();
            this.altPatchOffset = stream.readInt();
            int altDataLen = stream.readInt();
            this.altPatchData = new byte[altDataLen];
            stream.readFully(this.altPatchData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Image loadImage() {
        TitleCanvas.instance.pngImage.loadResource(new StringBuffer().append("/images/man/").append(this.fileName).toString(), this.patchOffset, this.patchData);
        // createImage drops the helper's buffer, so the next image needs a fresh loadResource
        // first.
        return TitleCanvas.instance.pngImage.createImage();
    }

    public final Image loadAltImage() {
        TitleCanvas.instance.pngImage.loadResource(new StringBuffer().append("/images/man/").append(this.altFileName).toString(), this.altPatchOffset, this.altPatchData);
        return TitleCanvas.instance.pngImage.createImage();
    }
}
