/*
 * Collects opinions for a shape and, once completed, freezes them into a polygon of triangle
 * coordinates held as integers scaled by GRANULARITY. Opinions must be added before complete();
 * afterwards add throws and iteration yields opinions rebuilt from the polygon vertices. A tree
 * node combines two nodes with an operator when one of them is a single point. The Line,
 * Intersection and PointD helpers find where segments cross and split them into linked fragments.
 */
package bribeLio;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OpinionShape implements Iterable<Opinion> {
	/**
	 * Guards add; set by complete() or by the single-opinion constructor.
	 */
	private boolean isComplete;
	private List<Opinion> opinions;
	/**
	 * Built from the opinions list; iteration reads it only when complete.
	 */
	private node n;
	
	public OpinionShape() {
		isComplete = false;
		opinions = new LinkedList<Opinion>();
	}
	
	public OpinionShape(SLCalculation left, SLOperator op, SLCalculation right) {
		isComplete = true;
	}
	
	public OpinionShape(Opinion opinion) {
		opinions = new LinkedList<Opinion>();
		opinions.add(opinion);
		// A one-opinion shape is complete at once and cannot be added to.
		n = new leaf(opinions.toArray(new Opinion[0]));
		isComplete = true;
	}
	
	public void add(Opinion op) {
		if (isComplete) {
			throw new RuntimeException("Cannot add element to completed figure.");
		}
		opinions.add(op);
	}
	
	public void complete() {
		n = new leaf(opinions.toArray(new Opinion[0]));
		isComplete = true;
	}
	
	public boolean isCompleted() {
		return isComplete;
	}
	
	protected abstract class node {
		/**
		 * Seven decimal places of fixed point; 0.123456789 becomes 1234567 and reads back as
		 * 0.1234567.
		 */
		protected static final int GRANULARITY = 10000000;
		protected Polygon shape;
		
		/**
		 * Each vertex is scaled back and rebuilt as a triangle opinion, so the results carry the
		 * truncation of the stored integers.
		 */
		protected LinkedList<Opinion> getOpinions() {
			LinkedList<Opinion> result = new LinkedList<Opinion>();
			for (int i = 0; i < shape.npoints; i++) {
				double x = shape.xpoints[i] / (double)GRANULARITY;
				double y = shape.ypoints[i] / (double)GRANULARITY;
				result.add(new Opinion(x, y, Opinion.TRIANGLE));
			}
			return result;
		}
		
		@Override
		public String toString() {
			String result = "";
			for (int i = 0; i < shape.npoints; i++) {
				double x = shape.xpoints[i] / (double)GRANULARITY;
				double y = shape.ypoints[i] / (double)GRANULARITY;
				result += "x: " + x + ", y: " + y + "\r\n";
			}
			return result;
		}
	}
	
	protected class leaf extends node {
		protected leaf(Opinion[] points) {
			shape = new Polygon();
			for (int i = 0; i < points.length; i++) {
				// The int cast truncates toward zero, so each coordinate may lose up to one step
				// of 1e-7.
				int x = (int)(points[i].getFormat(Opinion.TRIANGLE)[0] * GRANULARITY);
				int y = (int)(points[i].getFormat(Opinion.TRIANGLE)[1] * GRANULARITY);
				shape.addPoint(x, y);
			}
		}
	}
	
	protected class tree extends node {
		protected tree(node left, SLOperator op, node right) {
			shape = new Polygon();
			
			//Special cases of convolution:
			if (right.shape.npoints == 1 || left.shape.npoints == 1) {
				if (right.shape.npoints != 1) { //swap: right must be on single point
					node temp = left; left = right; right = temp;
				}
				//apply left polygon on the point of right
				Point p = new Point(right.shape.xpoints[0], right.shape.ypoints[0]);
				//convert Point to Opinion
				Opinion rop = new Opinion(p.x/(double)GRANULARITY, p.y/(double)GRANULARITY, Opinion.TRIANGLE);
				for (int i = 0; i < left.shape.npoints; i++) {
					Point q = new Point(left.shape.xpoints[i], left.shape.ypoints[i]);
					Opinion lop = new Opinion(q.x/(double)GRANULARITY, q.y/(double)GRANULARITY, Opinion.TRIANGLE);
					double[] resop = op.applyOperator(lop,rop).getFormat(Opinion.TRIANGLE);
					shape.addPoint((int)(resop[0] * GRANULARITY), (int)(resop[1] * GRANULARITY));
				}
				return;
			}
		}
	}
	
	//additional helper class...
	private class Line {
		private double x1, y1, x2, y2;
		private LinkedList<Line> prev;
		private LinkedList<Line> next;
		
		public Line(double x1, double y1, double x2, double y2) {
			prev = new LinkedList<Line>();
			next = new LinkedList<Line>();
			this.x1 = x1; this.y1 = y1;
			this.x2 = x2; this.y2 = y2;
		}
		
		public void addPrev(Line l) {
			prev.add(l);
		}
		
		public void addNext(Line l) {
			next.add(l);
		}
		
		public Line[] getPrev(Line l) {
			return prev.toArray(new Line[0]);
		}
		
		public Line[] getNext(Line l) {
			return next.toArray(new Line[0]);
		}
		
		public Intersection intersection(Line t) {
			if (Line2D.linesIntersect(x1, y1, x2, y2, t.x1, t.y1, t.x2, t.y2)) {
				//endianess doesn't matter so no need to check direction, abs length is enough.
				double e = (t.x2*(y2 - y1) + t.y2*(x1 - x2) + y1*x2 - x1*y2) / (y1*(t.x1 - t.x2) + y2*(t.x2 - t.x1) + x1*(t.y2 - t.y1) + x2*(t.y1 - t.y2));
				// d is the same parameter on this line; d=1 is (x1, y1) and d=0 is (x2, y2).
				double d = (e*t.x1 - e*t.x2 + t.x2 - x2) / (x1 - x2);
				double dtest = (e*t.y1 - e*t.y2 + t.y2 - y2) / (y1 - y2);
				// A vertical line has no x difference to divide by, so d comes from y instead.
				if (x1 == x2) d = dtest;
				PointD coordinates = new PointD(d*x1 + (1-d)*x2, d*y1 + (1-d)*y2); 
				// Ratio is the fraction of this line from its start to the crossing: 0 at (x1,
				// y1), 1 at (x2, y2).
				double ratio = 1 - d;
				return new Intersection(true, t, this, coordinates, ratio);
			}
			return new Intersection(false);
		}
	}
	
	//additional helper class
	private class LineSet extends LinkedList<Line> {
		/**
		 * Returns the crossing nearest the start of l; an empty set or no crossing gives the
		 * non-intersection, and ties keep the first found.
		 */
		public Intersection firstIntersection(Line l) {
			Intersection fi = new Intersection(false);
			Iterator<Line> it = this.iterator();
			while (it.hasNext()) {
				Line t = it.next();
				Intersection i = l.intersection(t);
				if (i.isIntersected() && i.getRatio() < fi.getRatio()) fi = i;
			}
			return fi;
		}
		
		public Line nextOutside(Line prev, Angle angle) {
			return null;
		}
	}
	
	//additional helper class
	private static class Angle {
		private double myAngle;
		
		public static Angle getTopAngle() {
			return null;
		}
		
		public double compare(Angle a) {
			return 0; //or negative etc.
		}
	}
	
	//additional helper class
	private class Intersection {
		private boolean intersects;
		private Line intersector;
		private Line intersectee;
		private PointD coordinates;
		private double ratio;
		
		/**
		 * The flag must match the constructor used; a mismatch throws.
		 */
		public Intersection(boolean intersects, Line intersector, Line intersectee, PointD coordinates, double ratio) {
			this.intersects = intersects;
			if (intersects) {
				this.intersector = intersector;
				this.intersectee = intersectee;
				this.coordinates = coordinates;
				this.ratio = ratio;
			} else {
				throw new RuntimeException("Do not construct non-existing intersection with arguments.");
			}
		}
		
		public Intersection(boolean intersects) {
			this.intersects = intersects;
			if (!intersects) {
				this.intersector = null;
				// Infinite ratio lets any real crossing win the comparison in firstIntersection.
				this.ratio = Double.POSITIVE_INFINITY; 
			} else {
				throw new RuntimeException("Do not construct existing intersection without arguments.");
			}
		}
		
		public boolean isIntersected() {
			return intersects;
		}
		
		public double getRatio() {
			return ratio;
		}
		
		public Line[] getFragments() {
			/*
			 * 
			 *    +       +
			 *    |\     /
			 *    | \<- /
			 *    |  \x/
			 *    +---o--+
			 *   p1p2|l1l2
			 * 
			 */
			Line l1p1 = new Line(intersector.x1, intersector.y1, coordinates.x, coordinates.y);
			Line l1p2 = new Line(coordinates.x, coordinates.y, intersector.x2, intersector.y2);
			Line l2p1 = new Line(intersectee.x1, intersectee.y1, coordinates.x, coordinates.y);
			Line l2p2 = new Line(coordinates.x, coordinates.y, intersectee.x2, intersectee.y2);
			Line[] result = {l1p1, l1p2, l2p1, l2p2};
			// The outer ends share, not copy, the original lines' link lists, while each inner
			// fragment links to both fragments on the other side of the crossing.
			l1p1.prev = this.intersector.prev;
			l1p1.addNext(l1p2);
			l1p1.addNext(l2p2);
			l1p2.addPrev(l1p1);
			l1p2.addPrev(l2p1);
			l1p2.next = this.intersector.next;
			l2p1.prev = this.intersectee.prev;
			l2p1.addNext(l1p2);
			l2p1.addNext(l2p2);
			l2p2.addPrev(l1p1);
			l2p2.addPrev(l2p1);
			l2p2.next = this.intersectee.next;
			return result;
		}
	}
	
	//additional helper class
	private class PointD {
		double x, y;
		public PointD(double x, double y) {
			this.x = x; this.y = y;
		}
	}
	
	@Override
	public Iterator<Opinion> iterator() {
		// Before completion this iterates the raw added opinions; afterwards it iterates the
		// quantized vertices of the polygon.
		if (!this.isCompleted()) return opinions.iterator();
		return n.getOpinions().iterator();
	}
	
	
}
