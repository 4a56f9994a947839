package com.welvivio.util.object;

import java.awt.Color;

/**
 * OPTIONAL INTERFACE
 * An object can be presented outside by a sort of mask.
 * You have to check with instanceof operator if the object implements this interface or not.
 *
 */
public interface IDisplaySetup {
	
	int black = Color.black.getRGB();
	
	int getDisplaySetup();
	
	/**
	 * Re-Usable Methods
	 *
	 */
	public static class Tool {
		
		/**
		 * Get the Display Setup of an Object 
		 * @param o Object may implement IDisplaySetup. If not 'return black' is assumed.
		 * @return Display  Setup ID
		 */
		public static int getDisplaySetup(Object o) {
			// An object implementing both interfaces uses IDisplaySetup; a null inherited setup
			// climbs the tree parents and ends at black.
			if (o instanceof IDisplaySetup) return ((IDisplaySetup)o).getDisplaySetup();
			if (o instanceof IInheritableDisplaySetup) {
				Long st = ((IInheritableDisplaySetup)o).getDisplaySetup();
				if (st!=null) return st.intValue();
				if (o instanceof IHierarchy) return getDisplaySetup(((IHierarchy)o).getTreeParent());
			}
			return black;
		}
	}
	
}
