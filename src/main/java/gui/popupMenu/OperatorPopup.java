/*
 * Builds a right-click menu with a "Change operator" submenu that holds one item per operator code
 * given. Clicking an item switches origin to that code and then repaints the main window.
 */
package gui.popupMenu;

import gui.MainWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import bribeLio.SLOperator;

public class OperatorPopup extends JPopupMenu{

	JMenuItem changeOperator = new JMenuItem("Change operator2");
	
	
	public OperatorPopup(final SLOperator origin, int[] operators){
		super();
		JMenu sub1 = new JMenu("Change operator");
		for(int i=0;i<operators.length;i++){
			final JMenuItem tj = new JMenuItem(SLOperator.getOperatorName(operators[i]));
			// The item stores its operator code as its component name, so that the listener can
			// read the code back from the event source.
			tj.setName(operators[i]+"");
			sub1.add(tj);
			tj.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					origin.switchTo(Integer.parseInt(((Component)e.getSource()).getName()));
					// Relies on MainWindow.getMainWindow having already set the static mainWindow
					// field.
					MainWindow.mainWindow.repaint();
				}
			});
		}
		
		add(sub1);
		
	}
}
