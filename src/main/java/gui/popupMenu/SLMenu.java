/*
 * Builds a right-click menu for a formula element and for each element above it. Starting from the
 * given element, the constructor walks up through getParent. It adds one submenu per level,
 * ordered from the clicked element up to the top. Each submenu offers representation changes and
 * formula expansion under four operators. Compound elements also get collapse options, and
 * compound elements below the top get a show or hide toggle for their intermediate result.
 * Non-compound elements get substitution from the opinion registry. Every action item is an
 * EltMenuItem bound to its level's element, and each listener reads that element back from the
 * event source.
 */
package gui.popupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import bribeLio.Opinion;
import bribeLio.OpinionRegistry;
import bribeLio.SLCalcContainer;
import bribeLio.SLCalculation;
import bribeLio.SLObject;
import bribeLio.SLOperation;
import bribeLio.SLOperator;

public class SLMenu extends JPopupMenu {

	/**
	 * The argument is cast to SLCalculation at once, so a container of another type throws
	 * ClassCastException here. A null argument passes the cast, skips the loop, and leaves the
	 * menu empty.
	 */
	public SLMenu(SLCalcContainer eltC) {
		
		// Level counter for the default label. It is incremented on every pass, including the
		// first pass, whose label is replaced. So the parent of the clicked element is labelled
		// "Intermediate Level 1": pass one uses 0 under "This Figure", and pass two uses 1.
		int i = 0;
		
		SLCalculation elt = (SLCalculation)eltC;
		
		// isFirst holds only for the first pass; isLast turns true once no SLCalculation parent
		// exists. If the clicked element already has no such parent, both hold. "Top Level
		// Formula" wins because its setText runs after the "This Figure" one.
		boolean isFirst = true;
		boolean isLast = false;
		
		while (elt != null) {
			
			// The parent is read before anything else in the pass, because elt is replaced with it
			// at the end and the last-level check depends on it.
			SLCalculation nextElt = null;
			try {
				// A parent that is not an SLCalculation throws ClassCastException. The catch
				// treats that parent like null, so this level becomes the top and the walk ends
				// after it.
				nextElt = (SLCalculation)elt.getParent();
			} catch (ClassCastException ex) {
				nextElt = null;
			}
			
			if (nextElt == null) isLast = true;
			
			JMenu sub = new JMenu("Intermediate Level "+(i++));
			if (isFirst) sub.setText("This Figure");
			if (isLast) sub.setText("Top Level Formula");
				
			// Each of the four representation items passes one SLCalculation constant to
			// updateRepresentation on its own element.
			JMenu subsub = new JMenu("Change Representation");

				// The item stores elt as it is on this pass. The listener takes its target from
				// e.getSource(), not from the loop variable, so each item acts on the level it was
				// built for.
				EltMenuItem tjt = new EltMenuItem("Classic/Triangular",
						elt);
			subsub.add(tjt);
			tjt.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					((EltMenuItem)e.getSource()).getElt().updateRepresentation(SLCalculation.TRIANGLE);
				}

			});

				EltMenuItem tjs = new EltMenuItem("Orthogonal/Square",
						elt);
			subsub.add(tjs);
			tjs.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					((EltMenuItem)e.getSource()).getElt().updateRepresentation(SLCalculation.SQUARE);
				}

			});

				EltMenuItem tjw = new EltMenuItem("Weighted",
						elt);
			subsub.add(tjw);
			tjw.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					((EltMenuItem)e.getSource()).getElt().updateRepresentation(SLCalculation.WEIGHTED);
				}

			});

			sub.add(subsub);
			
				EltMenuItem tjb = new EltMenuItem("Beta",
						elt);
			subsub.add(tjb);
			tjb.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					((EltMenuItem)e.getSource()).getElt().updateRepresentation(SLCalculation.BETA);
				}

			});

			sub.add(subsub);
			
			
			// Expansion is grouped by operator: Fusion, Dilution, AND and OR, each a submenu of
			// its own.
			JMenu subsub1 = new JMenu("Expand Formula");
			

				JMenu subsubfus = new JMenu("Fusion");
			

			
					// expand takes the operator, where the new operand goes and an optional
					// opinion. Copy and duplicate pass no opinion.
					EltMenuItem emi1 = new EltMenuItem("Add Neutral Element (Right)",
							elt);
					emi1.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							// A throwaway SLOperator with a null second argument serves only to
							// compute the right neutral element for this element's opinion type.
							// That opinion is then handed to expand on the RIGHT side.
							Opinion op = new SLOperator(SLCalculation.FUSION, null).getRightNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.FUSION, SLOperator.RIGHT, op);
						}

					});
	
				subsubfus.add(emi1);
			
					EltMenuItem emi2 = new EltMenuItem("Add Neutral Element (Left)",
							elt);
					emi2.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							// Same pattern as the right neutral element, mirrored: the left
							// neutral element for this opinion type goes in on the LEFT side.
							Opinion op = new SLOperator(SLCalculation.FUSION, null).getLeftNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.FUSION, SLOperator.LEFT, op);
						}

					});
				subsubfus.add(emi2);
				
					EltMenuItem emi3 = new EltMenuItem("Copy Opinion",
							elt);
					emi3.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.FUSION, SLOperator.COPY, null);
						}

					});
				subsubfus.add(emi3);
				
					EltMenuItem emi4 = new EltMenuItem("Duplicate Opinion (Left)",
							elt);
					emi4.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.FUSION, SLOperator.DUPLICATE_LEFT, null);
						}

					});
				subsubfus.add(emi4);
				
					EltMenuItem emi5 = new EltMenuItem("Duplicate Opinion (Right)",
							elt);
					emi5.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.FUSION, SLOperator.DUPLICATE_RIGHT, null);
						}

					});
				subsubfus.add(emi5);
			
			subsub1.add(subsubfus);
			
				// Dilution offers a left neutral element and a right zero element, plus copy and
				// the two duplicates: five items, against seven for AND and OR.
				JMenu subsubdil = new JMenu("Dilution");
			

			
					EltMenuItem demi1 = new EltMenuItem("Add Neutral Element (Left)",
							elt);
					demi1.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.DILUTION, null).getLeftNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.DILUTION, SLOperator.LEFT, op);
						}

					});
				subsubdil.add(demi1);
				
					EltMenuItem demi2 = new EltMenuItem("Add Zero Element (Right)",
							elt);
					demi2.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							// The zero element is computed from the element's opinion type at
							// click time, not when the menu is built.
							Opinion op = new SLOperator(SLCalculation.DILUTION, null).getRightZeroElement(elt.getOpinionType());
							elt.expand(SLCalculation.DILUTION, SLOperator.RIGHT, op);
						}

					});
				subsubdil.add(demi2);
				
					EltMenuItem demi3 = new EltMenuItem("Copy Opinion",
							elt);
					demi3.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.DILUTION, SLOperator.COPY, null);
						}

					});
				subsubdil.add(demi3);
				
					EltMenuItem demi4 = new EltMenuItem("Duplicate Opinion (Left)",
							elt);
					demi4.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.DILUTION, SLOperator.DUPLICATE_LEFT, null);
						}

					});
				subsubdil.add(demi4);
				
					EltMenuItem demi5 = new EltMenuItem("Duplicate Opinion (Right)",
							elt);
					demi5.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.DILUTION, SLOperator.DUPLICATE_RIGHT, null);
						}

					});
				subsubdil.add(demi5);
			
			subsub1.add(subsubdil);
			
				// AND offers neutral and zero elements on both sides. Neutral and zero items for
				// the same side pass the same position constant and differ only in the opinion
				// supplied.
				JMenu subsuband = new JMenu("AND");
			

			
					EltMenuItem aemi1 = new EltMenuItem("Add Neutral Element (Left)",
							elt);
					aemi1.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.AND, null).getLeftNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.AND, SLOperator.LEFT, op);
						}

					});
				subsuband.add(aemi1);
				
					EltMenuItem aemi1b = new EltMenuItem("Add Neutral Element (Right)",
							elt);
					aemi1b.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.AND, null).getRightNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.AND, SLOperator.RIGHT, op);
						}

					});
				subsuband.add(aemi1b);
				
					EltMenuItem aemi2 = new EltMenuItem("Add Zero Element (Left)",
							elt);
					aemi2.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.AND, null).getLeftZeroElement(elt.getOpinionType());
							// LEFT is shared with the left neutral item above; only
							// getLeftZeroElement distinguishes this action.
							elt.expand(SLCalculation.AND, SLOperator.LEFT, op);
						}

					});
				subsuband.add(aemi2);
				
					EltMenuItem aemi2b = new EltMenuItem("Add Zero Element (Right)",
							elt);
					aemi2b.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.AND, null).getRightZeroElement(elt.getOpinionType());
							elt.expand(SLCalculation.AND, SLOperator.RIGHT, op);
						}

					});
				subsuband.add(aemi2b);
				
					EltMenuItem aemi3 = new EltMenuItem("Copy Opinion",
							elt);
					aemi3.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.AND, SLOperator.COPY, null);
						}

					});
				subsuband.add(aemi3);
				
					EltMenuItem aemi4 = new EltMenuItem("Duplicate Opinion (Left)",
							elt);
					aemi4.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.AND, SLOperator.DUPLICATE_LEFT, null);
						}

					});
				subsuband.add(aemi4);
				
					EltMenuItem aemi5 = new EltMenuItem("Duplicate Opinion (Right)",
							elt);
					aemi5.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.AND, SLOperator.DUPLICATE_RIGHT, null);
						}

					});
				subsuband.add(aemi5);
			
			subsub1.add(subsuband);
			
				// OR has the same seven items as AND, in the same order, with SLCalculation.OR
				// passed to both the operator and expand.
				JMenu subsubor = new JMenu("OR");
			

			
					EltMenuItem oemi1 = new EltMenuItem("Add Neutral Element (Left)",
							elt);
					oemi1.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.OR, null).getLeftNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.OR, SLOperator.LEFT, op);
						}

					});
				subsubor.add(oemi1);
				
					EltMenuItem oemi1b = new EltMenuItem("Add Neutral Element (Right)",
							elt);
					oemi1b.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.OR, null).getRightNeutralElement(elt.getOpinionType());
							elt.expand(SLCalculation.OR, SLOperator.RIGHT, op);
						}

					});
				subsubor.add(oemi1b);
				
					EltMenuItem oemi2 = new EltMenuItem("Add Zero Element (Left)",
							elt);
					oemi2.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.OR, null).getLeftZeroElement(elt.getOpinionType());
							elt.expand(SLCalculation.OR, SLOperator.LEFT, op);
						}

					});
				subsubor.add(oemi2);
				
					EltMenuItem oemi2b = new EltMenuItem("Add Zero Element (Right)",
							elt);
					oemi2b.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							Opinion op = new SLOperator(SLCalculation.OR, null).getRightZeroElement(elt.getOpinionType());
							elt.expand(SLCalculation.OR, SLOperator.RIGHT, op);
						}

					});
				subsubor.add(oemi2b);
				
					EltMenuItem oemi3 = new EltMenuItem("Copy Opinion",
							elt);
					oemi3.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.OR, SLOperator.COPY, null);
						}

					});
				subsubor.add(oemi3);
				
					EltMenuItem oemi4 = new EltMenuItem("Duplicate Opinion (Left)",
							elt);
					oemi4.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.OR, SLOperator.DUPLICATE_LEFT, null);
						}

					});
				subsubor.add(oemi4);
				
					EltMenuItem oemi5 = new EltMenuItem("Duplicate Opinion (Right)",
							elt);
					oemi5.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.expand(SLCalculation.OR, SLOperator.DUPLICATE_RIGHT, null);
						}

					});
				subsubor.add(oemi5);
			
			subsub1.add(subsubor);
		
		sub.add(subsub1);
			
			// Collapse is offered only for compound elements. RESULT, RIGHT and LEFT come from
			// SLOperation and choose what collapse replaces.
			if (elt.isCompound()) {
			
				
				

				JMenu subsub2 = new JMenu("Collapse Formula");
			
				
					EltMenuItem col1 = new EltMenuItem("Replace Subformula by Single Opinion",
							elt);
					col1.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.collapse(SLOperation.RESULT);
						}

					});
				subsub2.add(col1);
				
					EltMenuItem col2 = new EltMenuItem("Truncate Right Subformula",
							elt);
					col2.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.collapse(SLOperation.RIGHT);
						}

					});
				subsub2.add(col2);
				
					EltMenuItem col3 = new EltMenuItem("Truncate Left Subformula",
							elt);
					col3.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.collapse(SLOperation.LEFT);
						}

					});
				subsub2.add(col3);
			
			sub.add(subsub2);
				
			}
			
			
			// The show/hide toggle is built only below the top level and only for compound
			// elements. The cast assumes such an element is an SLOperation.
			if (!isLast && elt.isCompound()) {
						
				// The label and action are fixed by isShowResult when the menu is built. Reusing a
				// built menu after the state changes would offer the same toggle again.
				if (! ((SLOperation)elt).isShowResult()) {

					EltMenuItem sr = new EltMenuItem("Show intermediate result",
							elt);
					sr.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							// The listener casts to SLOperation again, because EltMenuItem stores
							// the element only as SLCalculation.
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							((SLOperation)elt).showResult(true);
						}

					});
					sub.add(sr);
				
				}
				else {
				
					EltMenuItem sr = new EltMenuItem("Hide intermediate result",
							elt);
					sr.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							((SLOperation)elt).showResult(false);
						}

					});
					sub.add(sr);
				
				}
			
			}
			else 

			if (! elt.isCompound() ) {
				
				// Reached for non-compound elements, including a non-compound top level. A
				// compound top level fails both branches and gets neither the toggle nor
				// substitution.
				JMenu subsub2 = new JMenu("Substitute for");
				
				// The registry is read while the menu is built, so items reflect its contents at
				// that moment; an empty registry leaves this submenu with no items.
				for (Iterator<SLObject> iterator = OpinionRegistry.iterator();  iterator.hasNext(); ) {
					// slo is final so each anonymous listener captures its own registry entry;
					// every item substitutes a different object.
					final SLObject slo = iterator.next();
					// The item text is whatever toString returns for the registry entry.
					EltMenuItem subst = new EltMenuItem(slo.toString(), elt);
					subst.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							SLCalculation elt = ((EltMenuItem)e.getSource()).getElt();
							elt.substitute(slo);
						}

					});
					subsub2.add(subst);
				
				}
				
				
				sub.add(subsub2);
			}
			
			// Levels are added as they are visited, so the clicked element's submenu comes first
			// and the top level's comes last.
			add(sub);
			
			elt = nextElt;   // advance to parent element
			// Cleared after the first pass so only the starting element gets the "This Figure"
			// label.
			isFirst = false;
		}
	
	}
	
	/**
	 * Binds a menu item to one element so shared listener code can find its target. Every listener
	 * here casts the event source to this type, so those listeners only work when attached to an
	 * EltMenuItem.
	 */
	private class EltMenuItem extends JMenuItem {
		private SLCalculation elt;
		
		public EltMenuItem(String s, SLCalculation elt) {
			super(s);
			// The reference is kept as given and never reassigned; a null element would only fail
			// later, inside a listener.
			this.elt = elt;
		}
		
		public SLCalculation getElt() {
			return elt;
		}
		
	}
	

}
