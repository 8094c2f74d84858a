import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void fillsFiveSlotsOnceEachThenReplacesOnlyTheLowestInOrderAndKeepsItStored() throws Exception {
        Driver.start();
        HighScores table = HighScores.getInstance(Driver.menu);
        table.addScore("a", 10);
        table.addScore("b", 50);
        table.addScore("a", 10);
        table.addScore("c", 30);
        table.addScore("d", 20);
        table.addScore("e", 40);
        // Each call sorts the entries already there, highest first, then adds its own at the end; "a"
        // with 10 stands once. Full, a lower score is dropped and a higher one takes its place in order.
        assertArrayEquals(new String[] {"b", "c", "d", "a", "e"}, table.names);
        table.addScore("f", 5);
        assertArrayEquals(new String[] {"b", "e", "c", "d", "a"}, table.names);
        table.addScore("g", 25);
        assertArrayEquals(new String[] {"b", "e", "c", "g", "d"}, table.names);
        assertArrayEquals(new int[] {50, 40, 30, 25, 20}, table.scores);

        HighScores stored = HighScores.getInstance(Driver.menu);
        assertArrayEquals(table.names, stored.names);
        assertArrayEquals(table.scores, stored.scores);
    }
}
