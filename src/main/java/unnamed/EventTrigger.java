package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class EventTrigger {
  public byte stage = -1;
  public byte flagIndex = -1;
  public byte itemIndex = -1;
  public byte countIndex = -1;
  public byte requiredCount;
  public byte floor = -1;
  public byte room = -1;
  public Vector events = new Vector();

  public EventTrigger(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      this.stage = stream.readByte();
      this.flagIndex = stream.readByte();
      this.itemIndex = stream.readByte();
      this.countIndex = stream.readByte();
      this.requiredCount = stream.readByte();
      this.floor = stream.readByte();
      this.room = stream.readByte();
      final byte count = stream.readByte();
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
  public static void readEvent(final Vector container, final DataInputStream dis, final byte b) {
    switch (b) {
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
    if (this.checkStage() && checkFlag(this.flagIndex) && checkItem(actorGroup, this.itemIndex)
      && checkCount(this.countIndex, this.requiredCount) && this.checkFloor()) {
      fireEvents(this.events, actorGroup);
      return true;
    }
    return false;
  }

  private boolean checkStage() {
    if (this.stage >= 0) {
      if (this.stage == PartyScreen.instance.menuScene.turnCount) {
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
      if (TitleCanvas.instance.eventFlags[index] >= 1) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  public static boolean checkItem(final ActorGroup actorGroup, final int index) {
    if (index >= 0) {
      return actorGroup.hasFlag(index);
    }
    return true;
  }

  public static boolean checkCount(final int idx, final int required) {
    if (idx >= 0) {
      if (TitleCanvas.instance.mapData[idx] >= required) {
        return true;
      }
      else {
        return false;
      }
    }
    return true;
  }

  private boolean checkFloor() {
    if (this.floor >= 0) {
      final BattleUnit unit = (PartyScreen.instance.menuScene == null) ? PartyScreen.instance.subScene.unit : PartyScreen.instance.menuScene.getCurrentUnit();
      if (this.floor == unit.col && this.room == unit.row) {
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
    if (PartyScreen.instance.finished) {
      return;
    }
    for (int i = 0; i < events.size(); ++i) {
      final Object instance = events.elementAt(i);
      if (instance instanceof EnemySpawn) {
        ((EnemySpawn)instance).spawn();
      }
      else if (instance instanceof StageScript) {
        ((StageScript)instance).runDeployment();
      }
      else if (instance instanceof MessageBox) {
        ((MessageBox)instance).show();
      }
      else if (instance instanceof BattleEvent) {
        ((BattleEvent)instance).run();
      }
      else if (instance instanceof ScreenEvent) {
        ((ScreenEvent)instance).run();
      }
      else if (instance instanceof TextSet) {
        ((TextSet)instance).apply();
      }
      else if (instance instanceof EntryTable) {
        ((EntryTable)instance).applyAll();
      }
      else if (instance instanceof PartyChange) {
        ((PartyChange)instance).apply();
      }
      else if (instance instanceof EquipSetup) {
        ((EquipSetup)instance).equip();
      }
      else if (instance instanceof ActionRecord) {
        ((ActionRecord)instance).apply();
      }
      else if (instance instanceof ActorSpawn) {
        ((ActorSpawn)instance).playAnimation();
      }
      else if (instance instanceof ValueEvent) {
        ((ValueEvent)instance).apply();
      }
      else if (instance instanceof ItemEffect) {
        ((ItemEffect)instance).apply();
      }
      else if (instance instanceof ItemChange) {
        ((ItemChange)instance).apply();
      }
      else if (instance instanceof ItemReward) {
        ((ItemReward)instance).apply();
      }
      else if (instance instanceof VariableEvent) {
        ((VariableEvent)instance).apply();
      }
      else if (instance instanceof Event) {
        ((Event)instance).apply();
      }
      else if (instance instanceof LevelChange) {
        ((LevelChange)instance).apply();
      }
      else if (instance instanceof SetFlagEvent) {
        ((SetFlagEvent)instance).apply();
      }
      else if (instance instanceof FlagRecord) {
        ((FlagRecord)instance).apply();
      }
      else if (instance instanceof ChoiceMenu) {
        ((ChoiceMenu)instance).run(actorGroup);
      }
      else if (instance instanceof MessageEvent) {
        ((MessageEvent)instance).show();
      }
      else if (instance instanceof RewardScreen) {
        ((RewardScreen)instance).show();
      }
      else if (instance instanceof RandomTable) {
        ((RandomTable)instance).addToRandomBucket(actorGroup);
      }
      else if (instance instanceof GameLoader) {
        ((GameLoader)instance).restoreGame();
        return;
      }
      else if (instance instanceof FlagEffect) {
        ((FlagEffect)instance).applyTo(actorGroup);
      }
      else if (instance instanceof TriggerRule) {
        ((TriggerRule)instance).apply(actorGroup);
      }
      else if (instance instanceof BranchTrigger) {
        ((BranchTrigger)instance).dispatch(actorGroup);
      }
      else if (instance instanceof EffectRecord) {
        ((EffectRecord)instance).apply();
      }
      else if (instance instanceof ThresholdBranch) {
        ((ThresholdBranch)instance).dispatchByThreshold(actorGroup);
      }
      else if (instance instanceof RepeatEvent) {
        ((RepeatEvent)instance).runRepeats();
      }
      else if (instance instanceof TileChange) {
        ((TileChange)instance).apply();
      }
      else if (instance instanceof TeleportEvent) {
        ((TeleportEvent)instance).execute();
      }
      else if (instance instanceof String) {
        final String s = (String)instance;
        if (s.equals("overbattle")) {
          if (PartyScreen.instance.menuScene != null) {
            PartyScreen.instance.menuScene.running = false;
            GameUtil.closeMusic();
            GameUtil.playMusic("bgm002.mid", 1);
            PartyScreen.instance.menuScene.playBanner(1);
            PartyScreen.instance.menuScene.won = true;
          }
          else {
            PartyScreen.instance.subScene.running = false;
          }
          return;
        }
        if (s.equals("PASSALL")) {
          DialogRenderer.scrollCredits(OptionsMenu.readTextLines("maker.txt"));
          DialogRenderer.fillScreen(0);
          new SaveLoadScreen(true);
        }
        else if (s.equals("GameOver")) {
          if (PartyScreen.instance.menuScene != null) {
            PartyScreen.instance.menuScene.running = false;
            showGameOver();
          }
          else {
            PartyScreen.instance.subScene.running = false;
          }
          PartyScreen.instance.finished = true;
          return;
        }
        else if (s.equals("ConnectWeb")) {
          TitleCanvas.openWebsite();
        }
      }
    }
  }

  private static void showGameOver() {
    final Image loadImage = GameUtil.loadImage("/images/title/over.png");
    GameUtil.playMusic("bgm003.mid", -1);
    TitleCanvas.instance.resetKeyState();
    while (TitleCanvas.instance.getKeyStates() == 0) {
      DialogRenderer.fillScreen(0);
      TitleCanvas.instance.graphics.drawImage(loadImage, GameUtil.centerX(loadImage.getWidth()), GameUtil.centerY(loadImage.getHeight()), 0);
      TitleCanvas.instance.flushGraphics();
      GameUtil.sleep(100);
    }
  }
}
