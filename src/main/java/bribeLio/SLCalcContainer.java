/*
 * Contract for nodes that hold calculations: replacing a child by ID, taking opinion or shape
 * updates from a sender, and passing repaints up.
 */
package bribeLio;

public interface SLCalcContainer {

	public abstract void replace(int id, SLCalculation calc);

	public abstract void update(OpinionShape_Sweep opinionShape, int sender);
	
	public SLCalcContainer getMyParent();

	public abstract void propagatePaint();
	
	public abstract void update(Opinion opinion, int sender);
	
	public abstract boolean contains(SLCalculation calc);
	
}
