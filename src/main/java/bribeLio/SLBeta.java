/*
 * Draws one opinion in a square Swing panel. It fills grey when passive and pink when the opinion
 * is not correct, then draws a border. For correct opinions it adds the opinion's point when
 * active and a beta curve built from its BETA successes and failures and its WEIGHTED rate. Points
 * and opinions convert through the SQUARE format, with normalize and denormalize as inverse
 * mappings.
 */
package bribeLio;

import gui.MainWindow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public class SLBeta extends SLFigure {

	private static final int widthRatio = 1;
	private static final int SAMPLING_SIZE = 200;
	
	private static double secretRate = -1;

	
	public SLBeta(Opinion initOpi, SLCalculation parentCalc, boolean passive) {
		super(passive);
				
		opinion = initOpi;
		parent = parentCalc;
		repaint();
	}
	

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		Dimension d = getSize();
		int h = d.height - 1;
		int w = d.width - 1;
		
		g.clearRect(0, 0, w + 1, h +1);
		
		// Draw background if passive
		if (passive) {
			Color c = g.getColor();
			g.setColor(MainWindow.DISABLED_COLOR);
			g.fillRect(0, 0, w, h);
			g.setColor(c);
		}
		
		if (!opinion.isCorrect()) {
			Color c = g.getColor();
			g.setColor(Color.PINK);
			g.fillRect(0, 0, w, h);
			g.setColor(c);
		}
		
		// Draw borders
		g.drawRect(0, 0, w, h);
	
		
		if (opinion.isCorrect()) {
			// Draw point
			if (!passive) {
				drawPoint(g, opinionToPoint(opinion));
			}
			
			// Draw beta distribution (successes, failures, rate)
			drawBeta(	g, 
						opinion.getFormat(Opinion.BETA)[0],
						opinion.getFormat(Opinion.BETA)[1],
						opinion.getFormat(Opinion.WEIGHTED)[0]);
		}
	}
	

	@Override
	public int setHeight(int height) {
		// widthRatio 1 keeps the panel square, so the vertical positions that drawBeta scales by
		// the width still fit the height.
		int width = height * widthRatio;
		setSize(width, height);
		return width;
	}
	
	
	@Override
	protected Point opinionToPoint(Opinion op) {
		double y = op.getFormat(Opinion.SQUARE)[1];
		double x = op.getFormat(Opinion.SQUARE)[0];
		
		// denormalize(t, v) is t - v*t, so py equals y times the height, and px is the width minus
		// x times the width; with width 200 and x 0.25, px is 150.
		int py = denormalize(this.getSize().height, 1 - y);
		int px = denormalize(this.getSize().width, x);
		
		return new Point(px, py);
	}

	
	@Override
	protected Opinion pointToOpinion(Point p) {
		// normalize undoes denormalize: with height 100 and p.y 30, y is 1 - 0.7 = 0.3, and
		// opinionToPoint maps 0.3 back to 30.
		double y = 1 - normalize(this.getSize().height, p.y);
		double x = normalize(this.getSize().width, p.x);
		
		return new Opinion(x, y, Opinion.SQUARE).getByType(Opinion.BETA);
	}
	
	
	private double normalize(int t, int iy) {
		double fy = iy;
		return (t - fy) / t;
	}
	
	
	private int denormalize(int t, double y) {
		return (int) (t - y * t);
	}
	
	
	
	private void drawBeta(Graphics g, double s, double f, double r) {

		// Threshold level
		g.setColor(new Color(159, 159, 159));
		g.drawLine(	denormalize(this.getSize().width, 0), denormalize(this.getSize().height, 0.2), 
					denormalize(this.getSize().width, 1), denormalize(this.getSize().height, 0.2));
		
		// Orientation bars
		g.setColor(new Color(209, 209, 209));
		g.drawLine(	denormalize(this.getSize().width, 0), denormalize(this.getSize().height, 0.4), 
					denormalize(this.getSize().width, 1), denormalize(this.getSize().height, 0.4));
		g.drawLine(	denormalize(this.getSize().width, 0), denormalize(this.getSize().height, 0.6), 
					denormalize(this.getSize().width, 1), denormalize(this.getSize().height, 0.6));
		g.drawLine(	denormalize(this.getSize().width, 0), denormalize(this.getSize().height, 0.8), 
					denormalize(this.getSize().width, 1), denormalize(this.getSize().height, 0.8));
		
		// Beta distribution
		g.setColor(new Color(0, 140, 0));

		
		if (s != Double.POSITIVE_INFINITY && f != Double.POSITIVE_INFINITY) {
			// Calculate distribution
			double normalizer = 0;
			double resolution = 0.005;
			double yu[] = new double[SAMPLING_SIZE];

			// Samples loc^s times (1-loc)^f at loc 0 to 0.995 in steps of 0.005. normalizer is the
			// sum times step times 5, so plotted heights are one fifth of the normalised density.
			// With s and f both 0, each sample is 1, normalizer is 5, and every point sits at 0.2,
			// the level of the threshold line.
			for (int n = 0; n < SAMPLING_SIZE; n++) {
				double loc = resolution * n;
				yu[n] = Math.pow(loc, s) * Math.pow(1 - loc, f);
				normalizer += yu[n];
			}
			normalizer *= resolution * 5;

			
			
			
			for (int n = 0; n < SAMPLING_SIZE - 1; n++) {
				double loc = resolution * n;
				g.drawLine(denormalize(this.getSize().width, loc), denormalize(this.getSize().width, yu[n] / normalizer),
						denormalize(this.getSize().width, loc + resolution),
						denormalize(this.getSize().width, yu[n + 1] / normalizer));
			}
		} else {
			// With an infinite count, the curve is replaced by a two-pixel-wide vertical line at
			// the rate r.
			g.drawLine(	denormalize(this.getSize().width, r) - 1, denormalize(this.getSize().height, 0), 
						denormalize(this.getSize().width, r) - 1, denormalize(this.getSize().height, 1));

			g.drawLine(	denormalize(this.getSize().width, r), denormalize(this.getSize().height, 0), 
						denormalize(this.getSize().width, r), denormalize(this.getSize().height, 1));
			
		}
	}


}
