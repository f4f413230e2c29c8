/*
 * Models one node of an expression tree as a Swing panel. It joins a left and a right
 * SLCalculation with an SLOperator and lays out, left to right, the left term, the operator
 * symbol, the right term and, optionally, an equals sign and a result view, with the formula text
 * above them. When a child changes, it calls update with its ID. This node then recomputes its
 * opinion through operator.applyOperator, refreshes the label and result view, and calls
 * parent.update with its own ID. replace, collapse and updateOperator use the same order:
 * recompute, then notify. Children get pixel positions only when relocate runs; it recurses down
 * and returns the width used.
 */
package bribeLio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SLOperation extends SLCalculation {

    /**
     * Dependency modes for the dependancies field. With LEFT_ON_RIGHT, each update first copies
     * the right child's opinion into the left child, which must be an SLObject. RIGHT_ON_LEFT does
     * the reverse.
     */
    public static final int NONE = 0;
    public static final int LEFT_ON_RIGHT = 1;
    public static final int RIGHT_ON_LEFT = 2;

    /**
     * Selectors for collapse. RESULT replaces this node by its computed opinion, LEFT drops the
     * left side and RIGHT drops the right side.
     */
    public static final int RESULT = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    private SLCalculation left;
    private SLCalculation right;
    private SLOperator operator;
    /**
     * The result field is non-null only while this is true. showResult(boolean) creates or removes
     * the equals sign and result view to match the flag.
     */
    private boolean showResult;
    private SLObject result;
    private IsSign iss;
    /**
     * Horizontal gap in pixels. relocate puts one before the left term, one between each pair of
     * parts and one after the last part.
     */
    private static int SPACING = 10;
    private int dependancies = NONE;


    /**
     * Formula label drawn above the terms. relocate subtracts its height from the height given to
     * the children.
     */
    private JLabel name;

    /**
     * Creates an operation object (models fusion, dilution, and logical operators).
     * @param type Operator type
     * @param left Left operator/formula
     * @param right Right operator/formula
     */
    public SLOperation(double decay, int type, SLCalculation left, SLCalculation right, SLCalcContainer p, boolean showResult, int dependancies)
    {
        // Only the operator codes are accepted. TRIANGLE, SQUARE, WEIGHTED and any other value
        // throw.
        this.isCompound = true;
        this.setLayout(null);

        // Both children point to this node first, so their later update calls reach this
        // operation.
        left.parent = this;
        right.parent = this;

        // The representation type is taken from the left child.
        opinionType = left.getOpinionType();
        this.left = left;
        this.right = right;
        this.dependancies = dependancies;
        this.showResult = showResult;
        parent = p;
        switch (type)
        {
            case TRIANGLE :
            {
                throw new RuntimeException("SLOperation must be a compound object.");
            }
            case SQUARE :
            {
                throw new RuntimeException("SLOperation must be a compound object.");
            }
            case WEIGHTED :
            {
                throw new RuntimeException("SLOperation must be a compound object.");
            }
            case FUSION :
            {
                operator = new SLOperator(FUSION, this);
                break;
            }
            case DILUTION :
            {
                operator = new SLOperator(DILUTION, this);
                break;
            }
            case AND :
            {
                operator = new SLOperator(AND, this);
                break;
            }
            case OR :
            {
                operator = new SLOperator(OR, this);
                break;
            }
            default:
            {
                throw new RuntimeException("Non-existing constant provided.");
            }
        }
        // With a null layout, these parts stay unpositioned until relocate is called.
        this.add(this.left);
        this.add(this.right);
        this.add(operator);

        // The initial opinion needs operator to be set, so it comes after the switch.
        opinion = operator.applyOperator(left.opinion, right.opinion);

        if (showResult)
        {
            iss = new IsSign();
            iss.setSize(operator.getSize());
            this.add(iss);
            result = new SLObject(decay, getOpinionType(), this.opinion, this, true);
            this.add(result);
        }

        name = new JLabel();
        name.setFont(name.getFont().deriveFont(16.0F));
        // updateFormula reads operator, both children's formulas and the name label, so it runs
        // after all of them exist.
        updateFormula();
        this.add(name);
    }


    /**
     * This method processes an opinion sent by its children in the tree (upwards),
     * plus the ID of the sending container.
     */
    @Override
    public void update(Opinion op, int sender)
    {
        // The dependency copy runs before the recompute. If the dependent child is not an
        // SLObject, the cast fails, the stack trace is printed and the update goes on without the
        // copy.
        if (dependancies == LEFT_ON_RIGHT)
        {
            try
            {
                ((SLObject)left).setOpinion(right.opinion);
            }
            catch (ClassCastException ex)
            {
                ex.printStackTrace();
            }
        }
        else if (dependancies == RIGHT_ON_LEFT)
        {
            try
            {
                ((SLObject)right).setOpinion(left.opinion);
            }
            catch (ClassCastException ex)
            {
                ex.printStackTrace();
            }
        }
        
        // The sender's ID picks which side takes the new opinion; the other side keeps its stored
        // opinion. Example: a left child with ID 7 sending op gives applyOperator(op,
        // right.opinion).
        if (sender == left.ID)
        {
            opinion = operator.applyOperator(op, right.opinion);
        }
        else if (sender == right.ID)
        {
            opinion = operator.applyOperator(left.opinion, op);
        }
        else
        {
            // An ID matching neither child throws before the opinion is recomputed or passed on.
            throw new RuntimeException("Source of opinion update unknown.");
        }
        updateFormula();
        if (showResult)
        {
            this.result.setOpinion(opinion);
        }
        // A null parent marks the root, where upward propagation stops.
        if (parent != null)
        {
            parent.update(opinion, ID);
        }
    }


    /**
     * Like above, but for an opinion shape instead of a point.
     */
    @Override
    public void update(OpinionShape_Sweep os, int sender)
    {
        if (dependancies == LEFT_ON_RIGHT)
        {
            try
            {
                ((SLObject)left).setOpinionShape(right.opinions);
            }
            catch (ClassCastException ex)
            {
                ex.printStackTrace();
            }
        }
        else if (dependancies == RIGHT_ON_LEFT)
        {
            try
            {
                ((SLObject)right).setOpinionShape(left.opinions);
            }
            catch (ClassCastException ex)
            {
                ex.printStackTrace();
            }
        }

		// The shape is rebuilt from both children and the operator, so the received os and sender
		// are not read.
		this.opinions = new OpinionShape_Sweep(this.left, this.operator, this.right);
        
        if (showResult)
        {
            this.result.setOpinionShape(opinions);
        }
        if (parent != null)
        {
            parent.update(opinions, ID);
        }
    }


    /**
     * Places this node at location within height and returns its width. Each nesting level gets
     * decay times height, minus the label height. Example: height 100, decay 0.8 and label height
     * 20 give internHeight 60, children at y 30, a 15-pixel operator at y 52, and width 40 +
     * lWidth + rWidth + 15.
     */
    @Override
    public int relocate(Point location, int height, double decay)
    {

        this.setLocation(location);
        name.setLocation(SPACING, 0);
        int internHeight = (int)(decay * height) - name.getHeight();
        int lWidth = this.left.relocate(new Point(SPACING, (height - internHeight + name.getHeight())/2), internHeight, decay);
        // The operator symbol is a square whose side is a quarter of the children's height.
        int oWidth = internHeight /4;
        operator.setSize(oWidth, oWidth);
        operator.setLocation(2*SPACING + lWidth, (height - oWidth + name.getHeight())/2);
        int rWidth = this.right.relocate(new Point(3*SPACING + lWidth + oWidth, (height - internHeight + name.getHeight())/2), internHeight, decay);
        int width = 4*SPACING + lWidth + rWidth + oWidth;
        if (showResult)
        {
            // The equals sign is two thirds of the operator's width and three fifths of its
            // height; a 15-pixel operator gives 10 by 9. It sits right after the trailing gap, and
            // the result view follows one more gap later.
            iss.setSize(operator.getWidth()*2/3, operator.getHeight()*3/5);

            iss.setLocation(width, (height - iss.getHeight()+ name.getHeight())/2);

            int isWidth = iss.getWidth();
            int reWidth = this.result.relocate(new Point(width + SPACING + isWidth, (height - internHeight + name.getHeight())/2), internHeight, decay);
            width = width + SPACING + reWidth + SPACING + isWidth;
        }
        // The preferred size is set as well, so layouts that read it get the same size.
        this.setSize(width, height);
        this.setPreferredSize(new Dimension(width, height));
        return width;
    }

    /**
     * Draws an equals sign as two horizontal lines along the top and bottom edges of the panel.
     */
    private class IsSign extends JPanel
    {
        @Override
        public void paint(Graphics g)
        {
            g.drawLine(0, 0, getWidth(), 0);
            g.drawLine(0, getHeight()-1, getWidth(), getHeight()-1);
        }
    }


    /**
     * Informs the operation that the connecting operator has been changed.
     * The operation will then recompute its result and pass it to its parent
     * (as another object has been implicitly modified).
     */
    public void updateOperator()
    {
        // SLOperator.switchTo calls this after storing the new type, so applyOperator here already
        // uses the new operator.
        opinion = operator.applyOperator(left.opinion, right.opinion);
        if (showResult)
        {
            this.result.setOpinion(opinion);
        }
        updateFormula();
        if (parent != null)
        {
            parent.update(opinion, ID);
        }
    }

    /**
     * Passes the new type down to both children and the result view; the operator gets no call.
     */
    @Override
    public void updateRepresentation(int type)
    {
        opinionType = type;
        left.updateRepresentation(type);
        right.updateRepresentation(type);

        updateFormula();

        if (showResult)
        {
            result.updateRepresentation(type);
        }

    }


    /**
     * Swaps the child whose ID equals sender for newCalc, then recomputes and notifies the parent
     * like update does. collapse sets the moved child's parent before calling replace on its own
     * parent.
     */
    @Override
    public void replace(int sender, SLCalculation newCalc)
    {
        if (sender == left.ID)
        {
            this.remove(left);
            left = newCalc;
            this.add(left);
        }
        else if (sender == right.ID)
        {
            this.remove(right);
            right = newCalc;
            this.add(right);
        }
        else
        {
            throw new RuntimeException("Source of opinion update unknown.");
        }
        opinion = operator.applyOperator(left.opinion, right.opinion);
        if (showResult)
        {
            result.setOpinion(opinion);
        }

        updateFormula();

        if (parent != null)
        {
            parent.update(opinion, ID);
        }
    }

    /**
     * Builds the formula from the operator and both children's formulas. The label is resized to
     * its preferred size so that relocate can read its height.
     */
    public void updateFormula()
    {
        formula = new SLFormula(left.formula, operator, right.formula);
        name.setText(formula.toString());
        name.setSize(name.getPreferredSize());
    }

    /**
     * Components change only when the flag flips; a repeated value just repaints. A new result
     * view gets a fresh applyOperator value and is positioned only at the next relocate.
     */
    public void showResult(boolean b)
    {
        if (b && !showResult)
        {
            iss = new IsSign();
            iss.setSize(operator.getSize());
            this.add(iss);
            result = new SLObject(decay, getOpinionType(), operator.applyOperator(left.opinion, right.opinion), this, true);
            this.add(result);
        }
        else if (!b && showResult)
        {
            this.remove(result);
            this.remove(iss);
            result = null;
        }
        showResult = b;
        propagatePaint();
    }

    @Override
    public SLCalculation clone()
    {
        // Both children are cloned, while the operator type, parent, showResult and dependancies
        // are reused; the constructor recomputes the opinion.
        return new SLOperation(decay, this.operator.getType(), left.clone(), right.clone(), getMyParent(), showResult, dependancies);
    }

    /**
     * Only the two children are set passive; the operator and result view are not changed.
     */
    @Override
    public void makePassive(boolean b)
    {
        left.makePassive(b);
        right.makePassive(b);
    }

    /**
     * 0 : Result
     * 1 : Left side
     * 2 : Right side
     */
    @Override
    public void collapse(final int col)
    {
        // LEFT drops the left side, so the right subtree takes this node's place under parent;
        // RIGHT is the mirror case. RESULT puts a new SLObject holding the current opinion in this
        // node's place. Each listed case needs a non-null parent. Any other value replaces nothing
        // but still repaints.
        switch(col)
        {
            case RESULT :
            {
                parent.replace(ID, new SLObject(decay, getOpinionType(), opinion, parent, false));
                break;
            }
            case LEFT :
            {
                right.parent = parent;
                parent.replace(ID, right);
                break;
            }
            case RIGHT :
            {
                left.parent = parent;
                parent.replace(ID, left);
                break;
            }
        }
        propagatePaint();
    }

    public boolean isShowResult()
    {
        return this.showResult;
    }

    @Override
    public void substitute(SLObject slo)
    {
        throw new RuntimeException("Cannot substitute non-atomic opinions.");
    }

    /**
     * Matches by ID, not by reference. It checks this node first, then the left subtree, then the
     * right.
     */
    @Override
    public boolean contains(SLCalculation c)
    {
        if (c.ID == ID)
        {
            return true;
        }
        if (left.contains(c) || right.contains(c))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Flattens a chain of the same operator. If this node's operator equals op, the children's
     * lists are joined, left before right. Otherwise this whole node counts as one term. Example:
     * (a AND b) AND (c OR d) with op AND gives the terms of a and b, then c OR d as a single term.
     */
    @Override
    public LinkedList<SLCalculation> getAllSubtermsModuloAssociativity(int op)
    {
        if (op == operator.getType())
        {
            LinkedList<SLCalculation> lefts = left.getAllSubtermsModuloAssociativity(op);
            LinkedList<SLCalculation> rights = right.getAllSubtermsModuloAssociativity(op);
            lefts.addAll(rights);
            return lefts;
        }
        else
        {
            LinkedList<SLCalculation> result = new LinkedList<SLCalculation>();
            result.add(this);
            return result;
        }
    }

    @Override
    public int getOperatorInt()
    {
        return operator.getType();
    }
}
