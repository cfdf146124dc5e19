/**
 * A cell position in a 3D maze. The fields are public and are changed in place by the walks.
 */
public class Coordinate3D {

    public int x, y, z;

    public Coordinate3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three values, so walking the copy leaves other where it was.
     */
    public Coordinate3D(Coordinate3D other) {
        this(other.x, other.y, other.z);
    }

    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
