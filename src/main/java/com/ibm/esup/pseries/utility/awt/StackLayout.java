package com.ibm.esup.pseries.utility.awt;

/** A class that provides a one-column version of the VGridLayout layout manager
 */
public class StackLayout extends VGridLayout {
/** The parameterless constructor.
 */
    public StackLayout() { 
	// One column means every added component starts a new row, so components stack top to bottom
	// in the order they are added.
	super(1);
    }
}
