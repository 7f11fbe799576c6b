/*
 * Reads one HP or MP change and applies it to units in the shared PartyScreen. The kind byte
 * chooses the targets: one looked-up unit for 0 and 1, every entry with team -1 for 2, every other
 * entry for 3. For each target, stat and mode choose what is set: HP or MP, either to a fixed
 * value or to a percentage of the maximum. A unit left not alive after an HP change is removed
 * from the battle menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemEffect {

    public byte kind;
    public byte unitId;
    public byte teamId;
    public byte slot;
    public byte stat;
    public short value;
    public byte mode;

    public ItemEffect(DataInputStream stream) {
        readEffect(stream);
    }

    private void readEffect(DataInputStream stream) {
        try {
            this.kind = stream.readByte();
            this.unitId = stream.readByte();
            this.teamId = stream.readByte();
            this.slot = stream.readByte();
            this.stat = stream.readByte();
            this.value = stream.readShort();
            this.mode = stream.readByte();
            // skipped flag
            stream.readBoolean();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        int i;
        BattleUnit u;

        if (this.kind == 0 || this.kind == 1) {
            u = PieceFactory.findUnit(this.kind, this.unitId, this.teamId, this.slot);
            applyTo(u);
        } else if (this.kind == 2) {
            // Walks from the last index down, so if the current element is taken out of entries,
            // no element still to be visited moves to a lower index.
            for (i = PartyScreen.instance.entries.size() - 1; i >= 0; i--) {
                u = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
                if (u.teamId == -1) {
                    applyTo(u);
                }
            }
        } else if (this.kind == 3) {
            for (i = PartyScreen.instance.entries.size() - 1; i >= 0; i--) {
                u = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
                if (u.teamId != -1) {
                    applyTo(u);
                }
            }
        }
    }

    private void applyTo(BattleUnit u) {
        // Only stat 0 (HP) and stat 1 (MP), with mode 0 or 1, change anything. Any other value
        // leaves the unit as it is.
        switch (this.stat) {
            case 0:
                if (this.mode == 0) {
                    u.unitData.setCurrentHp(this.value);
                    if (!u.isAlive()) {
                        PartyScreen.instance.battleMenu.removeUnit(u);
                    }
                } else if (this.mode == 1) {
                    // Mode 1 treats value as a percentage of the maximum, using integer division.
                    // Example: max HP 250 and value 40 gives 250 * 40 / 100 = 100. A value of 0
                    // leaves the unit with 0 HP, so it is removed.
                    u.unitData.setCurrentHp(u.unitData.getMaxHp() * this.value / 100);
                    if (!u.isAlive()) {
                        PartyScreen.instance.battleMenu.removeUnit(u);
                    }
                }
                break;
            case 1:
                if (this.mode == 0) {
                    u.unitData.setCurrentMp(this.value);
                } else if (this.mode == 1) {
                    u.unitData.setCurrentMp(u.unitData.getMaxMp() * this.value / 100);
                }
                break;
        }
    }
}
