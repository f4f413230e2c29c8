/*
 * Builds the application frame and a null-layout panel that shows two fusion calculations, each in
 * its own horizontally scrolling pane, one above the other. getMainWindow creates the frame,
 * stores the panel in the static mainWindow field and lays it out once. From then on, frame
 * resizes resize the panel, and panel resizes call resized, which places the panes and passes each
 * calculation its viewport height. As the calculations' container, the panel swaps in replacement
 * calculations by id and answers containment queries for both.
 */
package gui;

import gui.popupMenu.MainScreenPopup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import bribeLio.Opinion;
import bribeLio.OpinionShape_Sweep;
import bribeLio.SLCalcContainer;
import bribeLio.SLCalculation;
import bribeLio.SLObject;
import bribeLio.SLOperation;

public class MainWindow extends JPanel implements SLCalcContainer {
	
	//Visual parameters.
	private static final int V_SPACING = 10;
	private static final int H_SPACING = 10;
	/**
	 * Fraction of the panel height kept free below the two panes.
	 */
	private static final double BOTTOM_MENU = 0.1;
	public static final Color DISABLED_COLOR = new Color(238,238,238);
	
	//The main calculations.
	private SLCalculation calc1;
	private SLCalculation calc2;
	
	//Objects for formatting.
	private JScrollPane jsp1,jsp2;
	
	//The decay rate used for all calculations.
	private static final double DECAY = 0.96;
	
	//The main window.
	public static MainWindow mainWindow;
	
	/**
	 * Opens a 1100 by 750 window.
	 */
	public static void main(String[] args){
		getMainWindow(new Rectangle(0, 0, 1100, 750));
	}
	
	public static JFrame getMainWindow(Rectangle bounds){
		JFrame f = new JFrame();
		f.setLayout(null);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.getContentPane().setBackground(Color.WHITE);
		f.setBackground(Color.WHITE);
		f.setTitle("Subjective Logic Visualiser");
		f.setBounds(bounds);
		mainWindow = new MainWindow(new Dimension(bounds.width,bounds.height));
		f.add(mainWindow);
		f.setVisible(true);
		f.setBounds(bounds);
		// The constructor sets the panel size before its resize listener exists, so the first
		// layout has to be triggered here; until then both panes keep their 100 by 100 placeholder
		// size.
		mainWindow.resized();
		f.addComponentListener(new ComponentListener() {
					@Override
					public void componentShown(ComponentEvent e) {}
					//On resize, ensure the main window, as PC, resizes to fill whole f.
					@Override
					public void componentResized(ComponentEvent e) {
						// Gives the panel the frame's outer size; the size change fires the
						// panel's own listener, which lays the panes out again.
						mainWindow.setSize(e.getComponent().getSize());											
					}
					@Override
					public void componentMoved(ComponentEvent e) {}
					@Override
					public void componentHidden(ComponentEvent e) {}
				});
		
		return f;
	}
	
	public MainWindow(Dimension size){
		super();
		this.setLayout(null);
		//Set my properties.
		this.setVisible(true);
		this.setSize(size);
		this.setBackground(Color.WHITE);
		
		SLCalculation sl1 = new SLObject(0.8,SLCalculation.TRIANGLE,new Opinion(0.4,0.2,Opinion.TRIANGLE),this,false);
		SLCalculation sl2 = new SLObject(0.8,SLCalculation.TRIANGLE,new Opinion(0.4,0.5,Opinion.TRIANGLE),this,false);
		
		// The second calculation fuses clones of the same two opinions, with the operands in
		// reverse order.
		SLCalculation sl3 = sl2.clone();
		SLCalculation sl4 = sl1.clone();
		
		calc1 = new SLOperation(DECAY, SLCalculation.FUSION, sl1,  sl2, this, true, SLOperation.NONE);
		calc2 = new SLOperation(DECAY, SLCalculation.FUSION, sl3,  sl4, this, true, SLOperation.NONE);
				
		jsp1 = getJSP(calc1);
		jsp2 = getJSP(calc2);
		
		
		this.add(jsp1);
		this.add(jsp2);

		//Add the listeners
		this.addComponentListener(new ComponentListener() {
					@Override
					public void componentShown(ComponentEvent e) {}
					//On resize, lay out the scroll panes again.
					@Override
					public void componentResized(ComponentEvent e) {
						resized();											
					}
					@Override
					public void componentMoved(ComponentEvent e) {}
					@Override
					public void componentHidden(ComponentEvent e) {}
				});
		this.addMouseListener(new MouseListener() {
					@Override
					public void mouseReleased(MouseEvent e) {
						showPopup(e);
					}
					@Override
					public void mousePressed(MouseEvent e) {
						showPopup(e);
					}
					@Override
					public void mouseExited(MouseEvent e) {}
					@Override
					public void mouseEntered(MouseEvent e) {}
					@Override
					public void mouseClicked(MouseEvent e) {						
					}
					private void showPopup(MouseEvent e){
						// The trigger is checked on both press and release because Swing platforms
						// differ in which of the two events reports it.
						if(e.isPopupTrigger()){
							MainScreenPopup menu = new MainScreenPopup();
							menu.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				});
	}

	/**
	 * Location and size are placeholders that setBounds in resized replaces; vertical scrolling is
	 * off because each calculation is fitted to the pane height.
	 */
	private JScrollPane getJSP(SLCalculation c){
		JScrollPane jsp = new JScrollPane(c);
		jsp.setLocation(H_SPACING, V_SPACING);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		jsp.setViewportBorder(BorderFactory.createEmptyBorder());
		jsp.setSize(new Dimension(100,100));
		return jsp;
	}
	
	protected void resized() {
		// For 1100 by 750: bottomMenu = 75, MID = (750 - 75) / 2 = 337, so both panes are 1080
		// wide and 338 high, the first at y = 10 and the second at y = 347.
		int bottomMenu = (int) (getHeight()*BOTTOM_MENU);
		int MID = (getHeight()-bottomMenu)/2;
		jsp1.setBounds(H_SPACING, V_SPACING, getWidth()-2*H_SPACING,  getHeight()-MID-bottomMenu);
		jsp2.setBounds(H_SPACING, V_SPACING+MID,  getWidth()-2*H_SPACING,  getHeight()-MID-bottomMenu);
		// Runs after setBounds so that the viewport bounds already reflect the new pane size; each
		// calculation gets that height less 2, plus the shared DECAY.
		calc1.relocate(calc1.getLocation(), jsp1.getViewportBorderBounds().height-2, DECAY);
		calc2.relocate(calc2.getLocation(), jsp2.getViewportBorderBounds().height-2, DECAY);
		// Re-installs the panes' UI delegates so that they pick up the new bounds and contents.
		jsp1.updateUI();
		jsp2.updateUI();
	}

	@Override
	public void replace(int id, SLCalculation newCalc) {
		// calc1 is matched first; an id matching neither calculation is an error.
		if(calc1.sameID(id)){
			jsp1.remove(calc1);
			remove(jsp1);
			
			// Only operations have a result to show, so a plain object fails the cast and is
			// placed as is.
			try{
				((SLOperation)newCalc).showResult(true);
			}catch(ClassCastException e){}
			calc1 = newCalc;
			// The new pane keeps its placeholder bounds until resized runs again, for example
			// through propagatePaint.
			jsp1 = getJSP(calc1);
			add(jsp1);
		}else if(calc2.sameID(id)){
			jsp2.remove(calc2);
			remove(jsp2);
		
			try{
				((SLOperation)newCalc).showResult(true);
			}catch(ClassCastException e){}
			
			calc2 = newCalc;
			jsp2 = getJSP(calc2);
			add(jsp2);
		}else{
			throw new RuntimeException("Wrongly referenced equation.");
		}		
	}
	
	//This won't be used.
	@Override
	public void update(Opinion op, int ID) {}

	//The main window has no parent.
	@Override
	public SLCalcContainer getMyParent() {
		// The panel is the root container, so a walk up the parent chain must stop before it calls
		// this.
		throw new RuntimeException("Root node has no parents");
	}

	//Request that all components repaint.
	@Override
	public void propagatePaint() {
		// Repainting here means relaying out both panes, which also resizes each calculation.
		resized();		
	}

	@Override
	public void update(OpinionShape_Sweep os, int id) {}

	public void updateFormula() {

	}

	@Override
	public boolean contains(SLCalculation c) {
		// True when c lies anywhere in either calculation's tree.
		if(calc1.contains(c) || calc2.contains(c)){
			return true;
		}else{
			return false;
		}
	}
}
