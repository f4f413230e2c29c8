/*
 * Abstract white-background panel for views whose opinion is set from outside.
 */
package bribeLio;

import java.awt.Color;

import javax.swing.JPanel;

public abstract class SLUI extends JPanel {

    public SLUI()
    {
        setBackground(Color.WHITE);
    }
    
    public abstract void setOpinion(Opinion o);
    
}
