package bribeLio;

import gui.popupMenu.SLMenu;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The main displays of the geometrical representation of an opinion. Must be
 * extended to create direct displays or inverted displays.
 */
public abstract class SLFigure extends SLUI {

	/**
	 * The current represented opinion.
	 */
	protected Opinion opinion;

	/**
	 * The object that should be called upon an update.
	 */
	protected SLCalculation parent;

	/**
	 * If passive, the figure does not accept user updates.
	 */
	protected boolean passive;

	/**
	 * Whether the last pressed mouse button was the left one.
	 */
	private boolean isLeft;

	/**
	 * The shape of opinions displayed alongside this opinion.
	 */
	protected OpinionShape_Sweep os;

	/**
	 * The mouse listener to be used.
	 */
	private MML mml;
	
	/**
	 * The mouse motion listener to be used.
	 */
	private MMML mmml;
	
	/**
	 * The key listener to be used.
	 */
	private MKL mkl;

	/**
	 * The constructor.
	 */
	public SLFigure(boolean passive) {
		this.passive = passive;
		setLayout(null);
		mml = new MML();
		mmml = new MMML();
		mkl = new MKL();
		// A passive figure gets no listeners here; makePassive attaches them later.
		if (!passive) {
			// The dispatcher is registered with the global focus manager, not this component. It
			// stays registered until makePassive removes it.
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.addKeyEventDispatcher(mkl);
			addMouseListener(mml);
			addMouseMotionListener(mmml);
		}
	}

	/**
	 * Overrides method to paint the graphics.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// This colour is what subclasses draw with after calling super.paint: black when the
		// opinion is correct, red otherwise.
		if (opinion.isCorrect()) {
			g.setColor(Color.BLACK);
		} else {
			g.setColor(Color.RED);
		}
	}

	/**
	 * @see SLUI#setOpinion(Opinion)
	 */
	public void setOpinion(Opinion op) {
		opinion = op;
		repaint();
	}

	/**
	 * Sets the opinion shape to be displayed and repaints.
	 */
	public void setOpinionShape(OpinionShape_Sweep opinions) {
		os = opinions;
		repaint();
	}

	/**
	 * Set whether this UI is usable for updates made by user.
	 */
	public void makePassive(boolean isPassive) {
		// Listeners change only on an actual state change, so they are never added or removed
		// twice.
		if (passive && !isPassive) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.addKeyEventDispatcher(mkl);
			addMouseListener(mml);
			addMouseMotionListener(mmml);

		} else if (!passive && isPassive) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.removeKeyEventDispatcher(mkl);
			removeMouseListener(mml);
			removeMouseMotionListener(mmml);
		}
		passive = isPassive;
	}

	/**
	 * Method to define the height of this figure and to return the resultant
	 * width. The height does not need to match the parameter specified by user.
	 * Must be implemented!
	 * 
	 * @param height
	 *            of the figure specified by user.
	 * @return the width of this figure.
	 */
	public abstract int setHeight(int height);

	/**
	 * Getting a point in the figure based on an opinion (ground truths).
	 */
	protected abstract Point opinionToPoint(Opinion op);

	/**
	 * Transforming a point in this figure to an opinion with ground truths.
	 */
	protected abstract Opinion pointToOpinion(Point p);

	/**
	 * Used for listener.
	 * 
	 * @param left
	 *            mouse key pressed?
	 */
	private void setLeftButton(boolean left) {
		isLeft = left;
	}

	/**
	 * Used for listener.
	 * 
	 * @return if the left mouse button is pressed.
	 */
	private boolean isLeftButton() {
		return isLeft;
	}

	/**
	 * Key event dispatcher; currently does not consume any key events.
	 */
	private class MKL implements KeyEventDispatcher {

		public boolean dispatchKeyEvent(KeyEvent e) {
			// Returning false lets every key event continue to normal dispatch.
			return false;
		}
	}

	/**
	 * Mouse listener to be attached to this figure. Listens press, release,
	 * click and popup.
	 */
	private class MML implements MouseListener {

		public void mouseReleased(MouseEvent e) {

			// Only a left-button release that opens no popup moves the opinion.
			if (showPopup(e)) {
				// do not right click
			} else if (isLeftButton()) {
				doClick(e);
			}

		}

		public void mousePressed(MouseEvent e) {
			// The popup trigger is checked on both press and release because platforms differ on
			// which event carries it. The check also records the button for dragging.
			showPopup(e);
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {

		}

		/**
		 * @return true if due to given click a popup pops up.
		 */
		private boolean showPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				SLMenu menu = new SLMenu(parent);
				menu.show(e.getComponent(), e.getX(), e.getY());
				// Clearing the flag keeps a drag after a popup from updating the opinion.
				setLeftButton(false);
				return true;
			} else if (e.getButton() == MouseEvent.BUTTON1) {
				setLeftButton(true);
				return false;
			} else {
				setLeftButton(false);
				return false;
			}
		}

	}

	/**
	 * The mouse motion listener used for this UI.
	 */
	private class MMML implements MouseMotionListener {
		public void mouseDragged(MouseEvent me) {
			// Only drags that started with the left button update the opinion.
			if (isLeftButton()) {
				doClick(me);
			}
		}

		public void mouseMoved(MouseEvent me) {
		}
	}

	/**
	 * Handling an update due to a click at this mouse.
	 */
	public void doClick(MouseEvent me) {
		// -1 is passed as the sender ID. SLObject.update forwards its own ID instead.
		parent.update(pointToOpinion(me.getPoint()), -1);
	}

	/**
	 * Paint a point at given coordinates.
	 */
	protected void drawPoint(Graphics g, Point p) {
		int w = 4;
		int h = 4;
		// This fills a 4x4 square centred on p. For example, p = (10,10) fills from (8,8).
		g.fillRect(p.x - w / 2, p.y - h / 2, w, h);
	}

}
