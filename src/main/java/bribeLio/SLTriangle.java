/*
 * Draws a triangle-format opinion as a point in a triangle panel and converts between pixel points
 * and opinions; it also draws a sweep shape when one is set. Triangle component [2] runs up from
 * the base. The horizontal axis carries [1] + [2]/2, measured from the right edge.
 */
package bribeLio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Iterator;

/**
 * Shows a triangle opinion as a point in an equilateral triangle.
 */
public class SLTriangle extends SLFigure
{

    /**
     * Ratio of side to height in an equilateral triangle; height 90 gives width 103.
     */
    private static final double widthRatio = 2.0d/Math.sqrt(3.0d);

    public SLTriangle(Opinion initOpi, SLCalculation p, boolean passive)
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
        // Vertices are bottom-left (0, h), apex (w/2, 0) and bottom-right (w, h); array entries
        // that are not set stay 0.
        int[] xL = new int[3];
        xL[1] = w/2;
        xL[2] = w;
        int[] yL = new int[3];
        yL[0] = h;
        yL[2] = h;
        Polygon p = new Polygon(xL, yL, 3);
        if (passive)
        {
            Color c = g.getColor();
            g.setColor(Color.LIGHT_GRAY);
            g.fillPolygon(p);
            g.setColor(c);
        }
        if (! opinion.isCorrect())
        {
        	Color c = g.getColor();
        	g.setColor(Color.PINK);
        	g.fillPolygon(p);
        	g.setColor(c);
        }
        
        g.drawPolygon(p);
        if (opinion.isCorrect()) 
        {
            drawPoint(g, opinionToPoint(opinion));
        }

        // Once the shape is completed, each inner sequence is filled as a polygon in a random
        // colour. About four in ten are skipped at random, so colours and coverage change with
        // every repaint, and painting ends there. Before completion, the opinions are drawn as
        // points joined by lines in iteration order.
        if (os != null)
        {
            if (os.isCompleted())
            {
                Color old = g.getColor();

                Iterator<Iterator<Opinion>> it = os.iterator();
                while (it.hasNext())
                {
                    Iterator<Opinion> it2 = it.next();
                    if (Math.random() > 0.4)
                    {
                        g.setColor(new Color((float)(Math.random()), (float)(Math.random()), (float)(Math.random())));
                        Polygon q = new Polygon();
                        while (it2.hasNext())
                        {
                            Opinion o = it2.next();
                            Point temp = opinionToPoint(o);
                            q.addPoint(temp.x, temp.y);
                        }
                        g.fillPolygon(q);
                    }
                }
                g.setColor(old);
                return;
            }
            Point old = null;
            Iterator<Opinion> iterator = os.iterator();
            while (iterator.hasNext())
            {
                Opinion now = iterator.next();
                Point temp = opinionToPoint(now);
                drawPoint(g, temp);
                if (old != null)
                {
                    g.drawLine(temp.x, temp.y, old.x, old.y);
                }
                old = temp;
            }
        }
    }
    
    @Override
    public int setHeight(int height)
	{
		int width = (int)(height * widthRatio);
		this.setSize(width, height);
		return width;
	}
    

    @Override
    protected Opinion pointToOpinion(Point p)
	{
        double y = normalize(getSize().height, p.y);
        double x = normalize(getSize().width, p.x);
        // Inverts opinionToPoint. Example: the centre pixel of a 100 by 100 panel gives x = y =
        // 0.5, so d = 0.25 and b = 0.25.
        double d = x - y/2d;
        double b = 1 - x - y/2d;
        return new Opinion(b, d, Opinion.TRIANGLE);
	}
    
    @Override
    protected Point opinionToPoint(Opinion o)
    {
        double y = o.getFormat(Opinion.TRIANGLE)[2];
        double x = o.getFormat(Opinion.TRIANGLE)[1] + y/2d;
        int py = denormalize(getSize().height, y);
        int px = denormalize(getSize().width, x);
        return new Point(px, py); 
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
