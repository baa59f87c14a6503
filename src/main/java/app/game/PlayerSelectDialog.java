/*
 * Shows the AI levels as a single-choice option list and reports the tapped row's index to the
 * caller. Labels are built in aiLevels order, so an index maps straight back to an entry of
 * OnePlayerSetupScreen.aiLevels.
 */
package app.game;

/**
 * Lists the AI levels of OnePlayerSetupScreen.aiLevels with a tick on the selected one, and tells
 * the listener the index of the tapped row.
 */
public class PlayerSelectDialog extends OptionDialog {

    public interface PlayerPickListener {
        public void onSelect(int index);
    }

    /**
     * selected is the index into aiLevels of the ticked row; -1 ticks none.
     */
    public PlayerSelectDialog(GameContext context, final PlayerPickListener listener, int selected) {
        // The OptionListener forwards the option index to the pick listener without changing it.
        super(context, new OptionListener() {
            @Override
            public void onOptionSelected(int option) {
                listener.onSelect(option);
            }
        }, context.getString("ia_label"), labels(context), selected);
    }

    /**
     * Each level gets one label from AiPlayer.aiLabel, in the same order as the levels, so the
     * label count always equals aiLevels.length.
     */
    private static String[] labels(GameContext context) {
        int[] levels = OnePlayerSetupScreen.aiLevels;
        String[] labels = new String[levels.length];
        for (int i = 0; i < levels.length; i++)
            labels[i] = AiPlayer.aiLabel(levels[i], context);
        return labels;
    }
}
