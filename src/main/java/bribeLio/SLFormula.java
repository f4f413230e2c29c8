package bribeLio;

/**
 * Object representing a subjective logic formula.
 */
public class SLFormula {

	/**
	 * The formula represented by string.
	 */
	private String formula;

	/**
	 * If compound, describes the operator.
	 * 
	 * @see SLOperator
	 */
	private SLOperator operator;

	/**
	 * Specifies if the current formula is compound or atomic. true = Compound.
	 */
	private boolean compound;

	/**
	 * Create new compound formula.
	 * 
	 * @param left
	 *            the left operand.
	 * @param op
	 *            the joining operator.
	 * @param right
	 *            the right operand.
	 */
	public SLFormula(SLFormula left, SLOperator op, SLFormula right) {

		// create left formula
		String leftString = left.toString();
		// Parentheses are added unless the operand uses the same operator and that operator is
		// associative. For example, a compound left joined by its own associative operator is left
		// bare; any other case is wrapped.
		if (left.isCompound()
				&& (!left.sameOperator(op) || !op.isAssociative())) {
			leftString = "(" + leftString + ")";
		}

		// create right formula
		String rightString = right.toString();
		if (right.isCompound()
				&& (!right.sameOperator(op) || !op.isAssociative())) {
			rightString = "(" + rightString + ")";
		}

		// join them together
		formula = leftString + op.toString() + rightString;
		operator = op;
		compound = true;
	}

	/**
	 * Create a new atomic formula.
	 * 
	 * @param f
	 *            the formula text.
	 */
	public SLFormula(String f) {
		formula = f;
		compound = false;
		operator = null;
	}

	/**
	 * @return if this formula is a compound.
	 */
	private boolean isCompound() {
		return compound;
	}

	/**
	 * @return if this formula has same operator as provided.
	 */
	private boolean sameOperator(SLOperator op) {
		// This is only reached for compound formulas, where operator is non-null; the && in the
		// constructor ensures that.
		if (op.getType() == operator.getType()) {
			return true;
		}
		return false;
	}

	/**
	 * @return string representing this formula.
	 */
	@Override
	public String toString() {
		return formula;
	}
}
