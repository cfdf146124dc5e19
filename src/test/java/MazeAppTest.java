/*
 * Drives the game end to end through AWT. Each test starts MazeApp, or the applet through
 * AppletHost, finds the view and its buttons by walking the component tree, and sends button
 * actions, clicks and key releases straight to those components. Private fields of Maze3D (model,
 * front, right and up) are read by reflection. This lets the test check each event's effect on the
 * current cell or the facing against what the model allows. Expected cells are worked out from
 * isOpen and forward before the event is sent, then compared as strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;

/**
 * The game as MazeApp and the applet host put it together: start, New Maze, walking and the map.
 * Clicks and keys reach the view through its own listeners.
 */
public class MazeAppTest {

    @After
    public void closeWindows() {
        // Disposing every window, the map dialog included, means a later test's start sees no
        // showing frame left from this one.
        for (Window w : Window.getWindows()) w.dispose();
    }

    private static MazeApp start(String... args) {
        MazeApp.main(args);
        // Frame.getFrames also returns disposed frames, so only a showing MazeApp is taken; that
        // is the one main has just opened.
        for (Frame f : Frame.getFrames())
            if (f instanceof MazeApp && f.isShowing()) return (MazeApp) f;
        throw new AssertionError("no MazeApp window");
    }

    /**
     * Depth-first search in child order that returns the first match or null, so a view nested in
     * a panel is still found.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Button button(Container c, String label) {
        // The buttons are taken as the siblings of the first Button found, and each sibling is
        // cast to Button. A label not among them ends in an AssertionError.
        for (Component child : ((Container) find(c, Button.class).getParent()).getComponents())
            if (((Button) child).getLabel().equals(label)) return (Button) child;
        throw new AssertionError("no " + label + " button");
    }

    private static void press(Button b) {
        // Dispatching the ActionEvent runs the button's action listeners on this thread, with no
        // click on screen.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    private static Object field(Maze3D view, String name) throws Exception {
        // getDeclaredField looks only at Maze3D itself, so a field that is renamed or inherited
        // makes this throw NoSuchFieldException.
        Field field = Maze3D.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private static Maze modelOf(Maze3D view) throws Exception {
        return (Maze) field(view, "model");
    }

    /** Presses New Maze until the new start cell opens ahead (YMI), so that a first step goes. */
    private static Maze3D walkable(MazeApp app) throws Exception {
        Maze3D view;
        do {
            press(button(app, "New Maze"));
            view = find(app, Maze3D.class);
        } while (!modelOf(view).isOpen(modelOf(view).getCurrent(), Maze.YMINUS));
        return view;
    }

    private static MouseEvent click(Maze3D view, int x, int y) {
        // A single MOUSE_CLICKED with no modifiers at view pixel (x, y); the tests pick the point
        // to hit a region of the view.
        return new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
    }

    private static KeyEvent key(Maze3D view, int code) {
        // The key comes as KEY_RELEASED with CHAR_UNDEFINED, so the view has to act on the key
        // code at release.
        return new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    /** Sends the event and checks that the walk took one step along side if it was open, else none. */
    private static void step(Maze3D view, AWTEvent e, byte side) throws Exception {
        Maze maze = modelOf(view);
        Coordinate3D from = new Coordinate3D(maze.getCurrent());
        // The target is computed before dispatch. forward moves its argument in place, so it gets
        // a copy and from keeps the start. A shut side expects the walk to stay at from.
        String to = (maze.isOpen(from, side) ? Maze.forward(new Coordinate3D(from), side) : from).toString();
        view.dispatchEvent(e);
        assertEquals(to, maze.getCurrent().toString());
        // Whether the walk moved or not, the cell it stands on must be marked.
        assertTrue(maze.isMarked(maze.getCurrent()));
    }

    @Test
    public void startsWithTheSizeGiven() throws Exception {
        String[][] args = { {}, { "7" }, { "5", "4", "2" } };
        // No arguments give (10,10,1), one argument sets x and y with one layer, and three
        // arguments set each size.
        String[] sizes = { "(10,10,1)", "(7,7,1)", "(5,4,2)" };
        for (int i = 0; i < args.length; i++) {
            MazeApp app = start(args[i]);
            Maze maze = modelOf(find(app, Maze3D.class));
            assertEquals(sizes[i], maze.getSize().toString());
            Coordinate3D f = maze.getFinish(), s = maze.getSize();
            assertTrue(f.toString(), f.x < s.x && f.y < s.y && f.z < s.z && f.x >= 0 && f.y >= 0 && f.z >= 0);
            // The start is x 0, layer 0 and the last row of y; for 7x7x1 that is (0,6,0).
            assertEquals("(0," + (s.y - 1) + ",0)", maze.getCurrent().toString());
            assertNotNull(button(app, "Exit"));
            app.dispose();
        }
    }

    @Test
    public void aBadArgumentPrintsTheUsageAndExits() throws Exception {
        // A separate JVM is used because the usage path ends the process with status 1, which in
        // this JVM would end the test run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                                       "-cp", System.getProperty("java.class.path"), "MazeApp", "8", "x")
            .redirectErrorStream(true).start();
        // The error stream is merged in, so the usage line is read whichever stream it is printed
        // on.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertEquals("Usage: MazeApp xsize [ysize [zsize]]", out.trim());
    }

    @Test
    public void newMazeReplacesTheViewWithAMazeOfTheSameSize() throws Exception {
        MazeApp app = start("6", "5", "2");
        Maze3D old = find(app, Maze3D.class);
        press(button(app, "New Maze"));
        Maze3D view = find(app, Maze3D.class);
        assertNotSame(old, view);
        // The replacement view is added to the app frame itself, not to a nested panel.
        assertSame(app, view.getParent());
        assertNotSame(modelOf(old), modelOf(view));
        assertEquals("(6,5,2)", modelOf(view).getSize().toString());
        assertNotNull(modelOf(view).getFinish());
    }

    /** Sends the event and checks the view's front, right and up after it. */
    private static void turn(Maze3D view, AWTEvent e, String facing) throws Exception {
        // front, right and up are read as Byte after the event and named through directionString,
        // so one string checks all three.
        view.dispatchEvent(e);
        assertEquals(facing, Maze.directionString((Byte) field(view, "front")) + " "
                     + Maze.directionString((Byte) field(view, "right")) + " "
                     + Maze.directionString((Byte) field(view, "up")));
    }

    @Test
    public void mouseClicksTurnAndMoveThroughOpenSides() throws Exception {
        Maze3D view = walkable(start("4", "4", "3"));
        // The start cell is at x 0, so the side to the left (XMI) is always a wall.
        turn(view, click(view, 50, 200), "XMI YMI ZPL");
        step(view, click(view, 200, 200), Maze.XMINUS);
        // Starting from front XMI, right YMI and up ZPL, this click on the right leaves front YMI,
        // right XPL and up ZPL.
        turn(view, click(view, 350, 200), "YMI XPL ZPL");
        step(view, click(view, 200, 200), Maze.YMINUS);
        step(view, click(view, 200, 50), Maze.ZPLUS);
        step(view, click(view, 200, 350), Maze.ZMINUS);
    }

    @Test
    public void keysMoveTurnAndRoll() throws Exception {
        Maze3D view = walkable(start("4", "4", "3"));
        step(view, key(view, KeyEvent.VK_SPACE), Maze.YMINUS);
        turn(view, key(view, KeyEvent.VK_L), "XMI YMI ZPL");
        step(view, key(view, KeyEvent.VK_SPACE), Maze.XMINUS);
        turn(view, key(view, KeyEvent.VK_R), "YMI XPL ZPL");
        // S turns round: front YMI becomes YPL and right XPL becomes XMI, while up stays ZPL.
        turn(view, key(view, KeyEvent.VK_S), "YPL XMI ZPL");
        step(view, key(view, KeyEvent.VK_SPACE), Maze.YPLUS);
        turn(view, key(view, KeyEvent.VK_S), "YMI XPL ZPL");
        // F tips forward: front goes to ZMI and up to YMI, with right kept at XPL.
        turn(view, key(view, KeyEvent.VK_F), "ZMI XPL YMI");
        step(view, key(view, KeyEvent.VK_SPACE), Maze.ZMINUS);
        turn(view, key(view, KeyEvent.VK_B), "YMI XPL ZPL");
        turn(view, key(view, KeyEvent.VK_G), "YMI ZMI XPL");
        // After G, up is XPL, so U steps along XPLUS and D back along XMINUS.
        step(view, key(view, KeyEvent.VK_U), Maze.XPLUS);
        step(view, key(view, KeyEvent.VK_D), Maze.XMINUS);
        turn(view, key(view, KeyEvent.VK_H), "YMI XPL ZPL");
        // H brings up back to ZPL, so U and D now move between layers.
        step(view, key(view, KeyEvent.VK_U), Maze.ZPLUS);
        step(view, key(view, KeyEvent.VK_D), Maze.ZMINUS);
    }

    @Test
    public void wZAndIWalkFar() throws Exception {
        MazeApp app = start("6", "6", "3");
        // Ten mazes each, so that the walks meet dead ends, side openings and turns up and down.
        for (int run = 0; run < 10; run++) {
            // w: straight ahead until the wall.
            Maze3D view = walkable(app);
            Maze maze = modelOf(view);
            Coordinate3D p = new Coordinate3D(maze.getCurrent());
            while (maze.isOpen(p, Maze.YMINUS)) Maze.forward(p, Maze.YMINUS);
            view.dispatchEvent(key(view, KeyEvent.VK_W));
            assertEquals(p.toString(), maze.getCurrent().toString());
            // i: one step, then on until a side opens (X or Z) or the wall ahead.
            view = walkable(app);
            maze = modelOf(view);
            p = Maze.forward(new Coordinate3D(maze.getCurrent()), Maze.YMINUS);
            // The loop stops at the first cell with any X or Z side open, or at a wall ahead. It
            // begins one step in, so the start cell's own side openings do not stop it.
            while (Maze.count(maze.grid(p) & (Maze.XPLUS | Maze.XMINUS | Maze.ZPLUS | Maze.ZMINUS)) == 0
                   && maze.isOpen(p, Maze.YMINUS))
                Maze.forward(p, Maze.YMINUS);
            view.dispatchEvent(key(view, KeyEvent.VK_I));
            assertEquals(p.toString(), maze.getCurrent().toString());
            // z: one step, then along the passage while a cell has just the way in and one way out.
            view = walkable(app);
            maze = modelOf(view);
            byte came = Maze.YMINUS;
            p = Maze.forward(new Coordinate3D(maze.getCurrent()), came);
            // Two open sides mean the way in plus exactly one way out. The inner loop picks that
            // other side and steps along it, stopping at a junction or a dead end.
            while (Maze.count(maze.grid(p)) == 2) {
                byte back = Maze.invert(came);
                for (byte side : MazeTest.SIDES)
                    if (side != back && maze.isOpen(p, side)) came = side;
                Maze.forward(p, came);
            }
            view.dispatchEvent(key(view, KeyEvent.VK_Z));
            assertEquals(p.toString(), maze.getCurrent().toString());
        }
    }

    @Test
    public void slashShowsTheMapOfTheCurrentLayer() throws Exception {
        Maze3D view = walkable(start("4", "4", "2"));
        Maze maze = modelOf(view);
        // The finish is put at a known corner so that its red mark has a fixed pixel.
        maze.setFinish(new Coordinate3D(3, 0, 0));
        // One space moves from the start (0,3,0) to (0,2,0), leaving the start visited and (0,2,0)
        // current.
        view.dispatchEvent(key(view, KeyEvent.VK_SPACE));
        view.dispatchEvent(key(view, KeyEvent.VK_SLASH));
        Dialog dialog = null;
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing()) dialog = (Dialog) w;
        assertEquals("Map", dialog.getTitle());
        Maze2D map = find(dialog, Maze2D.class);
        // A 4x4 maze is drawn whole, 20 pixels a cell; marks sit 6 to 11 pixels into their cell.
        BufferedImage image = new BufferedImage(81, 81, BufferedImage.TYPE_INT_RGB);
        // Four cells of 20 pixels fill 80, and the extra pixel holds the closing edge line.
        map.setSize(81, 81);
        map.paint(image.getGraphics());
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++) {
                Coordinate3D c = new Coordinate3D(x, y, 0);
                // A wall is a black pixel on the cell's edge. For cell (1,2) the XMI probe is
                // (20,50) and the YMI probe is (30,40).
                assertEquals(c + " XMI", !maze.isOpen(c, Maze.XMINUS), black(image, x * 20, y * 20 + 10));
                assertEquals(c + " YMI", !maze.isOpen(c, Maze.YMINUS), black(image, x * 20 + 10, y * 20));
                // An up opening is marked at x*20+8, y*20+5, and a down opening 10 pixels lower at
                // y*20+15.
                assertEquals(c + " up", maze.isOpen(c, Maze.ZPLUS), black(image, x * 20 + 8, y * 20 + 5));
                assertEquals(c + " down", maze.isOpen(c, Maze.ZMINUS), black(image, x * 20 + 8, y * 20 + 15));
            }
        // Pixel (8,68) falls in cell (0,3) since 68/20 is 3; the other two probes work out the
        // same way for (0,2) and (3,0).
        assertEquals(0x000000, image.getRGB(8, 68) & 0xffffff);  // visited start cell (0,3,0)
        assertEquals(0x00ff00, image.getRGB(8, 48) & 0xffffff);  // current cell (0,2,0)
        assertEquals(0xff0000, image.getRGB(68, 8) & 0xffffff);  // finish (3,0,0)
    }

    private static boolean black(BufferedImage image, int x, int y) {
        // The mask drops the alpha byte, so only the red, green and blue bits decide black.
        return (image.getRGB(x, y) & 0xffffff) == 0;
    }

    @Test
    public void theAppletTakesItsParametersFromTheHost() throws Exception {
        // Names are matched in lower case, so "Y" reaches y. WIDTH 200 with HEIGHT 230 gives the
        // view a 200x200 preferred size.
        AppletHost host = new AppletHost(new String[] { "x=6", "Y=4", "z=2", "WIDTH=200", "HEIGHT=230" });
        assertEquals("(6,4,2)", host.applet.model.getSize().toString());
        assertEquals(new java.awt.Dimension(200, 200), host.applet.disp.getPreferredSize());
        // "six" is not an integer, so x falls back to 5, and z, not given, comes out as 1.
        host = new AppletHost(new String[] { "x=six", "y=4" });
        assertEquals("(5,4,1)", host.applet.model.getSize().toString());
        Maze3D old = host.applet.disp;
        press(button(host.applet, "New Maze"));
        assertNotSame(old, host.applet.disp);
        // New Maze gives the view a new model, while the applet's model field keeps the first one.
        assertNotSame(host.applet.model, modelOf(host.applet.disp));
        assertEquals("(5,4,1)", modelOf(host.applet.disp).getSize().toString());
    }
}
