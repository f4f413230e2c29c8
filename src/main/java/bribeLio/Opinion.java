/*
 * Stores one opinion as an x, y pair in one of four coordinate systems (triangle, square,
 * weighted, beta) and converts it to the others on demand. The constructor pulls the pair into the
 * valid region of its type and snaps tiny and huge values. Conversions chain through the square
 * and weighted forms, and each step returns a new Opinion. Formatting and comparison methods read
 * the converted pair. Beta and weighted opinions with infinite components carry their rate in
 * secretRate.
 */
package bribeLio;

/* Coordinate system of opinions:
 * 
 *   Square     Triangle    x, b
 *  (0,1)           +(0,1,0)	   
 *    .--------.     \         :  ,
 *    |        |      \ <-.   : /
 *    |        |       \  >\  :/
 *    |        |        \   \ o----+ y, d
 *    |        |         \   \  y `.
 *    '--------'    x,a +-----+--->  z, u
 * (0,0)      (1,0) (1,0,0) (0,0,1)             .
 * 
 */

public class Opinion {
	/**
	 * These codes name the system x and y are held in; getFormat, getByType and toString throw on
	 * any other value.
	 */
	public final static int TRIANGLE = 0;
	public final static int SQUARE = 1;
	public final static int WEIGHTED = 2;
	public final static int BETA = 3;
	
	/**
	 * Triangle: the first two parts, the third being 1-x-y; square: rate and uncertainty share;
	 * weighted: rate and weight; beta: the two evidence amounts.
	 */
	private double x, y; //Correct opinion: x,y..
	private int type;
	private boolean isCorrect = true;
	/**
	 * Stays -1 unless a beta opinion has an infinite component, where x/(x+y) can no longer be
	 * computed.
	 */
	private double secretRate = -1; //Rate kept for Beta opinions with infinite components
	
	/**
	 * Fields keep their defaults here, so type reads 0 (TRIANGLE) and x, y read 0.
	 */
	public Opinion(boolean isCorrect) {
		//Incorrect opinions do not have coordinates
		if (isCorrect) {
			throw new RuntimeException("Correct opinion needs more parameters.");
		} else {
			this.isCorrect = false;
		}
	}
	public Opinion(double x, double y, int type) {
		// Negative parts are folded into the other part and excess over 1 is split evenly,
		// repeating until the point fits; x=1.5, y=-0.2 gives (1.3, 0), then (1.15, -0.15), then
		// (1.0, 0).
		while (type == TRIANGLE && (x < 0 || y < 0 || (x + y) > 1)) {
			if (x < 0) {
				double nx = 0;
				y = y + (x - nx);
				if (y < 0) y = 0;
				x = nx;
			}
			if (y < 0) {
				double ny = 0;
				x = x + (y - ny);
				if (x < 0) x = 0;
				y = ny;
			}
			if (x + y > 1) {
				double nx = x - (x + y - 1)/2;
				double ny = y - (x + y - 1)/2;
				x = nx;
				y = ny;
			}
		}
		while (type == SQUARE && (x < 0 || y < 0 || x > 1 || y > 1)) {
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if (x > 1) {
				x = 1;
			}
			if (y > 1) {
				y = 1;
			}
		}
		// Only the rate x has an upper bound; the weight y may grow without limit.
		while (type == WEIGHTED && (x < 0 || y < 0 || x > 1)) {
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if (x > 1) {
				x = 1;
			}
		}
		while (type == BETA && (x < 0 || y < 0)) {
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
		}
		// Beta evidence past 1e9 becomes infinite below, so the rate it gives is kept first; two
		// infinite counts give none.
		if (type == BETA && (x > 1e9 || y > 1e9) && !(Double.isInfinite(x) && Double.isInfinite(y))) {
			secretRate = Double.isInfinite(x) ? 1 : Double.isInfinite(y) ? 0 : x / (x + y);
		}
		// Snapping happens after clamping, so a value past 1e9 becomes infinity and one below
		// 1e-10 becomes exactly 0.
		if (x > 1e9) x = Double.POSITIVE_INFINITY;
		if (y > 1e9) y = Double.POSITIVE_INFINITY;
		if (x < 1e-10) x = 0;
		if (y < 1e-10) y = 0;
		this.x = x;
		this.y = y;
		this.type = type;
	}
	
	public boolean isCorrect() {
		return isCorrect;
	}
	
	public String toString() {
		double[] t = getFormat(TRIANGLE);
		double[] s = getFormat(SQUARE);
		double[] w = getFormat(WEIGHTED);
		double[] b = getFormat(BETA);
		return "Triangle[" + t[0] + ", " + t[1] + ", " + t[2] + "], " +
				"Square[" + s[0] + ", " + s[1] + "], " +
				"Weighted[" + w[0] + ", " + w[1] + "], " + 
				"Beta[" + b[0] + ", "+ b[1] + "]"; 
	}
	
	public String toString(int type) {
		switch (type) {
		case TRIANGLE:
			double[] t = getFormat(TRIANGLE);
			return "Triangle[" + t[0] + ", " + t[1] + ", " + t[2] + "]";
		case SQUARE:
			double[] s = getFormat(SQUARE);
			return "Square[" + s[0] + ", " + s[1] + "]";
		case WEIGHTED:
			double[] w = getFormat(WEIGHTED);
			return "Weighted[" + w[0] + ", " + w[1] + "]"; 
		case BETA:
			double[] b = getFormat(BETA);
			return "Beta[" + b[0] + ", "+ b[1] + "]";
			default: throw new RuntimeException("Opinion type unknown.");
		}
	}
	
	public double[] getFormat(int type) {
		switch(type) {
		case TRIANGLE:
			Opinion t = toTriangle();
			// The third component is the remainder to 1, so the three always sum to 1.
			return new double[] {t.x, t.y, (1 - t.x - t.y)};
		case SQUARE:
			Opinion s = toSquare();
			return new double[] {s.x, s.y};
		case WEIGHTED:
			Opinion w = toWeighted();
			return new double[] {w.x, w.y};
		case BETA:
			Opinion b = toBeta();
			return new double[] {b.x, b.y};
			default: throw new RuntimeException("Opinion type unknown.");
		}
	}
	
	/** More uncertain opinion has more percentage 
	 *  as secondary opinion or uncertainty.
	 */
	public int compareUncertainty(Opinion op2) {
		// Compares uncertainty shares in square form; the belief-rate comparison below uses the
		// square rate instead.
		if (toSquare().y > op2.toSquare().y) {
			return 1;
		} else if (toSquare().y < op2.toSquare().y) {
			return -1;
		}
		return 0;
	}
	
	public int compareBeliefRate(Opinion op2) {
		if (toSquare().x > op2.toSquare().x) {
			return 1;
		} else if (toSquare().x < op2.toSquare().x) {
			return -1;
		}
		return 0;
	}
	
	public int getType() {
		return type;
	}
	
	public Opinion getByType(int type) {
		switch(type) {
		case TRIANGLE:
			return toTriangle();
		case SQUARE:
			return toSquare();
		case WEIGHTED:
			return toWeighted();
		case BETA:
			return toBeta();
			default: throw new RuntimeException("Opinion type unknown.");
		}
	}
	
	private Opinion toTriangle() {
		switch(type) {
		case TRIANGLE: return this;
		
		case SQUARE:
			// Scales rate and its complement by the certain share; square (0.75, 0.2) gives (0.6,
			// 0.2).
			return new Opinion((x * (1 - y)), ((1 - x) * (1 - y)), TRIANGLE);
		
		case WEIGHTED:
			return toSquare().toTriangle();
		
		case BETA: return toSquare().toTriangle();
			default: return null;
		}
	}
	
	private Opinion toSquare() {
		switch(type) {
		case TRIANGLE:
			if ((x + y) > 0) {
			return new Opinion((x / (x + y)), (1 - x - y), SQUARE);
			} else {
			// With no belief or disbelief the rate is undefined, so a random rate with full
			// uncertainty is used and repeated calls can differ.
			return new Opinion(arbitrary(0, 1), 1, SQUARE);
		}
		
		case SQUARE: return this;
		// Weight 4 gives uncertainty 0.2; infinite weight gives 0.
		case WEIGHTED: return new Opinion(x, (1 / (y + 1)), SQUARE);
		case BETA: return toWeighted().toSquare();
			default: return null;
		}
	}
	
	private Opinion toWeighted() {
		switch(type) {
		case TRIANGLE:	//Reduce expression to Square:
			return toSquare().toWeighted();
		case SQUARE:	//x' = x, y' = (1/y - 1)
			// Uncertainty 0 divides to infinite weight, which the constructor keeps as infinity.
			return new Opinion(x, ((1 / y) - 1), WEIGHTED);
		case WEIGHTED:
			return this;
		case BETA:
			//Beta opinion without evidence: rate is arbitrary
			if (x <= 1e-5 && y <= 1e-5) {
				return new Opinion(arbitrary(0, 1), 0, WEIGHTED);
			}
			if (x == Double.POSITIVE_INFINITY || y == Double.POSITIVE_INFINITY) {
				return new Opinion(this.secretRate, Double.POSITIVE_INFINITY, WEIGHTED);
			} else {
				// Beta (3, 1) gives rate 0.75 and weight 4.
				return new Opinion((x / (x + y)), (x + y), WEIGHTED); 
			} 
 
			default: return null;
		}
	}
		
 private Opinion toBeta() {
		 switch (type) {
		 case TRIANGLE: return toWeighted().toBeta();
		 case SQUARE: return toWeighted().toBeta();
		 case WEIGHTED:
			 // The constructor turns (infinity, infinity) into no secretRate, so extreme rates
			 // zero one side and the rate is stored directly.
			 if (y == Double.POSITIVE_INFINITY) {
				 //Infinite weight: keep the rate separately
				 Opinion o = new Opinion(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, BETA);
				 if (x <= 1e-4) o.x = 0;
				 if (x >= 0.9999) o.y = 0;
				 o.secretRate = x;
				 return o;
			 } else {				 
				 // Rate 0.75 with weight 4 gives beta (3, 1).
				 return new Opinion((x * y), ((1 - x) * y), BETA);
			 }
		 case BETA: return this;
			 default: return null;
		 }
	 }
	/**
	 * Truncates the decimal text to at most length characters, e.g. 0.123456 with length 4 gives
	 * "0.12"; tiny values in E- notation become "0.0".
	 */
	public static String getOpinionComponent(double d, int length) {
		if (length < 0) return "";
		String s = Double.toString(d);
		if (s.indexOf("E+") != -1) //Defect: Scientific Notation.
			throw new RuntimeException("Number too large..");
		if (s.indexOf("E-") != -1) return "0.0";
		if (s.length() <= length) return s;
		return s.substring(0, length);
	}
	
	/**
	 * Uniform in [l, h) via Math.random.
	 */
	static public double arbitrary(double l, double h) {
		return Math.random() * (h - l) + l;
	}
	
}
