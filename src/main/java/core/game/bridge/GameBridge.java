/*
 * send ignores its code and value and always returns 0, so events sent through it reach nothing.
 */
package core.game.bridge;

/**
 * Carries a message from platform code (ads, store, speech) to the game; the launcher's bridge
 * hands it to the game holder. This one reaches no game and answers 0.
 */
public class GameBridge {

    public int send(int code, String value) {
        return 0;
    }
}
