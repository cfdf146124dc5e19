import java.util.EventListener;
import java.util.EventObject;

/**
 * The notifications required by the MazeModel interface
 * will be given to objects that implement the MazeListener
 * interface.
 */
public interface MazeListener extends EventListener {

    /**
     * Indicate that something about the maze has changed.
     */
    void mazeChanged(EventObject e);

}
