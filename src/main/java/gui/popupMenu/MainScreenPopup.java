package gui.popupMenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This is the popup menu activated by right clicking the main screen.
 *
 */
public class MainScreenPopup extends JPopupMenu{

	JMenuItem anItem = new JMenuItem("Click Me!");
	
	/**
	 * A new menu is built every time MainWindow gets a popup trigger.
	 */
	public MainScreenPopup(){
		super();
		
		add(anItem);
	}
	
}
