/*
 * Two equation task grades, each constructed with a fixed int value.
 */
package geometry;

public enum EquationGrade {
	FirstAndSecondGrade(1000), FirstAndSecondGradeWithParameter(2000);
	
	private int value = 0;
	
	EquationGrade(int val) {
		value = val;
	}
}
