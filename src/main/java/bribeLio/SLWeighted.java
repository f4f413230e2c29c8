package bribeLio;

import gui.MainWindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Like SLSquare, but with the vertical axis inverted, and opinions picked from a point come back
 * in the weighted format.
 */
public class SLWeighted extends SLFigure {

	private static final int widthRatio = 1;

	public SLWeighted(Opinion initOpi, SLCalculation p, boolean passive)
	{
		super(passive);
        opinion = initOpi;
        parent = p;
        repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		Dimension d = getSize();
		int h = d.height-1;
		int w = d.width-1;
		g.clearRect(0, 0, w+1, h+1);

		if (passive)
		{
			Color c = g.getColor();
			g.setColor(MainWindow.DISABLED_COLOR);
			g.fillRect(0, 0, w, h);
			g.setColor(c);
		}

		if (! opinion.isCorrect())
        {
        	Color c = g.getColor();
        	g.setColor(Color.PINK);
        	g.fillRect(0, 0, w, h);
        	g.setColor(c);
        }

		g.drawRect(0, 0, w, h);
        if (opinion.isCorrect()) 
        {
            drawPoint(g, opinionToPoint(opinion));
        }
	}

	@Override
	public int setHeight(int height)
	{
		int width = height * widthRatio;
		this.setSize(width, height);
		return width;
	}

	@Override
	protected Point opinionToPoint(Opinion op) {
		// Example: height 100 and y = 0.2 give pixel 20. y = 0 sits on the top edge and y = 1 on
		// the bottom edge.
		double y = op.getFormat(Opinion.SQUARE)[1];
        double x = op.getFormat(Opinion.SQUARE)[0];
        int py = denormalize(getSize().height, 1- y); // weight is from bottom to top
        int px = denormalize(getSize().width, x);
        return new Point(px, py); 
	}
	
	@Override
	protected Opinion pointToOpinion(Point p)
	{
        // This undoes the vertical flip. The point is read as a square opinion and converted, so
        // opinions picked here always come out weighted.
        double y = 1 - normalize(getSize().height, p.y);
        double x = normalize(getSize().width, p.x);
        double[] d = new Opinion(x, y, Opinion.SQUARE).getFormat(Opinion.WEIGHTED);
        return new Opinion(d[0], d[1], Opinion.WEIGHTED);
	}
	
	private double normalize(int t, int iy)
    {
        double fy = iy;
        return (t - fy)/t;
    }
    
    private int denormalize(int t, double y)
    {
        return (int)(t - y*t);
    }

}
