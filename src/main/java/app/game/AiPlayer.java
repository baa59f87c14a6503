/*
 * Picks the column a computer player drops into, for levels 1 to 10. chooseMove lists the open
 * columns as Solver.Move entries and runs Solver at growing depths (1, 2, 3, 5, 7, and 9 for level
 * 10 late in a game). It returns as soon as the side has a sure score, a column holds the
 * opponent's sure score, or only one column escapes the losing score. Lower levels leave the
 * search earlier through random picks. The helpers read and rescore that one shared list: 1000000
 * is side 1's sure score and -1000000 side 2's, and fallbackPick takes the best score, breaking
 * ties with the Random.
 */
package app.game;

import java.util.ArrayList;
import java.util.Random;

public class AiPlayer {
    // Niveaux IA
    private static int levelEasy = 1;
    private static int levelMedium = 2;
    private static int levelHard = 3;
    private static int levelExpert = 4;
    private static int levelMaster = 5;
    private static int levelGrand = 6;
    private static int levelLegend = 7;
    private static int levelMyth = 8;
    private static int levelUltra = 9;
    private static int levelMax = 10;

    /**
     * Levels 1 to 10 map to fixed display names; any other value falls back to "AI " plus the
     * number, e.g. 12 gives "AI 12".
     */
    public static String aiName(int level) {
        switch (level) {
            case 1:
                return "Baby";
            case 2:
                return "Eniac";
            case 3:
                return "Colossus";
            case 4:
                return "Pegasus";
            case 5:
                return "Mother";
            case 6:
                return "Hal9000";
            case 7:
                return "Deepblue";
            case 8:
                return "JARVIS";
            case 9:
                return "Matrix";
            case 10:
                return "Skynet";
        }
        return "AI " + level;
    }

    /**
     * Joins the localized "ia_label" text, the level and the name; e.g. level 3 gives the label
     * text followed by "3 : Colossus".
     */
    public static String aiLabel(int level, GameContext context) {
        return context.getString("ia_label") + " " + level + " : " + aiName(level);
    }

    public static int chooseMove(Random random, Board board, int player, int level) {
        int opponent = Board.opponent(player);
        ArrayList<Solver.Move> evals = new ArrayList<>();
        // Only open columns become candidates, so every later index into evals names a playable
        // column.
        for (int column = 0; column < board.columns; column++) {
            if (board.isColumnOpen(column))                 evals.add(new Solver.Move(column));

        }
        // With a single open column there is nothing to search or randomize.
        if (evals.size() == 1) {
            return evals.get(0).column;
        }
        // Levels 1 to 3 sometimes play a uniformly random open column. test runs from 0 to 99, so
        // the <= checks give 31%, 16% and 6% chances.
        if (level <= levelHard) {
            // Erreur de joueur
            int test = random.nextInt(100);
            if ((level == levelEasy) && (test <= 30))
                return evals.get(random.nextInt(evals.size())).column;
            if ((level == levelMedium) && (test <= 15))
                return evals.get(random.nextInt(evals.size())).column;
            if ((level == levelHard) && (test <= 5))
                return evals.get(random.nextInt(evals.size())).column;
        }

        // Déterministe les débuts
        if (board.totalHeight() == 0) {
            int test100 = random.nextInt(100);
            int test50 = random.nextInt(100);
            // Coup milieu 1er niveau
            int col = (board.columns / 2);
            if (level < levelLegend) {
                // Levels 4 to 6 take the centre 59% of the time (test100 from 41 to 99), and
                // levels 1 to 3 only 29%. Otherwise test50 above 50 (49%) gives the column left of
                // centre, and the rest fall through to the column right of it.
                if (level >= levelExpert) {
                    if (test100 > 40) {
                        return col;
                    }
                    if (test50 > 50)
                        return col - 1;
                } else {
                    if (test100 > 70) {
                        return col;
                    }
                    if (test50 > 50)
                        return col - 1;
                }
                col = col + 1;
            }
            return col;
        }

        // Each evaluate call rescores the same evals list in place, so the find and pick helpers
        // below always read the scores from the latest depth.
        Solver solver = new Solver(board, player);
        solver.evaluateAll(evals, 1);
        int winCol = findSure(evals, player);
        if (winCol >= 0) {
            return winCol;
        }

        // After rescoring from the opponent's side, any column that holds the opponent's sure
        // score is returned.
        solver.evaluateForOpponent(evals, 1);
        winCol = findSure(evals, opponent);
        if (winCol >= 0) {
            return winCol;
        }

        // From depth 2 on, pickExtreme also returns early when every column but one holds the
        // player's losing score, or when all of them do.
        solver.evaluateAll(evals, 2);
        winCol = pickExtreme(random, evals, player);
        if (winCol >= 0) {
            return winCol;
        }

        solver.evaluateAll(evals, 3);
        winCol = findSure(evals, player);
        if (winCol >= 0) {
            return winCol;
        }
        winCol = pickExtreme(random, evals, player);
        if (winCol >= 0) {

            return winCol;
        }
        // Seuil 1 : Les IA faciles ou moyennes stoppe ici "selon l'humeur de la machine"
        if (level <= levelExpert) {
            winCol = -1;
            if (level == levelEasy)
                winCol = pickRandomOr(random, evals, player, 100);
            else if (level == levelMedium)
                winCol = pickRandomOr(random, evals, player, 70);
            else if (level == levelHard)
                winCol = pickRandomOr(random, evals, player, 40);
            if (level == levelExpert)
                winCol = pickRandomOr(random, evals, player, 15);
            if (winCol >= 0) {
                return winCol;
            }
        }

        // Columns at 1000000 or more are dropped before the deeper search, unless no column or
        // every column has such a score.
        removeLocked(evals);
        solver.evaluateAll(evals, 5);
        winCol = findSure(evals, player);
        if (winCol >= 0) {
            return winCol;
        }
        winCol = pickExtreme(random, evals, player);
        if (winCol >= 0) {

            return winCol;
        }

        // Seuil 2 : Les IA moyennes ou experte stoppe ici "selon l'humeur de la machine"
        if (level <= levelLegend) {
            winCol = -1;
            if (level == levelMaster)
                winCol = pickRandomOr(random, evals, player, 40);
            else if (level == levelGrand)
                winCol = pickRandomOr(random, evals, player, 20);
            else if (level == levelLegend)
                winCol = pickRandomOr(random, evals, player, 1);
            if (winCol >= 0) {
                return winCol;
            }
        }

        removeLocked(evals);
        solver.evaluateAll(evals, 7);
        winCol = findSure(evals, player);
        if (winCol >= 0) {
            return winCol;
        }
        winCol = pickExtreme(random, evals, player);
        if (winCol >= 0) {
            return winCol;
        }

        // Seuil 3 : Les IA Mythes passe ici "selon l'humeur de la machine"
        if (level <= levelMax) {
            winCol = -1;
            if (level == levelMyth)
                winCol = pickRandomOr(random, evals, player, 20);
            else if (level == levelUltra)
                winCol = pickRandomOr(random, evals, player, 10);
            else if (level == levelMax) {
                if (board.totalHeight() >= 10 && evals.size() < 4) {
                    removeLocked(evals);
                    solver.evaluateAll(evals, 9);

                    winCol = findSure(evals, player);
                    if (winCol >= 0) {
                        return winCol;
                    }
                    winCol = pickExtreme(random, evals, player);
                    if (winCol >= 0) {
                        return winCol;
                    }
                } else {
                    winCol = pickRandomOr(random, evals, player, 1);
                }
            }
            if (winCol >= 0) {
                return winCol;
            }
        }

        // IA default MAX
        return fallbackPick(random, evals, player);
    }

    /**
     * Takes the best score for the side (highest for side 1, lowest for side 2), then picks
     * uniformly among the columns sharing it. For example, side 1 with scores 5, 9, 9 returns one
     * of the two 9s. evals must not be empty.
     */
    private static int fallbackPick(Random random, ArrayList<Solver.Move> evals, int player) {
        int bestColumn = evals.get(0).column;
        int bestScore = evals.get(0).score;
        for (Solver.Move next : evals) {
            int score = next.score;
            if ((player == 1 && score > bestScore) || (player == 2 && score < bestScore)) {
                bestScore = score;
                bestColumn = next.column;
            }
        }
        ArrayList<Integer> list = new ArrayList<>();

        for (Solver.Move next : evals) {
            if (next.score == bestScore)
                list.add(next.column);
        }
        if (list.size() > 1) {
            return list.get(random.nextInt(list.size()));
        }
        return bestColumn;
    }

    /**
     * extreme is the score the side must avoid: -1000000 for side 1 and 1000000 for side 2.
     * Returns -1 when neither case below applies.
     */
    private static int pickExtreme(Random random, ArrayList<Solver.Move> evals, int player) {
        int extreme = (player == 1) ? -1000000 : 1000000;
        int countExtreme = 0;
        int lastColumn = -1;
        for (Solver.Move next : evals) {
            if (next.score == extreme)
                countExtreme++;
            else
                lastColumn = next.column;
        }
        int pick = -1;
        // Toutes les colonnes sauf une ont un score extrême
        if (countExtreme == evals.size() - 1) {
            // La seule colonne non extrême
            pick = lastColumn;

            return pick;
        }
        // Corrige le bonus albatros si tous les scores sont extrèmes
        if (countExtreme == evals.size()) {
            // Every column holds the losing score, so each score is shifted toward the side by its
            // moveDepth, and fallbackPick then prefers the greatest moveDepth. For example, side 1
            // with depths 2 and 6 gets -999998 and -999994 and picks the second. The shifted
            // scores stay in evals.
            for (Solver.Move evl : evals) {
                int score = evl.score;
                int moveLevel = evl.moveDepth;
                evl.score = (player == 1) ? score + moveLevel : score - moveLevel;
            }
            return fallbackPick(random, evals, player);
        }
        // Rien à faire
        return pick;
    }

    /**
     * Returns the first column, in list order, that has the side's sure score, or -1.
     */
    private static int findSure(ArrayList<Solver.Move> evals, int player) {
        int extreme = (player == 1) ? 1000000 : -1000000;
        for (Solver.Move next : evals) {
            if (next.score == extreme) {
                return next.column;
            }
        }
        return -1;
    }

    /**
     * nextInt(100) <= probability gives odds of probability + 1 percent, e.g. 15 means 16%. A
     * random column is drawn up to 20 times, with repeats allowed, until one lacks the losing
     * score; if all 20 draws miss, -1 sends the caller on.
     */
    private static int pickRandomOr(Random random, ArrayList<Solver.Move> evals, int player, int probability) {
        if (random.nextInt(100) <= probability) {
            int locked = (player == 1) ? -1000000 : 1000000;
            for (int attempt = 0; attempt < 20; attempt++) {
                Solver.Move next = evals.get(random.nextInt(evals.size()));
                if (next.score != locked) {
                    return next.column;
                }
            }
            return -1;
        } else {
            return fallbackPick(random, evals, player);
        }
    }

    /**
     * When no column or every column scores 1000000 or more, nothing is removed, so the list never
     * becomes empty. Example: scores 1000000, 3, 1000000 leave only the 3.
     */
    private static void removeLocked(ArrayList<Solver.Move> evals) {
        int count = 0;
        for (Solver.Move evl : evals) {
            if (evl.score >= 1000000)
                count++;
        }
        if (count < 1 || (count == evals.size()))
            return;
        // Removes from the end so that earlier indexes do not shift during the loop.
        for (int index = evals.size() - 1; index >= 0; index--) {
            if (evals.get(index).score >= 1000000) {
                evals.remove(index);
            }
        }
    }

}
