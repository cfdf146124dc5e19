/*
 * Builds and stores a three-dimensional maze as one byte per cell, where the low six bits say
 * which sides are open and the MARK bit flags a cell. The constructor sizes the grid and calls
 * create, which carves passages from the centre outward. Cells are read through grid, which treats
 * any position outside the bounds as MARK. The finish and current cells are kept on the object,
 * and solve searches from a start cell toward the finish. Each setter that changes the maze, the
 * finish or the current cell calls fireChange so registered listeners can redraw.
 */
import java.util.EventObject;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

public class Maze implements MazeModel
  { public final static byte
    XPLUS=0x01, XMINUS=0x02, YPLUS=0x04, YMINUS=0x08,
    ZPLUS=0x10, ZMINUS=0x20, MARK=0x40;
    /**
     * max is the cell count xdim*ydim*zdim, fixed at construction; cells are stored x-fastest,
     * then y, then z.
     */
    private int xdim, ydim, zdim, max;
    private byte[] maze;
    private Coordinate3D finish;
    private Coordinate3D current;
    private Vector mazeListeners;
    public Coordinate3D getSize() { return new Coordinate3D(xdim, ydim, zdim); }
    public void setMark(Coordinate3D cell, boolean mark) {
      if(mark==true) {
	put(cell, MARK);
      } else{
	// Clears only the MARK bit and keeps the passage bits, whereas put can only OR bits in.
	maze[cell.z*ydim*xdim + cell.y*xdim + cell.x] &= ~MARK;
      }
    }
    private void clearGrid() {
      for(int i=0; i<max; i++) maze[i]=0;
    }
    public byte grid(int x, int y, int z) {
      if(x>=xdim || x<0 || y>=ydim || y<0 || z>=zdim || z<0) {
	// Reading outside the grid as MARK makes such a cell non-zero, so create never pushes it. Its
	// count is 0 because MARK lies outside the low six bits, so it gets no weight. Its XMINUS and
	// YMINUS bits are clear, so the view draws walls there.
	return MARK;
      } else{
	return maze[z*ydim*xdim + y*xdim + x];
      }
    }
    public byte grid(Coordinate3D cell) { return grid(cell.x, cell.y, cell.z); }
    public void setFinish(Coordinate3D finish) {
      this.finish=finish;
      fireChange();
    }
    public void setRandomFinish() {
      Random random = new Random();
      // Math.abs of the remainder keeps each coordinate in 0..dim-1, since the remainder's
      // magnitude is below the dimension.
      finish = new Coordinate3D(Math.abs(random.nextInt()%xdim),
				Math.abs(random.nextInt()%ydim),
				Math.abs(random.nextInt()%zdim));
      fireChange();
    }
    public Coordinate3D getFinish() {
      return finish;
    }
    public Coordinate3D getCurrent() {
      return current;
    }
    public void setCurrent(Coordinate3D current) {
      // The new current cell is marked before it is stored, so cells visited this way stay marked
      // afterward.
      setMark(current, true);
      this.current=current;
      fireChange();
    }
    public boolean isMarked(Coordinate3D cell) {
      return ((grid(cell) & MARK) != 0) ? true : false;
    }
    public static String directionString(byte direction) {
      /* returns the three letter designation for the first direction bit found */
      /* otherwise returns "???" */
      if((direction&XMINUS)!=0) {
	return "XMI";
      } else if((direction&XPLUS)!=0) {
	return "XPL";
      } else if((direction&YMINUS)!=0) {
	return "YMI";
      } else if((direction&YPLUS)!=0) {
	return "YPL";
      } else if((direction&ZMINUS)!=0) {
	return "ZMI";
      } else if((direction&ZPLUS)!=0) {
	return "ZPL";
      } else{
	return "???";
      }
    }
    private String gridString(int x, int y, int z) {
      byte gridByte = grid(x,y,z);
      StringBuffer buffer = new StringBuffer();
      if((gridByte&XMINUS)!=0) { buffer.append("X-"); }
      if((gridByte&XPLUS)!=0) { buffer.append("X+"); }
      if((gridByte&YMINUS)!=0) { buffer.append("Y-"); }
      if((gridByte&YPLUS)!=0) { buffer.append("Y+"); }
      if((gridByte&ZMINUS)!=0) { buffer.append("Z-"); }
      if((gridByte&ZPLUS)!=0) { buffer.append("Z+"); }
      if((gridByte&MARK)!=0) { buffer.append("MARK"); }
      return buffer.toString();
    }
    private final void put(int x, int y, int z, byte what) {
      maze[z*ydim*xdim + y*xdim + x] |= what;
    }
    private final void put(Coordinate3D cell, byte what) {
      maze[cell.z*ydim*xdim + cell.y*xdim + cell.x] |= what;
    }
    /**
     * Indexed by how many passages a neighbour already has: an untouched neighbour weighs 0, one
     * with one to four passages weighs 100, and one with five or six weighs 1.
     */
    private static int[] bias = { 0, 100, 100, 100, 100, 1, 1 };
    /**
     * Counts the set bits among the six passage bits, ignoring MARK, so 0x40|XPLUS|YMINUS gives 2;
     * the result indexes bias.
     */
    public static final int count(int num) {
      num&=0x3f;
      int count=0;
      count+=(num&0x1); num>>=1;
      count+=(num&0x1); num>>=1;
      count+=(num&0x1); num>>=1;
      count+=(num&0x1); num>>=1;
      count+=(num&0x1); num>>=1;
      count+=(num&0x1); num>>=1;
      return count;
    }
    /**
     * Randomized depth-first carve from the centre cell, using explicit stacks of size 6*max, as
     * each carved cell pushes at most six. Each step joins the popped cell to one neighbour chosen
     * by bias weight, then pushes its still empty neighbours.
     */
    public void create() {
      int step=1;
      int top=0;
      int[] weights=new int[6];
      Random random = new Random();
      int[] xStack = new int[6*max];
      int[] yStack = new int[6*max];
      int[] zStack = new int[6*max];
      // The first stack slot holds the centre cell, e.g. (2,2,0) for a 5x5x1 maze.
      xStack[0]=(xdim-1)/2; yStack[0]=(ydim-1)/2; zStack[0]=(zdim-1)/2;
      clearGrid();

      while(top>=0) {
	int x=xStack[top];
	int y=yStack[top];
	int z=zStack[top];
	// A non-zero cell has already been carved, so it is dropped without carving it again.
	if (grid(x,y,z)!=0) {top--; continue;}
	int ways=0; int wayWeight=0; int totalWeight=0;

	// The first cell has no carved neighbours to weigh, so it picks evenly among its neighbours
	// inside the grid; off-grid ones read as MARK and get no weight.
	if (step <= 1) {
	  byte[] sides = { grid(x+1,y,z), grid(x-1,y,z), grid(x,y+1,z), grid(x,y-1,z),
			   grid(x,y,z+1), grid(x,y,z-1) };
	  // weights are running totals: with four in-grid neighbours out of six, weights becomes
	  // {1,1,2,3,4,4} and totalWeight 4.
	  for(int i=0; i<6; i++) weights[i]=(sides[i]==0) ? ++ways : ways;
	  totalWeight=ways;
	} else{
	  // Each entry adds its neighbour's bias to a running total. With only the +X neighbour carved
	  // and holding one passage, the weights are {100,100,100,100,100,100}. ways counts only
	  // neighbours whose weight is non-zero, so totalWeight > 0 whenever ways > 0.
	  if((wayWeight=bias[count(grid(x+1,y,z))])!=0) ways++;
	  weights[0]=(totalWeight+=wayWeight);
	  if((wayWeight=bias[count(grid(x-1,y,z))])!=0) ways++;
	  weights[1]=(totalWeight+=wayWeight);
	  if((wayWeight=bias[count(grid(x,y+1,z))])!=0) ways++;
	  weights[2]=(totalWeight+=wayWeight);
	  if((wayWeight=bias[count(grid(x,y-1,z))])!=0) ways++;
	  weights[3]=(totalWeight+=wayWeight);
	  if((wayWeight=bias[count(grid(x,y,z+1))])!=0) ways++;
	  weights[4]=(totalWeight+=wayWeight);
	  if((wayWeight=bias[count(grid(x,y,z-1))])!=0) ways++;
	  weights[5]=(totalWeight+=wayWeight);
	}

	// Skipping here keeps the modulo below from dividing by zero.
	if (ways==0) {top--; continue;}
	int weight = Math.abs(random.nextInt()%totalWeight);
	// The first running total above the random draw picks the side. For running totals
	// {0,100,100,200,200,200} and a draw of 130, side 3 (-Y) is chosen. Both cells get the
	// matching bit, so the passage is open from either end.
	if (weights[0]>weight) {
	  put(x, y, z, XPLUS);
	  put(x+1, y, z, XMINUS);
	} else if(weights[1]>weight) {
	  put(x, y, z, XMINUS);
	  put(x-1, y, z, XPLUS);
	} else if(weights[2]>weight) {
	  put(x, y, z, YPLUS);
	  put(x, y+1, z, YMINUS);
	} else if(weights[3]>weight) {
	  put(x, y, z, YMINUS);
	  put(x, y-1, z, YPLUS);
	} else if(weights[4]>weight) {
	  put(x, y, z, ZPLUS);
	  put(x, y, z+1, ZMINUS);
	} else if(weights[5]>weight) {
	  put(x, y, z, ZMINUS);
	  put(x, y, z-1, ZPLUS);
	}
	// The first push overwrites the slot of the cell just handled, so after k pushes the top--
	// below lands on the last one pushed. With no pushes it simply pops.
	if (grid(x-1,y,z)==0) {
	  xStack[top]=x-1; yStack[top]=y; zStack[top]=z; top++;
	}
	if (grid(x+1,y,z)==0) {
	  xStack[top]=x+1; yStack[top]=y; zStack[top]=z; top++;
	}
	if (grid(x,y-1,z)==0) {
	  xStack[top]=x; yStack[top]=y-1; zStack[top]=z; top++;
	}
	if (grid(x,y+1,z)==0) {
	  xStack[top]=x; yStack[top]=y+1; zStack[top]=z; top++;
	}
	if (grid(x,y,z-1)==0) {
	  xStack[top]=x; yStack[top]=y; zStack[top]=z-1; top++;
	}
	if (grid(x,y,z+1)==0) {
	  xStack[top]=x; yStack[top]=y; zStack[top]=z+1; top++;
	}
	top--; step++;
      }
      fireChange();
    }
    /**
     * Any value that is not exactly one direction bit gives 0.
     */
    public static byte invert(byte dir) {
      switch(dir) {
      case XPLUS: return XMINUS;
      case XMINUS: return XPLUS;
      case YPLUS: return YMINUS;
      case YMINUS: return YPLUS;
      case ZPLUS: return ZMINUS;
      case ZMINUS: return ZPLUS;
      }
      return 0;
    }
    /**
     * Moves the given object in place and returns that same object. solveCell therefore passes a
     * newly constructed Coordinate3D so that cell itself is not shifted.
     */
    public static Coordinate3D forward(Coordinate3D in, byte dir) {
      switch(dir) {
      case XPLUS: in.x++; break;
      case XMINUS: in.x--; break;
      case YPLUS: in.y++; break;
      case YMINUS: in.y--; break;
      case ZPLUS: in.z++; break;
      case ZMINUS: in.z--; break;
      }

      return in;
    }
    public boolean isOpen(Coordinate3D cell, byte dir) {
      return ((grid(cell)&dir) != 0) ? true : false;
    }
    public Stack solve(Coordinate3D start) {
      Stack result = new Stack();
      solveCell(result, start, (byte)0);
      for(int i=0; i<result.size(); i++) {
	System.out.println(i+" "+result.elementAt(i));
      }
      return result;
    }
    private boolean solveCell(Stack results, Coordinate3D cell, byte traveling) {
      System.out.println("searching "+cell.toString()+" "+directionString(traveling));
      // The path so far is kept on results and marked in the grid. On a dead end both are undone
      // below, so a true return leaves exactly the path from start to finish on the stack.
      results.push(cell);
      setMark(cell, true);

      if(finish!=null && cell.x==finish.x && cell.y==finish.y && cell.z==finish.z) return true;

      // invert(0) is 0, so the start cell, entered with traveling 0, may try every open side.
      byte backward = invert(traveling);
      if(isOpen(cell, XPLUS) && backward!=XPLUS &&
	 solveCell(results, forward(new Coordinate3D(cell), XPLUS), XPLUS)) return true;
      if(isOpen(cell, XMINUS) && backward!=XMINUS &&
	 solveCell(results, forward(new Coordinate3D(cell), XMINUS), XMINUS)) return true;
      if(isOpen(cell, YPLUS) && backward!=YPLUS &&
	 solveCell(results, forward(new Coordinate3D(cell), YPLUS), YPLUS)) return true;
      if(isOpen(cell, YMINUS) && backward!=YMINUS &&
	 solveCell(results, forward(new Coordinate3D(cell), YMINUS), YMINUS)) return true;
      if(isOpen(cell, ZPLUS) && backward!=ZPLUS &&
	 solveCell(results, forward(new Coordinate3D(cell), ZPLUS), ZPLUS)) return true;
      if(isOpen(cell, ZMINUS) && backward!=ZMINUS &&
	 solveCell(results, forward(new Coordinate3D(cell), ZMINUS), ZMINUS)) return true;
      results.pop();
      setMark(cell, false);
      return false;
    }
    public void addMazeListener(MazeListener mazeListener) {
      mazeListeners.addElement(mazeListener);
    }
    public void removeMazeListener(MazeListener mazeListener) {
      mazeListeners.removeElement(mazeListener);
    }
    protected void fireChange() {
      // Iterating from the end means a listener that removes itself during mazeChanged does not
      // cause the next one to be skipped.
      for(int i=mazeListeners.size()-1; i>=0; i--)
	((MazeListener)mazeListeners.elementAt(i)).mazeChanged(new EventObject(this));
    }
    public Maze(int xdim, int ydim, int zdim) {
      this.xdim=xdim;
      this.ydim=ydim;
      this.zdim=zdim;
      max = xdim*ydim*zdim;
      maze = new byte[max];
      finish = null; current = null; 
      mazeListeners= new Vector();
      // create runs with no listeners registered yet, so its fireChange reaches nobody.
      create();
    }
    public Maze(Coordinate3D size) { this(size.x, size.y, size.z); }
  }
