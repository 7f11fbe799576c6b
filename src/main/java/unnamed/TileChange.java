package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileChange {
  public byte mapX;
  public byte mapY;
  public byte layer;
  public byte tileType;
  public byte value;

  public TileChange(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      this.mapX = stream.readByte();
      this.mapY = stream.readByte();
      this.layer = stream.readByte();
      this.tileType = stream.readByte();
      this.value = stream.readByte();
    } catch (final IOException ex) {
      ex.printStackTrace();
    }
  }

  public final void apply() {
    final BattleUnit unitAt = PieceFactory.findUnit(this.mapX, this.mapY, this.layer, this.tileType);
    unitAt.unitData.aiId = this.value;
    unitAt.turnScheduler = TitleCanvas.instance.dataStore.loadAi(unitAt.unitData.aiId);
  }
}
