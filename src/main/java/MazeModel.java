import java.util.Stack;

/**
 * This is the interface that all maze representations implement.
 */
public interface MazeModel {

    // ***************************** Constants ********************************

    /** Mask to indicate which sides of the cell are open. */
    public static final byte
        WALLS = 0, XPL = 1, XMI = 2, YPL = 4,
        YMI = 8, ZPL = 16, ZMI = 32,
        /** Mask to mark a position in the maze. */
        MARK = 64;


    /**
     * Query methods.
     */
    Coordinate3D         getSize             ( );
    void                 setMark             ( Coordinate3D pos, boolean on );
    /**
     * The returned cell byte is an OR of the side bits that are open, possibly with MARK. WALLS
     * (0) means closed on every side.
     */
    byte                 grid                ( int x, int y, int z );
    byte                 grid                ( Coordinate3D pos );

    /**
     * Setting the finish.
     */

    void setFinish( Coordinate3D f );
    void setRandomFinish();

    // Current position will be important for driving around in the maze.
    void setCurrent( Coordinate3D pos );
    Coordinate3D getCurrent();

    // Utilities
    boolean          isMarked            ( Coordinate3D co );
    /**
     * The side is one of the six direction bits above.
     */
    boolean          isOpen              ( Coordinate3D co, byte side );
    Coordinate3D     getFinish           ( );
    Stack            solve               ( Coordinate3D start );

    // Event listeners
    void  addMazeListener           ( MazeListener l );
    void  removeMazeListener        ( MazeListener l );

}
