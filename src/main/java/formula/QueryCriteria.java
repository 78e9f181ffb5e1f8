/*
 * Holds a parsed comparison: left and right token arrays joined by a relation, plus a validity
 * flag. Only the three factories create instances: empty is invalid with null parts, matchAll is
 * valid with one empty-string token per side and Equal, and of keeps the given arrays as passed.
 */
package formula;

import app.formula.Relation;

public class QueryCriteria {
	/**
	 * Boxed, yet every constructor sets it, so getValid never returns null.
	 */
	private Boolean valid;
	private String[] left;
	private String[] right;
	private Relation operator;

	public static QueryCriteria empty() {
		QueryCriteria criteria = new QueryCriteria();
		criteria.valid = false;
		return criteria;
	}

	public static QueryCriteria matchAll() {
		QueryCriteria criteria = new QueryCriteria();
		criteria.left = new String[]{""};
		criteria.right = new String[]{""};
		criteria.operator = Relation.Equal;
		criteria.valid = true;
		return criteria;
	}

	public static QueryCriteria of(String[] left, String[] right, Relation operator) {
		return new QueryCriteria(left, right, operator);
	}

	// access

	public String[] getLeft() {
		return left;
	}

	public String[] getRight() {
		return right;
	}

	public Relation getOperator() {
		return operator;
	}

	public Boolean getValid() {
		return valid;
	}

	// construction

	private QueryCriteria() {
		valid = false;
	}

	private QueryCriteria(String[] left, String[] right, Relation operator) {
		this.left = left;
		this.right = right;
		this.operator = operator;
		valid = true;
	}
}
