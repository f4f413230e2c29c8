/*
 * Tests each user job on the main window as main builds it. Before each test, reset zeroes
 * SLCalculation's static name counter and clears OpinionRegistry's list by reflection, then the
 * frame is built on the event dispatch thread; after the test it is disposed. Each test body runs
 * inside onEdt. It finds formulas by their shown names with top and find and reaches a
 * calculation's figure and data fields by child index. It drives them with synthetic mouse and key
 * events, or with choose, which opens the popup menu and clicks a path of items. assertOpinion
 * checks belief and disbelief read from the triangle format.
 */
package bribeLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import gui.MainWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of the program, each on a window built as main builds it, driven by mouse and key
 * events and by the items of the menus that a right-click opens.
 */
public class JobsTest {

	/**
	 * A body that may throw checked exceptions, so the lambdas given to onEdt can use reflection
	 * and assertions without wrapping.
	 */
	interface Step {
		void run() throws Exception;
	}

	private JFrame frame;

	/** Runs a step on the event dispatch thread and rethrows what it throws. */
	static void onEdt(final Step s) throws Throwable {
		// A one-element array because the anonymous Runnable can capture only final locals; it
		// carries what the step threw back to the calling thread.
		final Throwable[] thrown = new Throwable[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						s.run();
					} catch (Throwable t) {
						thrown[0] = t;
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Only reached if something escapes run; the cause is rethrown so the original error,
			// not the wrapper, reaches JUnit.
			throw e.getCause();
		}
		// Rethrowing here makes an assertion failure inside the step fail the test with its own
		// message.
		if (thrown[0] != null) throw thrown[0];
	}

	/** Clears the static name counter and registry. */
	static void reset() throws Exception {
		// Zeroing the counter makes the window hand out the names x, y, z and u again, so each
		// test can look them up by name whatever ran before.
		Field literal = SLCalculation.class.getDeclaredField("literal");
		literal.setAccessible(true);
		literal.setInt(null, 0);
		// The registry list is static, so without clearing it would still hold the objects of
		// earlier windows.
		Field opinions = OpinionRegistry.class.getDeclaredField("opinions");
		opinions.setAccessible(true);
		((List<?>) opinions.get(null)).clear();
	}

	/** Starts the window as main does, with fresh names. */
	@Before
	public void start() throws Throwable {
		// The reset must come before the window is built, since building it draws the names.
		reset();
		// Swing components are created on the event dispatch thread.
		onEdt(() -> frame = MainWindow.getMainWindow(new Rectangle(0, 0, 1100, 750)));
	}

	@After
	public void close() throws Throwable {
		onEdt(() -> frame.dispose());
	}

	/** The top-level formula shown under the given name, or null. */
	static SLCalculation top(String name) {
		// Each child of the main window is cast to a JScrollPane whose view is matched by its
		// toString, the formula shown; the first match wins.
		for (Component c : MainWindow.mainWindow.getComponents()) {
			Component v = ((JScrollPane) c).getViewport().getView();
			if (v.toString().equals(name)) return (SLCalculation) v;
		}
		return null;
	}

	/** The first calculation named name below c, the direct children first. */
	static SLCalculation find(Container c, String name) {
		// Direct children are checked before any recursion, so a result directly under a formula
		// is found before one inside a subformula.
		for (Component k : c.getComponents()) {
			if (k instanceof SLCalculation && k.toString().equals(name)) return (SLCalculation) k;
		}
		for (Component k : c.getComponents()) {
			// Components that are not containers cannot hold a calculation and give null.
			SLCalculation f = k instanceof Container ? find((Container) k, name) : null;
			if (f != null) return f;
		}
		return null;
	}

	static SLFigure figure(SLCalculation o) {
		// Relies on the layout where child 1 of a calculation is its figure.
		return (SLFigure) o.getComponent(1);
	}

	/** Field i (0 the first value) of an opinion's data, or, past the fields, a label. */
	static Component data(SLCalculation o, int i) {
		// Child 2 is the data panel; its first children are the value fields, later ones labels.
		return ((Container) o.getComponent(2)).getComponent(i);
	}

	static String text(SLCalculation o, int i) {
		Component c = data(o, i);
		// Labels and text fields are both read as text, so one call serves values and captions.
		return c instanceof JLabel ? ((JLabel) c).getText() : ((JTextField) c).getText();
	}

	static void assertOpinion(double b, double d, SLCalculation c) {
		assertOpinion(b, d, c, 1e-6);
	}

	static void assertOpinion(double b, double d, SLCalculation c, double delta) {
		// Only the first two triangle parts are compared, with the message naming the calculation.
		double[] t = c.opinion.getFormat(Opinion.TRIANGLE);
		assertEquals("belief of " + c, b, t[0], delta);
		assertEquals("disbelief of " + c, d, t[1], delta);
	}

	static void mouse(Component c, int id, int button, int x, int y, boolean popup) {
		// The arguments are when 0, no modifiers, click count 1, then the popup-trigger flag and
		// button; dispatchEvent delivers the event to c's listeners before returning.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, popup, button));
	}

	static void type(SLCalculation o, int i, String s) {
		JTextField f = (JTextField) data(o, i);
		f.setText(s);
		// After setText a KEY_RELEASED event is sent so the field's key listeners see the edit;
		// the key carried is not what the tests vary, the text is.
		f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
	}

	/** Right-presses c, as the popup trigger, and clicks the item at the end of path. */
	static void choose(Component c, String... path) {
		// The press with the popup flag opens the menu; the first element of the selected path is
		// taken as that popup.
		mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 5, 5, true);
		MenuElement menu = MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (String s : path) {
			MenuElement next = null;
			// Items are matched by exact text; if none matches, the assertion names the missing
			// item.
			for (MenuElement e : menu.getSubElements()) {
				if (((JMenuItem) e).getText().equals(s)) next = e;
			}
			assertNotNull("menu item " + s, next);
			// A JMenu's items are the sub-elements of its popup menu, so the walk steps into that
			// menu.
			menu = next instanceof JMenu ? ((JMenu) next).getPopupMenu() : next;
		}
		// The selected path is cleared before clicking so no popup stays open; doClick(0) fires
		// the item's action without a press delay.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		((JMenuItem) menu).doClick(0);
	}

	/**
	 * Result of the start fusion: x (0.4, 0.2) has rating 2/3 at weight 1.5, y (0.4, 0.5) rating
	 * 4/9 at weight 9; the mean rating is 10/21 at weight 10.5, uncertainty 1/11.5 = 2/23, belief
	 * 10/23 and disbelief 11/23.
	 */
	static final double RB = 0.4347826, RD = 0.4782608;

	@Test
	public void startShowsTwoFusions() throws Throwable {
		onEdt(() -> {
			assertEquals("Subjective Logic Visualiser", frame.getTitle());
			assertNotNull(top("x\u2295y"));
			assertNotNull(top("z\u2295u"));
			for (String f : new String[] {"x\u2295y", "z\u2295u"}) {
				SLCalculation result = find(top(f), "result");
				assertEquals("0.4347826", text(result, 0));
				assertEquals("0.4782608", text(result, 1));
				assertEquals("0.0869565", text(result, 2));
			}
			assertOpinion(0.4, 0.2, find(top("x\u2295y"), "x"));
			// z and u hold y's and x's values, so z⊕u gives the same result as x⊕y.
			assertOpinion(0.4, 0.5, find(top("z\u2295u"), "z"));
			assertOpinion(0.4, 0.2, find(top("z\u2295u"), "u"));
		});
	}

	@Test
	public void pointingSetsOpinionWithLeftButtonOnly() throws Throwable {
		onEdt(() -> {
			SLCalculation op = top("x\u2295y"), x = find(op, "x"), result = find(op, "result");
			SLFigure f = figure(x);
			// In the triangle figure the apex sits at top centre and the base middle at bottom
			// centre.
			int w = f.getWidth(), h = f.getHeight();
			// The apex is full uncertainty: weight 0, so the fusion gives y.
			mouse(f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, w / 2, 0, false);
			mouse(f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, w / 2, 0, false);
			assertOpinion(0, 0, x, 0.01);
			assertOpinion(0.4, 0.5, result, 0.01);
			// The middle of the base is (0.5, 0.5, 0): infinite weight, so the fusion gives x.
			mouse(f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, w / 2, 0, false);
			// The drag carries the pressed point from the apex to the base middle before release.
			mouse(f, MouseEvent.MOUSE_DRAGGED, 0, w / 2, h, false);
			mouse(f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, w / 2, h, false);
			assertOpinion(0.5, 0.5, x, 0.01);
			// With x certain, the result is x's rating 0.5, read here from the first shown field.
			assertEquals(0.5, Double.parseDouble(text(result, 0)), 0.01);
			// The right press opens the popup, which is closed at once so it does not stay on
			// screen.
			mouse(f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, w / 2, 0, true);
			MenuSelectionManager.defaultManager().clearSelectedPath();
			mouse(f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, w / 2, 0, false);
			// After right and middle clicks at the apex, x still sits at the base middle, so only
			// the left button moves the point.
			mouse(f, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON2, w / 2, 0, false);
			mouse(f, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON2, w / 2, 0, false);
			assertOpinion(0.5, 0.5, x, 0.01);
			assertOpinion(0.5, 0.5, result, 0.01);
		});
	}

	@Test
	public void typingSetsOpinionAndTextCountsAsZero() throws Throwable {
		onEdt(() -> {
			SLCalculation op = top("x\u2295y"), x = find(op, "x"), result = find(op, "result");
			type(x, 0, "0.6");
			// x = (0.6, 0.2): rating 0.75, weight 4; with y the rating is 7/13 at weight 13.
			assertOpinion(0.6, 0.2, x);
			assertOpinion(0.5, 6.0 / 14, result);
			// Text that is not a number counts as zero: x becomes (0, 0.2), rating 0 at weight
			// 0.25; fused with y the weight is 9.25 and rating 4/9.25, so uncertainty is 1/10.25
			// and belief 4/10.25.
			type(x, 0, "abc");
			assertOpinion(0, 0.2, x);
			assertOpinion(4 / 10.25, 5.25 / 10.25, result);
			// An opinion built passive takes typed values once it is made active, and none after.
			SLObject q = new SLObject(0.8, 0, new Opinion(0.4, 0.2, Opinion.TRIANGLE), null, true, new SLFormula("q"));
			// q is placed in the frame's layered pane, outside any formula.
			frame.getLayeredPane().add(q);
			q.makePassive(false);
			type(q, 0, "0.6");
			assertOpinion(0.6, 0.2, q);
			q.makePassive(true);
			type(q, 0, "0.1");
			assertOpinion(0.6, 0.2, q);
		});
	}

	@Test
	public void representationChangesKeepTheOpinion() throws Throwable {
		onEdt(() -> {
			SLCalculation op = top("x\u2295y"), x = find(op, "x"), y = find(op, "y");
			// This Figure changes only x's figure, so y keeps its triangle.
			choose(figure(x), "This Figure", "Change Representation", "Orthogonal/Square");
			assertTrue(figure(x) instanceof SLSquare);
			assertTrue(figure(y) instanceof SLTriangle);
			assertEquals("Rating:", text(x, 2));
			// Square fields of (0.4, 0.2): rating 0.4/0.6 = 2/3 and uncertainty 0.4.
			assertEquals(2 / 3.0, Double.parseDouble(text(x, 0)), 1e-5);
			assertEquals(0.4, Double.parseDouble(text(x, 1)), 1e-5);
			// Top Level Formula changes every figure of x⊕y, the result included, while z⊕u keeps
			// triangles.
			choose(figure(x), "Top Level Formula", "Change Representation", "Beta");
			SLCalculation result = find(op, "result");
			assertTrue(figure(x) instanceof SLBeta);
			assertTrue(figure(y) instanceof SLBeta);
			assertTrue(figure(result) instanceof SLBeta);
			assertEquals("Successes:", text(x, 2));
			// Beta fields of x: weight 1.5 at rating 2/3 gives 1 success and 0.5 failures.
			assertEquals(1.0, Double.parseDouble(text(x, 0)), 1e-5);
			assertEquals(0.5, Double.parseDouble(text(x, 1)), 1e-5);
			assertOpinion(0.4, 0.2, x);
			assertOpinion(RB, RD, result);
			assertTrue(figure(find(top("z\u2295u"), "z")) instanceof SLTriangle);
		});
	}

	@Test
	public void operatorMenuChangesOperator() throws Throwable {
		onEdt(() -> {
			SLCalculation op = top("x\u2295y");
			SLOperator operator = null;
			for (Component c : op.getComponents()) {
				if (c instanceof SLOperator) operator = (SLOperator) c;
			}
			// The image first holds the fusion sign, so the later paint has to cover its stroke.
			BufferedImage image = new BufferedImage(operator.getWidth(), operator.getHeight(), BufferedImage.TYPE_INT_RGB);
			operator.paint(image.getGraphics());
			choose(operator, "Change operator", "AND");
			// Painted over the fusion sign, AND leaves no trace of its vertical stroke.
			operator.paint(image.getGraphics());
			// m is the side of the square part of the operator; (m/2, 3m/4) lies on the lower
			// vertical stroke of ⊕.
			int m = Math.min(operator.getWidth(), operator.getHeight()) - 1;
			assertEquals(Color.WHITE.getRGB(), image.getRGB(m / 2, 3 * m / 4));
			// The operator's name and the top formula's name change with it.
			assertEquals("\u2227", operator.toString());
			assertNotNull(top("x\u2227y"));
			// (0.4, 0.2) AND (0.4, 0.5): 0.16 and 0.2 + 0.5 - 0.1.
			assertOpinion(0.16, 0.6, find(op, "result"));
		});
	}

	@Test
	public void expandAddsNeutralZeroAndDuplicate() throws Throwable {
		onEdt(() -> {
			SLCalculation op = top("x\u2295y"), x = find(op, "x"), y = find(op, "y");
			// After the start names x, y, z and u the next name is v; as a neutral element it
			// leaves the result at RB, RD.
			choose(figure(x), "This Figure", "Expand Formula", "Fusion", "Add Neutral Element (Right)");
			assertNotNull(top("x\u2295v\u2295y"));
			assertOpinion(RB, RD, find(op, "result"));
			// Duplicating y nests a y⊕y subformula holding a copy of y.
			choose(figure(y), "This Figure", "Expand Formula", "Fusion", "Duplicate Opinion (Right)");
			SLCalculation yy = find(op, "y\u2295y");
			SLCalculation copy = (SLCalculation) yy.getComponent(1);
			assertEquals("y", copy.toString());
			// Changing y's disbelief to 0.3 reaches the copy.
			type(y, 1, "0.3");
			assertOpinion(0.4, 0.3, copy);
			// The next name is w; as AND's zero element it makes the result (0, 1) whatever the
			// rest holds.
			choose(figure(x), "Top Level Formula", "Expand Formula", "AND", "Add Zero Element (Right)");
			SLCalculation and = top("(x\u2295v\u2295y\u2295y)\u2227w");
			assertOpinion(0, 1, find(and, "result"));
		});
	}

	@Test
	public void collapseReplacesAndTruncates() throws Throwable {
		onEdt(() -> {
			// Truncating the right subformula of z⊕u leaves z alone at top level.
			choose(figure(find(top("z\u2295u"), "z")), "Top Level Formula", "Collapse Formula",
					"Truncate Right Subformula");
			assertNotNull(top("z"));
			SLCalculation y = find(top("x\u2295y"), "y");
			// Copy Opinion puts a new v beside y holding y's opinion.
			choose(figure(y), "This Figure", "Expand Formula", "Fusion", "Copy Opinion");
			assertNotNull(top("x\u2295y\u2295v"));
			// Level 1 above y is y⊕v; truncating its left side leaves v, so the top becomes x⊕v.
			choose(figure(y), "Intermediate Level 1", "Collapse Formula", "Truncate Left Subformula");
			SLCalculation op = top("x\u2295v");
			assertNotNull(op);
			// The whole formula becomes one opinion w holding its former result; since v holds y's
			// values, that is RB, RD.
			choose(figure(find(op, "x")), "Top Level Formula", "Collapse Formula",
					"Replace Subformula by Single Opinion");
			SLCalculation single = top("w");
			assertNotNull(single);
			assertOpinion(RB, RD, single);
		});
	}

	@Test
	public void intermediateResultIsShownAndHidden() throws Throwable {
		onEdt(() -> {
			SLCalculation x = find(top("x\u2295y"), "x");
			// Copying x adds v beside it, making the subformula x⊕v.
			choose(figure(x), "This Figure", "Expand Formula", "Fusion", "Copy Opinion");
			SLCalculation inner = find(top("x\u2295v\u2295y"), "x\u2295v");
			// An intermediate result is not shown until asked for.
			assertNull(find(inner, "result"));
			choose(figure(x), "Intermediate Level 1", "Show intermediate result");
			// x with itself: rating 2/3 at twice the weight 1.5, so uncertainty 1/4.
			assertOpinion(0.5, 0.25, find(inner, "result"));
			choose(figure(x), "Intermediate Level 1", "Hide intermediate result");
			assertNull(find(inner, "result"));
		});
	}

	@Test
	public void substituteIsACopyThatFollowsTheOriginal() throws Throwable {
		onEdt(() -> {
			SLCalculation op = top("x\u2295y"), y = find(op, "y");
			// x is replaced by a copy of y, which becomes the formula's last component.
			choose(figure(find(op, "x")), "This Figure", "Substitute for", "y");
			assertNotNull(top("y\u2295y"));
			assertNull(find(op, "x"));
			SLCalculation copy = (SLCalculation) op.getComponent(op.getComponentCount() - 1);
			assertEquals("y", copy.toString());
			// The copy's fields are read-only; it changes only through the opinion it copies.
			assertFalse(((JTextField) data(copy, 0)).isEditable());
			// Typing belief 0.3 into y reaches the copy as (0.3, 0.5).
			type(y, 0, "0.3");
			assertOpinion(0.3, 0.5, copy);
			// y with itself: rating 3/8 at weight 8, so uncertainty 1/9.
			assertOpinion(1 / 3.0, 5 / 9.0, find(op, "result"));
		});
	}
}
