/*
 * Draws a square-format opinion as a point inside a square panel and converts between pixel points
 * and opinions. Component [0] runs along the horizontal axis and [1] along the vertical, both
 * measured from the right and bottom edges, so a value of 1 lands at the left or top.
 */
package bribeLio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Shows a square opinion as a point in a square.
 */
public class SLSquare extends SLFigure {

	/**
	 * Width equals height, so setHeight returns the height it is given.
	 */
	private static final int widthRatio = 1;

	public SLSquare(Opinion initOpi, SLCalculation p, boolean passive)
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
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, w, h);
			g.setColor(c);
		}

		// An incorrect opinion fills the square pink over any passive grey, and no point is drawn.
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
		double y = op.getFormat(Opinion.SQUARE)[1];
        double x = op.getFormat(Opinion.SQUARE)[0];
        int py = denormalize(getSize().height, y);
        // Example: a 100 by 100 panel and opinion (0.25, 0.75) give point (75, 25).
        int px = denormalize(getSize().width, x);
        return new Point(px, py); 
	}
	
	@Override
	protected Opinion pointToOpinion(Point p)
	{
        double y = normalize(getSize().height, p.y);
        double x = normalize(getSize().width, p.x);
        return new Opinion(x, y, Opinion.SQUARE);
	}
	
	/**
	 * Inverse of denormalize up to integer rounding: pixel 25 of 100 gives 0.75.
	 */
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
