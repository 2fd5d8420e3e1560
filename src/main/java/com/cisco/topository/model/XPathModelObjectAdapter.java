package com.cisco.topository.model;

import com.cisco.topository.TopositoryUtils;

/**
 * Names a model object by its place in the tree, as in
 * "/virl:topology/virl:node[2]/virl:interface[1]": each step is the element name and the 1-based
 * place among the parent's children of that name; the root step has no index.
 */
public class XPathModelObjectAdapter {

	private static final String STEP_PREFIX = "/" + TopositoryUtils.VIRL_PREFIX + ":";

	public static String toString(AbstractModelObject modelObject) {
		if (modelObject == null)
			return null;
		AbstractContainer parent = modelObject.getParent();
		if (parent == null)
			return STEP_PREFIX + modelObject.getElementName();
		String name = modelObject.getElementName();
		int place = 0;
		for (AbstractModelObject child : parent.getChildren()) {
			if (name.equals(child.getElementName()))
				place++;
			// by identity: equals itself calls toString
			if (child == modelObject)
				return toString(parent) + STEP_PREFIX + name + "[" + place + "]";
		}
		throw new IllegalStateException(name + " is not among its parent's children");
	}

	public static AbstractModelObject toObject(VIRLTopology root, String path) {
		if (root == null || path == null)
			return null;
		String[] steps = path.split("/");
		if (steps.length < 2 || !root.getElementName().equals(stripPrefix(steps[1])))
			return null;
		AbstractModelObject current = root;
		for (int s = 2; s < steps.length; s++) {
			String step = stripPrefix(steps[s]);
			int open = step.indexOf('[');
			if (open < 0 || !step.endsWith("]") || !(current instanceof AbstractContainer))
				return null;
			String name = step.substring(0, open);
			int place;
			try {
				place = Integer.parseInt(step.substring(open + 1, step.length() - 1));
			} catch (NumberFormatException e) {
				return null;
			}
			AbstractModelObject found = null;
			for (AbstractModelObject child : ((AbstractContainer) current).getChildren()) {
				if (name.equals(child.getElementName()) && --place == 0) {
					found = child;
					break;
				}
			}
			if (found == null)
				return null;
			current = found;
		}
		return current;
	}

	private static String stripPrefix(String step) {
		int colon = step.indexOf(':');
		return colon < 0 ? step : step.substring(colon + 1);
	}
}
