package bribeLio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class is used to display and manipulate the ground truths of an
 * opinion. It is employed by SLObject.
 */
public class SLData extends SLUI {

	/**
	 * The current opinion that should be displayed.
	 */
	private Opinion opinion;

	/**
	 * The parent is called when an update is issued.
	 */
	private SLCalculation parent;

	/**
	 * Textfield used for rendering and updating the first ground truth.
	 */
	private JTextField fx;

	/**
	 * Textfield used for rendering and updating the second ground truth.
	 */
	private JTextField fy;

	/**
	 * Textfield used for rendering the third ground truth.
	 */
	private JTextField fz = null;

	/**
	 * Specifies the type of opinion what is being displayed.
	 * 
	 * @see Opinion
	 */
	private int type;

	/**
	 * For the textfield of the x component, if true, its text is not
	 * overwritten when an opinion is set.
	 */
	private boolean safeX;
	
	/**
	 * For the textfield of the y component, if true, its text is not
	 * overwritten when an opinion is set.
	 */
	private boolean safeY;

	/**
	 * Labels for the ground truths (e.g. Disbelief, Belief, etc.).
	 */
	private JLabel lx;

	private JLabel ly;

	private JLabel lz;
	
	/**
	 * If passive, ground truths do not accept user updates.
	 */
	private boolean passive;

	/**
	 * Constructor based on the initial opinion of the input, the parent where
	 * to push updates to and whether or not the ground truths allow updates
	 * from the user.
	 */
	public SLData(Opinion initOp, SLCalculation calc, int type, boolean passive) {
		setLayout(null);
		opinion = initOp;
		this.type = type;
		this.passive = passive;
		parent = calc;
		// The number of text fields comes from the length of the format for this type; a third
		// field exists only when the format has three or more values.
		addTextFields(opinion.getFormat(type).length);
		addLabels(opinion.getFormat(type), type);
		setOpinion(initOp);
	}

	/**
	 * Create the textfields for the ground truths.
	 */
	private void addTextFields(int nr) {
		fx = new JTextField();
		if (passive) {
			fx.setEditable(false);
		}
		fx.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			// Text that does not parse as a number, including an empty field or a partial
			// entry like "-", is pushed as 0. While passive, nothing is pushed.
			public void keyReleased(KeyEvent e) {
				if (passive) {
					return;
				}
				String s = ((JTextField) e.getSource()).getText();
				double d;
				try {
					d = Double.parseDouble(s);
				} catch (NumberFormatException ex) {
					d = 0;
				}
				updatedFX(d);
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		add(fx);

		fy = new JTextField();
		if (passive) {
			fy.setEditable(false);
		}
		fy.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (passive) {
					return;
				}
				String s = ((JTextField) e.getSource()).getText();
				double d;
				try {
					d = Double.parseDouble(s);
				} catch (NumberFormatException ex) {
					d = 0;
				}
				updatedFY(d);
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		add(fy);

		// The third field is always read-only and never gets a key listener, so it only shows a
		// value.
		if (nr >= 3) {
			fz = new JTextField();
			fz.setEditable(false);
			add(fz);
		}
	}

	/**
	 * Render the textfields of ground truths.
	 */
	private void sizeTextFields(int x, int height, int nr) {
		// Each row gets an equal share of the height, with integer division. For example, height
		// 91 with 3 rows gives rows of 30.
		int tfheight = height / (nr);
		// The offset x is also used as the width. setSize passes half the panel width, so the
		// labels fill the left half and the fields the right half. For example, w = 200 gives
		// fields at x = 100 with width 100.
		fx.setBounds(x, 0, x, tfheight);
		fx.setText(Opinion.getOpinionComponent(
				opinion.getFormat(type)[0], getColumns(x)));

		fy.setBounds(x, tfheight, x, tfheight);
		fy.setText(Opinion.getOpinionComponent(
				opinion.getFormat(type)[1], getColumns(x)));

		if (nr >= 3) {
			fz.setBounds(x, 2 * tfheight, x, tfheight);
			fz.setText(Opinion.getOpinionComponent(
					opinion.getFormat(type)[2], getColumns(x)));
		}
	}

	/**
	 * Updates the opinion with the new belief or rating in given value.
	 */
	private void updatedFX(double value) {
		// The parent's update calls back into setOpinion. safeX keeps that callback from
		// reformatting the text the user is typing.
		safeX = true;
		// The new x is paired with the current second value, so editing one field keeps the other.
		parent.update(new Opinion(value, opinion.getFormat(type)[1], type), -1);
		safeX = false;
	}

	/**
	 * Updates the opinion with the new disbelief or doubt in given value.
	 */
	private void updatedFY(double value) {
		safeY = true;		
		parent.update(new Opinion(opinion.getFormat(type)[0], value, type), -1);
		safeY = false;
	}

	/**
	 * Create labels for the ground truths.
	 */
	private void addLabels(double[] values, int type) {
		lx = new JLabel();
		add(lx);
		ly = new JLabel();
		add(ly);
		if (values.length >= 3) {
			lz = new JLabel();
			add(lz);
		}

		// TRIANGLE writes lz, so its format must have at least three values. Types not listed here
		// leave the labels empty.
		switch (type) {
		case Opinion.TRIANGLE:
			lx.setText("Belief:");
			ly.setText("Disbelief:");
			lz.setText("Uncertainty:");
			break;
		case Opinion.SQUARE:
			lx.setText("Rating:");
			ly.setText("Doubt:");
			break;
		case Opinion.WEIGHTED:
			lx.setText("Rating:");
			ly.setText("Weight:");
			break;
		case Opinion.BETA:
			lx.setText("Successes:");
			ly.setText("Failures:");
			break;
		}
	}

	/**
	 * Render the labels of the ground truths.
	 */
	private void sizeLabels(int w, int height, int nr) {
		int tfheight = height / (nr);
		lx.setBounds(0, 0, w, tfheight);
		ly.setBounds(0, tfheight, w, tfheight);
		if (nr >= 3) {
			lz.setBounds(0, 2 * tfheight, w, tfheight);
		}
	}

	/**
	 * Setting an opinion again to be rendered.
	 * 
	 * @see SLUI#setOpinion(Opinion)
	 */
	public void setOpinion(Opinion op) {
		opinion = op;
		// For an incorrect opinion, the fields turn red and show "Error". A field under edit keeps
		// the user's text.
		if(op.isCorrect()){
			double[] values = op.getFormat(type);
			fx.setForeground(Color.BLACK);
			if(!safeX){
				fx.setText(Opinion.getOpinionComponent(values[0], getColumns(fx.getWidth())));
			}
			fy.setForeground(Color.BLACK);
			if(!safeY){
				fy.setText(Opinion.getOpinionComponent(values[1], getColumns(fy.getWidth())));
			}
			// Both conditions are checked because the format length may differ from the one that
			// decided whether fz was created.
			if (fz != null && values.length >= 3) {
				fz.setForeground(Color.BLACK);
				fz.setText(Opinion.getOpinionComponent(values[2], getColumns(fz.getWidth())));
			}
		}else{
			fx.setForeground(Color.RED);
			if(!safeX){
				fx.setText("Error");
			}
			fy.setForeground(Color.RED);
			if(!safeY){
				fy.setText("Error");
			}
			if (fz != null) {
				fz.setForeground(Color.RED);
				fz.setText("Error");
			}
		}
	}

	/**
	 * Set size that should be used to render.
	 * 
	 * @see Component#setSize(int, int)
	 */
	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		int nr = 2;
		if (fz != null) {
			nr = 3;
		}
		sizeLabels(w / 2, h, nr);
		sizeTextFields(w / 2, h, nr);
	}

	/**
	 * Set size.
	 * 
	 * @see Component#setSize(Dimension)
	 */
	@Override
	public void setSize(Dimension d) {
		setSize(d.width, d.height);
	}

	/**
	 * @return the number of columns a textfield with given width should have
	 *         for displaying a text.
	 */
	private static int getColumns(int width) {
		// This measures a throwaway field of the given width. Columns = width / (column width /
		// 1.3) + 1. For example, width 100 and column width 13 give 100 / 10 + 1 = 11.
		class MeasuringTextField extends JTextField {

			public int getColumns() {
				return (int) (this.getWidth() / (this.getColumnWidth() / 1.3)) + 1;
			}

		}

		MeasuringTextField jtf = new MeasuringTextField();
		jtf.setSize(width, 10);
		return jtf.getColumns();
	}

	/**
	 * Set whether fields should accept updates by user.
	 */
	public void makePassive(boolean isPassive) {
		// Only fx and fy are toggled; fz stays read-only.
		if (passive && !isPassive) {

			fx.setEditable(true);
			fy.setEditable(true);

		} else if (!passive && isPassive) {
			fx.setEditable(false);
			fy.setEditable(false);
		}
		passive = isPassive;
	}

}
