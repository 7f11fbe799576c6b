/*
 * Holds a conditional event block read from a stream: up to five conditions (battle turn, global
 * flag, actor group flag, counter threshold, current unit's cell) and an ordered list of events. A
 * negative value in a condition field turns that condition off, and trigger fires the list only
 * when every active condition holds. readEvent is the shared parser that maps a type byte to an
 * event object, and ChoiceMenu also uses it for its per-label lists. fireEvents is the shared
 * interpreter that runs each object by its runtime class, reading and changing global state
 * through TitleCanvas.instance and PartyScreen.instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class EventTrigger {
  /**
   * Battle turn on which the block may fire, compared with the battle menu's turnCount; negative
   * means any turn.
   */
  public byte turn = -1;
  /**
   * Index into TitleCanvas.eventFlags that must hold 1 or more; negative means no flag is
   * required.
   */
  public byte flagIndex = -1;
  /**
   * Flag index checked on the ActorGroup passed to trigger; negative skips the check.
   */
  public byte groupFlag = -1;
  /**
   * Index into TitleCanvas.eventCounters; requiredCount is the minimum for that counter and is
   * ignored while this is negative.
   */
  public byte countIndex = -1;
  public byte requiredCount;
  /**
   * Map cell the current unit must stand on. Only col decides whether the check is active, and row
   * is compared only when it is.
   */
  public byte col = -1;
  public byte row = -1;
  public Vector events = new Vector();

  public EventTrigger(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      // The stream values overwrite the -1 defaults in a fixed order: seven condition bytes, then
      // an event count and that many typed events.
      this.turn = stream.readByte();
      this.flagIndex = stream.readByte();
      this.groupFlag = stream.readByte();
      this.countIndex = stream.readByte();
      this.requiredCount = stream.readByte();
      this.col = stream.readByte();
      this.row = stream.readByte();
      final byte count = stream.readByte();
      // The count is a signed byte, so a negative value reads no events.
      for (int i = 0; i < count; ++i) {
        readEvent(this.events, stream, stream.readByte());
      }
    } catch (final IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Reads one event of the given type from the stream and adds it to {@code container}.
   * Types 23, 29, 32 and 33 are stored as the string commands "overbattle",
   * "PASSALL", "GameOver" and "ConnectWeb"; unknown types add nothing.
   */
  public static void readEvent(final Vector container, final DataInputStream dis, final byte type) {
    // Each constructor consumes its own fields, so type codes must match the data exactly, and
    // renumbering a case changes how existing data parses. The four string commands consume no
    // bytes after the type byte.
    switch (type) {
      case 0: {
        container.addElement(new EnemySpawn(dis));
        break;
      }
      case 1: {
        container.addElement(new StageScript(dis));
        break;
      }
      case 2: {
        container.addElement(new MessageBox(dis));
        break;
      }
      case 3: {
        container.addElement(new BattleEvent(dis));
        break;
      }
      case 4: {
        container.addElement(new ScreenEvent(dis));
        break;
      }
      case 5: {
        container.addElement(new TextSet(dis));
        break;
      }
      case 6: {
        container.addElement(new EntryTable(dis));
        break;
      }
      case 7: {
        container.addElement(new PartyChange(dis));
        break;
      }
      case 8: {
        container.addElement(new EquipSetup(dis));
        break;
      }
      case 9: {
        container.addElement(new ActionRecord(dis));
        break;
      }
      case 10: {
        container.addElement(new ActorSpawn(dis));
        break;
      }
      case 11: {
        container.addElement(new ValueEvent(dis));
        break;
      }
      case 12: {
        container.addElement(new ItemEffect(dis));
        break;
      }
      case 13: {
        container.addElement(new ItemChange(dis));
        break;
      }
      case 14: {
        container.addElement(new ItemReward(dis));
        break;
      }
      case 15: {
        container.addElement(new VariableEvent(dis));
        break;
      }
      case 16: {
        container.addElement(new Event(dis));
        break;
      }
      case 17: {
        container.addElement(new LevelChange(dis));
        break;
      }
      case 18: {
        container.addElement(new SetFlagEvent(dis));
        break;
      }
      case 19: {
        container.addElement(new FlagRecord(dis));
        break;
      }
      case 20: {
        container.addElement(new ChoiceMenu(dis));
        break;
      }
      case 21: {
        container.addElement(new MessageEvent(dis));
        break;
      }
      case 22: {
        container.addElement(new RewardScreen(dis));
        break;
      }
      case 23: {
        container.addElement("overbattle");
        break;
      }
      case 24: {
        container.addElement(new RandomTable(dis));
        break;
      }
      case 25: {
        container.addElement(new GameLoader(dis));
        break;
      }
      case 26: {
        container.addElement(new FlagEffect(dis));
        break;
      }
      case 27: {
        container.addElement(new TriggerRule(dis));
        break;
      }
      case 28: {
        container.addElement(new BranchTrigger(dis));
        break;
      }
      case 29: {
        container.addElement("PASSALL");
        break;
      }
      case 30: {
        container.addElement(new EffectRecord(dis));
        break;
      }
      case 31: {
        container.addElement(new ThresholdBranch(dis));
        break;
      }
      case 32: {
        container.addElement("GameOver");
        break;
      }
      case 33: {
        container.addElement("ConnectWeb");
        break;
      }
      case 34: {
        container.addElement(new RepeatEvent(dis));
        break;
      }
      case 35: {
        container.addElement(new TileChange(dis));
        break;
      }
      case 36: {
        container.addElement(new TeleportEvent(dis));
        break;
      }
    }
  }

  /**
   * Event engine: checks all trigger conditions and fires events if matched.
   */
  public final boolean trigger(final ActorGroup actorGroup) {
    // The checks run left to right and stop at the first false one. Example: turn 3 with every
    // other field -1 fires only when the battle turn count is 3, and the method then returns true.
    if (this.checkTurn() && checkFlag(this.flagIndex) && checkGroupFlag(actorGroup, this.groupFlag)
      && checkCount(this.countIndex, this.requiredCount) && this.checkPosition()) {
      fireEvents(this.events, actorGroup);
      return true;
    }
    return false;
  }

  private boolean checkTurn() {
    // Any negative turn disables the check; turn 0 matches only when turnCount is 0.
    if (this.turn >= 0) {
      if (this.turn == PartyScreen.instance.battleMenu.turnCount) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true if flag is not required, or if flag {@code index} is set
   */
  public static boolean checkFlag(final int index) {
    if (index >= 0) {
      // A flag counts as set at 1 or above, so 0 and negative values both fail.
      if (TitleCanvas.instance.eventFlags[index] >= 1) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  public static boolean checkGroupFlag(final ActorGroup actorGroup, final int index) {
    if (index >= 0) {
      // The decision is delegated entirely to the group's own flag lookup.
      return actorGroup.hasFlag(index);
    }
    return true;
  }

  public static boolean checkCount(final int idx, final int required) {
    if (idx >= 0) {
      // Passes at or above the threshold: with required 5, counter values 5 and 7 pass and 4
      // fails.
      if (TitleCanvas.instance.eventCounters[idx] >= required) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  private boolean checkPosition() {
    if (this.col >= 0) {
      // In a battle the position comes from the battle menu's current unit; otherwise it comes
      // from TurnScreen's map unit. Both col and row must match.
      final BattleUnit unit = (PartyScreen.instance.battleMenu == null) ? PartyScreen.instance.turnScreen.unit : PartyScreen.instance.battleMenu.getCurrentUnit();
      if (this.col == unit.col && this.row == unit.row) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  /**
   * Runs the events in order; does nothing once the game is finished.
   * A game loader, "overbattle" or "GameOver" ends the chain.
   */
  public static void fireEvents(final Vector events, final ActorGroup actorGroup) {
    // Once finished is set, for example by "GameOver" below, no list runs any more, including
    // lists nested in menus or branches.
    if (PartyScreen.instance.finished) {
      return;
    }
    // Events run in list order, one at a time. A ChoiceMenu keeps control in its own key loop
    // until a choice is made, and only then does the next event start.
    for (int i = 0; i < events.size(); ++i) {
      final Object event = events.elementAt(i);
      if (event instanceof EnemySpawn) {
        ((EnemySpawn)event).spawn();
      }
      else if (event instanceof StageScript) {
        ((StageScript)event).runDeployment();
      }
      else if (event instanceof MessageBox) {
        ((MessageBox)event).show();
      }
      else if (event instanceof BattleEvent) {
        ((BattleEvent)event).run();
      }
      else if (event instanceof ScreenEvent) {
        ((ScreenEvent)event).run();
      }
      else if (event instanceof TextSet) {
        ((TextSet)event).apply();
      }
      else if (event instanceof EntryTable) {
        ((EntryTable)event).applyAll();
      }
      else if (event instanceof PartyChange) {
        ((PartyChange)event).apply();
      }
      else if (event instanceof EquipSetup) {
        ((EquipSetup)event).equip();
      }
      else if (event instanceof ActionRecord) {
        ((ActionRecord)event).apply();
      }
      else if (event instanceof ActorSpawn) {
        ((ActorSpawn)event).playAnimation();
      }
      else if (event instanceof ValueEvent) {
        ((ValueEvent)event).apply();
      }
      else if (event instanceof ItemEffect) {
        ((ItemEffect)event).apply();
      }
      else if (event instanceof ItemChange) {
        ((ItemChange)event).apply();
      }
      else if (event instanceof ItemReward) {
        ((ItemReward)event).apply();
      }
      else if (event instanceof VariableEvent) {
        ((VariableEvent)event).apply();
      }
      else if (event instanceof Event) {
        ((Event)event).apply();
      }
      else if (event instanceof LevelChange) {
        ((LevelChange)event).apply();
      }
      else if (event instanceof SetFlagEvent) {
        ((SetFlagEvent)event).apply();
      }
      else if (event instanceof FlagRecord) {
        ((FlagRecord)event).apply();
      }
      else if (event instanceof ChoiceMenu) {
        ((ChoiceMenu)event).run(actorGroup);
      }
      else if (event instanceof MessageEvent) {
        ((MessageEvent)event).playMusic();
      }
      else if (event instanceof RewardScreen) {
        ((RewardScreen)event).show();
      }
      else if (event instanceof RandomTable) {
        ((RandomTable)event).fireRandomBucket(actorGroup);
      }
      else if (event instanceof GameLoader) {
        ((GameLoader)event).changeMap();
        // After a map change the remaining events of this list are skipped.
        return;
      }
      else if (event instanceof FlagEffect) {
        ((FlagEffect)event).applyTo(actorGroup);
      }
      else if (event instanceof TriggerRule) {
        ((TriggerRule)event).apply(actorGroup);
      }
      else if (event instanceof BranchTrigger) {
        ((BranchTrigger)event).dispatch(actorGroup);
      }
      else if (event instanceof EffectRecord) {
        ((EffectRecord)event).apply();
      }
      else if (event instanceof ThresholdBranch) {
        ((ThresholdBranch)event).dispatchByThreshold(actorGroup);
      }
      else if (event instanceof RepeatEvent) {
        ((RepeatEvent)event).shake();
      }
      else if (event instanceof TileChange) {
        ((TileChange)event).apply();
      }
      else if (event instanceof TeleportEvent) {
        ((TeleportEvent)event).execute();
      }
      else if (event instanceof String) {
        // These strings are the literals that readEvent stores for types 23, 29, 32 and 33,
        // matched here with equals.
        final String s = (String)event;
        if (s.equals("overbattle")) {
          // In a battle this stops the battle loop, switches music, shows banner 1 and marks the
          // battle as won. On the map it stops TurnScreen's menu loop instead. In both cases the
          // rest of the list is dropped.
          if (PartyScreen.instance.battleMenu != null) {
            PartyScreen.instance.battleMenu.running = false;
            GameUtil.closeMusic();
            GameUtil.playMusic("bgm002.mid", 1);
            PartyScreen.instance.battleMenu.playBanner(1);
            PartyScreen.instance.battleMenu.won = true;
          }
          else {
            PartyScreen.instance.turnScreen.running = false;
          }
          return;
        }
        if (s.equals("PASSALL")) {
          // Scrolls the credits text, clears the screen and opens the save screen, then continues
          // with the next event in the list.
          DialogRenderer.scrollCredits(OptionsMenu.readTextLines("maker.txt"));
          DialogRenderer.fillScreen(0);
          new SaveLoadScreen(true);
        }
        else if (s.equals("GameOver")) {
          // The game-over picture appears only in a battle, but finished is set in both cases, so
          // every later fireEvents call returns at once.
          if (PartyScreen.instance.battleMenu != null) {
            PartyScreen.instance.battleMenu.running = false;
            showGameOver();
          }
          else {
            PartyScreen.instance.turnScreen.running = false;
          }
          PartyScreen.instance.finished = true;
          return;
        }
        else if (s.equals("ConnectWeb")) {
          // Opening the website does not end the list.
          TitleCanvas.openWebsite();
        }
      }
    }
  }

  /**
   * Shows the game-over image centred on a black screen, redrawn every 100 ms until any key state
   * is non-zero. Resetting first keeps the key that led here from closing the screen at once.
   */
  private static void showGameOver() {
    final Image image = GameUtil.loadImage("/images/title/over.png");
    GameUtil.playMusic("bgm003.mid", -1);
    TitleCanvas.instance.resetKeyState();
    while (TitleCanvas.instance.getKeyStates() == 0) {
      DialogRenderer.fillScreen(0);
      TitleCanvas.instance.graphics.drawImage(image, GameUtil.centerX(image.getWidth()), GameUtil.centerY(image.getHeight()), 0);
      TitleCanvas.instance.flushGraphics();
      GameUtil.sleep(100);
    }
  }
}
