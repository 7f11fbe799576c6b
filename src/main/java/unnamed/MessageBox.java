/*
 * Plays a dialog read from a stream: text is typed one character per pass into a box of up to
 * three lines, optionally beside a face portrait. show() drives the loop and calls drawPage, whose
 * overflow result marks a full page. On a full page, show() waits with a bobbing marker for any
 * key, then starts the next page at the first undrawn character. drawChar colors each character
 * from the spans, and show() blocks until a key is pressed after the last page.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// dialog box with color spans, face portrait, and typing animation
public final class MessageBox {

    /**
     * Each row is {color, first index, end index exclusive}. Where spans overlap, the later row
     * wins; uncovered characters use drawChar's default color.
     */
    public int[][] colorSpans;

    public String text;

    public String faceName;

    /**
     * 0 is top, 1 vertically centered, 2 bottom; any other value falls back to the top.
     */
    public byte alignment;

    public boolean showBox;

    /**
     * Values 0, 1 and 2 delay each character by 10, 50 or 100 ms; other values add no delay.
     */
    public byte textSpeed;

    public void show() {
        // Hides the grid cursor and clears key state so an earlier press does not skip text.
        PartyScreen.instance.grid.cursorVisible = false;
        TitleCanvas.instance.resetKeyState();
        int lineStart = 0;
        Image image = null;
        int faceWidth = 0;
        // An empty faceName means no portrait, so text starts at x 0 and uses the full width.
        if (!faceName.equals("")) {
            image = GameUtil.loadImage("/images/face/" + faceName);
            faceWidth = image.getWidth();
        }
        Image waitImage = GameUtil.loadImage("/images/title/speakwait.png");
        // charsPerLine is counted over the width left after the portrait and 8 px of side margins.
        int charsPerLine = GameUtil.countChars(TitleCanvas.screenWidth - faceWidth - 8, '天');

        int textX = faceWidth;

        int textY = 0;
        switch (alignment) {
        case 0:
        default:
            textY = 0;
            break;
        case 1:
            textY = (TitleCanvas.screenHeight - DialogRenderer.panelHeight(3)) / 2;
            break;
        case 2:
            textY = TitleCanvas.screenHeight - DialogRenderer.panelHeight(3);
            break;
        }

        // The wait marker sits just right of a full line and 13 px above the bottom of a
        // three-line panel.
        int waitX = charsPerLine * GameUtil.wideCharWidth() + textX;
        int waitY = textY + DialogRenderer.panelHeight(3) - 13;

        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            PartyScreen.instance.renderFrame();
            boolean pageFull = drawPage(image, textY, textX, lineStart, charIndex, charsPerLine);
            PartyScreen.instance.game.flushGraphics();
            switch (textSpeed) {
            case 0:
                GameUtil.sleep(10);
                break;
            case 1:
                GameUtil.sleep(50);
                break;
            case 2:
                GameUtil.sleep(100);
                break;
            default:
                break;
            }

            // fire key skips to the end of the current page
            if (PartyScreen.instance.game.getKeyStates() == -5) {
                // A page holds charsPerLine·3 − 1 characters because drawPage wraps the third line
                // one character early. With charsPerLine 10 a page holds 29, so text of 29 or
                // fewer ends the typing at once. Otherwise, from charIndex 5 the jump gives 34,
                // then 34 − 34 % 29 = 29, the next page boundary, and the page counts as full.
                if (text.length() <= charsPerLine * 3 - 1) {
                    break;
                }

                charIndex += charsPerLine * 3 - 1;
                charIndex -= charIndex % (charsPerLine * 3 - 1);
                if (charIndex >= text.length()) {
                    break;
                }

                pageFull = true;
            }

            // Keeps redrawing the page with the marker until a key arrives, then starts the next
            // page at charIndex, the first character that did not fit.
            if (pageFull) {
                int blinkTimer = 0;
                int waitYNow = waitY;

                // wait for a key while the wait marker bobs up and down
                while (PartyScreen.instance.game.getKeyStates() == 0) {
                    // The marker stays at waitY for ticks 1–10 and 3 px lower for ticks 11–20,
                    // then resets; each tick sleeps 30 ms.
                    blinkTimer++;

                    if (blinkTimer > 10) {
                        waitYNow = waitY + 3;
                    }

                    if (blinkTimer > 20) {
                        blinkTimer = 0;
                        waitYNow = waitY;
                    }

                    PartyScreen.instance.renderFrame();
                    drawPage(image, textY, textX, lineStart, charIndex, charsPerLine);
                    PartyScreen.instance.graphics.drawImage(waitImage, waitX, waitYNow, 0);
                    PartyScreen.instance.game.flushGraphics();
                    GameUtil.sleep(30);
                }

                lineStart = charIndex;
            }
        }

        // Holds the last page until a key arrives; for empty text endChar is −1, so only the box
        // and portrait are drawn.
        while (PartyScreen.instance.game.getKeyStates() == 0) {
            PartyScreen.instance.renderFrame();
            drawPage(image, textY, textX, lineStart, text.length() - 1, charsPerLine);
            PartyScreen.instance.game.flushGraphics();
            GameUtil.sleep(30);
        }

        System.gc();
    }

    // renders a chunk of text into the box, returns true if text overflowed
    private boolean drawPage(Image image, int boxY, int textX, int startChar, int endChar, int charsPerLine) {
        // The box is three lines plus 8 px tall, or the portrait height plus 8 px if that is
        // taller. The portrait is centered vertically at x 2, and text is inset 4 px.
        int line = 0;
        int column = 0;
        int charWidth = GameUtil.wideCharWidth();
        int lineHeight = GameUtil.fontHeight();
        int boxWidth = TitleCanvas.screenWidth;
        int boxHeight = 0;
        if (image != null) {
            boxHeight = Math.max(lineHeight * 3 + 8, image.getHeight() + 8);
        } else {
            boxHeight = lineHeight * 3 + 8;
        }

        boolean overflow = false;
        if (showBox) {
            DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, boxY, boxWidth, boxHeight);
        }

        if (image != null) {
            PartyScreen.instance.graphics.drawImage(image, 2, boxY + (boxHeight - image.getHeight()) / 2, 0);
        }

        for (int charIdx = startChar; charIdx <= endChar; charIdx++) {
            if (line < 3) {
                drawChar(charIdx, 4 + textX + column * charWidth, 4 + boxY + line * lineHeight);
                column++;
                if (line == 2) {
                    if (column >= charsPerLine - 1) {
                        line++;
                        column = 0;
                    }
                } else if (column >= charsPerLine) {
                    line++;
                    column = 0;
                }
            } else {
                overflow = true;
            }
        }

        return overflow;
    }

    private void drawChar(int charIdx, int x, int y) {
        // The default color is reset for every character, so a span's color never carries over to
        // the next one.
        PartyScreen.instance.graphics.setColor(68, 52, 50);
        for (int k = 0; k < colorSpans.length; k++) {
            if (charIdx >= colorSpans[k][1] && charIdx < colorSpans[k][2]) {
                PartyScreen.instance.graphics.setColor(colorSpans[k][0]);
            }
        }
        PartyScreen.instance.graphics.drawChar(text.charAt(charIdx), x, y, 0);
    }

    public MessageBox(DataInputStream stream) {
        // showBox starts true and is then overwritten by the stream; if the read fails before that
        // point, it stays true.
        showBox = true;
        read(stream);
    }

    // deserializes message box data
    private void read(DataInputStream stream) {
        try {
            // The layout is a span count byte, three ints per span, text and face name as UTF
            // strings, then an alignment byte, the showBox boolean and a speed byte.
            colorSpans = new int[stream.readByte()][3];
            for (int i = 0; i < colorSpans.length; i++) {
                colorSpans[i][0] = stream.readInt();
                colorSpans[i][1] = stream.readInt();
                colorSpans[i][2] = stream.readInt();
            }

            text = stream.readUTF();
            faceName = stream.readUTF();
            alignment = stream.readByte();
            showBox = stream.readBoolean();
            textSpeed = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
