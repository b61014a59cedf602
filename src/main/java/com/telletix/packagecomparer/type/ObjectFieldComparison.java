/*
 * Mutable holder of six strings: an object name, a field name, a comparison value, two field types
 * and an origin. They are set either all at once through the full constructor or one by one
 * through the setters, and nothing checks any of them.
 */
package com.telletix.packagecomparer.type;

public class ObjectFieldComparison {
	private String objectName;
	private String fieldName;
	private String fieldComparison;
	private String object1FieldType;
	private String object2FieldType;
	private String origin;
	
	/**
	 * Every field stays null until its setter is called.
	 */
	public ObjectFieldComparison() {}

	/**
	 * Arguments are assigned in field order. All six are String, so swapping two of them, such as
	 * the two field types, still compiles and goes unnoticed.
	 */
	public ObjectFieldComparison(String objectName, String fieldName, String fieldComparison, String object1FieldType,
			String object2FieldType, String origin) {
		super();
		this.objectName = objectName;
		this.fieldName = fieldName;
		this.fieldComparison = fieldComparison;
		this.object1FieldType = object1FieldType;
		this.object2FieldType = object2FieldType;
		this.origin = origin;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldComparison() {
		return fieldComparison;
	}

	public void setFieldComparison(String fieldComparison) {
		this.fieldComparison = fieldComparison;
	}

	public String getObject1FieldType() {
		return object1FieldType;
	}

	public void setObject1FieldType(String object1FieldType) {
		this.object1FieldType = object1FieldType;
	}

	public String getObject2FieldType() {
		return object2FieldType;
	}

	public void setObject2FieldType(String object2FieldType) {
		this.object2FieldType = object2FieldType;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
	
}
