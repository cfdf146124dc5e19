/*
 * Opens a window with a first-person 3D maze view and buttons for a new maze and for exit. main
 * reads up to three maze sizes from its arguments, builds a Maze with a random finish, wraps it in
 * a 400x400 Maze3D, and places that view north and the buttons south. The static fields are shared
 * with the button listeners, so New Maze swaps disp for a fresh view over a new maze of the same
 * size.
 */
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A 3D Maze Application. The application displays a 3D view of a maze
 * from a first-person point of view.
 */
public class MazeApp extends Frame {

    // **************************** Static Data ******************************
    private static MazeApp app;
    private static Maze3D disp;
    private static Coordinate3D size;
    private static Maze maze;

    // **************************** Methods ******************************
    public static void main( String[] args ) {
        int xs = 10, ys = 10, zs = 1;
        try {
            // One argument sets both x and y: "8" gives 8x8x1, while "8 5 2" gives 8x5x2.
            if (args.length > 0)
                xs = ys = Integer.parseInt(args[0]);
            if (args.length > 1)
                ys = Integer.parseInt(args[1]);
            if (args.length > 2)
                zs = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            System.out.println("Usage: MazeApp xsize [ysize [zsize]]");
            System.exit(1);
        }
        size = new Coordinate3D(xs,ys,zs);
        maze = new Maze(size);
        maze.setRandomFinish();
        disp = new Maze3D(maze,400,400);
        app = new MazeApp();
        app.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        app.add(disp, "North");
        Button newmaze = new Button("New Maze");
        newmaze.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removing the old view first leaves only one Maze3D in the frame.
                app.remove(disp);
                Maze m = new Maze(size);
                m.setRandomFinish();
                disp = new Maze3D(m,400,400);
                app.add(disp, "North");
                // validate lays out the newly added view so it gets a size before repaint.
                app.validate();
                app.repaint();
            }
        });
        Button exit = new Button("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                System.exit(0);
            }
        });
        Panel buttons = new Panel();
        buttons.add(newmaze);
        buttons.add(exit);
        app.add(buttons, "South");
        app.pack();
        app.show();
    }
}
