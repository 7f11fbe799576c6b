package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class DialogRenderer {

    public static Graphics g;
    public static Sprite panelSprite;
    public static Sprite dimPanelSprite;
    public static Sprite highlightSprite;
    public static Sprite shadowSprite;
    public static Sprite arrowSprite;
    public static Sprite softKeySprite;
    public static short softKeyRightX;
    public static short softKeyY;
    public static Sprite barSprite;
    public static Sprite okCancelSprite;
    public static int scrollOffset = 0;
    public static int[] pixelBuffer = new int[TitleCanvas.screenWidth];
    public static byte[] digitValues = new byte[4];
    public static int[] digitYs = new int[4];

    static {
        panelSprite = GameUtil.loadSprite("/images/title/menu01.png", 3, 3);
        dimPanelSprite = GameUtil.loadSprite("/images/title/menu02.png", 3, 3);
        highlightSprite = GameUtil.loadSprite("/images/title/menu05.png", 3, 3);
        shadowSprite = GameUtil.loadSprite("/images/title/menu06.png", 3, 3);
        arrowSprite = GameUtil.loadSprite("/images/title/arrow.png", 4, 1);
        softKeySprite = GameUtil.loadSprite("/images/title/soft_key.png", 2, 1);
        softKeyRightX = (short) (TitleCanvas.screenWidth - ((Layer) softKeySprite).getWidth());
        softKeyY = (short) (TitleCanvas.screenHeight - ((Layer) softKeySprite).getHeight());
        barSprite = GameUtil.loadSprite("/images/title/bar_orange.png", 3, 1);
        okCancelSprite = GameUtil.loadSprite("/images/title/ok_cancel.png", 4, 1);
    }

    public static void setGraphics(final Graphics g) {
        DialogRenderer.g = g;
    }

    // 9-patch panel drawing
    public static void drawNinePatch(final Graphics g, final Sprite sprite, final int n, final int n2, final int n3, final int n4) {
        final int n5 = n3 / ((Layer) sprite).getWidth();
        final int n6 = n4 / ((Layer) sprite).getHeight();
        final int n7 = n3 % ((Layer) sprite).getWidth();
        final int n8 = n4 % ((Layer) sprite).getHeight();
        if (sprite.equals(DialogRenderer.panelSprite)) {
            g.setColor(186, 170, 154);
        } else if (sprite.equals(DialogRenderer.dimPanelSprite)) {
            g.setColor(126, 121, 117);
        } else if (sprite.equals(DialogRenderer.highlightSprite)) {
            g.setColor(205, 163, 180);
        } else if (sprite.equals(DialogRenderer.shadowSprite)) {
            g.setColor(110, 82, 95);
        }
        g.fillRect(n + ((Layer) sprite).getWidth(), n2 + ((Layer) sprite).getHeight(), n3 - ((Layer) sprite).getWidth(), n4 - ((Layer) sprite).getHeight());
        for (int i = 0; i < n6; ++i) {
            final int n9 = i * ((Layer) sprite).getHeight();
            if (i == 0) {
                for (int j = 0; j < n5; ++j) {
                    final int n10 = j * ((Layer) sprite).getWidth();
                    if (j == 0) {
                        sprite.setFrame(0);
                    } else if (j == n5 - 1) {
                        sprite.setFrame(2);
                    } else {
                        sprite.setFrame(1);
                    }
                    ((Layer) sprite).setPosition(n + n10, n2 + n9);
                    sprite.paint(g);
                }
                if (n7 > 0) {
                    sprite.setFrame(2);
                    ((Layer) sprite).setPosition(n5 * ((Layer) sprite).getWidth() - (((Layer) sprite).getWidth() - n7) + n, n2 + n9);
                    sprite.paint(g);
                }
            } else {
                for (int k = 0; k < n5; ++k) {
                    final int n11 = k * ((Layer) sprite).getWidth();
                    if (k == 0) {
                        sprite.setFrame(3);
                    } else {
                        if (k != n5 - 1) {
                            continue;
                        }
                        sprite.setFrame(5);
                    }
                    ((Layer) sprite).setPosition(n + n11, n2 + n9);
                    sprite.paint(g);
                }
                if (n7 > 0) {
                    sprite.setFrame(5);
                    ((Layer) sprite).setPosition(n5 * ((Layer) sprite).getWidth() - (((Layer) sprite).getWidth() - n7) + n, n2 + n9);
                    sprite.paint(g);
                }
            }
            if (i == n6 - 1) {
                for (int l = 0; l < n5; ++l) {
                    final int n12 = l * ((Layer) sprite).getWidth();
                    if (l == 0) {
                        if (n8 > 0) {
                            sprite.setFrame(3);
                        } else {
                            sprite.setFrame(6);
                        }
                    } else if (l == n5 - 1) {
                        if (n8 > 0) {
                            sprite.setFrame(5);
                        } else {
                            sprite.setFrame(8);
                        }
                    } else if (n8 > 0) {
                        sprite.setFrame(4);
                    } else {
                        sprite.setFrame(7);
                    }
                    ((Layer) sprite).setPosition(n + n12, n2 + n9);
                    sprite.paint(g);
                }
                if (n7 > 0) {
                    if (n8 > 0) {
                        sprite.setFrame(5);
                    } else {
                        sprite.setFrame(8);
                    }
                    ((Layer) sprite).setPosition(n5 * ((Layer) sprite).getWidth() - (((Layer) sprite).getWidth() - n7) + n, n2 + n9);
                    sprite.paint(g);
                }
                if (n8 > 0) {
                    final int n13 = n9 + n8;
                    for (int n14 = 0; n14 < n5; ++n14) {
                        final int n15 = n14 * ((Layer) sprite).getWidth();
                        if (n14 == 0) {
                            sprite.setFrame(6);
                        } else if (n14 == n5 - 1) {
                            sprite.setFrame(8);
                        } else {
                            sprite.setFrame(7);
                        }
                        ((Layer) sprite).setPosition(n + n15, n2 + n13);
                        sprite.paint(g);
                    }
                    if (n7 > 0) {
                        sprite.setFrame(8);
                        ((Layer) sprite).setPosition(n5 * ((Layer) sprite).getWidth() - (((Layer) sprite).getWidth() - n7) + n, n2 + n13);
                        sprite.paint(g);
                    }
                }
            }
        }
    }

    // Panel draw shortcut
    public static void drawPanel(final Sprite sprite, final int n, final int n2, final int n3, final int n4) {
        drawNinePatch(g, sprite, n, n2, n3, n4);
    }

    // Arrow indicator
    public static void drawArrow(final int frame, final int n, final int n2) {
        DialogRenderer.arrowSprite.setFrame(frame);
        ((Layer) DialogRenderer.arrowSprite).setPosition(n, n2);
        DialogRenderer.arrowSprite.paint(DialogRenderer.g);
    }

    // Soft keys
    public static void drawSoftKeys() {
        drawSoftKey(0);
        drawSoftKey(1);
    }

    private static void drawSoftKey(final int frame) {
        switch (frame) {
        case 0:
            DialogRenderer.softKeySprite.setPosition((short) 0, DialogRenderer.softKeyY);
            break;
        case 1:
            DialogRenderer.softKeySprite.setPosition(DialogRenderer.softKeyRightX, DialogRenderer.softKeyY);
            break;
        }
        DialogRenderer.softKeySprite.setFrame(frame);
        DialogRenderer.softKeySprite.paint(DialogRenderer.g);
    }

    // Option dialog: a header line and two selectable lines
    public static int selectOption(final Image image, final String s, final String s2, final String s3) {
        int scroll = 0;
        final int n = GameUtil.wideCharWidth() * 3;
        final int fontHeight = GameUtil.fontHeight();
        while (true) {
            drawTitleImage(image);
            DialogRenderer.g.setColor(68, 52, 50);
            switch (scroll) {
            case 0:
                DialogRenderer.g.fillRect(56, 4 + fontHeight, n, fontHeight);
                break;
            case 1:
                DialogRenderer.g.fillRect(56, 4 + fontHeight * 2, n, fontHeight);
                break;
            }
            DialogRenderer.g.setColor(68, 52, 50);
            DialogRenderer.g.drawString(s, 56, 4, 0);
            DialogRenderer.g.drawString(s2, 56, 4 + fontHeight, 0);
            DialogRenderer.g.drawString(s3, 56, 4 + fontHeight * 2, 0);
            DialogRenderer.g.setColor(16777215);
            switch (scroll) {
            case 0:
                DialogRenderer.g.drawString(s2, 56, 4 + fontHeight, 0);
                break;
            case 1:
                DialogRenderer.g.drawString(s3, 56, 4 + fontHeight * 2, 0);
                break;
            }
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return scroll;
            }
            case -7: {
                return -1;
            }
            case -1: {
                if (--scroll < 0) {
                    scroll = 0;
                    break;
                }
                break;
            }
            case -2: {
                if (++scroll >= 2) {
                    scroll = 1;
                    break;
                }
                break;
            }
            }
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
        }
    }

    // Title image with border
    public static void drawTitleImage(final Image image) {
        final int panelHeight = panelHeight(3);
        drawPanel(panelSprite, 0, 0, TitleCanvas.screenWidth, panelHeight);
        PartyScreen.instance.graphics.drawImage(image, 2, (panelHeight - image.getHeight()) / 2, 0);
    }

    public static int panelHeight(final int n) {
        return Math.max(65, GameUtil.fontHeight() * n + 8);
    }

    // Message box
    public static void drawMessage(final String s, final String s2) {
        DialogRenderer.g.setColor(68, 52, 50);
        final int countChars = GameUtil.countChars(TitleCanvas.screenWidth - 56, '\u5929');
        final int n = s2.length() / countChars;
        final int n2 = s2.length() % countChars;
        final int fontHeight = GameUtil.fontHeight();
        int n3;
        if (n2 > 0) {
            n3 = n + 1;
        } else {
            n3 = n;
        }
        DialogRenderer.g.drawString(s, 56, 4, 0);
        for (int i = 0; i < n3; ++i) {
            if (n2 > 0 && i == n3 - 1) {
                DialogRenderer.g.drawSubstring(s2, i * countChars, n2, 56, 4 + (i + 1) * fontHeight, 0);
            } else {
                DialogRenderer.g.drawSubstring(s2, i * countChars, countChars, 56, 4 + (i + 1) * fontHeight, 0);
            }
        }
    }

    // Scrolling text
    public static void drawScrollingText(final Image image, final Graphics graphics, final String s, final int n, final int n2) {
        final int countChars = GameUtil.countChars(image.getWidth(), '\u5929');
        drawNinePatch(graphics, panelSprite, 0, 0, image.getWidth(), GameUtil.fontHeight() + 8);
        final int wideCharWidth = GameUtil.wideCharWidth();
        if (s.length() > countChars) {
            if ((DialogRenderer.scrollOffset -= 2) < -s.length() * wideCharWidth) {
                DialogRenderer.scrollOffset = n + 176;
            }
        } else {
            DialogRenderer.scrollOffset = 0;
        }
        graphics.setColor(68, 52, 50);
        graphics.drawString(s, DialogRenderer.scrollOffset + 2, 2, 0);
        DialogRenderer.g.drawImage(image, n, n2, 0);
    }

    // Text box, split into fixed-width lines
    public static int drawTextBox(final String s, final int n, final boolean b) {
        final int countChars = GameUtil.countChars(TitleCanvas.screenWidth - 8, '\u5929');
        final int n2 = s.length() / countChars;
        final int n3 = s.length() % countChars;
        final int fontHeight = GameUtil.fontHeight();
        int n4;
        if (n3 > 0) {
            n4 = n2 + 1;
        } else {
            n4 = n2;
        }
        final int n5 = n4 * fontHeight + 8;
        if (b) {
            drawPanel(panelSprite, 0, n, TitleCanvas.screenWidth, n5);
        }
        DialogRenderer.g.setColor(68, 52, 50);
        for (int i = 0; i < n4; ++i) {
            if (n3 > 0 && i == n4 - 1) {
                DialogRenderer.g.drawSubstring(s, i * countChars, n3, 4, n + 4 + i * fontHeight, 0);
            } else {
                DialogRenderer.g.drawSubstring(s, i * countChars, countChars, 4, n + 4 + i * fontHeight, 0);
            }
        }
        return n4;
    }

    // Label
    public static void drawLabel(final String str, final int y) {
        final int x = GameUtil.stringWidth(str) + 20;
        final int height = GameUtil.fontHeight() + 8;
        final int x2 = GameUtil.centerX(x);
        drawPanel(DialogRenderer.panelSprite, x2, y, x, height);
        DialogRenderer.g.setColor(68, 52, 50);
        DialogRenderer.g.drawString(str, x2 + 10, y + 4, 0);
    }

    // Message with OK prompt
    public static void showMessage(final String s) {
        showMessageAndWait(s, GameUtil.centerY(GameUtil.fontHeight() * 2));
    }

    public static void showMessageAndWait(final String s, final int n) {
        TitleCanvas.instance.resetKeyState();
        while (true) {
            drawTextBox(s, n, true);
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
            if (TitleCanvas.instance.getKeyStates() == -5) {
                break;
            }
        }
    }

    // Scrollable list
    public static void showList(final Vector vector, final int n, final int n2, final boolean b, final int n3) {
        int n4 = 0;
        final int fontHeight = GameUtil.fontHeight();
        final int n6 = (n2 - 8) / fontHeight;
        TitleCanvas.instance.resetKeyState();
        while (true) {
            drawPanel(DialogRenderer.panelSprite, 0, n, TitleCanvas.screenWidth, n2);
            DialogRenderer.g.setColor(n3);
            for (int i = 0; i < n6; ++i) {
                if (n4 + i < vector.size()) {
                    final String s = (String) vector.elementAt(n4 + i);
                    if (b) {
                        DialogRenderer.g.drawString(s, (TitleCanvas.screenWidth - GameUtil.stringWidth(s)) / 2, n + 4 + fontHeight * i, 0);
                    } else {
                        DialogRenderer.g.drawString(s, 4, n + 4 + fontHeight * i, 0);
                    }
                }
            }
            if (n4 > 0) {
                drawArrow(0, TitleCanvas.screenWidth - 10, n);
            }
            if (n4 + n6 < vector.size()) {
                drawArrow(1, TitleCanvas.screenWidth - 10, n + n2 - 10);
            }
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return;
            }
            case -7: {
                return;
            }
            case -1: {
                if (--n4 < 0) {
                    n4 = 0;
                    break;
                }
                break;
            }
            case -2: {
                if (++n4 + n6 > vector.size()) {
                    --n4;
                    break;
                }
                break;
            }
            }
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
        }
    }

    // Image display
    public static void showImage(final Image image, final int n, final int n2) {
        TitleCanvas.instance.resetKeyState();
        while (true) {
            g.drawImage(image, n, n2, 0);
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
            if (TitleCanvas.instance.getKeyStates() == -5) {
                break;
            }
        }
        TitleCanvas.instance.resetKeyState();
    }

    // Confirmation dialogs
    public static boolean showConfirm(final String s) {
        TitleCanvas.instance.resetKeyState();
        boolean b = true;
        while (true) {
            drawTextBox(s, TitleCanvas.screenHeight / 2, true);
            drawOkCancel(TitleCanvas.screenHeight / 2 + 50, b);
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return b;
            }
            case -4: {
                b = false;
                continue;
            }
            case -3: {
                b = true;
                continue;
            }
            }
        }
    }

    public static boolean showYesNo(final String s, final String s2) {
        TitleCanvas.instance.resetKeyState();
        boolean b = false;
        while (true) {
            drawYesNoButtons(s, s2, TitleCanvas.screenHeight / 2 + 50, b);
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return b;
            }
            case -4: {
                b = false;
                continue;
            }
            case -3: {
                b = true;
                continue;
            }
            }
        }
    }

    // Yes/No dual buttons
    private static void drawYesNoButtons(final String s, final String s2, final int n, final boolean b) {
        final int n2 = GameUtil.wideCharWidth() * 2 + 14;
        final int fontHeight = GameUtil.fontHeight();
        final int[] array = new int[2];
        array[0] = fontHeight + 8;
        array[1] = n2;
        final int[] array2 = array;
        final int[] array3 = new int[2];
        array3[0] = TitleCanvas.screenWidth / 2 - array2[1] - 10;
        array3[1] = TitleCanvas.screenWidth / 2 + 10;
        final int[] array4 = array3;
        drawPanel(DialogRenderer.panelSprite, array4[0], n, n2, array2[0]);
        drawPanel(DialogRenderer.panelSprite, array4[1], n, n2, array2[0]);
        DialogRenderer.g.setColor(68, 52, 50);
        DialogRenderer.g.drawString(s, array4[0] + 7, n + 4, 0);
        DialogRenderer.g.drawString(s2, array4[1] + 7, n + 4, 0);
        DialogRenderer.g.setColor(255, 0, 0);
        if (b) {
            DialogRenderer.g.drawString(s, array4[0] + 7, n + 4, 0);
        } else {
            DialogRenderer.g.drawString(s2, array4[1] + 7, n + 4, 0);
        }
    }

    // OK/Cancel sprite
    public static void drawOkCancel(final int y, final boolean b) {
        final int n = TitleCanvas.screenWidth / 2;
        DialogRenderer.okCancelSprite.setFrame(0);
        ((Layer) DialogRenderer.okCancelSprite).setPosition(n - 1 - ((Layer) DialogRenderer.okCancelSprite).getWidth(), y);
        DialogRenderer.okCancelSprite.paint(DialogRenderer.g);
        DialogRenderer.okCancelSprite.setFrame(2);
        ((Layer) DialogRenderer.okCancelSprite).setPosition(n + 1, y);
        DialogRenderer.okCancelSprite.paint(DialogRenderer.g);
        if (b) {
            DialogRenderer.okCancelSprite.setFrame(1);
            ((Layer) DialogRenderer.okCancelSprite).setPosition(n - 1 - ((Layer) DialogRenderer.okCancelSprite).getWidth(), y);
        } else {
            DialogRenderer.okCancelSprite.setFrame(3);
            ((Layer) DialogRenderer.okCancelSprite).setPosition(n + 1, y);
        }
        DialogRenderer.okCancelSprite.paint(DialogRenderer.g);
    }

    // Progress bar
    public static void drawBar(final int n, final int n2, final int n3) {
        for (int i = 0; i < n; ++i) {
            if (i == 0) {
                DialogRenderer.barSprite.setFrame(0);
            } else if (i == n - 1) {
                DialogRenderer.barSprite.setFrame(2);
            } else {
                DialogRenderer.barSprite.setFrame(1);
            }
            ((Layer) DialogRenderer.barSprite).setPosition(n2 + 7 + i, n3 + 15);
            DialogRenderer.barSprite.paint(DialogRenderer.g);
        }
    }

    // Fade transitions
    public static void fadeIn(final int n) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            drawPixelRows(DialogRenderer.g, DialogRenderer.pixelBuffer, n2);
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
            final int n3 = n2 >> 24;
            n2 = ((n3 + 255 / n) << 24);
        }
    }

    public static void fadeOut(final int n) {
        int n2 = -16777216;
        for (int i = 0; i < n; ++i) {
            PartyScreen.instance.renderFrame();
            drawPixelRows(DialogRenderer.g, DialogRenderer.pixelBuffer, n2);
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
            final int n3 = n2 >> 24;
            n2 = ((n3 - 255 / n) << 24);
        }
    }

    public static void drawPixelRows(final Graphics g, final int[] rgb, final int rgbValue) {
        fillArray(rgb, rgbValue);
        for (int i = 0; i < g.getClipHeight(); ++i) {
            g.drawRGB(rgb, 0, rgb.length, 0, i, g.getClipWidth(), 1, true);
        }
    }

    public static void fillScreen(final int color) {
        DialogRenderer.g.setColor(color);
        DialogRenderer.g.fillRect(0, 0, DialogRenderer.g.getClipWidth(), DialogRenderer.g.getClipHeight());
    }

    private static void fillArray(final int[] array, final int n) {
        // Skipped when the buffer already holds this value
        if (array[0] != n) {
            for (int i = array.length - 1; i >= 0; --i) {
                array[i] = n;
            }
        }
    }

    // Rolling number animation
    public static void drawRollingNumber(final Sprite sprite, int n, final int n2, final int n3) {
        int n4 = 0;
        if (n == 0) {
            ++n4;
            DialogRenderer.digitValues[3] = 0;
            DialogRenderer.digitYs[3] = n3 - 1 * ((Layer) sprite).getHeight() / 2;
        }
        while (n > 0) {
            ++n4;
            DialogRenderer.digitValues[4 - n4] = (byte) (n % 10);
            DialogRenderer.digitYs[4 - n4] = n3 - n4 * ((Layer) sprite).getHeight() / 2;
            n /= 10;
        }
        int n5 = 4 - n4;
        int n6 = 4 - n4;
        PartyScreen.instance.grid.drawTerrain(TitleCanvas.instance.bufferGraphics);
        while (n6 != 4) {
            TitleCanvas.instance.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
            PartyScreen.instance.grid.drawObjects();
            for (int i = 3; i >= 4 - n4; --i) {
                int n7 = n2 + i * (((Layer) sprite).getWidth() - 3);
                switch (n4) {
                case 1: {
                    n7 -= (((Layer) sprite).getWidth() - 3) * 2;
                    break;
                }
                case 2: {
                    n7 -= (((Layer) sprite).getWidth() - 3) * 2 - 10;
                    break;
                }
                case 3: {
                    n7 -= ((Layer) sprite).getWidth() - 3;
                    break;
                }
                case 4: {
                    n7 -= ((Layer) sprite).getWidth() - 3;
                    break;
                }
                }
                drawDigits(sprite, DialogRenderer.digitValues[i], n7, DialogRenderer.digitYs[i]);
            }
            for (int j = n5; j < DialogRenderer.digitYs.length; ++j) {
                if (DialogRenderer.digitYs[j] <= n3 - 4 * ((Layer) sprite).getHeight() / 2) {
                    n5 = j + 1;
                } else {
                    int[] digitYs = DialogRenderer.digitYs;
                    final int n8 = j;
                    digitYs[n8] -= 2;
                }
            }
            for (int k = n6; k < DialogRenderer.digitYs.length; ++k) {
                if (k < n5) {
                    if (DialogRenderer.digitYs[k] >= n3) {
                        n6 = k + 1;
                    } else {
                        int[] digitYs2 = DialogRenderer.digitYs;
                        final int n9 = k;
                        digitYs2[n9] += 2;
                    }
                }
            }
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(10);
        }
    }

    // Digit rendering, right to left from the given position
    public static void drawDigits(final Sprite sprite, int n, final int n2, final int n3) {
        ((Layer) sprite).setPosition(n2, n3);
        if (n == 0) {
            sprite.setFrame(n);
            sprite.paint(DialogRenderer.g);
        }
        while (n > 0) {
            sprite.setFrame(n % 10);
            sprite.paint(DialogRenderer.g);
            n /= 10;
            ((Layer) sprite).move(-((Layer) sprite).getWidth(), 0);
        }
    }

    // Slide-in panels
    public static void slideInPanels(final Sprite sprite, final int n, final int n2) {
        DialogRenderer.digitYs[0] = n2 - 2 * ((Layer) sprite).getHeight() / 2;
        DialogRenderer.digitYs[1] = n2 - 1 * ((Layer) sprite).getHeight() / 2;
        DialogRenderer.digitYs[2] = n2 - 0 * ((Layer) sprite).getHeight() / 2;
        int i = 0;
        int j = 0;
        PartyScreen.instance.grid.drawTerrain(TitleCanvas.instance.bufferGraphics);
        while (j != 3) {
            TitleCanvas.instance.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
            PartyScreen.instance.grid.drawObjects();
            for (int k = 2; k >= 0; --k) {
                sprite.setFrame(k);
                ((Layer) sprite).setPosition(n + k * ((Layer) sprite).getWidth(), DialogRenderer.digitYs[k]);
                sprite.paint(DialogRenderer.g);
            }
            for (int l = i; l < 3; ++l) {
                if (DialogRenderer.digitYs[l] <= n2 - 4 * ((Layer) sprite).getHeight() / 2) {
                    i = l + 1;
                } else {
                    int[] digitYs = DialogRenderer.digitYs;
                    final int n3 = l;
                    digitYs[n3] -= 2;
                }
            }
            for (int n4 = j; n4 < 3; ++n4) {
                if (n4 < i) {
                    if (DialogRenderer.digitYs[n4] >= n2) {
                        j = n4 + 1;
                    } else {
                        int[] digitYs2 = DialogRenderer.digitYs;
                        final int n5 = n4;
                        digitYs2[n5] += 2;
                    }
                }
            }
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(30);
        }
    }

    // Credits
    public static void scrollCredits(final Vector vector) {
        final int size = vector.size();
        final int wideCharWidth = GameUtil.wideCharWidth();
        final int fontHeight = GameUtil.fontHeight();
        final int n = -GameUtil.fontHeight() * size;
        int screenHeight = TitleCanvas.screenHeight;
        String s = null;
        TitleCanvas.instance.resetKeyState();
        while (screenHeight > n) {
            fillScreen(0);
            TitleCanvas.instance.graphics.setColor(255, 255, 255);
            for (int i = 0; i < size; ++i) {
                s = (String) vector.elementAt(i);
                TitleCanvas.instance.graphics.drawString(s, TitleCanvas.offsetX + wideCharWidth, TitleCanvas.offsetY + fontHeight * i + screenHeight, 0);
            }
            TitleCanvas.instance.graphics.setColor(0, 0, 0);
            TitleCanvas.instance.graphics.fillRect(0, 0, TitleCanvas.screenWidth, fontHeight);
            TitleCanvas.instance.graphics.fillRect(0, TitleCanvas.screenHeight - fontHeight, TitleCanvas.screenWidth, fontHeight);
            --screenHeight;
            ((GameCanvas) TitleCanvas.instance).flushGraphics();
            GameUtil.sleep(33);
            if (TitleCanvas.instance.getKeyStates() != 0) {
                break;
            }
        }
        GameUtil.sleep(1000);
    }
}
