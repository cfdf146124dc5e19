import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import org.junit.Test;

/**
 * The model's public calls: carving, solving, the current cell, the finish and the listeners.
 */
public class MazeTest {

    /**
     * Also used by MazeAppTest to try every side of a cell.
     */
    static final byte[] SIDES = { Maze.XPLUS, Maze.XMINUS, Maze.YPLUS, Maze.YMINUS, Maze.ZPLUS, Maze.ZMINUS };

    /** Every passage is set on both cells, there are cells - 1 of them, and all cells are joined. */
    private static void assertWhole(Maze maze) {
        Coordinate3D size = maze.getSize();
        int cells = size.x * size.y * size.z, ends = 0;
        for (int x = 0; x < size.x; x++)
            for (int y = 0; y < size.y; y++)
                for (int z = 0; z < size.z; z++)
                    for (byte side : SIDES)
                        if (maze.isOpen(new Coordinate3D(x, y, z), side)) {
                            ends++;
                            Coordinate3D next = Maze.forward(new Coordinate3D(x, y, z), side);
                            assertTrue(next + " is joined back", maze.isOpen(next, Maze.invert(side)));
                        }
        // Each passage is counted from both ends; a maze with no loops has cells - 1 of them, for
        // example 68 ends for 7x5x1.
        assertEquals(2 * (cells - 1), ends);
        boolean[][][] reached = new boolean[size.x][size.y][size.z];
        Stack<Coordinate3D> todo = new Stack<Coordinate3D>();
        todo.push(new Coordinate3D(0, 0, 0));
        int count = 0;
        while (!todo.isEmpty()) {
            Coordinate3D c = todo.pop();
            // A cell can be pushed more than once before it is popped.
            if (reached[c.x][c.y][c.z]) continue;
            reached[c.x][c.y][c.z] = true;
            count++;
            for (byte side : SIDES)
                if (maze.isOpen(c, side)) todo.push(Maze.forward(new Coordinate3D(c), side));
        }
        assertEquals(cells, count);
    }

    @Test
    public void newMazeJoinsEveryCellExactlyOnce() {
        assertWhole(new Maze(new Coordinate3D(7, 5, 1)));
        // With three or more layers a cell can stand on the carve's stacks several times.
        for (int i = 0; i < 20; i++) {
            assertWhole(new Maze(8, 8, 8));
            assertWhole(new Maze(6, 5, 3));
            // The first cell of a narrow maze has neighbours off the grid, which it must not join.
            assertWhole(new Maze(2, 2, 1));
            // A 1x1x3 maze can join its cells only up and down.
            assertWhole(new Maze(1, 1, 3));
        }
    }

    @Test
    public void solveReturnsTheMarkedPathToTheFinish() {
        Maze maze = new Maze(6, 5, 2);
        // Solved both ways, so that every side is stepped through at least once.
        Coordinate3D[] cells = { new Coordinate3D(0, 0, 0), new Coordinate3D(5, 4, 1), new Coordinate3D(0, 0, 0) };
        for (int run = 0; run < 2; run++) {
            maze.setFinish(cells[run + 1]);
            // solve gets a copy, so cells[run] stays as it was for the checks below.
            Stack path = maze.solve(new Coordinate3D(cells[run]));
            assertEquals(cells[run].toString(), path.firstElement().toString());
            assertEquals(cells[run + 1].toString(), path.lastElement().toString());
            for (int i = 1; i < path.size(); i++) {
                Coordinate3D from = (Coordinate3D) path.get(i - 1);
                boolean joined = false;
                for (byte side : SIDES)
                    joined |= maze.isOpen(from, side)
                        && Maze.forward(new Coordinate3D(from), side).toString().equals(path.get(i).toString());
                assertTrue(from + " to " + path.get(i), joined);
            }
            // Only the path stays marked: the dead ends tried on the way are cleared again.
            int marked = 0;
            for (int x = 0; x < 6; x++)
                for (int y = 0; y < 5; y++)
                    for (int z = 0; z < 2; z++)
                        if (maze.isMarked(new Coordinate3D(x, y, z))) marked++;
            assertEquals(path.size(), marked);
        }
    }

    @Test
    public void currentAndFinishAreSetAndTold() {
        final Maze maze = new Maze(3, 3, 2);
        final List<String> told = new ArrayList<String>();
        MazeListener listener = e -> told.add(maze.getCurrent() + " " + maze.isMarked(maze.getCurrent()));
        maze.addMazeListener(listener);
        maze.setCurrent(new Coordinate3D(2, 1, 0));
        // The cell is already marked when the listener is told.
        assertEquals("[(2,1,0) true]", told.toString());
        maze.setFinish(new Coordinate3D(1, 0, 1));
        assertEquals("(1,0,1)", maze.getFinish().toString());
        for (int i = 0; i < 100; i++) {
            maze.setRandomFinish();
            Coordinate3D f = maze.getFinish();
            assertTrue(f.toString(), f.x >= 0 && f.x < 3 && f.y >= 0 && f.y < 3 && f.z >= 0 && f.z < 2);
        }
        // One setCurrent, one setFinish and 100 setRandomFinish calls, each told once.
        assertEquals(102, told.size());
        maze.removeMazeListener(listener);
        maze.setCurrent(new Coordinate3D(0, 0, 0));
        assertEquals(102, told.size());
    }
}
