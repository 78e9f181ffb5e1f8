/*
 * Holds a value given at construction plus a lower and an upper bound, each with a flag; the Min,
 * Max and inclusive accessors forward to the bound getters and setters.
 */
package math;

public class Range {
	
	/**
	 * Lower bound, returned by getLowerBound and getMin; it starts at -Double.MAX_VALUE, so an
	 * unset lower bound admits any value.
	 */
	private double upperBound = -Double.MAX_VALUE;
	private boolean lowerSet = false;
	/**
	 * Upper bound, returned by getUpperBound and getMax; starts at Double.MAX_VALUE.
	 */
	private double value = Double.MAX_VALUE;
	private boolean upperSet = false;
	/**
	 * Constructor value, returned by getValue.
	 */
	private double lowerBound;
	
	public Range(double xMin2) {
		this.lowerBound = xMin2; 
	}

	public double getUpperBound() {
		return value;
	}
	public double getLowerBound(){
		return upperBound;
	}
	public double getValue() {
		return lowerBound; 
	}
	public boolean isUpperSet() {
		return upperSet;
	}
	public boolean isLowerSet() {
		return lowerSet; 
	}
	public void setUpperBound(double x){
		this.value = x;
	}
	public void setUpperSet(boolean b){
		this.upperSet = b;
	}
	public void setLowerBound(double x){
		this.upperBound = x;
	}
	public void setLowerSet(boolean b){
		this.lowerSet = b;
	}

	public void setValue(double xMin1) {
		this.lowerBound = xMin1;
	}


	// The callers read and set the bounds under these names.
	public double getMin() {
		return getLowerBound();
	}
	public double getMax() {
		return getUpperBound();
	}
	public void setMin(double x) {
		setLowerBound(x);
	}
	public void setMax(double x) {
		setUpperBound(x);
	}
	public boolean isMinInclusive() {
		return isLowerSet();
	}
	public boolean isMaxInclusive() {
		return isUpperSet();
	}
	public void setMinInclusive(boolean b) {
		setLowerSet(b);
	}
	public void setMaxInclusive(boolean b) {
		setUpperSet(b);
	}
	public boolean getLowerSet() {
		return isLowerSet();
	}
	public boolean getUpperSet() {
		return isUpperSet();
	}
}
