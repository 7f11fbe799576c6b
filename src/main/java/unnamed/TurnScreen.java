/*
 * Runs the map phase outside battle. It places the party leader at the saved position, runs the
 * map's start events for a new game, then loops a six-command bar until running is cleared or the
 * settings menu asks to leave. Moving walks the unit along a chosen path, runs the map's turn
 * events after each step, and stores the final cell in the save data. saveGame writes five records
 * to the "bigmaprms" store, and loadGame reads back record 5 and clears fresh, so the next
 * runPhase skips the start events.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class TurnScreen {
  public PartyScreen game;
  public DistanceCalc mapState;
  public MenuCursor cursor;
  public TitleCanvas canvas;
  public Graphics graphics;
  /**
   * The party's first member, walking on the map; EventTrigger.checkPosition reads it when there
   * is no battle menu.
   */
  public BattleUnit unit;
  /**
   * Cleared by the "overbattle" and "GameOver" events to end the command loop.
   */
  public boolean running = true;
  /**
   * Stays true until loadGame runs, and decides whether the start events run in runPhase.
   */
  public boolean fresh = true;

  public TurnScreen(final PartyScreen partyScreen) {
    this.game = partyScreen;
    this.mapState = partyScreen.grid;
    this.canvas = partyScreen.game;
    this.cursor = partyScreen.cursor;
    this.graphics = partyScreen.graphics;
  }

  public final void runPhase() {
    (this.unit = (BattleUnit)this.game.saveData.party.firstElement()).moveTo(PartyScreen.instance.saveData.position[0], PartyScreen.instance.saveData.position[1]);
    // position holds column, row and facing at indexes 0, 1 and 2.
    this.unit.setDirection(PartyScreen.instance.saveData.position[2]);
    this.game.entries.addElement(this.unit);
    if (this.unit != null) {
      this.cursor.cellX = this.unit.col;
      this.cursor.cellY = this.unit.row;
    }
    if (this.fresh) {
      this.mapState.startEvents.run();
    }
    // The start events are dropped after the first phase whether or not they ran, so they run at
    // most once.
    this.mapState.startEvents = null;
    // 2 comes only from the settings menu's leave choice; setting finished also stops any later
    // event lists.
    if (this.runMainMenu() == 2) {
      this.game.finished = true;
    }
  }

  /**
   * Map command menu: move, unit list, trade, hunt, settings and upload.
   * The command bar sits at two thirds of the screen height, icons 22px apart,
   * with the label of the highlighted command drawn 20px below it.
   *
   * @return 2 when the settings menu asks to leave the map, else 0
   */
  private byte runMainMenu() {
    // The bar sits at two thirds of the screen height, using integer division: a height of 320
    // gives 106 * 2 = 212. Its six slots run from barX to barX + 110.
    int barY = (TitleCanvas.screenHeight / 3) * 2;
    int barX = TitleCanvas.offsetX + 13;
    int commandIndex = 0;
    this.canvas.resetKeyState();
    final boolean chapterCleared = TitleCanvas.isChapterCleared();
    while (this.running) {
      this.mapState.cursorVisible = false;
      this.game.renderFrame();
      this.game.drawCommandIcon(10, barX, barY);
      this.game.drawCommandIcon(11, barX + 22, barY);
      // A locked command draws a placeholder icon but can still be selected, and confirming it
      // only shows a message.
      if (TitleCanvas.isShopOpen()) {
        this.game.drawCommandIcon(12, barX + 44, barY);
      }
      else {
        this.game.drawNoIcon(1, barX + 44, barY);
      }
      if (TitleCanvas.isHuntOpen()) {
        this.game.drawCommandIcon(13, barX + 66, barY);
      }
      else {
        this.game.drawNoIcon(2, barX + 66, barY);
      }
      this.game.drawCommandIcon(9, barX + 88, barY);
      if (chapterCleared) {
        this.game.drawCommandIcon(15, barX + 110, barY);
      }
      else {
        this.game.drawNoIcon(3, barX + 110, barY);
      }
      // Icon 0 is drawn over the current slot as the highlight; for index 3 it lands at barX + 66.
      this.game.drawCommandIcon(0, barX + commandIndex * 22, barY);
      switch (commandIndex) {
        case 0: {
          DialogRenderer.drawLabel("移動", barY + 20);
          break;
        }
        case 1: {
          DialogRenderer.drawLabel("部隊", barY + 20);
          break;
        }
        case 2: {
          DialogRenderer.drawLabel("交易", barY + 20);
          break;
        }
        case 3: {
          DialogRenderer.drawLabel("獵捕", barY + 20);
          break;
        }
        case 4: {
          DialogRenderer.drawLabel("設定", barY + 20);
          break;
        }
        case 5: {
          DialogRenderer.drawLabel("上傳", barY + 20);
          break;
        }
      }
      this.game.drawMoney();
      this.canvas.flushGraphics();
      switch (this.canvas.getKeyStates()) {
        // Key -4 moves right and -3 moves left, clamped to 0 through 5 with no wrapping.
        case -4: {
          if (++commandIndex >= 6) {
            commandIndex = 5;
            break;
          }
          break;
        }
        case -3: {
          if (--commandIndex < 0) {
            commandIndex = 0;
            break;
          }
          break;
        }
        case -5: {
          // The key state is reset before and after each command, so the confirming press does not
          // carry into the sub-screen or back into this loop.
          this.canvas.resetKeyState();
          switch (commandIndex) {
            case 0: {
              this.moveUnit();
              break;
            }
            case 1: {
              this.selectUnit();
              break;
            }
            case 2: {
              if (TitleCanvas.isShopOpen()) {
                new ItemScreen(this.game, this.graphics).run();
                break;
              }
              DialogRenderer.showMessage("目前無法使用");
              break;
            }
            case 3: {
              if (TitleCanvas.isHuntOpen()) {
                new CaptureListScreen(this.canvas, this.graphics).showCaptureList();
                break;
              }
              DialogRenderer.showMessage("目前無法使用");
              break;
            }
            case 4: {
              // A settings result of 6 returns right away, skipping the trailing key reset.
              if (new OptionsMenu(this).runMenu() == 6) {
                return 2;
              }
              break;
            }
            case 5: {
              if (chapterCleared) {
                new SaveLoadScreen(false);
                break;
              }
              DialogRenderer.showMessage("您還沒全破喔！");
              break;
            }
          }
          this.canvas.resetKeyState();
          break;
        }
      }
      GameUtil.sleep(30);
    }
    // Reached when running is cleared, for example by an "overbattle" or "GameOver" event fired
    // during a walk.
    return 0;
  }

  private void moveUnit() {
    this.mapState.cursorVisible = true;
    // The spread starts from the unit's own cell before the cursor waits for a target; clearFlags
    // at the end runs whether or not the move goes ahead.
    this.unit.spreadMove((short)(this.mapState.mapSize * 4), (byte)99, this.unit.col, this.unit.row);
    // Only a result of 1 starts a walk; any other result just ends the move.
    if (this.cursor.waitForSelection() == 1) {
      this.mapState.cursorVisible = false;
      this.unit.buildPath(this.cursor.selectedX, this.cursor.selectedY);
      while (this.unit.playNextStep()) {
        // Turn events run after every step, so a trigger with a col/row condition can fire partway
        // through the walk as the unit passes its cell.
        this.mapState.turnEvents.run();
      }
      // The save position and the cursor are updated only after the whole walk ends.
      this.game.saveData.position[0] = this.unit.col;
      this.game.saveData.position[1] = this.unit.row;
      this.game.cursor.cellX = this.unit.col;
      this.game.cursor.cellY = this.unit.row;
    }
    this.mapState.clearFlags();
  }

  private void selectUnit() {
    int listIdx = 0;
    this.canvas.resetKeyState();
    while (true) {
      this.game.drawUnitList(PartyScreen.instance.saveData.party, listIdx);
      this.canvas.flushGraphics();
      switch (this.canvas.getKeyStates()) {
        case -2: {
          // The list index is clamped to the party size with no wrapping.
          if (++listIdx >= PartyScreen.instance.saveData.party.size()) {
            listIdx = PartyScreen.instance.saveData.party.size() - 1;
            break;
          }
          break;
        }
        case -1: {
          if (--listIdx < 0) {
            listIdx = 0;
            break;
          }
          break;
        }
        case -5: {
          // A cancel returns -1, which matches no case, so control goes back to the list.
          final int command = this.selectUnitCommand(listIdx);
          final BattleUnit battleUnit = (BattleUnit)PartyScreen.instance.saveData.party.elementAt(listIdx);
          switch (command) {
            case 0: {
              this.game.showActorMenu(battleUnit);
              break;
            }
            case 1: {
              new InventoryScreen(this.game, battleUnit).run();
              break;
            }
            case 2: {
              if (TitleCanvas.isForgeOpen()) {
                new FusionMenu(this.game, battleUnit).run();
                break;
              }
              DialogRenderer.showMessage("目前不可使用");
              break;
            }
          }
          break;
        }
        case -7: {
          // Key -7 leaves the list, releasing each party member's face image before asking for
          // garbage collection.
          for (int i = 0; i < PartyScreen.instance.saveData.party.size(); ++i) {
            ((BattleUnit)PartyScreen.instance.saveData.party.elementAt(i)).faceImage = null;
          }
          System.gc();
          return;
        }
      }
      GameUtil.sleep(30);
    }
  }

  private int selectUnitCommand(final int unitIndex) {
    int cmdIdx = 0;
    this.canvas.resetKeyState();
    // Centres three icons: a width of 240 with 24-pixel icons gives (240 - 72) / 2 = 84.
    final int startX = (TitleCanvas.screenWidth - this.game.commandIcon.getWidth() * 3) / 2;
    final int iconY = TitleCanvas.screenHeight / 2;
    while (true) {
      this.game.drawUnitList(PartyScreen.instance.saveData.party, unitIndex);
      this.game.drawCommandIcon(5, startX, iconY);
      this.game.drawCommandIcon(6, startX + 1 * this.game.commandIcon.getWidth(), iconY);
      if (TitleCanvas.isForgeOpen()) {
        this.game.drawCommandIcon(14, startX + 2 * this.game.commandIcon.getWidth(), iconY);
      }
      else {
        this.game.drawNoIcon(0, startX + 2 * this.game.commandIcon.getWidth(), iconY);
      }
      this.game.drawCommandIcon(0, startX + cmdIdx * this.game.commandIcon.getWidth(), iconY);
      switch (cmdIdx) {
        case 0: {
          DialogRenderer.drawLabel("狀態", iconY + 20);
          break;
        }
        case 1: {
          DialogRenderer.drawLabel("裝備", iconY + 20);
          break;
        }
        case 2: {
          DialogRenderer.drawLabel("煉武", iconY + 20);
          break;
        }
      }
      this.canvas.flushGraphics();
      switch (this.canvas.getKeyStates()) {
        case -4: {
          if (++cmdIdx >= 3) {
            cmdIdx = 2;
            break;
          }
          break;
        }
        case -3: {
          if (--cmdIdx < 0) {
            cmdIdx = 0;
            break;
          }
          break;
        }
        case -5: {
          // Returns 0 for status, 1 for equipment and 2 for forging, matching the slot order.
          return cmdIdx;
        }
        case -7: {
          return -1;
        }
      }
      GameUtil.sleep(30);
    }
  }

  /**
   * Writes map name, event flags, map data, units and the enemy group's flags to
   * records 1-5 of "bigmaprms", drawing a progress bar along the way.
   */
  public final void saveGame() {
    try {
      // The bar is redrawn at 14, 28, 42, 57 and 100 after each record. An exception at any step
      // skips the rest, and the records already written stay written.
      final Image barImage = GameUtil.loadImage("/images/title/savebar.png");
      final Image doneImage = GameUtil.loadImage("/images/title/savebar_ok.png");
      final int centerX = GameUtil.centerX(barImage.getWidth());
      final int centerY = GameUtil.centerY(barImage.getHeight());
      this.graphics.drawImage(barImage, centerX, centerY, 0);
      this.canvas.flushGraphics();
      // Record order: 1 map name bytes in the platform's default encoding, 2 event flags, 3 event
      // counters, 4 save data bytes, 5 the output of buildSaveData.
      GameUtil.saveRecord("bigmaprms", this.mapState.mapName.getBytes(), 1);
      DialogRenderer.drawBar(14, centerX, centerY);
      this.canvas.flushGraphics();
      GameUtil.saveRecord("bigmaprms", TitleCanvas.instance.eventFlags, 2);
      DialogRenderer.drawBar(28, centerX, centerY);
      this.canvas.flushGraphics();
      GameUtil.saveRecord("bigmaprms", TitleCanvas.instance.eventCounters, 3);
      DialogRenderer.drawBar(42, centerX, centerY);
      this.canvas.flushGraphics();
      GameUtil.saveRecord("bigmaprms", PartyScreen.instance.saveData.toBytes(), 4);
      DialogRenderer.drawBar(57, centerX, centerY);
      this.canvas.flushGraphics();
      GameUtil.saveRecord("bigmaprms", buildSaveData(), 5);
      DialogRenderer.drawBar(100, centerX, centerY);
      this.canvas.flushGraphics();
      DialogRenderer.showImage(doneImage, centerX, centerY);
      System.gc();
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds the content of record 5, read back by loadGame:
   * the enemy group's flags byte followed by the current map name as UTF.
   *
   * @return the bytes, or null on any exception
   */
  private static byte[] buildSaveData() {
    try {
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      // The flags byte comes first and the UTF name second, and loadGame must read them in that
      // same order.
      dataOutputStream.writeByte(PartyScreen.instance.grid.turnEvents.flags);
      dataOutputStream.writeUTF(PartyScreen.instance.grid.mapName);
      dataOutputStream.flush();
      final byte[] byteArray = byteArrayOutputStream.toByteArray();
      dataOutputStream.close();
      byteArrayOutputStream.close();
      return byteArray;
    } catch (final Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public final void loadGame() {
    // fresh is cleared before reading, so the start events are skipped even if the read fails.
    this.fresh = false;
    try {
      final RecordStore store = GameUtil.openRecordStore("bigmaprms");
      // Only record 5 is read here. Any exception, such as a missing store or record, is printed,
      // and fields not yet read keep their old values.
      final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(5)));
      this.game.grid.turnEvents.flags = dataInputStream.readByte();
      this.game.grid.mapName = dataInputStream.readUTF();
      dataInputStream.close();
      store.closeRecordStore();
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }
}
