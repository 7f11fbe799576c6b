package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ManImage {

    public String name;
    public int frameIndex;
    public byte[] imageData;
    public String altName;
    public int altFrameIndex;
    public byte[] altImageData;

    public ManImage(DataInputStream stream) {
        readImages(stream);
    }

    private void readImages(DataInputStream stream) {
        try {
            this.name = stream.readUTF();
            this.frameIndex = stream.readInt();
            int dataLen = stream.readInt();
            this.imageData = new byte[dataLen];
            stream.readFully(this.imageData);

            this.altName = stream.readUTF();
            this.altFrameIndex = stream.readInt();
            int altDataLen = stream.readInt();
            this.altImageData = new byte[altDataLen];
            stream.readFully(this.altImageData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Image loadImage() {
        TitleCanvas.instance.pngImage.loadResource(new StringBuffer().append("/images/man/").append(this.name).toString(), this.frameIndex, this.imageData);
        return TitleCanvas.instance.pngImage.createImage();
    }

    public final Image loadAltImage() {
        TitleCanvas.instance.pngImage.loadResource(new StringBuffer().append("/images/man/").append(this.altName).toString(), this.altFrameIndex, this.altImageData);
        return TitleCanvas.instance.pngImage.createImage();
    }
}
