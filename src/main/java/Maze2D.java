/*
 * Draws one z-layer of a maze model as a window of cells, redrawing whenever the model reports a
 * change. Each cell draws only its west and north walls, and the outer border is drawn separately.
 * Up and down passages are shown as arrows, marked cells as small squares, and the finish and
 * current cells in red and green. When the model has a current cell, the window follows it in x, y
 * and z.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.EventObject;

public class Maze2D extends Component implements MazeListener
  { private MazeModel model;
    private int cellWidth;
    private Coordinate3D size;
    private int z;
    private int dispWidth, dispHeight;
    public Dimension getPreferredSize() {
      // The extra pixel leaves room for the right and bottom border lines drawn at
      // dispWidth*cellWidth and dispHeight*cellWidth.
      return new Dimension((dispWidth*cellWidth+1), (dispHeight*cellWidth+1));
    }
    public void mazeChanged(EventObject e) { repaint(); }
    public void setZ(int z) { this.z=z; repaint(); }
    public int getZ() { return z; }
    public void paint(Graphics g){
      Dimension dim = getSize();
      // For the default width of 20, pad is 6, giving a 6x6 square inset 6 pixels into the cell.
      int pad = cellWidth/3;
      g.setColor(Color.white);
      g.fillRect(0, 0, dim.width, dim.height);
      Coordinate3D current = model.getCurrent();
      // When there is a current cell, its layer replaces any value set through setZ.
      if(current!=null) z=current.z;
      int xStart=0;
      if(current!=null) {
	// Centres the window on the current cell, then clamps it so it stays inside the maze;
	// dispWidth never exceeds size.x, so the result is never negative.
	xStart=current.x-dispWidth/2;
	if(xStart<0) xStart=0;
	if(xStart+dispWidth>size.x) xStart=size.x-dispWidth;
      }
      int yStart=0;
      if(current!=null) {
	yStart=current.y-dispHeight/2;
	if(yStart<0) yStart=0;
	if(yStart+dispHeight>size.y) yStart=size.y-dispHeight;
      }
      g.setColor(Color.black);
      // Stepping by dispHeight draws just the lines at 0 and dispHeight, i.e. the top and bottom
      // border.
      for(int i=0; i<=dispHeight; i+=dispHeight)
	g.drawLine(0, i*cellWidth, dim.width, i*cellWidth);
      for(int i=0; i<=dispWidth; i+=dispWidth)
	g.drawLine(i*cellWidth, 0, i*cellWidth, dim.height);

      for(int y=0; y<dispHeight; y++)
	for(int x=0; x<dispWidth; x++){
	  byte cell = model.grid(x+xStart,y+yStart,z);
	  // The east and south walls come from the next cell's west and north walls, or from the
	  // border at the window edge.
	  if((cell&Maze.XMINUS)==0)
	    g.drawLine(x*cellWidth, y*cellWidth, x*cellWidth, (y+1)*cellWidth);
	  if((cell&Maze.YMINUS)==0)
	    g.drawLine(x*cellWidth, y*cellWidth, (x+1)*cellWidth, y*cellWidth);
	  if((cell&Maze.ZPLUS)!=0) {
	    int cx=x*cellWidth+(cellWidth/2);
	    // ZPLUS draws an arrow pointing up from near the cell top. ZMINUS draws one pointing down
	    // toward the cell bottom.
	    int cy=y*cellWidth+3;
	    g.drawLine(cx, cy, cx, cy+cellWidth-6);
	    g.drawLine(cx-2, cy+2, cx, cy);
	    g.drawLine(cx+2, cy+2, cx, cy);
	  }
	  if((cell&Maze.ZMINUS)!=0) {
	    int cx=x*cellWidth+(cellWidth/2);
	    int cy=(y+1)*cellWidth-3;
	    g.drawLine(cx, cy, cx, cy-cellWidth+6);
	    g.drawLine(cx-2, cy-2, cx, cy);
	    g.drawLine(cx+2, cy-2, cx, cy);
	  }
	  if(model.isMarked(new Coordinate3D(x+xStart, y+yStart, z)))
	    g.fillRect(x*cellWidth+pad, y*cellWidth+pad, pad, pad);
	}
      Coordinate3D finish = model.getFinish();
      // The finish is drawn relative to the window start, so a finish outside the window lands
      // outside the drawn cells.
      if(finish!=null && finish.z==z){
	g.setColor(Color.red);
	g.fillRect((finish.x-xStart)*cellWidth+pad,
		   (finish.y-yStart)*cellWidth+pad, pad, pad);
      }
      if(current!=null && current.z==z){
	g.setColor(Color.green);
	g.fillRect((current.x-xStart)*cellWidth+pad, (current.y-yStart)*cellWidth+pad,
		   pad, pad);
      }
    }
    public Maze2D(MazeModel model) { this(model, 20); }
    public Maze2D(MazeModel model, int cellWidth) {
      this(model, cellWidth, model.getSize().x, model.getSize().y);
    }
    public Maze2D(MazeModel model, int cellWidth, int dispWidth, int dispHeight)
      { this.model=model;
	// Clamping to the model size keeps the window within the maze, which the clamping in paint
	// relies on.
	if(dispWidth>=model.getSize().x) dispWidth=model.getSize().x;
	if(dispHeight>=model.getSize().y) dispHeight=model.getSize().y;
	this.dispWidth=dispWidth; this.dispHeight=dispHeight; size=model.getSize();
	this.cellWidth=cellWidth;
	z=0;
	model.addMazeListener(this);
      }
  }
