import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A 3D Maze Applet. The applet displays a 3D view of a maze
 * from a first-person point of view.
 */
public class MazeApplet extends Applet {

    // *************************** Instance Data ******************************
    Maze model;
    Maze3D disp;
    Coordinate3D size;
    int dispWidth, dispHeight;

    /**
     * Initialize the applet.
     * The amount of information that can be passed to the applet
     * as parameters is slightly restricted.  If you want to have
     * finer-grained control over the display parameters, you may
     * want to set up the display yourself and connect it to the
     * maze model created by the applet.  The following parameters
     * can be used:
     * <OL>
     * <LI> WIDTH: width in pixels
     * <LI> HEIGHT: height in pixels
     * <LI> X: x size of the maze
     * <LI> Y: y size of the maze
     * <LI> Z: z size of the maze
     * </OL>
     */
    public void init() {
        // The size is built from the same parameters as the model and kept, so New Maze can build
        // another maze of equal dimensions.
        size = new Coordinate3D(
                    getNumericParameter("x",5),
                    getNumericParameter("y",5),
                    getNumericParameter("z",1));
        model = new Maze(
                    getNumericParameter("x",5),
                    getNumericParameter("y",5),
                    getNumericParameter("z",1));
        model.setRandomFinish();
        dispWidth = getNumericParameter("WIDTH",300);
        // 30 pixels of the height are left for the button panel, so the default 330 gives a
        // 300-pixel view.
        dispHeight = getNumericParameter("HEIGHT",330)-30;
        disp = new Maze3D(model,dispWidth,dispHeight);
        // An Applet lays out with FlowLayout by default; BorderLayout is needed for the North and
        // South placement.
        setLayout(new BorderLayout());
        add(disp, "North");
        Button newmaze = new Button("New Maze");
        newmaze.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                remove(disp);
                // Qualified with the outer instance because the code runs inside the anonymous
                // listener.
                Maze m = new Maze(MazeApplet.this.size);
                m.setRandomFinish();
                disp = new Maze3D(m,dispWidth,dispHeight);
                add(disp, "North");
                validate();
                repaint();
            }
        });
        Panel buttons = new Panel();
        buttons.add(newmaze);
        add(buttons, "South");
    }

    /**
     * Extract the integer-valued parameter of a particular name
     * from the applet tag.
     * If there is no such parameter, we'll return the default provided
     * instead.
     */
    private int getNumericParameter(String tag, int deflt) {
        // A missing or non-integer value yields the default. Any parsed integer, including zero or
        // a negative number, is returned as is.
        String value = getParameter(tag);
        if (value == null) return deflt;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return deflt;
        }
    }
}
