package com.cisco.topository.model;

import java.util.HashMap;

/**
 * The parameters of a pre-built component, by name: a String, String[] or String[][] each.
 */
public class PBCParameters extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
