/*
 * Draws the title and menu interface and runs small blocking dialog and animation loops. Sprites
 * loaded once when the class initialises are drawn as nine-patch panels, arrows, soft keys, bars
 * and button images. Most methods paint through the static g, so setGraphics must be called before
 * them. Each dialog redraws, flushes TitleCanvas, sleeps and reads TitleCanvas key state until a
 * key state it handles ends the loop. scrollOffset, pixelBuffer, digitValues and digitYs carry
 * state between frames and between calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All members are static; the class holds no instance state.
 */
public final class DialogRenderer {

    /**
     * Target of almost every draw call here; setGraphics sets it, and it must be non-null before
     * any method that paints through it.
     */
    public static Graphics g;
    /**
     * Panel sprites are used as nine frames, 0 to 8 row by row, which drawNinePatch treats as
     * corners, edges and centre.
     */
    public static Sprite panelSprite;
    public static Sprite dimPanelSprite;
    public static Sprite enemyPanelSprite;
    public static Sprite dimEnemyPanelSprite;
    public static Sprite arrowSprite;
    public static Sprite softKeySprite;
    public static short softKeyRightX;
    public static short softKeyY;
    public static Sprite barSprite;
    public static Sprite okCancelSprite;
    /**
     * Horizontal text position shared by every drawScrollingText call; it persists between frames
     * so the text keeps moving, and separate scrolling texts would share it.
     */
    public static int scrollOffset = 0;
    /**
     * One screen-wide row of ARGB pixels reused by drawPixelRows for each scanline; it is sized
     * from TitleCanvas.screenWidth when the class initialises, so the screen size must already be
     * set.
     */
    public static int[] pixelBuffer = new int[TitleCanvas.screenWidth];
    /**
     * Per-slot digit values and y positions for drawRollingNumber, where slot 3 holds the
     * rightmost digit; slideInPanels reuses the first three digitYs slots for its panels.
     */
    public static byte[] digitValues = new byte[4];
    public static int[] digitYs = new int[4];

    static {
        // Runs once when the class loads; the frame indices used elsewhere (0 to 8 for panels, 0
        // to 3 for ok_cancel) match the counts given here.
        panelSprite = GameUtil.loadSprite("/images/title/menu01.png", 3, 3);
        dimPanelSprite = GameUtil.loadSprite("/images/title/menu02.png", 3, 3);
        enemyPanelSprite = GameUtil.loadSprite("/images/title/menu05.png", 3, 3);
        dimEnemyPanelSprite = GameUtil.loadSprite("/images/title/menu06.png", 3, 3);
        arrowSprite = GameUtil.loadSprite("/images/title/arrow.png", 4, 1);
        softKeySprite = GameUtil.loadSprite("/images/title/soft_key.png", 2, 1);
        // Anchors the soft keys to the bottom corners: the right key's x is screen width minus the
        // sprite's frame width.
        softKeyRightX = (short) (TitleCanvas.screenWidth - softKeySprite.getWidth());
        softKeyY = (short) (TitleCanvas.screenHeight - softKeySprite.getHeight());
        barSprite = GameUtil.loadSprite("/images/title/bar_orange.png", 3, 1);
        okCancelSprite = GameUtil.loadSprite("/images/title/ok_cancel.png", 4, 1);
    }

    public static void setGraphics(final Graphics g) {
        DialogRenderer.g = g;
    }

    // 9-patch panel drawing
    public static void drawNinePatch(final Graphics g, final Sprite sprite, final int x, final int y, final int width, final int height) {
        // The size is split into whole tiles plus a leftover strip. For an 8 px tile and width 30,
        // cols is 3 and extraWidth is 6. The leftover is covered by an extra right-edge tile
        // shifted left so it ends exactly at x + width: it is placed at x + 22 and ends at x + 30.
        final int cols = width / sprite.getWidth();
        final int rows = height / sprite.getHeight();
        final int extraWidth = width % sprite.getWidth();
        final int extraHeight = height % sprite.getHeight();
        // Fill colour is chosen by sprite identity; any other sprite keeps the Graphics object's
        // current colour.
        if (sprite.equals(DialogRenderer.panelSprite)) {
            g.setColor(186, 170, 154);
        } else if (sprite.equals(DialogRenderer.dimPanelSprite)) {
            g.setColor(126, 121, 117);
        } else if (sprite.equals(DialogRenderer.enemyPanelSprite)) {
            g.setColor(205, 163, 180);
        } else if (sprite.equals(DialogRenderer.dimEnemyPanelSprite)) {
            g.setColor(110, 82, 95);
        }
        // The background fill goes first so the border tiles painted afterwards overlap its edges;
        // it starts one tile in from the top-left and runs to the far right and bottom.
        g.fillRect(x + sprite.getWidth(), y + sprite.getHeight(), width - sprite.getWidth(), height - sprite.getHeight());
        for (int i = 0; i < rows; ++i) {
            final int rowY = i * sprite.getHeight();
            // Top row: frame 0 at the left, 2 at the right and 1 between. With only one column,
            // the loop paints frame 0 alone and the right corner comes only from the extra tile,
            // if there is leftover width.
            if (i == 0) {
                for (int j = 0; j < cols; ++j) {
                    final int colX = j * sprite.getWidth();
                    if (j == 0) {
                        sprite.setFrame(0);
                    } else if (j == cols - 1) {
                        sprite.setFrame(2);
                    } else {
                        sprite.setFrame(1);
                    }
                    sprite.setPosition(x + colX, y + rowY);
                    sprite.paint(g);
                }
                if (extraWidth > 0) {
                    sprite.setFrame(2);
                    sprite.setPosition(cols * sprite.getWidth() - (sprite.getWidth() - extraWidth) + x, y + rowY);
                    sprite.paint(g);
                }
            } else {
                // Middle rows paint only the left (3) and right (5) edges; interior columns are
                // skipped with continue because the fill already covers them.
                for (int k = 0; k < cols; ++k) {
                    final int colX = k * sprite.getWidth();
                    if (k == 0) {
                        sprite.setFrame(3);
                    } else {
                        if (k != cols - 1) {
                            continue;
                        }
                        sprite.setFrame(5);
                    }
                    sprite.setPosition(x + colX, y + rowY);
                    sprite.paint(g);
                }
                if (extraWidth > 0) {
                    sprite.setFrame(5);
                    sprite.setPosition(cols * sprite.getWidth() - (sprite.getWidth() - extraWidth) + x, y + rowY);
                    sprite.paint(g);
                }
            }
            // The last row is painted again over the row just drawn. Without leftover height it
            // becomes the bottom border (6, 7, 8). With leftover height it is repainted as edges
            // and centre (3, 4, 5), and a separate bottom border row is added below it.
            if (i == rows - 1) {
                for (int l = 0; l < cols; ++l) {
                    final int colX = l * sprite.getWidth();
                    if (l == 0) {
                        if (extraHeight > 0) {
                            sprite.setFrame(3);
                        } else {
                            sprite.setFrame(6);
                        }
                    } else if (l == cols - 1) {
                        if (extraHeight > 0) {
                            sprite.setFrame(5);
                        } else {
                            sprite.setFrame(8);
                        }
                    } else if (extraHeight > 0) {
                        sprite.setFrame(4);
                    } else {
                        sprite.setFrame(7);
                    }
                    sprite.setPosition(x + colX, y + rowY);
                    sprite.paint(g);
                }
                if (extraWidth > 0) {
                    if (extraHeight > 0) {
                        sprite.setFrame(5);
                    } else {
                        sprite.setFrame(8);
                    }
                    sprite.setPosition(cols * sprite.getWidth() - (sprite.getWidth() - extraWidth) + x, y + rowY);
                    sprite.paint(g);
                }
                if (extraHeight > 0) {
                    // bottomY makes the bottom border end exactly at y + height: (rows - 1) * tile
                    // + extraHeight + tile equals height.
                    final int bottomY = rowY + extraHeight;
                    for (int m = 0; m < cols; ++m) {
                        final int colX = m * sprite.getWidth();
                        if (m == 0) {
                            sprite.setFrame(6);
                        } else if (m == cols - 1) {
                            sprite.setFrame(8);
                        } else {
                            sprite.setFrame(7);
                        }
                        sprite.setPosition(x + colX, y + bottomY);
                        sprite.paint(g);
                    }
                    if (extraWidth > 0) {
                        sprite.setFrame(8);
                        sprite.setPosition(cols * sprite.getWidth() - (sprite.getWidth() - extraWidth) + x, y + bottomY);
                        sprite.paint(g);
                    }
                }
            }
        }
    }

    // Panel draw shortcut
    public static void drawPanel(final Sprite sprite, final int x, final int y, final int width, final int height) {
        // Same as drawNinePatch, but on the shared static g.
        drawNinePatch(g, sprite, x, y, width, height);
    }

    // Arrow indicator
    public static void drawArrow(final int frame, final int x, final int y) {
        // showList draws frame 0 at the top of a list and frame 1 at the bottom.
        DialogRenderer.arrowSprite.setFrame(frame);
        DialogRenderer.arrowSprite.setPosition(x, y);
        DialogRenderer.arrowSprite.paint(DialogRenderer.g);
    }

    // Soft keys
    public static void drawSoftKeys() {
        drawSoftKey(0);
        drawSoftKey(1);
    }

    /**
     * Frame 0 goes to the bottom-left corner and frame 1 to the bottom-right; any other value
     * keeps the sprite's previous position.
     */
    private static void drawSoftKey(final int frame) {
        switch (frame) {
        case 0:
            DialogRenderer.softKeySprite.setPosition(0, DialogRenderer.softKeyY);
            break;
        case 1:
            DialogRenderer.softKeySprite.setPosition(DialogRenderer.softKeyRightX, DialogRenderer.softKeyY);
            break;
        }
        DialogRenderer.softKeySprite.setFrame(frame);
        DialogRenderer.softKeySprite.paint(DialogRenderer.g);
    }

    // Option dialog: a header line and two selectable lines
    public static int selectOption(final Image image, final String prompt, final String first, final String second) {
        // The selection is 0 or 1 and is clamped at both ends rather than wrapping.
        int selected = 0;
        // The highlight bar is three wide characters wide and sits behind the selected option
        // line.
        final int barWidth = GameUtil.wideCharWidth() * 3;
        final int fontHeight = GameUtil.fontHeight();
        while (true) {
            drawTitleImage(image);
            DialogRenderer.g.setColor(68, 52, 50);
            switch (selected) {
            case 0:
                // Lines stack from y 4: the prompt first, the first option one font height down
                // and the second two down. Text starts at x 56, to the right of where
                // drawTitleImage puts the image at x 2.
                DialogRenderer.g.fillRect(56, 4 + fontHeight, barWidth, fontHeight);
                break;
            case 1:
                DialogRenderer.g.fillRect(56, 4 + fontHeight * 2, barWidth, fontHeight);
                break;
            }
            DialogRenderer.g.setColor(68, 52, 50);
            DialogRenderer.g.drawString(prompt, 56, 4, 0);
            DialogRenderer.g.drawString(first, 56, 4 + fontHeight, 0);
            DialogRenderer.g.drawString(second, 56, 4 + fontHeight * 2, 0);
            // Every line is drawn in the dark colour first; the selected line is then drawn again
            // in white over the bar.
            DialogRenderer.g.setColor(16777215);
            switch (selected) {
            case 0:
                DialogRenderer.g.drawString(first, 56, 4 + fontHeight, 0);
                break;
            case 1:
                DialogRenderer.g.drawString(second, 56, 4 + fontHeight * 2, 0);
                break;
            }
            // Key state is read after drawing but before flushing. -5 returns the current index
            // and -7 returns -1, so the result is 0, 1 or -1. -1 moves to the upper line and -2 to
            // the lower one.
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return selected;
            }
            case -7: {
                return -1;
            }
            case -1: {
                if (--selected < 0) {
                    selected = 0;
                    break;
                }
                break;
            }
            case -2: {
                if (++selected >= 2) {
                    selected = 1;
                    break;
                }
                break;
            }
            }
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
        }
    }

    // Title image with border
    public static void drawTitleImage(final Image image) {
        // Panel height is at least 65 px; for example, a 16 px font gives max(65, 56) = 65. The
        // image is centred vertically in the panel.
        final int panelHeight = panelHeight(3);
        drawPanel(panelSprite, 0, 0, TitleCanvas.screenWidth, panelHeight);
        // The image goes through PartyScreen.instance.graphics, while the panel uses the static g.
        PartyScreen.instance.graphics.drawImage(image, 2, (panelHeight - image.getHeight()) / 2, 0);
    }

    public static int panelHeight(final int lines) {
        // Height for the given number of text lines plus 8 px padding, never below 65.
        return Math.max(65, GameUtil.fontHeight() * lines + 8);
    }

    // Message box
    public static void drawMessage(final String title, final String text) {
        DialogRenderer.g.setColor(68, 52, 50);
        // Characters per line come from GameUtil.countChars for the width right of x 56 and the
        // wide reference character, so every character is treated as one fixed width. The count
        // must be non-zero because it is a divisor.
        final int perLine = GameUtil.countChars(TitleCanvas.screenWidth - 56, '\u5929');
        // Example: 25 characters at 10 per line give 2 full lines and a remainder of 5, so 3
        // lines, the last drawing characters 20 to 24. Empty text draws only the title.
        final int fullLines = text.length() / perLine;
        final int remainder = text.length() % perLine;
        final int fontHeight = GameUtil.fontHeight();
        int lineCount;
        if (remainder > 0) {
            lineCount = fullLines + 1;
        } else {
            lineCount = fullLines;
        }
        // The title sits at y 4 and text line i one font height lower, at 4 + (i + 1) *
        // fontHeight; unlike drawTextBox, no panel is drawn.
        DialogRenderer.g.drawString(title, 56, 4, 0);
        for (int i = 0; i < lineCount; ++i) {
            if (remainder > 0 && i == lineCount - 1) {
                DialogRenderer.g.drawSubstring(text, i * perLine, remainder, 56, 4 + (i + 1) * fontHeight, 0);
            } else {
                DialogRenderer.g.drawSubstring(text, i * perLine, perLine, 56, 4 + (i + 1) * fontHeight, 0);
            }
        }
    }

    // Scrolling text
    public static void drawScrollingText(final Image image, final Graphics graphics, final String text, final int x, final int y) {
        // Renders into the caller's image through graphics, then copies the image to the screen at
        // x, y. The panel is one text line high.
        final int countChars = GameUtil.countChars(image.getWidth(), '\u5929');
        drawNinePatch(graphics, panelSprite, 0, 0, image.getWidth(), GameUtil.fontHeight() + 8);
        final int wideCharWidth = GameUtil.wideCharWidth();
        // Only text longer than the image's character capacity scrolls. Each call moves it 2 px
        // left, and once its full width (length times wide character width) has passed the left
        // edge, it restarts at x + 176. Short text is pinned at offset 0.
        if (text.length() > countChars) {
            if ((DialogRenderer.scrollOffset -= 2) < -text.length() * wideCharWidth) {
                DialogRenderer.scrollOffset = x + 176;
            }
        } else {
            DialogRenderer.scrollOffset = 0;
        }
        graphics.setColor(68, 52, 50);
        // Text is drawn 2 px in from the scroll position; anything outside the image's bounds is
        // not part of what gets copied to the screen.
        graphics.drawString(text, DialogRenderer.scrollOffset + 2, 2, 0);
        DialogRenderer.g.drawImage(image, x, y, 0);
    }

    // Text box, split into fixed-width lines
    public static int drawTextBox(final String text, final int y, final boolean drawBox) {
        // Same line splitting as drawMessage, but with 4 px margins on each side, so the width is
        // 8 px less than the screen.
        final int perLine = GameUtil.countChars(TitleCanvas.screenWidth - 8, '\u5929');
        final int fullLines = text.length() / perLine;
        final int remainder = text.length() % perLine;
        final int fontHeight = GameUtil.fontHeight();
        int lineCount;
        if (remainder > 0) {
            lineCount = fullLines + 1;
        } else {
            lineCount = fullLines;
        }
        // Box height is lines times font height plus 4 px padding at top and bottom; 3 lines at 12
        // px give 44 px. The line count is returned to the caller.
        final int boxHeight = lineCount * fontHeight + 8;
        // With drawBox false, the text is drawn over whatever is already on screen.
        if (drawBox) {
            drawPanel(panelSprite, 0, y, TitleCanvas.screenWidth, boxHeight);
        }
        DialogRenderer.g.setColor(68, 52, 50);
        for (int i = 0; i < lineCount; ++i) {
            if (remainder > 0 && i == lineCount - 1) {
                DialogRenderer.g.drawSubstring(text, i * perLine, remainder, 4, y + 4 + i * fontHeight, 0);
            } else {
                DialogRenderer.g.drawSubstring(text, i * perLine, perLine, 4, y + 4 + i * fontHeight, 0);
            }
        }
        return lineCount;
    }

    // Label
    public static void drawLabel(final String str, final int y) {
        // Adds 10 px padding on each side of the text; GameUtil.centerX centres the label
        // horizontally.
        final int width = GameUtil.stringWidth(str) + 20;
        final int height = GameUtil.fontHeight() + 8;
        final int x = GameUtil.centerX(width);
        drawPanel(DialogRenderer.panelSprite, x, y, width, height);
        DialogRenderer.g.setColor(68, 52, 50);
        DialogRenderer.g.drawString(str, x + 10, y + 4, 0);
    }

    // Message with OK prompt
    public static void showMessage(final String text) {
        // The vertical position is GameUtil.centerY for a two-line height, however many lines the
        // text wraps to.
        showMessageAndWait(text, GameUtil.centerY(GameUtil.fontHeight() * 2));
    }

    public static void showMessageAndWait(final String text, final int y) {
        // Blocks until the key state reads -5, redrawing the box each frame and ignoring any other
        // key state.
        TitleCanvas.instance.resetKeyState();
        while (true) {
            drawTextBox(text, y, true);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
            if (TitleCanvas.instance.getKeyStates() == -5) {
                break;
            }
        }
    }

    // Scrollable list
    public static void showList(final Vector lines, final int y, final int height, final boolean centered, final int color) {
        int top = 0;
        final int fontHeight = GameUtil.fontHeight();
        // Counts the whole lines that fit inside the panel after 8 px padding; a 100 px panel with
        // a 12 px font holds 7.
        final int visibleLines = (height - 8) / fontHeight;
        TitleCanvas.instance.resetKeyState();
        while (true) {
            drawPanel(DialogRenderer.panelSprite, 0, y, TitleCanvas.screenWidth, height);
            DialogRenderer.g.setColor(color);
            for (int i = 0; i < visibleLines; ++i) {
                // Rows past the end of the list are left blank, so a short list still shows a
                // full-size panel.
                if (top + i < lines.size()) {
                    final String line = (String) lines.elementAt(top + i);
                    if (centered) {
                        DialogRenderer.g.drawString(line, (TitleCanvas.screenWidth - GameUtil.stringWidth(line)) / 2, y + 4 + fontHeight * i, 0);
                    } else {
                        DialogRenderer.g.drawString(line, 4, y + 4 + fontHeight * i, 0);
                    }
                }
            }
            // Arrows sit at the right edge: frame 0 at the top when lines are hidden above, and
            // frame 1 at the bottom when lines remain below.
            if (top > 0) {
                drawArrow(0, TitleCanvas.screenWidth - 10, y);
            }
            if (top + visibleLines < lines.size()) {
                drawArrow(1, TitleCanvas.screenWidth - 10, y + height - 10);
            }
            // -5 and -7 both close the list without a result.
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return;
            }
            case -7: {
                return;
            }
            case -1: {
                if (--top < 0) {
                    top = 0;
                    break;
                }
                break;
            }
            case -2: {
                // top is kept so that the last page stays full: with 10 lines and 4 visible, top
                // stops at 6. A list shorter than the page never scrolls, because every step down
                // is undone.
                if (++top + visibleLines > lines.size()) {
                    --top;
                    break;
                }
                break;
            }
            }
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
        }
    }

    // Image display
    public static void showImage(final Image image, final int x, final int y) {
        // Redraws the image every frame until the key state reads -5, then resets the key state
        // again on the way out.
        TitleCanvas.instance.resetKeyState();
        while (true) {
            g.drawImage(image, x, y, 0);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
            if (TitleCanvas.instance.getKeyStates() == -5) {
                break;
            }
        }
        TitleCanvas.instance.resetKeyState();
    }

    // Confirmation dialogs
    public static boolean showConfirm(final String text) {
        TitleCanvas.instance.resetKeyState();
        // The choice starts on OK; -4 moves to cancel, -3 moves back to OK and -5 returns the
        // choice. The text box sits at half the screen height and the buttons 50 px below it.
        boolean ok = true;
        while (true) {
            drawTextBox(text, TitleCanvas.screenHeight / 2, true);
            drawOkCancel(TitleCanvas.screenHeight / 2 + 50, ok);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return ok;
            }
            case -4: {
                ok = false;
                continue;
            }
            case -3: {
                ok = true;
                continue;
            }
            }
        }
    }

    public static boolean showYesNo(final String left, final String right) {
        TitleCanvas.instance.resetKeyState();
        // Starts with the right button chosen; -3 selects the left and -4 the right, and -5
        // returns true only when the left one is chosen.
        boolean leftChosen = false;
        while (true) {
            drawYesNoButtons(left, right, TitleCanvas.screenHeight / 2 + 50, leftChosen);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
            switch (TitleCanvas.instance.getKeyStates()) {
            case -5: {
                return leftChosen;
            }
            case -4: {
                leftChosen = false;
                continue;
            }
            case -3: {
                leftChosen = true;
                continue;
            }
            }
        }
    }

    // Yes/No dual buttons
    private static void drawYesNoButtons(final String left, final String right, final int y, final boolean leftChosen) {
        // Each button is two wide characters wide plus 7 px padding per side, and one line plus 8
        // px high; size holds the height, then the width. The buttons sit 10 px either side of the
        // screen centre.
        final int buttonWidth = GameUtil.wideCharWidth() * 2 + 14;
        final int fontHeight = GameUtil.fontHeight();
        final int[] size = new int[2];
        size[0] = fontHeight + 8;
        size[1] = buttonWidth;
        final int[] buttonX = new int[2];
        buttonX[0] = TitleCanvas.screenWidth / 2 - size[1] - 10;
        buttonX[1] = TitleCanvas.screenWidth / 2 + 10;
        drawPanel(DialogRenderer.panelSprite, buttonX[0], y, buttonWidth, size[0]);
        drawPanel(DialogRenderer.panelSprite, buttonX[1], y, buttonWidth, size[0]);
        DialogRenderer.g.setColor(68, 52, 50);
        DialogRenderer.g.drawString(left, buttonX[0] + 7, y + 4, 0);
        DialogRenderer.g.drawString(right, buttonX[1] + 7, y + 4, 0);
        // The chosen label is drawn a second time, in red, over the dark one.
        DialogRenderer.g.setColor(255, 0, 0);
        if (leftChosen) {
            DialogRenderer.g.drawString(left, buttonX[0] + 7, y + 4, 0);
        } else {
            DialogRenderer.g.drawString(right, buttonX[1] + 7, y + 4, 0);
        }
    }

    // OK/Cancel sprite
    public static void drawOkCancel(final int y, final boolean ok) {
        // Frames 0 and 2 are the idle OK and cancel images, and 1 and 3 their highlighted forms.
        // The highlighted one is painted over its idle frame. The two images leave a 2 px gap at
        // the centre.
        final int centerX = TitleCanvas.screenWidth / 2;
        DialogRenderer.okCancelSprite.setFrame(0);
        DialogRenderer.okCancelSprite.setPosition(centerX - 1 - DialogRenderer.okCancelSprite.getWidth(), y);
        DialogRenderer.okCancelSprite.paint(DialogRenderer.g);
        DialogRenderer.okCancelSprite.setFrame(2);
        DialogRenderer.okCancelSprite.setPosition(centerX + 1, y);
        DialogRenderer.okCancelSprite.paint(DialogRenderer.g);
        if (ok) {
            DialogRenderer.okCancelSprite.setFrame(1);
            DialogRenderer.okCancelSprite.setPosition(centerX - 1 - DialogRenderer.okCancelSprite.getWidth(), y);
        } else {
            DialogRenderer.okCancelSprite.setFrame(3);
            DialogRenderer.okCancelSprite.setPosition(centerX + 1, y);
        }
        DialogRenderer.okCancelSprite.paint(DialogRenderer.g);
    }

    // Progress bar
    public static void drawBar(final int length, final int x, final int y) {
        // One sprite per unit of length, stepped 1 px apart so they overlap: frame 0 starts the
        // bar, 2 ends it and 1 fills it. Length 1 gives frame 0 only, and length 0 draws nothing.
        // The bar is offset 7 px right and 15 px down from x, y.
        for (int i = 0; i < length; ++i) {
            if (i == 0) {
                DialogRenderer.barSprite.setFrame(0);
            } else if (i == length - 1) {
                DialogRenderer.barSprite.setFrame(2);
            } else {
                DialogRenderer.barSprite.setFrame(1);
            }
            DialogRenderer.barSprite.setPosition(x + 7 + i, y + 15);
            DialogRenderer.barSprite.paint(DialogRenderer.g);
        }
    }

    // Fade transitions
    public static void fadeToBlack(final int steps) {
        // Alpha rises by 255 / steps per frame, and each frame is drawn before the update. With 5
        // steps the frames use alpha 0, 51, 102, 153 and 204, so the last frame is not fully
        // opaque.
        int color = 0;
        for (int i = 0; i < steps; ++i) {
            drawPixelRows(DialogRenderer.g, DialogRenderer.pixelBuffer, color);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
            // Past 127 the right shift sign-extends, but the left shift keeps only the low eight
            // bits, so the alpha byte still steps correctly.
            final int alpha = color >> 24;
            color = ((alpha + 255 / steps) << 24);
        }
    }

    public static void fadeFromBlack(final int steps) {
        // Starts at opaque black and redraws the party screen under the overlay each frame.
        // -16777216 >> 24 is -1, and -1 - 51 shifted back gives alpha 204, so 5 steps draw alphas
        // 255, 204, 153, 102 and 51.
        int color = -16777216;
        for (int i = 0; i < steps; ++i) {
            PartyScreen.instance.renderFrame();
            drawPixelRows(DialogRenderer.g, DialogRenderer.pixelBuffer, color);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
            final int alpha = color >> 24;
            color = ((alpha - 255 / steps) << 24);
        }
    }

    public static void drawPixelRows(final Graphics g, final int[] rgb, final int rgbValue) {
        // Fills the buffer with the colour, then blends one buffer row onto each clip-height row
        // with processAlpha true. The buffer must be at least the clip width long, since that many
        // pixels are read per row.
        fillArray(rgb, rgbValue);
        for (int i = 0; i < g.getClipHeight(); ++i) {
            g.drawRGB(rgb, 0, rgb.length, 0, i, g.getClipWidth(), 1, true);
        }
    }

    public static void fillScreen(final int color) {
        DialogRenderer.g.setColor(color);
        // Fills from the origin for the clip's width and height.
        DialogRenderer.g.fillRect(0, 0, DialogRenderer.g.getClipWidth(), DialogRenderer.g.getClipHeight());
    }

    /**
     * Checks only the first element, which is enough while the array is filled only through this
     * method; the array must be non-empty.
     */
    private static void fillArray(final int[] array, final int value) {
        // Skipped when the buffer already holds this value
        if (array[0] != value) {
            for (int i = array.length - 1; i >= 0; --i) {
                array[i] = value;
            }
        }
    }

    // Rolling number animation
    public static void drawRollingNumber(final Sprite sprite, int value, final int x, final int y) {
        // Splits value into decimal digits stored right-aligned in the four slots; 305 puts 3, 0
        // and 5 in slots 1 to 3. Zero counts as one digit, and only values up to 9999 fit. Each
        // digit starts half a sprite height higher than the digit to its right.
        int digitCount = 0;
        if (value == 0) {
            ++digitCount;
            DialogRenderer.digitValues[3] = 0;
            DialogRenderer.digitYs[3] = y - 1 * sprite.getHeight() / 2;
        }
        while (value > 0) {
            ++digitCount;
            DialogRenderer.digitValues[4 - digitCount] = (byte) (value % 10);
            DialogRenderer.digitYs[4 - digitCount] = y - digitCount * sprite.getHeight() / 2;
            value /= 10;
        }
        // risen is the first slot still climbing and landed is the first slot still falling; the
        // loop ends once every used slot has landed.
        int risen = 4 - digitCount;
        int landed = 4 - digitCount;
        // Terrain is drawn once into the back buffer; each frame copies that buffer to the screen
        // and redraws objects over it before the digits.
        PartyScreen.instance.grid.drawTerrain(TitleCanvas.instance.bufferGraphics);
        while (landed != 4) {
            TitleCanvas.instance.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
            PartyScreen.instance.grid.drawObjects();
            for (int i = 3; i >= 4 - digitCount; --i) {
                // Digits step by the sprite width minus 3 px, so they overlap slightly. With that
                // step s, one digit lands at x + s; two at x + 10 and x + s + 10; three at x, x +
                // s and x + 2s; and four start one step left of x.
                int digitX = x + i * (sprite.getWidth() - 3);
                switch (digitCount) {
                case 1: {
                    digitX -= (sprite.getWidth() - 3) * 2;
                    break;
                }
                case 2: {
                    digitX -= (sprite.getWidth() - 3) * 2 - 10;
                    break;
                }
                case 3: {
                    digitX -= sprite.getWidth() - 3;
                    break;
                }
                case 4: {
                    digitX -= sprite.getWidth() - 3;
                    break;
                }
                }
                // Each slot holds a single digit, so drawDigits paints just one frame.
                drawDigits(sprite, DialogRenderer.digitValues[i], digitX, DialogRenderer.digitYs[i]);
            }
            // Climbing phase: slots move up 2 px per frame until they reach two sprite heights
            // above y. The leftmost digits start highest, so they turn first.
            for (int j = risen; j < DialogRenderer.digitYs.length; ++j) {
                if (DialogRenderer.digitYs[j] <= y - 4 * sprite.getHeight() / 2) {
                    risen = j + 1;
                } else {
                    DialogRenderer.digitYs[j] -= 2;
                }
            }
            // Falling phase: only slots that have turned move down, 2 px per frame, until they
            // reach y. With 20 px sprites, y at 100 and one digit, the digit starts at 90, climbs
            // to 60 in 15 frames, then falls to about 100 in 20.
            for (int k = landed; k < DialogRenderer.digitYs.length; ++k) {
                if (k < risen) {
                    if (DialogRenderer.digitYs[k] >= y) {
                        landed = k + 1;
                    } else {
                        DialogRenderer.digitYs[k] += 2;
                    }
                }
            }
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(10);
        }
    }

    // Digit rendering, right to left from the given position
    public static void drawDigits(final Sprite sprite, int value, final int x, final int y) {
        // Paints the lowest digit at x and each higher digit one sprite width further left, so x
        // marks the rightmost digit; 305 paints frames 5, 0 and 3 moving leftward. Zero paints
        // frame 0, and negative values paint nothing.
        sprite.setPosition(x, y);
        if (value == 0) {
            sprite.setFrame(value);
            sprite.paint(DialogRenderer.g);
        }
        while (value > 0) {
            sprite.setFrame(value % 10);
            sprite.paint(DialogRenderer.g);
            value /= 10;
            sprite.move(-sprite.getWidth(), 0);
        }
    }

    // Slide-in panels
    public static void slideInPanels(final Sprite sprite, final int x, final int y) {
        // Shows sprite frames 0 to 2 side by side, each starting half a sprite height lower than
        // the one to its left. They rise and fall by the same rule as drawRollingNumber until all
        // three settle at y. This overwrites the first three digitYs slots.
        DialogRenderer.digitYs[0] = y - 2 * sprite.getHeight() / 2;
        DialogRenderer.digitYs[1] = y - 1 * sprite.getHeight() / 2;
        DialogRenderer.digitYs[2] = y - 0 * sprite.getHeight() / 2;
        int risen = 0;
        int landed = 0;
        PartyScreen.instance.grid.drawTerrain(TitleCanvas.instance.bufferGraphics);
        while (landed != 3) {
            TitleCanvas.instance.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
            PartyScreen.instance.grid.drawObjects();
            for (int k = 2; k >= 0; --k) {
                sprite.setFrame(k);
                sprite.setPosition(x + k * sprite.getWidth(), DialogRenderer.digitYs[k]);
                sprite.paint(DialogRenderer.g);
            }
            for (int l = risen; l < 3; ++l) {
                if (DialogRenderer.digitYs[l] <= y - 4 * sprite.getHeight() / 2) {
                    risen = l + 1;
                } else {
                    DialogRenderer.digitYs[l] -= 2;
                }
            }
            for (int m = landed; m < 3; ++m) {
                if (m < risen) {
                    if (DialogRenderer.digitYs[m] >= y) {
                        landed = m + 1;
                    } else {
                        DialogRenderer.digitYs[m] += 2;
                    }
                }
            }
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(30);
        }
    }

    // Credits
    public static void scrollCredits(final Vector lines) {
        // Lines start at the bottom of the screen and move up 1 px every 33 ms. The loop ends when
        // top reaches minus the block height, or when any non-zero key state is read, and a
        // one-second pause follows either way. Text goes through TitleCanvas.instance.graphics at
        // the TitleCanvas offsets.
        final int size = lines.size();
        final int wideCharWidth = GameUtil.wideCharWidth();
        final int fontHeight = GameUtil.fontHeight();
        final int endY = -GameUtil.fontHeight() * size;
        int top = TitleCanvas.screenHeight;
        String line = null;
        TitleCanvas.instance.resetKeyState();
        while (top > endY) {
            fillScreen(0);
            TitleCanvas.instance.graphics.setColor(255, 255, 255);
            for (int i = 0; i < size; ++i) {
                line = (String) lines.elementAt(i);
                TitleCanvas.instance.graphics.drawString(line, TitleCanvas.offsetX + wideCharWidth, TitleCanvas.offsetY + fontHeight * i + top, 0);
            }
            // Black strips one line high at the top and bottom mask text as it enters and leaves
            // the screen.
            TitleCanvas.instance.graphics.setColor(0, 0, 0);
            TitleCanvas.instance.graphics.fillRect(0, 0, TitleCanvas.screenWidth, fontHeight);
            TitleCanvas.instance.graphics.fillRect(0, TitleCanvas.screenHeight - fontHeight, TitleCanvas.screenWidth, fontHeight);
            --top;
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(33);
            if (TitleCanvas.instance.getKeyStates() != 0) {
                break;
            }
        }
        GameUtil.sleep(1000);
    }
}
