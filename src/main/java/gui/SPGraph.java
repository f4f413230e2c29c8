/*
 * Draws a calculation as a series-parallel graph. The constructor recursively turns the
 * calculation into a SubGraph tree: fusion terms become parallel branches, dilution terms become
 * branches in series, and terms without an operator become labelled edges. Each node records its
 * size and the height of its source and sink, which drawMe uses to offset its children.
 */
package gui;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;

import bribeLio.SLCalculation;

public class SPGraph extends JPanel{

	private SubGraph sg;
	
	public SPGraph(SLCalculation s){
		redraw(s);
	}
	
	/**
	 * Only rebuilds the tree; the next paint shows it.
	 */
	void redraw(SLCalculation s){
		sg = new SubGraph(s);
	}
	
	public void paint(Graphics g){
		sg.drawMe(g,50,50);
	}
		
	
	
	private class SubGraph{
		private int height,width,ySource,ySink, opType;
		private SubGraph[] sgs;
		private String name;
		
		private static final int EDGE = 0;
		private static final int PARALLEL = 1;
		private static final int SERIAL = 2;
		
		private final int edgeWidth = 20;
		private final int minHeight = 18;
		
		public SubGraph(SLCalculation s){
			
			// Nested terms with the same operator are flattened into one list, so a chain of
			// fusions becomes a single parallel node with many branches.
			LinkedList<SLCalculation> slc = s.getAllSubtermsModuloAssociativity(s.getOperatorInt());
			
			// A negative operator code marks a leaf term.
			if(s.getOperatorInt() >= 0){ //composite term: build a sub-graph per subterm
				
				sgs = new SubGraph[slc.size()];
				Iterator<SLCalculation> it = slc.iterator();
				
				for(int i=0;i<sgs.length;i++){
					sgs[i] = new SubGraph(it.next());
					
					// Fusion stacks the subterms (heights add, widths take the largest);
					// dilution puts them in a row (widths add, heights take the largest).
					if(s.getOperatorInt() == SLCalculation.FUSION){
						height += sgs[i].height;
						width = Math.max(width, sgs[i].width);
						opType = PARALLEL;
					}else if(s.getOperatorInt() == SLCalculation.DILUTION){
						height = Math.max(height, sgs[i].height);
						width += sgs[i].width;
						opType = SERIAL;
					}
				}
				
				// The extra width leaves room for the fan-out and fan-in edges. Fusing two leaves
				// (18 high, 20 wide each) gives height 36, width 20 + 40 = 60 and ySource 18;
				// diluting two leaves gives height 18 and width 40 + 40 = 80.
				width += 2*edgeWidth;
				ySource = height/2;
				ySink = height/2;
				
				this.name = "wat"; //fix me
			}else{
				height=minHeight;
				ySource = height/2;
				ySink = height/2;
				width += edgeWidth;
				name = s.toString(); //Fix me... use a proper name eventually.
				opType = EDGE;
			}
		}
		
		public void drawMe(Graphics g,int hOffset, int vOffset){
			if(opType==EDGE){
				g.setColor(Color.BLUE);
				g.drawLine(hOffset, vOffset+ySource, hOffset+width, vOffset+ySink);
				g.drawString(name, hOffset+8,  vOffset+ySource-3);
			}else if(opType == PARALLEL){
				int xtraVOffset = 0;
				for(int i=0;i<sgs.length;i++){
					g.setColor(Color.RED);
					// Red edges fan out from the node's source to each branch's source; green
					// edges gather each branch's sink into the node's sink.
					g.drawLine(hOffset, vOffset+ySource, hOffset+edgeWidth, vOffset+xtraVOffset+sgs[i].ySource);
					g.setColor(Color.GREEN);
					g.drawLine(hOffset+width-edgeWidth, vOffset+xtraVOffset+sgs[i].ySink, hOffset+width, vOffset+ySink);
					// Subterms start after the fan-out edge.
					sgs[i].drawMe(g,hOffset+edgeWidth,vOffset+xtraVOffset);
					// Each branch starts below the previous one; with two leaves, the second is
					// drawn 18 pixels lower.
					xtraVOffset += sgs[i].height;
					
				}
			}else if(opType == SERIAL){
				int xtraHOffset = 0;
				for(int i=0;i<sgs.length;i++){
					// Series parts are drawn side by side, each shifted by the widths of the parts
					// before it.
					sgs[i].drawMe(g,hOffset+xtraHOffset, vOffset);
					xtraHOffset += sgs[i].width;
				}
			}
			
			g.setColor(Color.BLACK);
		}
	}
	
}
