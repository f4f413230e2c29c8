/*
 * Tests the model under the window: conversion and clamping between the triangle, square, weighted
 * and beta formats (indices 0 to 3), SLOperator's operators and their neutral and zero elements,
 * SLFormula's parentheses and SLCalculation's name counter. It also covers OpinionRegistry's main
 * and copy entries and the update path from an SLObject through operations and containers. Each
 * test starts from JobsTest.reset, so names begin again at x and the registry is empty. The one
 * test that needs a window builds it on the event dispatch thread and disposes it in a finally
 * block.
 */
package bribeLio;

import static bribeLio.JobsTest.assertOpinion;
import static bribeLio.JobsTest.find;
import static bribeLio.JobsTest.onEdt;
import static bribeLio.JobsTest.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import gui.MainWindow;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the jobs rest on: opinion formats, operators, formulas, names, the registry and
 * the updates through the formula tree.
 */
public class RulesTest {

	static final double INF = Double.POSITIVE_INFINITY;

	@Before
	public void fresh() throws Exception {
		JobsTest.reset();
	}

	static void assertFormat(Opinion o, int type, double... expected) {
		// The failure message is the opinion's text in the format compared; parts must match
		// within 1e-9.
		assertArrayEquals(o.toString(type), expected, o.getFormat(type), 1e-9);
	}

	static Opinion w(double rate, double weight) {
		return new Opinion(rate, weight, Opinion.WEIGHTED);
	}

	static Opinion t(double b, double d) {
		return new Opinion(b, d, Opinion.TRIANGLE);
	}

	/**
	 * Passes only if a RuntimeException with exactly this message is thrown; other throwables pass
	 * through.
	 */
	static void assertThrows(String message, Runnable r) {
		try {
			r.run();
			fail("no exception: " + message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void clampingInEachFormat() {
		// Excess over 1 is split evenly; a negative part is taken from the other side.
		assertFormat(t(0.8, 0.6), 0, 0.6, 0.4, 0);
		// The negative belief 0.2 is taken from disbelief: 0.5 - 0.2 = 0.3, leaving uncertainty
		// 0.7.
		assertFormat(t(-0.2, 0.5), 0, 0, 0.3, 0.7);
		assertFormat(t(0.5, -0.2), 0, 0.3, 0, 0.7);
		// Disbelief 0.2 cannot cover belief -0.5, so both drop to zero and uncertainty is 1.
		assertFormat(t(-0.5, 0.2), 0, 0, 0, 1);
		assertFormat(new Opinion(1.5, -0.5, Opinion.SQUARE), 1, 1, 0);
		assertFormat(w(1.2, -3), 2, 1, 0);
		assertFormat(new Opinion(-1, 7, Opinion.BETA), 3, 0, 7);
		// A weight of 2e9 already counts as infinite.
		assertFormat(w(0.5, 2e9), 2, 0.5, INF);
		// A count of 1e-11 is shown as zero.
		assertFormat(new Opinion(1e-11, 3, Opinion.BETA), 3, 0, 3);
	}

	@Test
	public void conversionsBothWays() {
		// Rating is b/(b+d) = 0.3/0.4 = 0.75 and uncertainty 1 - 0.4 = 0.6.
		assertFormat(t(0.3, 0.1), 1, 0.75, 0.6);
		assertFormat(new Opinion(0.75, 0.6, Opinion.SQUARE), 0, 0.3, 0.1, 0.6);
		// Weight is (1 - u)/u = 0.4/0.6 = 2/3.
		assertFormat(new Opinion(0.75, 0.6, Opinion.SQUARE), 2, 0.75, 2 / 3.0);
		// Uncertainty is 1/(1 + weight) = 1/5 = 0.2.
		assertFormat(w(0.75, 4), 1, 0.75, 0.2);
		// Beta counts are rating times weight, 0.75·4 = 3 successes and 1 failure.
		assertFormat(w(0.75, 4), 3, 3, 1);
		assertFormat(new Opinion(3, 1, Opinion.BETA), 2, 0.75, 4);
		// Beta (3, 1) has weight 4, so u = 0.2 and belief 0.75·0.8 = 0.6.
		assertFormat(new Opinion(3, 1, Opinion.BETA), 0, 0.6, 0.2, 0.2);
		// Weight 0 is full uncertainty, no evidence.
		assertFormat(w(0.3, 0), 1, 0.3, 1);
		assertFormat(w(0.3, 0), 0, 0, 0, 1);
		assertFormat(w(0.3, 0), 3, 0, 0);
		assertEquals(0, new Opinion(0, 0, Opinion.BETA).getFormat(2)[1], 0);
		// With no belief or disbelief the rating is only required to lie in [0, 1).
		double rate = t(0, 0).getFormat(1)[0];
		assertTrue(rate >= 0 && rate < 1);
		// Infinite weight is no uncertainty; beta keeps the rate through infinite evidence.
		assertFormat(w(0.3, INF), 1, 0.3, 0);
		assertFormat(w(0.3, INF), 0, 0.3, 0.7, 0);
		assertFormat(new Opinion(0.3, 0, Opinion.SQUARE), 2, 0.3, INF);
		Opinion beta = w(0.3, INF).getByType(Opinion.BETA);
		assertFormat(beta, 3, INF, INF);
		assertFormat(beta, 2, 0.3, INF);
		assertFormat(w(1, INF), 3, INF, 0);
		assertFormat(w(0, INF), 3, 0, INF);
	}

	@Test
	public void fusionIsTheWeightedMean() {
		SLOperator fusion = new SLOperator(SLCalculation.FUSION, null);
		// (0.8·2 + 0.2·3)/5 = 0.44 at the summed weight 5.
		assertFormat(fusion.applyOperator(w(0.8, 2), w(0.2, 3)), 2, 0.44, 5);
		// An infinite weight wins over a finite one; two of them must agree.
		Opinion sure = w(0.8, INF);
		assertSame(sure, fusion.applyOperator(sure, w(0.2, 3)));
		assertSame(sure, fusion.applyOperator(w(0.2, 3), sure));
		assertSame(sure, fusion.applyOperator(sure, w(0.8, INF)));
		// Two infinite weights with different ratings give an opinion that is not correct.
		assertFalse(fusion.applyOperator(sure, w(0.2, INF)).isCorrect());
		// Two zero weights fuse to a correct opinion of weight 0.
		Opinion none = fusion.applyOperator(w(0.8, 0), w(0.2, 0));
		assertTrue(none.isCorrect());
		assertEquals(0, none.getFormat(2)[1], 0);
	}

	@Test
	public void dilutionAndOr() {
		// Dilution multiplies: 0.5·0.4 = 0.2 belief, 0.5·0.4 = 0.2 disbelief, uncertainty 0.6.
		assertFormat(new SLOperator(SLCalculation.DILUTION, null).applyOperator(t(0.5, 0.3), t(0.4, 0.4)), 0,
				0.2, 0.2, 0.6);
		// AND: belief 0.6·0.5 = 0.3, disbelief 0.2 + 0.3 - 0.06 = 0.44.
		assertFormat(new SLOperator(SLCalculation.AND, null).applyOperator(t(0.6, 0.2), t(0.5, 0.3)), 0,
				0.3, 0.44, 0.26);
		// OR: belief 0.6 + 0.5 - 0.3 = 0.8, disbelief 0.2·0.3 = 0.06.
		assertFormat(new SLOperator(SLCalculation.OR, null).applyOperator(t(0.6, 0.2), t(0.5, 0.3)), 0,
				0.8, 0.06, 0.14);
	}

	@Test
	public void neutralAndZeroElements() {
		Opinion a = t(0.3, 0.5);
		// Walks every operator type, with the type constants consecutive from FUSION to OR.
		for (int type = SLCalculation.FUSION; type <= SLCalculation.OR; type++) {
			SLOperator op = new SLOperator(type, null);
			// The neutral element comes back in the format asked for.
			Opinion n = op.getLeftNeutralElement(Opinion.SQUARE);
			assertEquals(Opinion.SQUARE, n.getType());
			assertFormat(op.applyOperator(n, a), 0, 0.3, 0.5, 0.2);
			// Dilution is skipped on the right because it has no right-neutral element.
			if (type != SLCalculation.DILUTION) {
				assertFormat(op.applyOperator(a, op.getRightNeutralElement(Opinion.TRIANGLE)), 0, 0.3, 0.5, 0.2);
			}
		}
		SLOperator and = new SLOperator(SLCalculation.AND, null), or = new SLOperator(SLCalculation.OR, null);
		assertFormat(and.applyOperator(and.getLeftZeroElement(0), a), 0, 0, 1, 0);
		assertFormat(and.applyOperator(a, and.getRightZeroElement(0)), 0, 0, 1, 0);
		assertFormat(or.applyOperator(or.getLeftZeroElement(0), a), 0, 1, 0, 0);
		assertFormat(or.applyOperator(a, or.getRightZeroElement(0)), 0, 1, 0, 0);
		SLOperator dil = new SLOperator(SLCalculation.DILUTION, null);
		// Diluting by the right zero element gives full uncertainty.
		assertFormat(dil.applyOperator(a, dil.getRightZeroElement(0)), 0, 0, 0, 1);
	}

	@Test
	public void operatorsThrowWhereNoElementExists() {
		final SLOperator fusion = new SLOperator(SLCalculation.FUSION, null);
		final SLOperator dil = new SLOperator(SLCalculation.DILUTION, null);
		assertThrows("Fusion has infinitely many zero elements.", () -> fusion.getLeftZeroElement(0));
		assertThrows("Fusion has infinitely many zero elements.", () -> fusion.getRightZeroElement(0));
		assertThrows("Dilution has no right-neutral element.", () -> dil.getRightNeutralElement(0));
		assertThrows("Dilution has infinitely many left-zero elements.", () -> dil.getLeftZeroElement(0));
		assertThrows("Operator does not exist.", () -> SLOperator.getOperatorName(5));
		assertThrows("Operator type does not exist.", () -> new SLOperator(5, null).applyOperator(t(0, 0), t(0, 0)));
	}

	@Test
	public void associativity() {
		Opinion a = t(0.3, 0.5), b = t(0.6, 0.1), c = t(0.2, 0.2);
		for (int type = SLCalculation.FUSION; type <= SLCalculation.OR; type++) {
			SLOperator op = new SLOperator(type, null);
			// Every type but dilution reports itself associative, and for those both groupings
			// give the same triangle parts.
			assertEquals(type != SLCalculation.DILUTION, op.isAssociative());
			if (op.isAssociative()) {
				double[] right = op.applyOperator(a, op.applyOperator(b, c)).getFormat(0);
				assertFormat(op.applyOperator(op.applyOperator(a, b), c), 0, right);
			}
		}
	}

	@Test
	public void formulaParentheses() {
		SLFormula x = new SLFormula("x"), y = new SLFormula("y"), z = new SLFormula("z");
		SLOperator fus = new SLOperator(SLCalculation.FUSION, null);
		SLOperator dil = new SLOperator(SLCalculation.DILUTION, null);
		SLOperator and = new SLOperator(SLCalculation.AND, null);
		// Fusion is associative, so neither grouping shows parentheses.
		assertEquals("x\u2295y\u2295z", new SLFormula(new SLFormula(x, fus, y), fus, z).toString());
		assertEquals("x\u2295y\u2295z", new SLFormula(x, fus, new SLFormula(y, fus, z)).toString());
		// Dilution, written ⊗, keeps them on either side.
		assertEquals("(x\u2297y)\u2297z", new SLFormula(new SLFormula(x, dil, y), dil, z).toString());
		assertEquals("x\u2297(y\u2297z)", new SLFormula(x, dil, new SLFormula(y, dil, z)).toString());
		// A subformula with a different operator is parenthesised.
		assertEquals("z\u2295(x\u2227y)", new SLFormula(z, fus, new SLFormula(x, and, y)).toString());
	}

	@Test
	public void literalsRunThroughTheAlphabetThenNumber() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 53; i++) {
			names.add(SLCalculation.getLiteral());
		}
		// Names run x, y, z, u, v, w, then a onward, 26 in a round, ending with t.
		assertEquals("[x, y, z, u, v, w, a]", names.subList(0, 7).toString());
		assertEquals("t", names.get(25));
		// Each later round adds its number: index 26 is x1 and index 52 is x2.
		assertEquals("x1", names.get(26));
		assertEquals("y1", names.get(27));
		assertEquals("x2", names.get(52));
	}

	/**
	 * Names in the registry's iteration order.
	 */
	static List<String> registered() {
		List<String> names = new ArrayList<String>();
		for (Iterator<SLObject> it = OpinionRegistry.iterator(); it.hasNext();) {
			names.add(it.next().toString());
		}
		return names;
	}

	@Test
	public void registryMainsAndCopies() throws Throwable {
		onEdt(() -> {
			// The frame is disposed in the finally block, so a failed assertion still closes it.
			JFrame frame = MainWindow.getMainWindow(new Rectangle(0, 0, 1100, 750));
			try {
				assertEquals("[x, y, z, u]", registered().toString());
				SLObject x = (SLObject) find(top("x\u2295y"), "x");
				// A second x and the results are not registered.
				new SLObject(0.8, 0, t(0.1, 0.1), null, false, new SLFormula("x"));
				assertEquals("[x, y, z, u]", registered().toString());
				assertSame(x, OpinionRegistry.iterator().next());
				// x is shown, so a substitute for z is a copy that is pushed x's opinion.
				SLObject z = (SLObject) find(top("z\u2295u"), "z");
				z.substitute(x);
				SLObject copy = (SLObject) find(top("x\u2295u"), "x");
				// The -1 passed to update marks a change made by the object itself.
				assertTrue(OpinionRegistry.isCopy(copy));
				x.update(t(0.1, 0.7), -1);
				assertOpinion(0.1, 0.7, copy);
				// A copy no longer shown is dropped, not pushed.
				copy.substitute((SLObject) find(top("x\u2295y"), "y"));
				x.update(t(0.2, 0.2), -1);
				assertOpinion(0.1, 0.7, copy);
				// With x no longer shown, a substitute for x becomes the new, editable main.
				x.substitute((SLObject) find(top("y\u2295u"), "u"));
				((SLObject) find(top("y\u2295u"), "u")).substitute(x);
				SLObject main = (SLObject) find(top("y\u2295x"), "x");
				assertSame(main, OpinionRegistry.iterator().next());
				assertTrue(((JTextField) JobsTest.data(main, 0)).isEditable());
				assertOpinion(0.2, 0.2, main);
			} finally {
				frame.dispose();
			}
		});
	}

	@Test
	public void operationUpdates() {
		// a is built with its own formula; dup shares that formula and is an output figure, which
		// the last assertions rely on.
		SLObject a = new SLObject(0.8, 0, t(0.4, 0.2), null, false);
		SLObject dup = new SLObject(0.8, 0, t(0.4, 0.2), null, true, a.formula);
		// op fuses dup and a, so a change to a reaches op through both inputs.
		final SLOperation op = new SLOperation(0.8, SLCalculation.FUSION, dup, a, null, true,
				SLOperation.LEFT_ON_RIGHT);
		a.update(t(0.6, 0.2), -1);
		assertOpinion(0.6, 0.2, dup);
		// a with itself: rating 0.75 at weight 8, so uncertainty 1/9.
		assertOpinion(2 / 3.0, 2 / 9.0, op);
		assertOpinion(2 / 3.0, 2 / 9.0, find(op, "result"));
		// An ID that belongs to no input of op is refused.
		assertThrows("Source of opinion update unknown.", () -> op.update(t(0, 0), 12345));
		assertThrows("Input provided to output figure.", () -> dup.update(t(0, 0), -1));
		// A shape pushed with -1 reaches the parent under the object's own ID.
		final int[] sender = new int[1];
		// A stub parent that records only the ID the shape arrives with.
		SLObject s = new SLObject(0.8, 0, t(0.4, 0.2), new SLCalcContainer() {
			public void replace(int id, SLCalculation calc) {}
			public void update(OpinionShape_Sweep os, int id) { sender[0] = id; }
			public SLCalcContainer getMyParent() { return null; }
			public void propagatePaint() {}
			public void update(Opinion o, int id) {}
			public boolean contains(SLCalculation calc) { return false; }
		}, false);
		s.update(new OpinionShape_Sweep(t(0.1, 0.1)), -1);
		assertEquals(s.ID, sender[0]);
	}

	@Test(timeout = 10000)
	public void sweepShapesOfOneUncertaintyComplete() {
		// A single opinion is a ring of one vertex: one piece that yields it once.
		Opinion a = t(0.5, 0.25), b = t(0.25, 0.5);
		Iterator<?> pieces = new OpinionShape_Sweep(a).iterator();
		Iterator<?> piece = (Iterator<?>) pieces.next();
		assertSame(a, piece.next());
		assertFalse(piece.hasNext());
		assertFalse(pieces.hasNext());
		// Two opinions of one uncertainty also complete, as one piece.
		OpinionShape_Sweep flat = new OpinionShape_Sweep();
		flat.add(a);
		flat.add(b);
		flat.complete();
		pieces = flat.iterator();
		piece = (Iterator<?>) pieces.next();
		// The two opinions come back in reverse order of adding, b then a.
		assertSame(b, piece.next());
		assertSame(a, piece.next());
		assertFalse(piece.hasNext());
		assertFalse(pieces.hasNext());
	}
}
