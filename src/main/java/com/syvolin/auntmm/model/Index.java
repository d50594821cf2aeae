/*
 * A plain holder with public fields for one search condition, filled by its constructor; nothing
 * here checks the values.
 */
package com.syvolin.auntmm.model;

/**
 * One search condition of SearchAuntListDt_.index: the field, the value and how it matches
 * (for example "like").
 */
public class Index {

	public String field;

	public String value;

	public String match;

	public Index(String field, String value, String match) {
		this.field = field;
		this.value = value;
		this.match = match;
	}
}
