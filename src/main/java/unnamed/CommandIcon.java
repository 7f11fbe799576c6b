/*
 * A Sprite tagged with a kind code, whose fixed switch tables give a move cost and defense, evade,
 * fire, ice and thunder bonuses. drawBonuses renders those five bonuses as a strip of icons and
 * digits. Kinds outside 1 to 7 get a move cost of -1 and zero for every bonus.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CommandIcon extends Sprite {

    /**
     * Selects the row in every switch table. For example, kind 4 gives move cost 2, defense 20,
     * evade -20, fire -15, ice 20 and thunder -15.
     */
    public byte kind;

    public byte rowOffset;

    public CommandIcon(Image image, int frameWidth, int frameHeight, byte kind) {
        super(image, frameWidth, frameHeight);
        this.kind = kind;
        // How far the frame extends beyond one tile height. For example, a 24-pixel frame with a
        // TILE_HEIGHT of 16 would give 8. The value is stored as a byte.
        this.rowOffset = (byte) (frameHeight - DistanceCalc.TILE_HEIGHT);
    }

    public final void drawBonuses(Sprite digits, int x, int y, boolean active) {
        // When active, a full-width panel 16 pixels high is drawn at the top of the screen as a
        // background. The strip itself is still placed at x, y.
        if (active) {
            DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, 0, TitleCanvas.screenWidth, 16);
        }
        // The inset of 3 and 1 pixels and the fixed offsets below lay out five icon-and-number
        // pairs from left to right: defense, evade, fire, ice, thunder.
        x = x + 3;
        y = y + 1;
        PartyScreen.instance.drawStatusIcon(5, x, y);
        DialogRenderer.drawDigits(digits, getDefenseBonus(), x + 31, y + 3);
        PartyScreen.instance.drawStatusIcon(9, x + 40, y);
        DialogRenderer.drawDigits(digits, getEvadeBonus(), x + 71, y + 3);
        PartyScreen.instance.drawElementIcon(0, x + 81, y + 1);
        DialogRenderer.drawDigits(digits, getFireBonus(), x + 100, y + 3);
        PartyScreen.instance.drawElementIcon(1, x + 112, y + 1);
        DialogRenderer.drawDigits(digits, getIceBonus(), x + 131, y + 3);
        PartyScreen.instance.drawElementIcon(2, x + 139, y + 1);
        DialogRenderer.drawDigits(digits, getThunderBonus(), x + 162, y + 3);
    }

    public final int getMoveCost() {
        switch (this.kind) {
            case 5:
                return 1;
            case 1:
                return 1;
            case 3:
                return 2;
            case 6:
                return 2;
            case 7:
                return 1;
            case 4:
                return 2;
            case 2:
                return 1;
            default:
                // -1 is returned for every kind without a cost entry.
                return -1;
        }
    }

    private int getDefenseBonus() {
        switch (this.kind) {
            case 5:
                return 15;
            case 1:
                return 0;
            case 3:
                return -10;
            case 6:
                return -10;
            case 7:
                return 10;
            case 4:
                return 20;
            case 2:
                return 10;
            default:
                return 0;
        }
    }

    private int getEvadeBonus() {
        switch (this.kind) {
            case 5:
                return 10;
            case 1:
                return 10;
            case 3:
                return -10;
            case 7:
                return -10;
            case 6:
                return -10;
            case 4:
                return -20;
            case 2:
                return 0;
            default:
                return 0;
        }
    }

    public final int getFireBonus() {
        switch (this.kind) {
            case 1:
                return 0;
            case 2:
                return 10;
            case 3:
                return -10;
            case 6:
                return 0;
            case 7:
                return 10;
            case 4:
                return -15;
            case 5:
                return 0;
        }
        return 0;
    }

    public final int getIceBonus() {
        switch (this.kind) {
            case 3:
                return 20;
            case 4:
                return 20;
            case 1:
                return 0;
            case 2:
                return 0;
            case 5:
                return 0;
            case 6:
                return 0;
            case 7:
                return 0;
        }
        return 0;
    }

    public final int getThunderBonus() {
        // Kind 6 has no case here and falls through to 0, the same as unknown kinds.
        switch (this.kind) {
            case 5:
                return 15;
            case 1:
                return 10;
            case 3:
                return -10;
            case 7:
                return 10;
            case 4:
                return -15;
            case 2:
                return 0;
        }
        return 0;
    }
}
