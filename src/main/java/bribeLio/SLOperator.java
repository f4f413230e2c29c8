/*
 * Holds one of four operator codes for its owning SLOperation, paints that operator's symbol and
 * computes the combined opinion. The owner calls applyOperator whenever a child changes. switchTo
 * stores a new code and makes the owner recompute and propagate the result. Fusion works on the
 * weighted format; dilution, AND and OR work on triangle belief and disbelief. Neutral and zero
 * elements for each operator are also available, converted to any requested type. A right-click
 * style popup trigger opens an OperatorPopup.
 */
package bribeLio;

import gui.popupMenu.OperatorPopup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class SLOperator extends JPanel {

    /**
     * Codes stored in type. Every switch in this class throws on any other value.
     */
    private static final int FUSION = 100;
    private static final int DILUTION = 101;
    private static final int AND = 102;
    private static final int OR = 103;

    private int type;

    public static final int LEFT = 1000;
    public static final int RIGHT = 1001;

    public static final int COPY = 1002;

    public static final int DUPLICATE_LEFT = 1003;
    public static final int DUPLICATE_RIGHT = 1004;

    /**
     * Owning operation; switchTo tells it to recompute.
     */
    private SLOperation parent;

    /**
     * On a circle of diameter maxL, the point at 45 degrees lies this fraction of maxL in from
     * each edge, so the diagonal strokes start on the circle. Example: maxL 40 gives cpos 5.
     */
    private static final double DIAGONAL_INSET = 0.14644661; // (1 - 1/sqrt(2)) / 2

    /**
     * Gives the display name for an operator code without needing an instance; unknown codes
     * throw.
     */
    public static String getOperatorName(int operator)
    {
        String result = "";
        switch (operator)
        {
            case FUSION :
            {
                result = "Fusion"; break;
            }
            case DILUTION :
            {
                result = "Dilution"; break;
            }
            case AND :
            {
                result = "AND"; break;
            }
            case OR :
            {
                result = "OR"; break;
            }
            default :
            {
                throw new RuntimeException("Operator does not exist.");
            }
        }
        return result;
    }

    public SLOperator(int type, SLOperation parent)
    {
        this.parent = parent;
        this.type = type;
        setBackground(Color.WHITE);
        // The popup check runs on both press and release, because Swing platforms differ in which
        // event reports isPopupTrigger.
        addMouseListener(new MouseListener()
                    {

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
                        public void mouseExited(MouseEvent e)
                        {

                        }

                        @Override
                        public void mouseEntered(MouseEvent e)
                        {

                        }

                        @Override
                        public void mouseClicked(MouseEvent e)
                        {

                        }

                        private void showPopup(MouseEvent e)
                        {
                            if (e.isPopupTrigger())
                            {
                                // The menu is offered all four codes, the current one included.
                                int[] ops = {FUSION, DILUTION, AND, OR};
                                OperatorPopup menu = new OperatorPopup((SLOperator)e.getSource(), ops);
                                menu.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    });
    }

    public int getType()
    {
        return type;
    }


    @Override
    public void paint(Graphics g)
    {
        // The background is cleared first, so no strokes of a former symbol remain.
        super.paint(g);

        // The symbol sits in a top-left square whose side is the smaller panel dimension minus
        // one, so it also fits a panel that is not square.
        int maxL = Math.min(getWidth()-1, getHeight()-1);
        int cpos = (int)(DIAGONAL_INSET * maxL);
        g.setColor(Color.BLACK);
        // Each symbol is the circle plus two strokes: fusion adds a plus, dilution a cross inset
        // by cpos, AND a peak to the top centre and OR a valley to the bottom centre. An unknown
        // type throws during painting.
        switch (type)
        {
            case FUSION :
            {
                g.drawOval(0, 0, maxL, maxL);
                g.drawLine(0, maxL/2, maxL, maxL/2);
                g.drawLine(maxL/2, 0, maxL/2, maxL);
                break;
            }
            case DILUTION :
            {
                g.drawOval(0, 0, maxL, maxL);
                g.drawLine(cpos, cpos, maxL - cpos, maxL - cpos);
                g.drawLine(maxL - cpos, cpos, cpos, maxL - cpos);
                break;
            }
            case AND :
            {
                g.drawOval(0, 0, maxL, maxL);
                g.drawLine(cpos, maxL - cpos, maxL/2, 0);
                g.drawLine(maxL - cpos, maxL - cpos, maxL/2, 0);
                break;
            }
            case OR :
            {
                g.drawOval(0, 0, maxL, maxL);
                g.drawLine(cpos, cpos, maxL/2, maxL);
                g.drawLine(maxL - cpos, cpos, maxL/2, maxL);
                break;
            }
            default :
            {
                throw new RuntimeException("Operator type does not exist.");
            }
        }
    }

    /**
     * Combines two opinions under the current type. In the infinite-weight cases, fusion returns
     * one of its input objects itself rather than a new one.
     */
    public Opinion applyOperator(Opinion left, Opinion right)
    {
        Opinion result;
        switch (type)
        {
            case FUSION :
            {
                // The weighted format is read as value [0] and weight [1]. An infinite weight
                // overrides a finite one. Two infinite weights give left when their values match,
                // otherwise Opinion(false).
                double[] x = left.getFormat(Opinion.WEIGHTED);
                double[] y = right.getFormat(Opinion.WEIGHTED);
                if (Double.isInfinite(x[1]) || Double.isInfinite(y[1]))
                {
                    if (!Double.isInfinite(x[1])) return right;
                    else if (!Double.isInfinite(y[1])) return left;
                    else
                    {
                        if (x[0] == y[0]) return left;
                        else return new Opinion(false);
                    }
                }
                else
                {
                    // Two zero weights would divide by zero, so a weight-0 opinion built with
                    // Opinion.arbitrary is returned instead.
                    if (x[1] + y[1] == 0)
                    {
                        return new Opinion(Opinion.arbitrary(0.0, 1.0), 0.0, Opinion.WEIGHTED);
                    }
                    // Takes the weighted mean of the values and adds the weights. Example: (0.6,
                    // 2) and (0.2, 2) give value (1.2 + 0.4) / 4 = 0.4 and weight 4.
                    result = new Opinion((x[0]*x[1] + y[0]*y[1])/(x[1] + y[1]), x[1] + y[1], Opinion.WEIGHTED);
                }

                break;
            }
            case DILUTION :
            {
                // Triangle components [0] and [1] are belief and disbelief; SLTriangle builds them
                // as b and d. Both components of the right side are scaled by the left belief.
                double[] x = left.getFormat(Opinion.TRIANGLE);
                double[] y = right.getFormat(Opinion.TRIANGLE);
                // Example: left belief 0.5 and right (0.6, 0.2) give (0.3, 0.1). The left
                // disbelief is not read.
                result = new Opinion(x[0]*y[0], x[0]*y[1], Opinion.TRIANGLE);
                break;
            }
            case AND :
            {
                double[] x = left.getFormat(Opinion.TRIANGLE);
                double[] y = right.getFormat(Opinion.TRIANGLE);
                // Belief is multiplied, and disbelief becomes 1 - (1 - x1)(1 - y1). Example: (0.5,
                // 0.2) and (0.6, 0.3) give belief 0.3 and disbelief 0.44.
                result = new Opinion(x[0]*y[0], x[1] + y[1] - x[1]*y[1], Opinion.TRIANGLE);
                break;
            }
            case OR :
            {
                double[] x = left.getFormat(Opinion.TRIANGLE);
                double[] y = right.getFormat(Opinion.TRIANGLE);
                // Mirrors AND with belief and disbelief swapped. The same example inputs give
                // belief 0.8 and disbelief 0.06.
                result =  new Opinion(x[0] + y[0] - x[0]*y[0], x[1]*y[1], Opinion.TRIANGLE);
                break;
            }
            default :
            {
                throw new RuntimeException("Operator type does not exist.");
            }
        }
        return result;
    }

    /**
     * Returns the left-neutral element of an operator as an opinion of the given type.
     */
    public Opinion getLeftNeutralElement(int opType)
    {
        // As a triangle, (0, 0) has no belief or disbelief, (1, 0) is full belief, and (0, 1) is
        // full disbelief.
        switch (type)
        {
            case FUSION:
            {
                return new Opinion(0.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            case DILUTION:
            {
                return new Opinion(1.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            case AND:
            {
                return new Opinion(1.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            case OR:
            {
                return new Opinion(0.0, 1.0, Opinion.TRIANGLE).getByType(opType);
            }
            default: throw new RuntimeException("Non-existing operator called.");
        }
    }

    /**
     * Returns the right-neutral element of an operator as an opinion of the given type.
     */
    public Opinion getRightNeutralElement(int opType)
    {
        // Matches the left-neutral element for each operator except dilution, which throws.
        switch (type)
        {
            case FUSION:
            {
                return new Opinion(0.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            case DILUTION:
            {
                throw new RuntimeException("Dilution has no right-neutral element.");
            }
            case AND:
            {
                return new Opinion(1.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            case OR:
            {
                return new Opinion(0.0, 1.0, Opinion.TRIANGLE).getByType(opType);
            }
            default: throw new RuntimeException("Non-existing operator called.");
        }
    }

    /**
     * Returns the left-zero element (aka destructive element) of an operator as an opinion of the given type.
     */
    public Opinion getLeftZeroElement(int opType)
    {
        // AND's zero is full disbelief and OR's is full belief; fusion and dilution throw instead.
        switch (type)
        {
            case FUSION:
            {
                throw new RuntimeException("Fusion has infinitely many zero elements.");
            }
            case DILUTION:
            {
                throw new RuntimeException("Dilution has infinitely many left-zero elements.");
            }
            case AND:
            {
                return new Opinion(0.0, 1.0, Opinion.TRIANGLE).getByType(opType);
            }
            case OR:
            {
                return new Opinion(1.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            default: throw new RuntimeException("Non-existing operator called.");
        }
    }

    /**
     * Returns the right-zero element (aka destructive element) of an operator as an opinion of the given type.
     */
    public Opinion getRightZeroElement(int opType)
    {
        // For dilution, a right side of (0, 0) makes both result components zero for any left
        // side, as applyOperator multiplies by them.
        switch (type)
        {
            case FUSION:
            {
                throw new RuntimeException("Fusion has infinitely many zero elements.");
            }
            case DILUTION:
            {
                return new Opinion(0.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            case AND:
            {
                return new Opinion(0.0, 1.0, Opinion.TRIANGLE).getByType(opType);
            }
            case OR:
            {
                return new Opinion(1.0, 0.0, Opinion.TRIANGLE).getByType(opType);
            }
            default: throw new RuntimeException("Non-existing operator called.");
        }
    }

    /**
     * type must be stored before updateOperator, because the owner's recompute calls
     * applyOperator, which reads it. With an unknown code, type is already stored when
     * applyOperator throws inside updateOperator.
     */
    public void switchTo(int i)
    {
        type = i;
        parent.updateOperator();
        repaint();
    }

    /**
     * Of the four operators, only dilution reports false.
     */
    public boolean isAssociative()
    {
        switch (type)
        {
            case FUSION :
            {
                return true ;
            }
            case DILUTION :
            {
                return false;
            }
            case AND :
            {
                return true;
            }
            case OR:
            {
                return true;
            }
            default: throw new RuntimeException("Non-existing operator called.");
        }
    }

    @Override
    public String toString()
    {
        // Returns a one-character symbol for each operator; unknown types throw.
        switch (type)
        {
            case FUSION: return "\u2295";
            case DILUTION: return "\u2297";
            case AND: return "\u2227";
            case OR: return "\u2228"; 
            default: throw new RuntimeException("Non-existing operator called.");
        }
    }

}
