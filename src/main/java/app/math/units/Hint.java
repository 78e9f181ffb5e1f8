/*
 * Holds an id, two optional id lists and a description that stays null until setDescription is
 * called, and exposes them as an Answerable.
 */
package app.math.units;

import app.formula.Answerable;

import java.util.ArrayList;

public class Hint implements Answerable {

	private String description;
	Integer id;
	ArrayList includedIds;
	ArrayList excludedIds;

	public Hint(Integer id, ArrayList includedIds, ArrayList excludedIds) {
		this.id = id;
		this.includedIds = includedIds;
		this.excludedIds = excludedIds;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * True when i is in either list; a null list never matches, and contains boxes i to an Integer
	 * compared by equals.
	 */
	public boolean matches(int i) {
		return (includedIds != null && includedIds.contains(i)) || (excludedIds != null && excludedIds.contains(i));
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
