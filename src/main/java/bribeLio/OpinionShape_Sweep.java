/*
 * Collects opinions as the corners of a closed polygon and, once completed, splits that polygon
 * into pieces that run one way in uncertainty, using two sweeps over the corners sorted by
 * uncertainty. Opinions are accepted only before complete(). complete() links them into a ring of
 * Vertex nodes through prev and next, indexes the ring in a TreeSet ordered by compareUncertainty,
 * and passes that set to monotonize. Iteration yields the raw opinions before completion, and
 * afterwards one opinion iterator per piece, each walking that piece's ring. Triangle can cut such
 * pieces further into triangles.
 */
package bribeLio;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NavigableSet;
import java.util.TreeSet;

public class OpinionShape_Sweep implements Iterable<Opinion> {

	private boolean isComplete;
	private Collection<Opinion> opinions;
	private TreeSet<Vertex> vertices;
	private Collection<Triangle> triangles;
	private Collection<TreeSet<Vertex>> monotones;
	
	
	/**
	 * Creates an empty opinion shape.
	 */
	public OpinionShape_Sweep() {
		this.isComplete = false;
		this.opinions = new LinkedList<Opinion>();
		this.vertices = new TreeSet<OpinionShape_Sweep.Vertex>();
	}
	
	
	/**
	 * Creates the shape of an operation of two opinions.
	 * @param op The operator
	 */
	public OpinionShape_Sweep(SLCalculation left, SLOperator op, SLCalculation right) {
		opinions = new LinkedList<Opinion>();
		

		isComplete = false;
	}
	
	
	/**
	 * Creates a single point shape.
	 * @param op
	 */
	public OpinionShape_Sweep(final Opinion op) {
		opinions = new LinkedList<Opinion>();
		opinions.add(op);

		// A single opinion becomes a one-vertex ring whose prev and next both point to itself, so
		// the sweep finds no opening vertex and returns that vertex as the only piece.
		complete();
	}
	
	
	/**
	 * Adds the opinion op to the shape.
	 * @param op
	 */
	public void add(Opinion op) {
		if (!isComplete) {
			opinions.add(op);
		} else {
			throw new RuntimeException("Cannot add element to completed figure.");
		}
	}


	/**
	 * Completes the opinion shape, and transforms the opinions into a sweep polygon.
	 */
	public void complete() {
		isComplete = true;

		// create needs at least one opinion, because closing the ring dereferences the last
		// vertex.
		vertices = Vertex.create(opinions);
		// monotonize consumes its argument: removeEdges removes every vertex while collecting
		// rings, so vertices is empty after this call and the corners remain only in monotones.
		monotones = Vertex.monotonize(vertices);
	}
	
	
	/**
	 * @return True, if the OpinionShape is completed, false otherwise.
	 */
	public boolean isCompleted() {
		return isComplete;
	}
	
	
	

	
	@Override
	public Iterator iterator() {
		if (!isComplete) {
			return opinions.iterator();
		} else {
			return new Iterator<Iterator<Opinion>>() {

				LinkedList<TreeSet<Vertex>> m = (LinkedList<TreeSet<Vertex>>) monotones;
				int i = 0;
				
				@Override
				public boolean hasNext() {
					if (i != m.size()) {
						return true;
					}
					return false;
				}

				@Override
				public Iterator<Opinion> next() {
					final TreeSet<Vertex> ts = m.get(i);
					i++;
					
					return new Iterator<Opinion>() {

						Vertex cur = ts.first(), first = ts.first();
						boolean f = false;
						
						@Override
						public boolean hasNext() {
							if (f) {
								return !cur.opinion.equals(first.opinion);
							} else {
								return true;
							}
						}

						@Override
						public Opinion next() {
							// cur moves before its opinion is returned, so a walk yields
							// first.next first and ends with first itself, once hasNext sees the
							// start opinion again; a one-vertex ring yields its single opinion
							// once.
							cur = cur.next;
							f = true;
							return cur.opinion;
						}

						@Override
						public void remove() {
							throw new RuntimeException("Cannot remove vertex.");
						}
						
					};
				}

				@Override
				public void remove() {
					throw new RuntimeException("Cannot remove monotone polygon.");
				}
				
			};
		}
	}
	
	
	public static class Triangle {

		private Vertex v1;
		private Vertex v2;
		private Vertex v3;
		
		public Triangle(Vertex v1, Vertex v2, Vertex v3) {
			this.v1 = v1;
			this.v2 = v2;
			this.v3 = v3;
		}
		
		
		/**
		 * Triangulates a monotone polygon.
		 * @param vertices
		 * @return Linked list of triangles.
		 */
		public static Collection<Triangle> triangulate(TreeSet<Vertex> vertices) {
			// Runs monotonize again on the given set, which empties that set, then walks each
			// piece in uncertainty order, keeping the two latest chain ends in left and right; the
			// first two vertices only seed them.
			Collection<Triangle> result = new LinkedList<Triangle>();
			
			
			Collection<TreeSet<Vertex>> monos = Vertex.monotonize(vertices);
			
			Iterator<TreeSet<Vertex>> it = monos.iterator();
			while (it.hasNext()) {
				Collection<Vertex> monotone = it.next();

				Vertex left = null, right = null;
				
				
				Iterator<Vertex> it2 = monotone.iterator();
				while (it2.hasNext()) {
					Vertex vertex = it2.next();
					
					if (left == null || right == null) {
						right = left;
						left = vertex;

						continue;
					}
					
					result.add(new Triangle(vertex, left, right));
						
						
					// The new vertex replaces whichever of left or right it is linked to in the
					// ring, testing left first and matching neighbours by opinion equality; a
					// vertex next to neither stops with an exception.
					if (left.prev.opinion.equals(vertex.opinion) || left.next.opinion.equals(vertex.opinion)) {
						left = vertex;
					} else if (right.prev.opinion.equals(vertex.opinion) || right.next.opinion.equals(vertex.opinion)) {
						right = vertex;
					} else {
						throw new RuntimeException("Kak..");
					}
				}
			}
			
			return result;
		}
		
		
		public Opinion[] getOpinions() {
			return new Opinion[] { v1.opinion, v2.opinion, v3.opinion };
		}

	}
	
	
	/**
	 * Implements a double linked list of vertexes.
	 */
	public static class Vertex {
		
		private Opinion opinion;
		private LinkedList<Triangle> triangles;
		private Vertex prev;
		private Vertex next;
		
		public Vertex(Opinion opinion, Vertex prev, Vertex next) {
			this.opinion = opinion;
			this.prev = prev;
			this.next = next;
		}
		
		public static TreeSet<Vertex> create(Collection<Opinion> opinions) {
			// The comparator looks only at uncertainty, so a vertex whose uncertainty compares
			// equal to one already in the set is not added to the set, though it stays in the
			// ring.
			TreeSet<Vertex> result = new TreeSet<Vertex>(new Comparator<Vertex>() {

				@Override
				public int compare(Vertex o1, Vertex o2) {
					return o1.opinion.compareUncertainty(o2.opinion);
				}
			
			});
			
			Vertex old = null;
			Vertex first = null;
			Iterator<Opinion> it = opinions.iterator();
			while (it.hasNext()) {
				Opinion op = it.next();
				
				if (old == null || !op.equals(old.opinion)) {
					Vertex v = new Vertex(op, old, null);
					if (old == null) {
						first = v;
					} else {
						old.next = v;
					}
					old = v;
					result.add(v);
				}
			}
			
			old.next = first;
			first.prev = old;
			
			return result;
		}
		
		
		/**
		 * Sweeps once in ascending uncertainty, then sweeps each resulting piece again in
		 * descending order through descendingSet, so vertices that open a chain in either
		 * direction get an edge.
		 */
		public static Collection<TreeSet<Vertex>> monotonize(TreeSet<Vertex> vertices) {
			Collection<TreeSet<Vertex>> intermediate = monotonizeDown(vertices);
			Collection<TreeSet<Vertex>> result = new LinkedList<TreeSet<Vertex>>();
			
			Iterator<TreeSet<Vertex>> iterator = intermediate.iterator();
			while (iterator.hasNext()) {
				TreeSet<Vertex> inter = iterator.next();
				
				result.addAll(monotonizeDown(inter.descendingSet()));
			}
			
			return result;
		}

		
		/**
		 * Visits vertices in the set's order. When both ring neighbours of a vertex come later in
		 * that order and its turn differs from the ring's orientation, an edge from it back to the
		 * vertex visited just before is recorded; removeEdges then cuts the ring along these
		 * edges.
		 */
		public static Collection<TreeSet<Vertex>> monotonizeDown(NavigableSet<Vertex> vertices) {
			boolean clockwise = false;
			
			Vertex old = null;
			Collection<Edge> ins = new LinkedList<Edge>();
			byte sign = 0;
			Iterator<Vertex> it = vertices.iterator();
			while (it.hasNext()) {
				Vertex v = it.next();
				
				if (old == null) {					
					clockwise = v.next.opinion.compareBeliefRate(v.prev.opinion) > 0;
					System.out.println("Clockwise: " + clockwise);
					System.out.println(v.opinion.toString());
					
					Vertex c = v;
					// Steps along the ring until a vertex with a different uncertainty appears.
					// sign then records the sweep direction relative to the first vertex, and stays
					// 0 when the whole ring shares one uncertainty.
					while (sign == 0 && c.next != v) {
						System.out.println("Needed loop");
						c = c.next;
						sign = (byte) v.opinion.compareUncertainty(c.opinion);
					}
					System.out.println(sign);
				}
					
				
				if (v.next.opinion.compareUncertainty(v.opinion) == 0) {
					System.out.println("Equals uncertainty (debug: " + vertices.size() + "): " + v.next.opinion.toString(Opinion.TRIANGLE) + ", " + v.opinion.toString(Opinion.TRIANGLE));
				}

				if (v.prev.opinion.compareUncertainty(v.opinion) == 0) {
					System.out.println("Equals uncertainty (debug: " + vertices.size() + "): " + v.prev.opinion.toString(Opinion.TRIANGLE) + ", " + v.opinion.toString(Opinion.TRIANGLE));
				}

				// sign compares the first vertex with a later one, so a neighbour that compares to
				// v with the opposite sign lies later in the sweep. When sign is 0, both products
				// are 0 and no vertex qualifies.
				if (v.next.opinion.compareUncertainty(v.opinion) * sign < 0 &&
					v.prev.opinion.compareUncertainty(v.opinion) * sign < 0) {
					
					// == binds looser than >, so outside holds when v turns the same way as the
					// first vertex. For the first vertex this always holds, since clockwise came
					// from the same comparison, so old is never null when an edge is made.
					boolean outside = clockwise == v.next.opinion.compareBeliefRate(v.prev.opinion) > 0;
					
					System.out.println("Top (" + outside + "): " + v.opinion.toString(Opinion.TRIANGLE));
					
					
					
					if (!outside) { // Insert an edge
						System.out.println("-> " + old.opinion.toString(Opinion.TRIANGLE));
						ins.add(new Edge(v, old));
					}
				}
				
				old = v;
			}
			
			return removeEdges(vertices, ins);
		}
		
		/**
		 * Inserts the edges defined by ins into the sweep line polygon vs and splits it into separate polygons.
		 * @param vs
		 * @param ins
		 * @return List of the resulting polygons.
		 */
		public static LinkedList<TreeSet<Vertex>> removeEdges(NavigableSet<Vertex> vs, Collection<Edge> ins) {
			// Insert the edges
			Iterator<Edge> it = ins.iterator();
			while (it.hasNext()) {
				Edge edge = it.next();
				
				// Each edge duplicates both endpoints. e1 copies in and leads from in's old
				// predecessor to out, and e2 copies out and leads from out's old predecessor to
				// in, so one ring becomes two. Both copies must be built before the prev fields
				// below are overwritten.
				Vertex e1 = new Vertex(edge.in.opinion, edge.in.prev, edge.out);
				Vertex e2 = new Vertex(edge.out.opinion, edge.out.prev, edge.in);
				
				edge.in.prev = e2;
				edge.out.prev = e1;
				
				e1.prev.next = e1;
				e2.prev.next = e2;
			}

			// Create a list of monotone sets
			LinkedList<TreeSet<Vertex>> result = new LinkedList<TreeSet<Vertex>>();
			
			// Each pass takes the lowest remaining vertex, follows next until it returns, and
			// removes every vertex met from vs, so each ring yields one set. The copies made above
			// sit in rings but never in vs.
			while (!vs.isEmpty()) {
				Vertex v = vs.first();
				TreeSet<Vertex> poly = new TreeSet<Vertex>(new Comparator<Vertex>() {
					
					@Override
					public int compare(Vertex o1, Vertex o2) {
						return o1.opinion.compareUncertainty(o2.opinion);
					}

					
				});
				poly.add(v);
				vs.remove(v);
				
				Vertex cur = v.next;
				while (!cur.equals(v)) {
					poly.add(cur);
					vs.remove(cur);
					cur = cur.next;
				}
				
				result.add(poly);
			}
			
			return result;
		}
		
		public Opinion getOpinion() {
			return opinion;
		}	
	
		

		private static class Edge {
			private Vertex in;
			private Vertex out;
			
			public Edge (Vertex in, Vertex out) {
				this.in = in;
				this.out = out;
			}
		}
	}
	
	
}
