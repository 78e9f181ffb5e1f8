/*
 * Holds three optional expression slots with checks for whether any or all of them are set;
 * passing true to either check leaves the third slot out.
 */
package geometry;

import math.MathNode;

public class TermTriple {
	private MathNode first, second, third;

	public TermTriple() { }

	public TermTriple( MathNode first, MathNode second, MathNode third ) {
		setAll( first, second, third );
	}

	public void reset() {
		setAll( null, null, null );
	}

	public MathNode getFirst( ) {
		return first;
	}

	public MathNode getSecond( ) {
		return second;
	}

	public MathNode getThird( ) {
		return third;
	}

	/**
	 * hasAny is true once some checked slot is set, isComplete only when no checked slot is null;
	 * on an empty triple both return false.
	 */
	public boolean hasAny( boolean ignoreThird ) {
		if ( first != null ) return true;
		if ( second != null ) return true;
		if ( !ignoreThird && third != null ) return true;
		return false;
	}

	public boolean isComplete( boolean ignoreThird ) {
		if ( first == null ) return false;
		if ( second == null ) return false;
		if ( !ignoreThird && third == null ) return false;
		return true;
	}

	public void setAll( MathNode first, MathNode second, MathNode third ) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public void setFirst( MathNode first ) {
		this.first = first;
	}

	public void setSecond( MathNode second ) {
		this.second = second;
	}

}
