package bribeLio;

import gui.popupMenu.SLMenu;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * A node of the binary calculation tree. It is also the container of its own children.
 */
public abstract class SLCalculation extends JPanel implements SLCalcContainer {

	// 0-9 'Constants' section = set view
	public static final int TRIANGLE	= 0;
	public static final int SQUARE		= 1;
	public static final int WEIGHTED	= 2;
	public static final int BETA		= 3;

	
	// 'Constants' section = set operator
	public static final int FUSION		= 100;
	public static final int DILUTION	= 101;
	public static final int AND			= 102;
	public static final int OR			= 103;

	
	
	

	/** 
	 *  Object specific attributes.
	 */
	
	// This attribute defines the position of this object in the binary tree.
	protected SLCalcContainer parent = null;

	
	/**
	 * Set by a field initializer before the constructor body runs, so every node gets an ID at
	 * creation.
	 */
	protected int ID = getID();					// Identifier of this node. Used to replace a node.
	protected Opinion opinion;					// Opinion of this object.
	protected OpinionShape_Sweep opinions;		// Graphical representation of the shape.
	
	protected double decay;						// Decay is used to calculate the opinion shape.

												// Type (TRIANGLE, SQUARE or WEIGHTED) of the opinion shape.
	protected int opinionType;

												// true Is this calculation a compound calculation. For example 
												// does this calculation return an opinion
												// representing 2 subopinions?
	protected boolean isCompound;				

	protected SLFormula formula;
	
	private static int IDCounter = 0;
	private static int literal = 0;
	
	
	
	/**
	 * Constructor
	 */
	public SLCalculation() {
		// Set a nice color of the background
		setBackground(Color.WHITE);
		
		// Listens to mouse events. Open popup menu on these events.
		addMouseListener(new MouseListener() {

			/**
			 * Is called when releasing the mouse
			 */
			@Override
			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}

			@Override
			public void mouseExited(MouseEvent e) { }
			@Override
			public void mouseEntered(MouseEvent e) { }
			@Override
			public void mouseClicked(MouseEvent e) { }

			
			
			/**
			 * This function is called when a popup-menu needs to be shown.
			 * @param e : The mouseEvent.
			 */
			private void showPopup(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					SLMenu menu = new SLMenu((SLCalculation) e.getSource());
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}
	
	
	
	
	
	
	
	
	

	
	/**
	 * Update the calculation with a new opinion shape. This method needs to be called when this class is the lowest level opened.
	 * @param opinionShape The opinion shape.
	 * @param sender The ID of the node that sends the update.
	 */
	public abstract void update(OpinionShape_Sweep opinionShape, int sender);

	
	/**
	 * Relocate a node
	 * @param p
	 * @param top
	 * @param d
	 */
	public abstract int relocate(Point p, int top, double d);
	
	
	
	
	@Override
	public SLCalcContainer getMyParent() {
		return parent;
	}

	
	/**
	 * Returns unique ID number
	 */
	protected static int getID()
	{
		// Pre-increment makes IDs start at 1. The counter is shared by every subclass.
		return ++IDCounter;
	}

	/**
	 * Returns unique name
	 */
	protected static String getLiteral()
	{
		// The first 26 calls return single letters in this order. After that, a letter is followed
		// by the round number: the 27th call gives "x1" and the 53rd gives "x2".
		String s = "xyzuvwabcdefghijklmnopqrst";
		int sl = s.length();
		
		if (literal < sl) {
			char[] c = { s.charAt(literal++) };
			return new String(c);
		} else {
			char[] c = { s.charAt(literal++ % sl) };
			return new String(c) + (literal - 1) / sl;
		}
	}
	
	
	
	
	
	
	/**
	 * @return Returns whether or not this object is associated to a multiple scenario calculation.
	 */
	public boolean isCompound()
	{
		return isCompound;
	}
	

	
	
	
	
	/**
	 * Updates the representation of the opinion shape to 'shape'.
	 * @param shape
	 */
	public abstract void updateRepresentation(int shape);

	
	/**
	 * @return The shape of the opinion.
	 */
	public int getOpinionType()
	{
		return opinionType;
	}
	
	
	
	
	
	/**
	 * Expands this calculation into an operation of this and another calculation.
	 * @param operator
	 * @param proc How the other operand is obtained and placed.
	 * @param op
	 */
	public void expand(int operator, int proc, Opinion op) {
		SLCalculation left = null;
		SLCalculation right = null;
		int dep = SLOperation.NONE;

		switch (proc) {
		case SLOperator.LEFT:
			left = new SLObject(decay, op.getType(), op, this, false);
			right = this;
			break;
		case SLOperator.RIGHT:
			left = this;
			right = new SLObject(decay, op.getType(), op, this, false);
			break;
		case SLOperator.COPY:
			left = this;
			right = this.clone();
			break;
		case SLOperator.DUPLICATE_LEFT:
			left = new SLObject(decay, getOpinionType(), opinion, this, true, formula);
			right = this;			
			dep = SLOperation.LEFT_ON_RIGHT;
			break;
		case SLOperator.DUPLICATE_RIGHT:
			left = this;
			right = new SLObject(decay, getOpinionType(), opinion, this, true, formula);
			dep = SLOperation.RIGHT_ON_LEFT;
			break;
		default:
			break;
		}

		SLCalcContainer tempParent = this.parent;
		SLCalculation calc = new SLOperation(decay, operator, left, right, this.parent, false, dep);
		
		// The new operation takes this node's slot in the container that held it, found by ID, so
		// parent must be set.
		tempParent.replace(ID, calc);
		
		propagatePaint();
	}
	
	
	/**
	 * Collapses this node, it's children (and subchildren) into one node.
	 * @param proc
	 */
	public abstract void collapse(int proc);

	@Override
	public abstract void replace(int id, SLCalculation calc);

	
	
	
	
	

	@Override
	public void propagatePaint()
	{
		// Every calculation forwards to its parent, so the chain must end at a container that is
		// not an SLCalculation.
		parent.propagatePaint();
	}
	

	/**
	 * @return Returns the formula of this representing the formula of the objects to its children.
	 */
	@Override
	public String toString()
	{
		// Requires formula to be set.
		return formula.toString();
	}

	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	
	@Override
	public abstract SLCalculation clone();
	
	
	/**
	 * Sets this object to passive or active. When it's passive the right proportion of its ancestors should also be made passive
	 * or active. When active, the entire tree should be white and isPassive()=false. While passive the tree should be gray and
	 * isPassive()=true.
	 * @param b : True for passive, false for active.
	 */
	public abstract void makePassive(boolean b);
	
	
	/**
	 * @return The opinion shape of this calculation.
	 */
	public OpinionShape_Sweep getOpinionShape()
	{
		// Until a completed shape exists, a new single-point shape of the current opinion is
		// returned on each call.
		if (opinions == null || !opinions.isCompleted()) {
			return new OpinionShape_Sweep(opinion);
		} else {
			return opinions;
		}
	}

	


	
	/**
	 * Substitutes all objects in this calculation object with the name object.getLiteral() with a copy of object.
	 * @param object
	 */
	public abstract void substitute(SLObject object);
	
	
	/**
	 * @param id
	 * @return Returns if the calculation object has id as its id.
	 */
	public boolean sameID(int id) {
		if (id == ID) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Retrieves all subterms that are not an operation of operator type 'operatorType'.
	 * @param operatorType (Is a SLFormula type.)
	 */
	public abstract LinkedList<SLCalculation> getAllSubtermsModuloAssociativity(int operatorType);
	
	

	/**
	 * @return Returns the operator of this calculation as an int.
	 */
	public abstract int getOperatorInt();
	
}
