package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleTest extends GameDriver {

    @Test
    public void menuWrapsWithTheArrowKeys() {
        startToTitleMenu();
        assertEquals(0, TitleCanvas.instance.textSprite.getFrame());
        press(UP);
        press(UP);
        assertEquals(4, TitleCanvas.instance.textSprite.getFrame());
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(1, TitleCanvas.instance.textSprite.getFrame());
    }
}
