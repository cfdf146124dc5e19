import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A 3D Maze view. The component displays a 3D view of a maze
 * from a first-person point of view.  Navigation is by mouse
 * clicks:
 * <UL>
 * <LI> Move the mouse near the top, bottom, left or right
 *      edge of the component and click to go up, down,
 *      turn left or turn right.
 * <LI> Click on the center to walk forward.
 * </UL>
 * The following key strokes can be used.
 * <UL>
 * <LI> space: forward
 * <LI> u: up
 * <LI> d: down
 * <LI> l: left
 * <LI> r: right
 * <LI> f: roll forward
 * <LI> g: roll right
 * <LI> h: roll left
 * <LI> b: roll backward
 * <LI> i: intelligent walking into a side passage or room
 * <LI> s: turn around
 * <LI> w: along the wall
 * <LI> z: maneuver out of cave passage or room
 * <LI> /: show a map
 * </UL>
 */
public class Maze3D extends Component {

    // ****************************  Java Interface ******************************

    /**
     * Request the preferred size for this component.
     * @return the preferred size that this component would like to have
     */
    public Dimension getPreferredSize() {
        // Layout reads this preferred size; drawing always uses getSize(), so the view adapts to
        // whatever size the container actually gives.
        return new Dimension(myWidth, myHeight);
    }

    // ****************************  Data Members ******************************

    /** The maze we want to display. */
    private MazeModel model;

    /** Size of the 3D model. */
    private Coordinate3D size;

    /** The current position in the maze. */
    private Coordinate3D current;

    /** The current orientation of the "field of view". */
    private byte front, right, up;

    /** Flag to turn the display of marks on and off. */
    private boolean showMarks;

    /** My preferred dimensions */
    private int myWidth;
    private int myHeight;

    /** Frame to bring up the 2D map when the user presses /. */
    private Frame mapFrame;

    // ****************************  Methods ************************************

    /**
     * Check whether the component is able to process key board events.
     * @return true
     */
    public boolean isFocusTraversable() { return true; }

    /**
     * Handle a mouse click event. 
     * The specifics of the reaction depends on whereabouts in the window
     * the event occured.
     * @param x x location of the click (in terms of absolute window coordinates)
     * @param y y location of the click
     */
    private void handleClick(int x, int y) {
        Dimension size = getSize();
        // The left and right thirds are tested first, so a click in a corner turns instead of
        // moving up or down. Turns always repaint; moves repaint only when the side is open.
        if (x < size.width/3) {
            turnLeft();
            repaint();
        } else if (x > size.width*2/3) {
            turnRight();
            repaint();
        } else if (y < size.height/3) {
            if (goUp()) repaint();
        } else if (y > size.height*2/3) {
            if (goDown()) repaint();
        } else {
            if (goForward()) repaint();
        }
    }

    /**
     * Handle a Keyboard event.
     */
    private void handleKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.VK_SPACE:
                if (goForward()) repaint();
                break;
            case KeyEvent.VK_U:
                if (goUp()) repaint();
                break;
            case KeyEvent.VK_D:
                if (goDown()) repaint();
                break;
            case KeyEvent.VK_L:
                turnLeft();
                repaint();
                break;
            case KeyEvent.VK_R:
                turnRight();
                repaint();
                break;
            case KeyEvent.VK_F:
                rollForward();
                repaint();
                break;
            case KeyEvent.VK_B:
                rollBack();
                repaint();
                break;
            case KeyEvent.VK_G:
                rollRight();
                repaint();
                break;
            case KeyEvent.VK_H:
                rollLeft();
                repaint();
                break;
            case KeyEvent.VK_S:
                // Inverting both front and right keeps up and the handedness of the frame;
                // inverting only front would mirror the view.
                front = Maze.invert(front);
                right = Maze.invert(right);
                repaint();
                break;
            case KeyEvent.VK_W:
                // Walks straight until the cell ahead is walled off. The position changes in
                // place, and the model is told only once, at the end.
                while (isOpen(front)) {
                    Maze.forward(current,front);
                }
                model.setCurrent(current);
                repaint();
                break;
            case KeyEvent.VK_Z:
                // Nothing happens unless the first step succeeds. After that the walk follows the
                // passage while the cell has exactly two openings, preferring straight, then
                // right, left, up and down. Each branch turns before it moves, so the view keeps
                // facing the direction of travel.
                if (!goForward()) break;
                while (Maze.count(model.grid(current)) == 2) {
                    if (isOpen(front)) {
                        Maze.forward(current,front);
                    } else if (isOpen(right)) {
                        turnRight();
                        Maze.forward(current,front);
                    } else if (isOpen(Maze.invert(right))) {
                        turnLeft();
                        Maze.forward(current,front);
                    } else if (isOpen(up)) {
                        rollBack();
                        Maze.forward(current,front);
                    } else if (isOpen(Maze.invert(up))) {
                        rollForward();
                        Maze.forward(current,front);
                    }
                }
                model.setCurrent(current);
                repaint();
                break;
            case KeyEvent.VK_I:
                // goForward moves first, so side openings of the starting cell are ignored. The
                // walk stops at the first cell with an opening to the right, left, up or down, or
                // with a wall ahead.
                if (!goForward()) break;
                while (true) {
                    if (isOpen(right)) break;
                    if (isOpen(Maze.invert(right))) break;
                    if (isOpen(up)) break;
                    if (isOpen(Maze.invert(up))) break;
                    if (!isOpen(front)) break;
                    Maze.forward(current,front);
                }
                model.setCurrent(current);
                repaint();
                break;
            case KeyEvent.VK_SLASH:
                // Each press creates a new frame and dialog. Closing the dialog disposes its frame,
                // and the dialog with it.
                mapFrame = new Frame();
                Dialog dialog = new Dialog(mapFrame,"Map");
                // Cell size is capped at 20 pixels per axis and the larger of the two is used. For
                // example, a 100x10 maze gives 6 for x and 20 for y, so 20.
                int cs = 600/size.x;
                if (cs > 20) cs = 20;
                int cys = 450/size.y;
                if (cys > 20) cys = 20;
                if (cs > cys) cys = cs;
                dialog.add(new Maze2D(model,cys,15,15));
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                      ((Window) e.getSource()).getOwner().dispose();
                    }
                });
                dialog.pack();
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Set the current orientation. 
     * Each argument should be one of MazeModel.XPL, MazeModel.XMI,
     * MazeModel.YPL, MazeModel.YMI, MazeModel.ZPL and MazeModel.ZMI, and
     * the three arguments should point along three different axes.
     * Weird orientations can lead to weird movements when you request the
     * "roll forward", "roll backward" etc. operation later.
     * @param front Points from the position towards the center of the view.
     * @param right Points from the position towards the right side of the view.
     * @param up Points from the position towards the upper side of the view.
     */
    public void setOrientation(byte front, byte right, byte up) {
        // No checks are made here. The three values must be distinct side bits on three different
        // axes, or turns and rolls produce inconsistent frames.
        this.front = front;
        this.right = right;
        this.up = up;
    }

    /**
     * Rotate left. The up pointer stays put as far as space is
     * concerned.  The front and the right pointer swap positions in space.
     */
    private void turnLeft() {
        // The new front is the old left and the new right is the old front; turnRight undoes this.
        byte old = front;
        front = Maze.invert(right);
        right = old;
    }

    /**
     * Rotate right. The up pointer stays put as far as space is
     * concerned.  The front and the right pointer swap positions in space.
     */
    private void turnRight() {
        byte old = front;
        front = right;
        right = Maze.invert(old);
    }

    /**
     * Rotate up.
     * The right-hand pointer stays whereever it was, but the front and up
     * pointer swap.  This means basically that you're turning the screen
     * about the "right" axis.
     */
    private void rollBack() {
        // Front takes the old up and up takes the old back, tilting the view upward; rollForward
        // undoes it.
        byte old = front;
        front = up;
        up = Maze.invert(old);
    }

    /**
     * Rotate down.
     * The right-hand pointer stays whereever it was, but the front and up
     * pointer swap.  This means basically that you're turning the screen
     * about the "right" axis.
     */
    private void rollForward() {
        byte old = front;
        front = Maze.invert(up);
        up = old;
    }

    /**
     * Rotate right.
     * The front pointer stays whereever it was, but the right and up
     * pointer swap.  This means basically that you're turning the screen
     * about the "front" axis.
     */
    private void rollRight() {
        // Up takes the old right and right takes the old down, rotating about the front axis;
        // rollLeft undoes it.
        byte old = up;
        up = right;
        right = Maze.invert(old);
    }

    /**
     * Rotate left.
     * The front pointer stays whereever it was, but the right and the up
     * pointer swap.  This means basically that you're turning the screen
     * about the "front" axis.
     */
    private void rollLeft() {
        byte old = up;
        up = Maze.invert(right);
        right = old;
    }

    /**
     * Move forward, i.e. in the front direction.
     * @return false if the move failed, true if it was successful.
     */
    private boolean goForward() {
        // Only the current cell's bit for that side is consulted. The coordinate is moved in place
        // and then handed to the model.
        if (!isOpen(model.grid(current),front)) return false;
        Maze.forward(current,front);
        model.setCurrent(current);
        return true;
    }

    /**
     * Move backward.
     * @return false if the move failed, true if it was successful.
     */
    private boolean goBackward() {
        if (!isOpen(model.grid(current),Maze.invert(front))) return false;
        Maze.forward(current,Maze.invert(front));
        model.setCurrent(current);
        return true;
    }

    /**
     * Move up.
     * @return false if the move failed, true if it was successful.
     */
    private boolean goUp() {
        if (!isOpen(model.grid(current),up)) return false;
        Maze.forward(current,up);
        model.setCurrent(current);
        return true;
    }

    /**
     * Move down.
     * @return false if the move failed, true if it was successful.
     */
    private boolean goDown() {
        if (!isOpen(model.grid(current),Maze.invert(up))) return false;
        Maze.forward(current,Maze.invert(up));
        model.setCurrent(current);
        return true;
    }

    /**
     * Check whether you can go in a certain direction from a cell.
     * @param cell A description of the walls of a cell.
     * @param direction Direction that we want to enquire about.
     * @return true if you can go in the asked direction from the cell in question
     */
    private boolean isOpen(byte cell, byte direction) {
        // The direction should be a single side bit. WALLS (0) is never open, and the MARK bit of
        // a cell does not affect side queries.
        return (cell & direction) != 0;
    }

    /**
     * Check whether you can go in a certain direction from the current position.
     * @param direction Direction that we want to enquire about.
     * @return true if you can go in the asked direction
     */
    private boolean isOpen(byte direction) {
        return isOpen(model.grid(current),direction);
    }

    /**
     * Paint the view of the maze.
     * The maze is seen from the first-person point of view, drawn in a
     * rather crude wire-frame kind of view.
     * @param g the graphics context to draw to (a subclass of java.awt.Graphics)
     */
    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(Color.white);
        g.fillRect(0,0,size.width,size.height);
        // At each step go one layer deeper.
        int layer = 0;
        // Maintain local copy of current location to avoid side-effects.
        Coordinate3D cl = new Coordinate3D(current.x,current.y,current.z);
        // Draw everything in black ink.
        g.setColor(Color.black);
        // Draws layers 0 to 50, at most 51 cells. The cell whose front is a wall is still drawn,
        // so the far wall appears.
        while (true) {
            drawLayer(g,cl,layer++);
            if (!isOpen(model.grid(cl),front)) break;
            if (layer > 50) break;
            Maze.forward(cl,front);
        }
        // Take the focus so that we can receive keyboard events.
        requestFocus();
    }

    /**
     * Draw one layer of the maze (from a first-person point of view, but in
     * a kind of disgusting wire frame model sort of way).
     * This is a tremendously complex beast.  Some sort of curses-style
     * graphics device would probably be much smarter than this.
     * @param g Graphics context to draw into.
     * @param c Position in the model.
     * @param layer Offset difference between the current cell and the
     *        actual cell that we're drawing.
     */
    private void drawLayer(Graphics g, Coordinate3D c, int layer) {
        Dimension size = getSize();
        int w = size.width-1;
        int h = size.height-1;
        // Perspective frame for this layer. With width 400, layer 0 gives x0 = -139 (outside the
        // view) and x1 = 30, and layer 1 gives x0 = 30 and x1 = 86. Values approach width/2 as
        // layers deepen.
        double ly = layer-0.7;
        double scale = (ly+1.71) * 2;
        double nextScale = (ly+2.71) * 2;
        byte left = Maze.invert(right);
        byte down = Maze.invert(up);
        byte cell = model.grid(c);
        // x0: left corner of front wall (from outside);
        // y0: upper corner of front wall
        // x1: left corner of front wall from inside
        // y1: upper corner of front wall from inside
        int x0 = (int) Math.floor(ly*size.width/scale + 0.5);
        // nextScale for layer n equals scale for layer n+1, since (ly+1)+1.71 = ly+2.71. Each
        // layer's inner frame therefore coincides with the next layer's outer frame.
        int x1 = (int) Math.floor((ly+1.0)*size.width/nextScale + 0.5);
        int y0 = (int) Math.floor(ly*size.height/scale + 0.5);
        int y1 = (int) Math.floor((ly+1.0)*size.height/nextScale + 0.5);
        // xm: center of front, x
        // ym: center of front, y
        int xm = (x0 + x1)/2;
        int ym = (y0 + y1)/2;
        // For each open side, the outline of the opening is drawn in that side's wall strip.
        if (isOpen(cell,up)) {
            g.drawLine(x0,y0,w-x0,y0);
            g.drawLine(x1,y0,x1,y1);
            g.drawLine(w-x1,y0,w-x1,y1);
        }
        if (isOpen(cell,right)) {
            g.drawLine(w-x0,y0,w-x0,h-y0);
            g.drawLine(w-x0,h-y1,w-x1,h-y1);
            g.drawLine(w-x0,y1,w-x1,y1);
        }
        if (isOpen(cell,down)) {
            g.drawLine(x0,h-y0,w-x0,h-y0);
            g.drawLine(x1,h-y0,x1,h-y1);
            g.drawLine(w-x1,h-y0,w-x1,h-y1);
        }
        if (isOpen(cell,left)) {
            g.drawLine(x0,y0,x0,h-y0);
            g.drawLine(x0,h-y1,x1,h-y1);
            g.drawLine(x0,y1,x1,y1);
        }
        // An edge is drawn only when the two adjoining sides are both open or both walls; a wall
        // meeting an opening leaves no edge line.
        if (!(isOpen(cell,up) ^ isOpen(cell,front)))
            g.drawLine(x1,y1,w-x1,y1);
        if (!(isOpen(cell,right) ^ isOpen(cell,front)))
            g.drawLine(w-x1,y1,w-x1,h-y1);
        if (!(isOpen(cell,down) ^ isOpen(cell,front)))
            g.drawLine(x1,h-y1,w-x1,h-y1);
        if (!(isOpen(cell,left) ^ isOpen(cell,front)))
            g.drawLine(x1,y1,x1,h-y1);
        if (!(isOpen(cell,up) ^ isOpen(cell,left)))
            g.drawLine(x0,y0,x1,y1);
        if (!(isOpen(cell,up) ^ isOpen(cell,right)))
            g.drawLine(w-x0,y0,w-x1,y1);
        if (!(isOpen(cell,right) ^ isOpen(cell,down)))
            g.drawLine(w-x0,h-y0,w-x1,h-y1);
        if (!(isOpen(cell,down) ^ isOpen(cell,left)))
            g.drawLine(x0,h-y0,x1,h-y1);
        // The finish is compared field by field. A null finish never matches.
        Coordinate3D f = model.getFinish();
        if (f != null && c.x == f.x && c.y == f.y && c.z == f.z)
            chest(g,x0,y0,x1,y1);
        // Show any marks that should be displayed.
        if (layer > 0 && model.isMarked(c)) {
            // Marks are skipped in the cell you stand in and are drawn only on the side currently
            // pointing along ZMI. The square scales with the side strip width x1-x0.
            if (up == MazeModel.ZMI)
                block(g,w/2,ym,w/2,ym,x1-x0);
            if (right == MazeModel.ZMI)
                block(g,w-xm,h/2,w-xm,h/2,x1-x0);
            if (down == MazeModel.ZMI)
                block(g,w/2,h-ym,w/2,h-ym,x1-x0);
            if (left == MazeModel.ZMI)
                block(g,xm,h/2,xm,h/2,x1-x0);
            if (front == MazeModel.ZMI)
                block(g,w/2,h/2,w/2,h/2,x1-x0);
        }
    }

    /**
     *  Draw a wire-frame chest.
     *  This is used when the position passed to drawLayer is that of the
     *  finish.
     */
    private void chest(Graphics g, int x0, int y0, int x1, int y1) {
        Dimension size = getSize();
        // The chest is centred, and each face is a fifth of the distance from the centre to the
        // frame. At width 400, layer 1 gives dx0 = (200-30)/5 = 34 and dx1 = 22.
        int dy0 = (size.height/2 - y0)/5;
        int dx0 = (size.width/2 - x0)/5;
        int dy1 = (size.height/2 - y1)/5;
        int dx1 = (size.width/2 - x1)/5;
        int cx = size.width/2;
        int cy = size.height/2;
        g.drawLine(cx-dx0,cy-dy0,cx+dx0,cy-dy0);
        g.drawLine(cx+dx0,cy-dy0,cx+dx0,cy+dy0);
        g.drawLine(cx+dx0,cy+dy0,cx-dx0,cy+dy0);
        g.drawLine(cx-dx0,cy+dy0,cx-dx0,cy-dy0);
        g.drawLine(cx-dx0,cy-dy0,cx-dx1,cy-dy1);
        g.drawLine(cx+dx0,cy-dy0,cx+dx1,cy-dy1);
        g.drawLine(cx+dx0,cy+dy0,cx+dx1,cy+dy1);
        g.drawLine(cx-dx0,cy+dy0,cx-dx1,cy+dy1);
        g.drawLine(cx-dx1,cy-dy1,cx+dx1,cy-dy1);
        g.drawLine(cx+dx1,cy-dy1,cx+dx1,cy+dy1);
        g.drawLine(cx+dx1,cy+dy1,cx-dx1,cy+dy1);
        g.drawLine(cx-dx1,cy+dy1,cx-dx1,cy-dy1);
    }

    /**
     * Draw a small square.
     * This is used to indicate the position of marks on the wall.
     */
    private void block(Graphics g, int x0, int y0, int x1, int y1, int size) {
        // The half side is size/10, at least 1. For example, size 35 gives b = 3, a 7-pixel square
        // centred on x0,y0. With io = 0 the sides are straight.
        int b = size/10;
        if (b < 1) b = 1;
        int io = 0; // inset offset
        g.drawLine(x0-b+io,y0-b,x0-b,y0+b);
        g.drawLine(x0-b,y0+b,x0+b,y0+b);
        g.drawLine(x0+b,y0+b,x0+b-io,y0-b);
        g.drawLine(x0+b-io,y0-b,x0-b+io,y0-b);
    }

    /**
     * Constructor.
     * The default size of the view will be 300x300.
     * @param maze The maze model that we want to display.
     */
    public Maze3D(MazeModel maze) {
        this(maze,300,300);
    }

    /**
     * Constructor.
     * @param maze The maze model that we want to display.
     * @param w preferred width
     * @param h preferred height
     */
    public Maze3D(MazeModel maze, int w, int h) {
        model = maze;
        myWidth = w;
        myHeight = h;
        size = model.getSize();
        // Starts at x 0, top y, z 0, facing YMI with XPL to the right and ZPL up.
        current = new Coordinate3D(0,size.y-1,0);
        model.setCurrent(current);
        front = MazeModel.YMI;
        right = MazeModel.XPL;
        up = MazeModel.ZPL;
        showMarks = false;
        // Initial size only; getPreferredSize drives the layout.
        setSize(w,h);
        addMouseListener(new MouseListener() {
                public void mouseClicked(MouseEvent e) {
                    handleClick(e.getX(), e.getY());
                }
                public void mousePressed(MouseEvent e) {}
                public void mouseReleased(MouseEvent e) {}
                public void mouseEntered(MouseEvent e) {}
                public void mouseExited(MouseEvent e) {}
        });
        addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {}
                public void keyTyped(KeyEvent e) {}
                // Acts on key release rather than press.
                public void keyReleased(KeyEvent e) {
                    handleKeyCode(e.getKeyCode());
                }
        });
    }

}
