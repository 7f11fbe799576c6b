/*
 * Changes the AI of one unit. Four stream bytes identify the unit, which PieceFactory.findUnit
 * looks up, and a fifth gives the new AI id. apply stores the id in the unit's data and loads the
 * matching AI from the data store, so the stored id and the loaded AI stay in step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileChange {
  public byte kind;
  public byte unitId;
  public byte teamId;
  public byte slot;
  public byte aiId;

  public TileChange(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      this.kind = stream.readByte();
      this.unitId = stream.readByte();
      this.teamId = stream.readByte();
      this.slot = stream.readByte();
      this.aiId = stream.readByte();
    } catch (final IOException ex) {
      ex.printStackTrace();
    }
  }

  public final void apply() {
    final BattleUnit unit = PieceFactory.findUnit(this.kind, this.unitId, this.teamId, this.slot);
    unit.unitData.aiId = this.aiId;
    unit.ai = TitleCanvas.instance.dataStore.loadAi(unit.unitData.aiId);
  }
}
