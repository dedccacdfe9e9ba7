/*
 * Shows a TextBox for typing text, titled with GameScreen.langStrings[27] and filled with the
 * given default text, and makes it current as soon as the dialog is built. The trimmed text is
 * kept only when OK is chosen, and getText returns it. On OK or Cancel the owner receives the
 * boolean result, and then Mid.screen becomes current again.
 */
package z.playw.template;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Dialog til indtastning af tekst.
 */
public final class InputDialog implements CommandListener {

    private String okLabel = "OK";
    private String cancelLabel = "Cancel";

    private GameScreen owner;
    private Command okCommand;
    private Command cancelCommand;
    private TextBox textBox;

    private String title = "title";
    private String text = "default content";

    /**
     * @param display display som dialogen vises på
     * @param parent skærm der får besked når dialogen lukkes
     * @param defaultText streng der indeholder den forvalgte tekst i dialogboksen
     */
    public InputDialog(Display display, GameScreen parent, String defaultText) {
        owner = parent;

        title = GameScreen.langStrings[27];
        text = defaultText;
        // The box holds at most 50 characters, with any input allowed.
        textBox = new TextBox(this.title, text, 50, TextField.ANY);
        okCommand = new Command(okLabel, Command.OK, 1);
        cancelCommand = new Command(cancelLabel, Command.CANCEL, 1);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        display.setCurrent(textBox);
    }

    public final String getText() {
        return text;
    }

    public final void commandAction(Command command, Displayable s) {
        String commandLabel = command.getLabel();
        // Commands are matched by label, so okLabel and cancelLabel must stay distinct; a command
        // with any other label is ignored.
        if (commandLabel.equals(okLabel)) {
            // Only OK changes text, so after Cancel getText still returns the default text.
            text = textBox.getString().trim();
            setCommandResponse(true);
        } else if (commandLabel.equals(cancelLabel)) {
            setCommandResponse(false);
        }
    }

    private void setCommandResponse(boolean b) {
        // The owner is told the result before the display switches back to Mid.screen.
        owner.handleDialogResult(b);
        Display.getDisplay(Mid.instance).setCurrent(Mid.screen);
    }
}
