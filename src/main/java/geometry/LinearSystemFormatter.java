package geometry;

import app.formula.ArgumentTable;
import app.formula.ExpressionFormatter;
import app.formula.FormatState;
import app.formula.MeasureKind;
import app.formula.Relation;
import math.CompositeExpression.Operator;
import math.ExprTags;
import math.FormatSpan.FormatMode;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import i18n.Messages;

/**
 * Formatter for linear system equations
 */
public class LinearSystemFormatter extends ExpressionFormatter {

	public enum Variable {
		Main, X, Y, Z,
	}
	
	private String xName, yName, zName, xValues[], yValues[], zValues[];
	private ArgumentTable matrix;
	private boolean altForm;
	
	/**
	 * The names and value tokens are set here. The W symbol table is not built until it is first
	 * needed.
	 */
	public LinearSystemFormatter(ArgumentTable model, LinkedHashMap cache, boolean altForm) {
		this.model = model; this.cache = cache;
		this.altForm = altForm;
		initNames();
	}

	/**
	 * Builds the term table for a system of up to three equations. Row k holds aₖ, bₖ, cₖ, dₖ,
	 * keyed by TermType ordinal. The z column and the whole third row are marked optional; they
	 * are required only when optionalZ is false. The other terms are always present.
	 */
	public static ArgumentTable buildCoefficientMatrix(boolean optionalZ) {
		ArgumentTable model = new ArgumentTable();
		model.putTokensWithDefault(TermType.CoefficientX1.ordinal(), new String[] {Messages.get("a₁")},
				ColorPalette.getOrange(), MeasureKind.First);
		model.putTokensWithDefault(TermType.CoefficientY1.ordinal(), new String[] {Messages.get("b₁")},
				ColorPalette.getLightBlue(), MeasureKind.First);
		model.putOptionalTokens(TermType.CoefficientZ1.ordinal(), new String[] {Messages.get("c₁")},
				ColorPalette.getLightGreen(), MeasureKind.First, !optionalZ);
		model.putTokensWithDefault(TermType.Constant1.ordinal(), new String[] {Messages.get("d₁")},
				ColorPalette.getSecondaryColor(), MeasureKind.First);

		model.putTokensWithDefault(TermType.CoefficientX2.ordinal(), new String[] {Messages.get("a₂")},
				ColorPalette.getOrange(), MeasureKind.Second);
		model.putTokensWithDefault(TermType.CoefficientY2.ordinal(), new String[] {Messages.get("b₂")},
				ColorPalette.getLightBlue(), MeasureKind.Second);
		model.putOptionalTokens(TermType.CoefficientZ2.ordinal(), new String[] {Messages.get("c₂")},
				ColorPalette.getLightGreen(), MeasureKind.Second, !optionalZ);
		model.putTokensWithDefault(TermType.Constant2.ordinal(), new String[] {Messages.get("d₂")},
				ColorPalette.getSecondaryColor(), MeasureKind.Second);

		model.putOptionalTokens(TermType.CoefficientX3.ordinal(), new String[] {Messages.get("a₃")},
				ColorPalette.getOrange(), MeasureKind.Third, !optionalZ);
		model.putOptionalTokens(TermType.CoefficientY3.ordinal(), new String[] {Messages.get("b₃")},
				ColorPalette.getLightBlue(), MeasureKind.Third, !optionalZ);
		model.putOptionalTokens(TermType.CoefficientZ3.ordinal(), new String[] {Messages.get("c₃")},
				ColorPalette.getLightGreen(), MeasureKind.Third, !optionalZ);
		model.putOptionalTokens(TermType.Constant3.ordinal(), new String[] {Messages.get("d₃")},
				ColorPalette.getSecondaryColor(), MeasureKind.Third, !optionalZ);
		return model;
	}

	/**
	 * Builds "symbol = determinant" for a 3×3 system. With lines false the determinant is a
	 * bracketed matrix; with lines true it is the expanded Sarrus sum on two rows. Each null
	 * argument stays symbolic.
	 */
	private FormatState formatEntryCore(int variable, MathNode x1, MathNode y1, MathNode z1,	MathNode x2, MathNode y2, MathNode z2, MathNode x3, MathNode y3, MathNode z3, boolean lines) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		TermType xt1 = null, xt2 = null, xt3 = null, yt1 = null, yt2 = null, yt3 = null, zt1 = null, zt2 = null, zt3 = null;
		// Cramer's rule: for X, Y or Z the matching coefficient column is replaced by the
		// constants d₁..d₃; Main keeps all coefficients. Any other ordinal leaves every term null,
		// and the first ordinal() call below throws NullPointerException.
		if (variable == LinearSystemFormatter.Variable.Main.ordinal()) {
			xt1 = TermType.CoefficientX1; xt2 = TermType.CoefficientX2; xt3 = TermType.CoefficientX3; 
			yt1 = TermType.CoefficientY1; yt2 = TermType.CoefficientY2; yt3 = TermType.CoefficientY3;
			zt1 = TermType.CoefficientZ1; zt2 = TermType.CoefficientZ2; zt3 = TermType.CoefficientZ3;
		} else if (variable == LinearSystemFormatter.Variable.X.ordinal()) {
			xt1 = TermType.Constant1; xt2 = TermType.Constant2; xt3 = TermType.Constant3; 
			yt1 = TermType.CoefficientY1; yt2 = TermType.CoefficientY2; yt3 = TermType.CoefficientY3;
			zt1 = TermType.CoefficientZ1; zt2 = TermType.CoefficientZ2; zt3 = TermType.CoefficientZ3;
		} else if (variable == LinearSystemFormatter.Variable.Y.ordinal()) {
			xt1 = TermType.CoefficientX1; xt2 = TermType.CoefficientX2; xt3 = TermType.CoefficientX3; 
			yt1 = TermType.Constant1; yt2 = TermType.Constant2; yt3 = TermType.Constant3;
			zt1 = TermType.CoefficientZ1; zt2 = TermType.CoefficientZ2; zt3 = TermType.CoefficientZ3;
		} else if (variable == LinearSystemFormatter.Variable.Z.ordinal()) {
			xt1 = TermType.CoefficientX1; xt2 = TermType.CoefficientX2; xt3 = TermType.CoefficientX3; 
			yt1 = TermType.CoefficientY1; yt2 = TermType.CoefficientY2; yt3 = TermType.CoefficientY3;
			zt1 = TermType.Constant1; zt2 = TermType.Constant2; zt3 = TermType.Constant3;
		}
		if (!lines) {
			f.addTokens(getVariableSymbols(variable));
			f.addToken(" = ");
			f.addToken("<matrix>");
			f.addToken("<row>");
			f.addTokenWith("<col>", xt1.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", yt1.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", zt1.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<row>");
			f.addTokenWith("<col>", xt2.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", yt2.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", zt2.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<row>");
			f.addTokenWith("<col>", xt3.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", yt3.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", zt3.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<\\matrix>");
		} else {
			f.addTokens(getVariableSymbols(variable));
			f.addToken(" = ");
			f.addToken("<lines>");
			f.addToken("<row>");
			f.addTokenWith("<col>", xt1.ordinal(), FormatMode.NotDisplay);
			// Sarrus expansion, positive diagonals: x1·y2·z3 + y1·z2·x3 + z1·x2·y3. The Variable
			// swap above makes the same token order give the main or a substituted determinant.
			f.addTokenWith("*", yt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", zt3.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" + ", yt1.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", zt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", xt3.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" + ", zt1.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", xt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", yt3.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<row>");
			f.addToken("<col>");
			// Sarrus negative diagonals: x3·y2·z1 + y3·z2·x1 + z3·x2·y1, each subtracted. Together
			// with the row above this is the full 3×3 determinant.
			f.addTokenWith(" - ", xt3.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", yt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", zt1.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" - ", yt3.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", zt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", xt1.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" - ", zt3.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", xt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", yt1.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<\\lines>");
		}
		
		// Values stay null when no node is given, so the output shows the symbolic coefficient
		// tokens. Otherwise only the given nodes replace their term. They are keyed by the term
		// mapped for this variable, so x1 lands on Constant1 when variable is X.
		HashMap values = null;
		if (x1 != null || y1 != null || z1 != null || x2 != null || y2 != null || z2 != null ||
				x3 != null || y3 != null || z3 != null) {
			values = new HashMap();
			if (x1 != null)
				values.put(xt1.ordinal(), x1);
			if (y1 != null)
				values.put(yt1.ordinal(), y1);
			if (z1 != null)
				values.put(zt1.ordinal(), z1);
			if (x2 != null)
				values.put(xt2.ordinal(), x2);
			if (y2 != null)
				values.put(yt2.ordinal(), y2);
			if (z2 != null)
				values.put(zt2.ordinal(), z2);
			if (x3 != null)
				values.put(xt3.ordinal(), x3);
			if (y3 != null)
				values.put(yt3.ordinal(), y3);
			if (z3 != null)
				values.put(zt3.ordinal(), z3);
		}
		FormatState state = f.buildResult(values, false);
		return state;
	}

	/**
	 * Builds the 2×2 counterpart of formatEntryCore, either as a matrix or as the expanded x1·y2 −
	 * x2·y1 form.
	 */
	private FormatState formatPartialEntryCore(int variable, MathNode x1, MathNode y1, MathNode x2, MathNode y2, boolean lines) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		TermType xt1 = null, xt2 = null, yt1 = null, yt2 = null;
		// Two-variable Cramer's rule. There is no Z branch here, so Variable.Z or any unknown
		// ordinal leaves the terms null and throws on the first ordinal() call.
		if (variable == LinearSystemFormatter.Variable.Main.ordinal()) {
			xt1 = TermType.CoefficientX1; xt2 = TermType.CoefficientX2; 
			yt1 = TermType.CoefficientY1; yt2 = TermType.CoefficientY2;
			
		} else if (variable == LinearSystemFormatter.Variable.X.ordinal()) {
			xt1 = TermType.Constant1; xt2 = TermType.Constant2; 
			yt1 = TermType.CoefficientY1; yt2 = TermType.CoefficientY2;
		} else if (variable == LinearSystemFormatter.Variable.Y.ordinal()) {
			xt1 = TermType.CoefficientX1; xt2 = TermType.CoefficientX2; 
			yt1 = TermType.Constant1; yt2 = TermType.Constant2;
		}
		f.addTokens(getVariableSymbols(variable));

		if (!lines) {
			f.addToken(" = ");
			f.addToken("<matrix>");
			f.addToken("<row>");
			f.addTokenWith("<col>", xt1.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", yt1.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<row>");
			f.addTokenWith("<col>", xt2.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addTokenWith("<col>", yt2.ordinal(), FormatMode.NotDisplay);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
			f.addToken("<\\matrix>");
		} else {
			// 2×2 determinant x1·y2 − x2·y1. The " = " token carries x1 so that x1 is the first
			// value shown after the symbol.
			f.addTokenWith(" = ", xt1.ordinal(), FormatMode.NotDisplay);
			f.addTokenWith("*", yt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith(" - ", xt2.ordinal(), FormatMode.IfNotSimpleOrRoot);
			f.addTokenWith("*", yt1.ordinal(), FormatMode.IfNotSimpleOrRoot);
		}
		HashMap values = null;
		if (x1 != null || y1 != null || x2 != null || y2 != null) {
			values = new HashMap();
			if (x1 != null)
				values.put(xt1.ordinal(), x1);
			if (y1 != null)
				values.put(yt1.ordinal(), y1);
			if (x2 != null)
				values.put(xt2.ordinal(), x2);
			if (y2 != null)
				values.put(yt2.ordinal(), y2);
		}
		FormatState state = f.buildResult(values, false);
		return state;
	}

	/**
	 * Maps Result term ordinals to the determinant of the matching Variable. Returns null for
	 * anything else.
	 */
	private String[] getResultSymbols(int variable) {
		if (variable == TermType.ResultX.ordinal())
			return getVariableSymbols(LinearSystemFormatter.Variable.X.ordinal());
		if (variable == TermType.ResultY.ordinal())
			return getVariableSymbols(LinearSystemFormatter.Variable.Y.ordinal());
		if (variable == TermType.ResultZ.ordinal())
			return getVariableSymbols(LinearSystemFormatter.Variable.Z.ordinal());
		return null;
	}
	
	/**
	 * Built lazily by getVariableSymbols. It uses the current x/y/z value tokens, so setters
	 * called after the first symbol lookup do not change W's subscripts.
	 */
	private void initMatrix() {
		matrix  = new ArgumentTable();
		
		matrix.putTokens(LinearSystemFormatter.Variable.Main.ordinal(), new String[] {Messages.get("W")});
		
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addToken(Messages.get("W"));
		f.addToken(ExprTags.subStart);
		f.addTokens(getXValues());
		f.addToken(ExprTags.subEnd);
		String[] wX = f.build().getLines();
		matrix.putTokensWithTransparency(LinearSystemFormatter.Variable.X.ordinal(), wX, ColorPalette.getBlue());
		
		f = new math.ExpressionFormatter(model);
		f.addToken(Messages.get("W"));
		f.addToken(ExprTags.subStart);
		f.addTokens(getYValues());
		f.addToken(ExprTags.subEnd);
		String[] wY = f.build().getLines();
		matrix.putTokensWithTransparency(LinearSystemFormatter.Variable.Y.ordinal(), wY, ColorPalette.getBlue());
		
		f = new math.ExpressionFormatter(model);
		f.addToken(Messages.get("W"));
		f.addToken(ExprTags.subStart);
		// The z value tokens can be nulled through setZValues. Without them the subscript falls
		// back to a literal "3".
		if (getZValues() != null)
			f.addTokens(getZValues());
		else
			f.addToken("3");
		f.addToken(ExprTags.subEnd);
		String[] wZ = f.build().getLines();
		// W_z is optional. It is marked present only when altForm is false, which mirrors how
		// buildCoefficientMatrix treats the third equation and z column.
		matrix.putOptionalTokens(LinearSystemFormatter.Variable.Z.ordinal(), wZ, ColorPalette.getBlue(),
				MeasureKind.Undefined, !altForm);
	}
	
	private void initNames() {
		xName = "x";
		xValues = ExprTags.wrapColor(ColorPalette.getRed(), new String[] { "x" });
		yName = "y";
		yValues = ExprTags.wrapColor(ColorPalette.getRed(), new String[] { "y" });
		zName = "z";
		zValues = ExprTags.wrapColor(ColorPalette.getRed(), new String[] { "z" });
	}
	
	/**
	 * Sets the x values for this formatter
	 * 
	 * @param values the x values
	 */
	public void setXValues(String[] values) {
		this.xValues = values;
	}

	/**
	 * Sets the x name for this formatter
	 * 
	 * @param name the x name
	 */
	public void setXName(String name) {
		this.xName = name;
	}

	/**
	 * Sets the y values for this formatter
	 * 
	 * @param values the y values
	 */
	public void setYValues(String[] values) {
		this.yValues = values;
	}

	/**
	 * Sets the y name for this formatter
	 * 
	 * @param name the y name
	 */
	public void setYName(String name) {
		this.yName = name;
	}
	
	/**
	 * Sets the z values for this formatter
	 * 
	 * @param values the z values
	 */
	public void setZValues(String[] values) {
		this.zValues = values;
	}
	
	/**
	 * Sets the z name for this formatter
	 * 
	 * @param name the z name
	 */
	public void setZName(String name) {
		this.zName = name;
	}
	
	/**
	 * Formats a pair of two equations
	 * 
	 * @param first one equation
	 * @param second other equation
	 * @return the formatted result
	 */
	public FormatState formatEquationPair(String[] first, String[] second) {
		return formatEquationPairHline(first, second, false);
	}
	
	/**
	 * Formats a pair of two equations with optional horizontal line
	 * 
	 * @param first one equation
	 * @param second other equation
	 * @param hline horizontal line
	 * @return the formatted result
	 */
	public FormatState formatEquationPairHline(String[] first, String[] second, boolean hline) {
		return formatEquationTripleHline(first, second, null, hline);
	}

	/**
	 * Formats a triple of equations
	 * 
	 * @param first one equation
	 * @param second other equation
	 * @param third third equation
	 * @return the formatted result
	 */
	public FormatState formatEquationTriple(String[] first, String[] second, String[] third) {
		return formatEquationTripleHline(first, second, third, false);
	}
	
	/**
	 * Formats a triple of equation with optional horizontal line
	 * 
	 * @param first one equation
	 * @param second other equation
	 * @param third third equation
	 * @param hline horizontal line
	 * @return the formatted result
	 */
	public FormatState formatEquationTripleHline(String[] first, String[] second, String[] third, boolean hline) {
		return formatEquationBlock(first, second, third, hline, false);
	}
	
	/**
	 * Formats a block of equations
	 * 
	 * @param first one equation
	 * @param second other equation
	 * @param third third equation
	 * @param hline horizontal line
	 * @param hlineless show '-' instead of '+'
	 * @return the formatted result
	 */
	public FormatState formatEquationBlock(String[] first, String[] second, String[] third, boolean hline, boolean hlineless) {
		// hline wraps the block in a line whose phrase is "-" when hlineless is true, and "+"
		// otherwise. A null third equation gives a two-row block.
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		if (hline) {
			f.addToken("<hline>");
			f.addToken("<hlinephrase>");
			if (hlineless)
				f.addToken("-");
			else
				f.addToken("+");
			f.addToken("<\\hlinephrase>");
		}
		f.addToken("<equations>");
		f.addToken("<row>");
		f.addToken("<col>");
		f.addTokens(first);
		f.addToken("<\\col>");
		f.addToken("<\\row>");
		f.addToken("<row>");
		f.addToken("<col>");
		f.addTokens(second);
		f.addToken("<\\col>");
		f.addToken("<\\row>");

		if (third != null) {
			f.addToken("<row>");
			f.addToken("<col>");
			f.addTokens(third);
			f.addToken("<\\col>");
			f.addToken("<\\row>");
		}
		f.addToken("<\\equations>");
		
		if (hline) {
			f.addToken("<\\hline>");
		}
		
		return f.build(null);
	}

	/**
	 * Formats a partial matrix entry
	 * 
	 * @param variable the variable for which the matrix is formatted
	 * @return the formatted result
	 */
	public FormatState formatPartialMatrixEntry(int variable) {
		return formatPartialMatrixEntryWithValues(variable, null, null, null, null);
	}
	
	/**
	 * Formats a partial matrix entry with specified values
	 * 
	 * @param variable the variable for which the matrix is formatted
	 * @param x1 coefficient x1
	 * @param y1 coefficient y1
	 * @param x2 coefficient x2
	 * @param y2 coefficient y2
	 * @return the formatted result
	 */
	public FormatState formatPartialMatrixEntryWithValues(int variable, MathNode x1, MathNode y1, MathNode x2, MathNode y2) {
		return formatPartialEntryCore(variable, x1, y1, x2, y2, false);
	}
	
	/**
	 * Formats a matrix entry
	 * 
	 * @param variable the variable for which the matrix is formatted
	 * @return the formatted result
	 */
	public FormatState formatMatrixEntry(int variable) {
		return formatMatrixEntryWithValues(variable, null, null, null, null, null, null, null, null, null);
	}
	
	/**
	 * Formats a matrix entry with given values
	 * 
	 * @param variable the variable for which the matrix is formatted
	 * @param x1 coefficient x1
	 * @param y1 coefficient y1
	 * @param z1 coefficient z1
	 * @param x2 coefficient x2
	 * @param y2 coefficient y2
	 * @param z2 coefficient z2
	 * @param x3 coefficient x3
	 * @param y3 coefficient y3
	 * @param z3 coefficient z3
	 * @return the formatted result
	 */
	public FormatState formatMatrixEntryWithValues(int variable, MathNode x1, MathNode y1, MathNode z1,	MathNode x2, MathNode y2, MathNode z2, MathNode x3, MathNode y3, MathNode z3) {
		return formatEntryCore(variable, x1, y1, z1, x2, y2, z2, x3, y3, z3, false);
	}

	/**
	 * Formats a line 
	 * 
	 * @param variable the variable for which the lines format is generated
	 * @return the formatted result
	 */
	public FormatState formatLinesEntry(int variable) {
		return formatLinesEntryWithValues(variable, null, null, null, null, null, null, null, null, null);
	}
	
	/**
	 * Formats a line with specified values
	 * 
	 * @param variable the variable for which the lines format is generated
	 * @param x1 coefficient x1
	 * @param y1 coefficient y1
	 * @param z1 coefficient z1
	 * @param x2 coefficient x2
	 * @param y2 coefficient y2
	 * @param z2 coefficient z2
	 * @param x3 coefficient x3
	 * @param y3 coefficient y3
	 * @param z3 coefficient z3
	 * @return the formatted result
	 */
	public FormatState formatLinesEntryWithValues(int variable, MathNode x1, MathNode y1, MathNode z1,	MathNode x2, MathNode y2, MathNode z2, MathNode x3, MathNode y3, MathNode z3) {
		return formatEntryCore(variable, x1, y1, z1, x2, y2, z2, x3, y3, z3, true);
	}

	/**
	 * Formats a line partial matrix
	 * 
	 * @param variable the variable for which the lines format is generated
	 * @return the formatted result
	 */
	public FormatState formatPartialLinesEntry(int variable) {
		return formatPartialLinesEntryWithValues(variable, null, null, null, null);
	}
	
	/**
	 * Formats a line partial matrix with given values
	 * 
	 * @param variable the variable for which the lines format is generated
	 * @param x1 coefficient x1
	 * @param y1 coefficient y1
	 * @param x2 coefficient x2
	 * @param y2 coefficient y2
	 * @return the formatted result
	 */
	public FormatState formatPartialLinesEntryWithValues(int variable, MathNode x1, MathNode y1, MathNode x2, MathNode y2) {
		return formatPartialEntryCore(variable, x1, y1, x2, y2, true);
	}

	/**
	 * Returns the determinant symbols for the given variable, building them on first use
	 * 
	 * @param variable the variable ordinal
	 * @return the determinant symbols
	 */
	public String[] getVariableSymbols(int variable) {
		if (this.matrix == null)
			initMatrix();
		return this.matrix.getTokens(variable);
	}
	
	/**
	 * Formats a variable value division
	 * 
	 * @param xValue the value of x coefficient
	 * @param yValue the value of y coefficient
	 * @param zValue the value of z coefficient
	 * @param op the operator used for the result
	 * @return the formatted result
	 */
	public FormatState formatDivisionEntry(MathNode xValue, MathNode yValue, MathNode zValue, Operator op) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		TermType xt = TermType.CoefficientX1, yt = TermType.CoefficientY1, zt = TermType.CoefficientZ1;

		// The x and y entries reuse the row-1 coefficient slots only as placeholders for the given
		// values, so the output reads "x = y" when z is omitted.
		f.addTokenWith("", xt.ordinal(), FormatMode.NotDisplay);
		f.addTokenWith(" = ", yt.ordinal(), FormatMode.NotDisplay);
		// Shows the "// op z" part only when z is given and is not numerically 1, so dividing or
		// multiplying by 1 is left out. Because zt is always CoefficientZ1, z must be registered
		// in the model for this to work.
		if (zValue != null && !MathUtils.nearlyEquals(zValue.getValue(), 1d)) {
			f.addToken(" ");
			f.addToken("//");
			f.addTokenWith((op == Operator.Division) ? ":" : "*", zt.ordinal(), FormatMode.IfNotSimpleOrRoot);
		}
		HashMap values = null;
		// Null values mean every slot prints its symbolic token.
		if (xValue == null && yValue == null && zValue == null) {
			values = null;
		} else {
			values = new HashMap();
			if (xValue != null)
				values.put(xt.ordinal(), xValue);
			if (yValue != null)
				values.put(yt.ordinal(), yValue);
			if (zValue != null)
				values.put(zt.ordinal(), zValue);
		}
		FormatState state = f.build(values);
		return state;
	}

	/**
	 * Returns the x values
	 * 
	 * @return the x values
	 */
	public String[] getXValues() {
		return xValues;
	}

	/**
	 * Returns the x name
	 * 
	 * @return the x name
	 */
	public String getXName() {
		return xName;
	}

	/**
	 * Builds the condition W = 0 ∧ W_x = 0 ∧ W_y = 0. When awayFromZero is true it also adds ∧ W_z
	 * = 0, giving the three-variable case.
	 */
	public FormatState formatDeterminantZero(boolean awayFromZero) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addToken(Messages.get("Dla "));
		f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.Main.ordinal()));
		f.addToken("=");
		f.addToken("0 ");
		f.addToken(SolutionSet.intersectSymbol);
		f.addToken(" ");
		f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.X.ordinal()));
		f.addToken("=");
		f.addToken("0 ");
		f.addToken(SolutionSet.intersectSymbol);
		f.addToken(" ");
		f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.Y.ordinal()));
		f.addToken("=");
		f.addToken("0 ");
		if (awayFromZero) {
			f.addToken(SolutionSet.intersectSymbol);
			f.addToken(" ");
			f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.Z.ordinal()));
			f.addToken("=");
			f.addToken("0 ");
		}
		return f.build(null);
	}

	public FormatState formatCoefficientEquation(int equationNo, boolean awayFromZero) {
		return formatCoefficientEquationWithValues(equationNo, awayFromZero, null, null, null, null);
	}
	
	public FormatState formatCoefficientEquationWithValues(int equationNo, boolean awayFromZero, MathNode xValue, MathNode yValue, MathNode zValue, MathNode cValue) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		TermType xt, yt, zt, ct;
		// Any equationNo other than 1 or 2 falls through to the third equation, so 0 or 4 is not
		// rejected.
		if (equationNo == 1) {
			xt = TermType.CoefficientX1;
			yt = TermType.CoefficientY1;
			zt = TermType.CoefficientZ1;
			ct = TermType.Constant1;
		} else if (equationNo == 2) {
			xt = TermType.CoefficientX2;
			yt = TermType.CoefficientY2;
			zt = TermType.CoefficientZ2;
			ct = TermType.Constant2;
		} else {
			xt = TermType.CoefficientX3;
			yt = TermType.CoefficientY3;
			zt = TermType.CoefficientZ3;
			ct = TermType.Constant3;
		}
		f.addTokenWith("", xt.ordinal(), FormatMode.NotDisplay);
		f.addTokens(getXValues());
		f.addTokenWith(" + ", yt.ordinal(), FormatMode.NotDisplay);
		f.addTokens(getYValues());
		// The z term and its value appear only when awayFromZero is true. A given zValue is
		// ignored otherwise, in both the tokens and the values map.
		if (awayFromZero) {
			f.addTokenWith(" + ", zt.ordinal(), FormatMode.NotDisplay);
			f.addTokens(getZValues());
		}
		f.addTokenWith(" = ", ct.ordinal(), FormatMode.NotDisplay);
		
		HashMap values = null;
		// zValue counts only when the z term is shown; the values map follows the same rule.
		if (xValue == null && yValue == null && (zValue == null || !awayFromZero) && cValue == null) {
			values = null;
		} else {
			values = new HashMap();
			if (xValue != null)
				values.put(xt.ordinal(), xValue);
			if (yValue != null)
				values.put(yt.ordinal(), yValue);
			if (zValue != null && awayFromZero)
				values.put(zt.ordinal(), zValue);
			if (cValue != null)
				values.put(ct.ordinal(), cValue);
		}
		FormatState state = f.build(values);
		return state;
	}

	/**
	 * Builds W = 0 ∧ (W_x ≠ 0 ∨ W_y ≠ 0 [∨ W_z ≠ 0]). The closing parenthesis is added after the
	 * optional z term, so it always wraps the whole alternative.
	 */
	public FormatState formatNonZeroCondition(boolean awayFromZero) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addToken(Messages.get("Dla "));
		f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.Main.ordinal()));
		f.addToken("=");
		f.addToken("0 ");
		f.addToken(SolutionSet.intersectSymbol);
		f.addToken("(");
		f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.X.ordinal()));
		f.addToken(ExpressionFormatter.relationSymbol(Relation.NotEqual));
		f.addToken("0 ");
		f.addToken(SolutionSet.unionSymbol);
		f.addToken(" ");
		f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.Y.ordinal()));
		f.addToken(ExpressionFormatter.relationSymbol(Relation.NotEqual));
		f.addToken("0 ");
		if (awayFromZero) {
			f.addToken(SolutionSet.unionSymbol);
			f.addToken(" ");
			f.addTokens(getVariableSymbols(LinearSystemFormatter.Variable.Z.ordinal()));
			f.addToken(ExpressionFormatter.relationSymbol(Relation.NotEqual));
			f.addToken("0 ");
		}
		f.addToken(")");
		return f.build(null);
	}

	/**
	 * Returns the y values
	 * 
	 * @return the y values
	 */
	public String[] getYValues() {
		return yValues;
	}

	/**
	 * Returns the y name
	 * 
	 * @return the y name
	 */
	public String getYName() {
		return yName;
	}

	/**
	 * Returns the z values
	 * 
	 * @return the z values
	 */
	public String[] getZValues() {
		return zValues;
	}

	/**
	 * Returns the z name
	 * 
	 * @return the z name
	 */
	public String getZName() {
		return zName;
	}
	
	/**
	 * Produces "x = W_x / W" using symbols only. For a variable that is not a Result ordinal, both
	 * getResultValues and getResultSymbols return null.
	 */
	public FormatState formatResultAssignment(int variable) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addTokens(getResultValues(variable));
		f.addToken(" = ");
		f.addToken(ExprTags.fractionStart);
		f.addToken(ExprTags.counterStart);
		f.addTokens(getResultSymbols(variable));
		f.addToken(ExprTags.counterEnd);
		f.addToken(ExprTags.denominatorStart);
		f.addTokens(getVariableSymbols(Variable.Main.ordinal()));
		f.addToken(ExprTags.denominatorEnd);
		f.addToken(ExprTags.fractionEnd);
		return f.build(null);
	}
	
	/**
	 * Same shape as formatResultAssignment, but with computed nodes in place of the symbols. num
	 * and denom must be non-null, since toStrings is called on both.
	 */
	public FormatState formatResultAssignmentWithValues(int variable, MathNode num, MathNode denom) {
		math.ExpressionFormatter f = new math.ExpressionFormatter(model);
		f.addTokens(getResultValues(variable));
		f.addToken(" = ");
		f.addToken(ExprTags.fractionStart);
		f.addToken(ExprTags.counterStart);
		f.addTokens(num.toStrings());
		f.addToken(ExprTags.counterEnd);
		f.addToken(ExprTags.denominatorStart);
		f.addTokens(denom.toStrings());
		f.addToken(ExprTags.denominatorEnd);
		f.addToken(ExprTags.fractionEnd);
		return f.build(null);
	}
	
	/**
	 * Takes TermType Result ordinals, unlike getVariableSymbols, which takes Variable ordinals.
	 */
	public String[] getResultValues(int variable) {
		if (variable == TermType.ResultX.ordinal())
			return getXValues();
		if (variable == TermType.ResultY.ordinal())
			return getYValues();
		if (variable == TermType.ResultZ.ordinal())
			return getZValues();
		return null;
	}
}
