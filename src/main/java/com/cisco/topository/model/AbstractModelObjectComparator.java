/*
 * Orders model objects for sorting. Two interfaces always use their own natural order, whatever
 * the sort type. Otherwise NODETYPE ranks nodes by the string form of their type, then their
 * subtype, and ALPHABET ranks by each object's string form.
 */
package com.cisco.topository.model;

import com.cisco.topository.model.subtypes.Subtype;

import java.util.Comparator;

public class AbstractModelObjectComparator implements Comparator<AbstractModelObject> {

	public static enum SortType { ALPHABET, NODETYPE };

	private SortType type;
	
	public AbstractModelObjectComparator(SortType type) {
		this.type = type;
	}
	
	@Override
	public int compare(AbstractModelObject o1, AbstractModelObject o2) {
		if (o1 instanceof VIRLInterface && o2 instanceof VIRLInterface)
			return ((VIRLInterface)o1).compareTo((VIRLInterface)o2);
		switch (type) {
			case NODETYPE :
				if (o1 instanceof VIRLNode && o2 instanceof VIRLNode) {
					VIRLNode.Type o1Type = ((VIRLNode)o1).getType();
					VIRLNode.Type o2Type = ((VIRLNode)o2).getType();
					int result = o1Type.toString().compareTo(o2Type.toString());
					if (result == 0) {
						Subtype subtype1 = ((VIRLNode)o1).getSubtype();
						Subtype subtype2 = ((VIRLNode)o2).getSubtype();
						// On a type tie, a null subtype sorts before any present one, and two null
						// subtypes leave the result at 0.
						if (subtype1 != null && subtype2 != null)
							result = subtype1.toString().compareTo(subtype2.toString());
						// If subtype1 is null and subtype2 is not, then subtype1 < subtype2, and vice versa
						if (subtype1 == null && subtype2 != null)  result = -1; 
						if (subtype1 != null && subtype2 == null)  result = 1;
					}
					return result;
				}
			// NODETYPE also falls through to here when either object is not a VIRLNode.
			default: // alphabetical sort
				return o1.toString().compareTo(o2.toString());
		}
	}
}
