package com.telletix.packagecomparer.type;

/**
 * Holds one member of a package.xml comparison: its name, its metadata type, the comparison code
 * ("0" absent, "1" exact match, "2" case-only difference) and the package it comes from.
 */
public class Element {
	private String name;
	private String type;
	private String comparasion;
	private String origin;

	public Element(String name, String type, String comparasion, String origin) {
		this.name = name;
		this.type = type;
		this.comparasion = comparasion;
		this.origin = origin;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getComparasion() {
		return comparasion;
	}

	public String getOrigin() {
		return origin;
	}

}
