/*
 * Reads one scripted battle action from a DataInputStream and replays it. The constructor parses
 * four selector bytes and a tagged list of commands. run looks up one unit with those bytes and
 * hands it to each command in the order they were read, so every command of a run acts on the same
 * unit.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// scripted battle action: the selected unit runs its commands in order
public final class BattleEvent {
    /**
     * These four bytes are read in this order and passed, in the same order, to
     * PieceFactory.findUnit to pick the unit.
     */
    public byte kind;
    public byte unitId;
    public byte teamId;
    public byte slot;
    public Vector commands = new Vector();

    public BattleEvent(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.kind = input.readByte();
            this.unitId = input.readByte();
            this.teamId = input.readByte();
            this.slot = input.readByte();
            // The count is a signed byte, so a stored value above 127 reads as negative and no
            // commands are added.
            byte count = input.readByte();
            for (int i = 0; i < count; i++) {
                // Each command starts with a tag byte from 0 to 4 that picks the class whose
                // constructor takes the stream next; any other tag adds nothing to the list.
                switch (input.readByte()) {
                    case 0:
                        this.commands.addElement(new ActionCommand(input));
                        break;
                    case 1:
                        this.commands.addElement(new SkillEffect(input));
                        break;
                    case 2:
                        this.commands.addElement(new AttackEvent(input));
                        break;
                    case 3:
                        this.commands.addElement(new AttackAction(input));
                        break;
                    case 4:
                        this.commands.addElement(new ValueReader(input));
                        break;
                }
            }
        } catch (IOException ex) {
            // On a read failure the trace is printed and the event keeps the fields and commands
            // read before it.
            ex.printStackTrace();
        }
    }

    public final void run() {
        BattleUnit unit = PieceFactory.findUnit(this.kind, this.unitId, this.teamId, this.slot);
        for (int i = 0; i < this.commands.size(); i++) {
            Object command = this.commands.elementAt(i);
            if (command instanceof ActionCommand) {
                ((ActionCommand) command).execute(unit);
            } else if (command instanceof SkillEffect) {
                ((SkillEffect) command).apply(unit);
            } else if (command instanceof AttackEvent) {
                ((AttackEvent) command).runAttackPhase(unit);
            } else if (command instanceof AttackAction) {
                ((AttackAction) command).perform(unit);
            } else if (command instanceof ValueReader) {
                ((ValueReader) command).applyTo(unit);
            }
        }
    }
}
