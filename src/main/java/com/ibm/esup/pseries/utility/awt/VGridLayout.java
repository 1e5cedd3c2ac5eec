package com.ibm.esup.pseries.utility.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/** A class that defines a grid-based layout that is useful for many
 * menus and dialogs in java.  The layout is similar to the GridLayout
 * class in a some ways, but:
 * <ul>
 * <li> It allows components that are to be arranged across the
 * container to have different heights within the row, based on the
 * natural height of the components.
 * <li> It allows components to be placed at different anchor points.
 * </ul>
 *
 * The number of columns is a parameter to the constructor.
 *
 * VGridLayout is just a very thin wrapper around the GridBagLayout
 * layout manager.  The constraints are set up automatically so that
 * the components are placed in specified rows.
 *
 * The access methods in it are not complete, so don't expect to be
 * able to get things out.
 *
 */
public class VGridLayout implements LayoutManager2, Serializable {
    LayoutManager2 GB;
    Insets theInsets;
    int theFill;
    int nWide = 1;
    int nHigh = 1;

// Keep track of the position/anchor of the last added component.
    int nW = 0;
    /**
     * The row counter starts at 1, and the column counter at 0 is bumped to 1 before first use.
     */
    int nH = 1;
    int nextAnchor = GridBagConstraints.WEST;
/** Constructs a VGridLayout object with the specified number of
 * columns.
 * @param theNumberOfColumns the number of columns in the component.
 * @param theInsets the insets for the components placed in the
 * container.
 * @param theFill an indication of whether the components grow or
 * shrink horizontally, vertically , or both. The possible valus are
 * NONE, BOTH, VERTICAL, HORIZONTAL.
 * @see GridBagConstraints
 */
    public VGridLayout(int theNumberOfColumns, Insets theInsets, int theFill) {
	// This must stay a GridBagLayout, because addLayoutComponent casts it to that type to set
	// constraints.
	GB = new GridBagLayout();
	nWide = theNumberOfColumns;
	this.theInsets = theInsets;
	this.theFill = theFill;
    }

/** Constructs a VGridLayout object with the specified number of
 * columns.
 * @param theNumberOfColumns the number of columns in the component.
 * @param theInsets the insets for the components placed in the
 * container.
 */
    public VGridLayout(int theNumberOfColumns, Insets theInsets) {
	// Use horizontal resizing by default.
	this(theNumberOfColumns, theInsets, GridBagConstraints.HORIZONTAL);
    }
    
/** Constructs a VGridLayout object with the specified number of
 * columns.
 * @param theNumberOfColumns the number of columns in the component.
 */
    public VGridLayout(int theNumberOfColumns) {
	// No insets by default
	this(theNumberOfColumns, new Insets(0,0,0,0));
    }
/** Adds the specified component with the specified name to the
 * layout.  Assume the next component in the list to be added to the
 * current row.
 * @param name an identifier of the component
 * @param comp the component to be added.
 */
    public void addLayoutComponent(String name, Component comp) {
        // Continue adding components to the current row until the number of
        // columns is filled.
        GridBagConstraints constraints = new GridBagConstraints();
	// Start with one.
	nW++;
	// Did we fill the last row
	if(nW>nWide) {
	    // Go back to one and go to the next row.
	    nW=1;
	    nH++;
	}
	// Positions count from 1, not 0. With three columns the components land at (1,1), (2,1),
	// (3,1), and then the fourth at (1,2).
	constraints.gridx=nW; constraints.gridy=nH;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = theFill;
        // The anchor is fixed when the component is added, so setAnchor only affects components
        // added after the call.
        constraints.anchor = nextAnchor;
        // Every component gets the insets given at construction.
        constraints.insets = theInsets;
        // Equal weights share extra space evenly among all cells in both directions.
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        ((GridBagLayout) GB).setConstraints(comp, constraints);
    }
/** Adds the specified component to the layout.  The constraint
 * object is ignored; the component is placed as by
 * addLayoutComponent(String, Component).
 * @param comp the component to be added
 * @param constraints  ignored.
 * @see java.awt.Component
 */
    public void addLayoutComponent(Component comp, Object constraints) {
	// Any constraints object passed here is dropped, and placement comes only from the running row
	// and column counters.
	addLayoutComponent("", comp);
    }
/** Removes the specified component from the layout.
 * @param comp the component to be removed.
 */
    public void removeLayoutComponent(Component comp) {
   	// This prints to standard error on every removal.
   	System.err.println(
   	    "VGridLayout.removeLayoutComponent:"+comp+" called.");
	GB.removeLayoutComponent(comp);
    }
/** Lays out the container.  The implementation uses the internal
 * reference the GridBagLayout layout manager.
 * @param parent the container to be laid out.
 */
    public void layoutContainer(Container parent) {
	GB.layoutContainer(parent);
    }
/** Returns the minimum dimensions needed to layout the components
 * contained in the specified target container.  
 * @param target the component which needs to be laid out
 * @return the minimum dimensions to lay out the subcomponents of the
 * specified component
 * @see java.awt.GridLayout#preferredLayoutSize
 *
 * Uses internal reference to GridBagLayout.
 */
    public Dimension minimumLayoutSize(Container target) {
    	return GB.minimumLayoutSize(target);
    }
/** Determines the maximum size of a container to be laid out with
 * the specified layout manager.
 *
 * Uses the internal reference to GridBagLayout layout manager.
 * @param target the container which needs to be laid out
 * @return the maximum size of the container
 * @see java.awt.Container
 * @see #minimumLayoutSize
 * @see #preferredLayoutSize
 */
    public Dimension maximumLayoutSize(Container target) {
    	return GB.maximumLayoutSize(target);
    }

/** Gets the preferred dimensions for this layout given the components
 * in the specified target container.
 * @param target the container which needs to be laid out 
 * @return the dimensions that the container thinks it needs on the
 * screen.
 * @see java.awt.Component#getPreferredSize()
 * @see java.awt.Component#getMinimumSize()
 * @see java.awt.Container#getLayout()
 * @see VGridLayout#minimumLayoutSize(java.awt.Container)
 *
 * This simply returns the return from the internal reference to
 * GridBagLayout layout manager.
 */
    public Dimension preferredLayoutSize(Container target) {
    	// Just use the default Grid Bag Layout method.
    	return GB.preferredLayoutSize(target);
    } 

/** Required by LayoutManager2.
 */
    public float getLayoutAlignmentX(Container target) {
    	// Just use the default Grid Bag Layout method.
    	return GB.getLayoutAlignmentX(target);
    } 
    public float getLayoutAlignmentY(Container target) {
    	// Just use the default Grid Bag Layout method.
    	return GB.getLayoutAlignmentY(target);
    } 
    public void invalidateLayout(Container target) {
    	GB.invalidateLayout(target);
    } 
/** Sets the default justification for the subsequent components to be added.
 * @param theAnchor the anchor position to set for subsequent components
 */
    public void setAnchor(int theAnchor) {
	// Components already added keep their anchor. Call this before adding the components it should
	// apply to.
	nextAnchor = theAnchor;
    }
}
