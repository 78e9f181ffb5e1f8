package app.triangle2;

import app.formula.Diagnostics;
import app.math.units.Hint;
import app.math.units.HintFactory;
import app.math.units.TheoremKind;
import math.CompositeExpression;
import math.ExprTags;
import math.FractionExpression;
import math.LineList;
import math.MathLine;
import math.MathNode;
import math.MathUtils;
import math.Range;
import math.TrigFunction;
import i18n.Messages;
import java.util.ArrayList;
import java.util.Arrays;

public class TrapezoidSolver extends AbstractFormula {
    private TriangleSolver2 alphaTriangle; // trójkąt z przekątnej 2 oraz boków a i c
    private TriangleSolver2 betaTriangle; // trójkąt z przekątnej 1 oraz boków a i d

    private TrapezoidFormulas2 shape; // glowne wzory
    private TriangleFormulas2 altCalculator2;
    private TrapezoidFormulas2 altCalculator;
    private ShapeType trapezoidType;
    private TriangleKind kind2;

    private QuadrilateralProperty currentSide;
    private MathNode sideA;
    private MathNode sideB;
    private MathNode sideC;
    private MathNode sideD;
    private MathNode alpha;
    private MathNode beta;
    private MathNode segmentX;
    private MathNode segmentY;
    private MathNode height;
    private MathNode diagonal1;
    private MathNode diagonal2;

    public ShapeType getShape() {
        return  this.trapezoidType;
    }

    @Override
    public void clear() {
        sideA = null;
        sideB = null;
        sideC = null;
        sideD = null;
        diagonal1 = null;
        diagonal2 = null;
        initialValueAlt = null;
        inputValue = null;
        // For a right trapezoid, alpha and segmentX are kept across a clear, because the right
        // angle belongs to the shape and not to the user's input.
        if ( this.trapezoidType !=  ShapeType.RightTrapezoid ) alpha = null;
        beta = null;
        height = null;
        if ( this.trapezoidType != ShapeType.RightTrapezoid ) segmentX = null;
        segmentY = null;
        currentSide = null;
        super.clear();
    }

    private enum TriangleKind { Right, Isosceles }

    /**
     * Picks the formula set for the values known so far. A right trapezoid always keeps its set
     * and returns true. A general trapezoid is checked for signs of a special case: equal base
     * angles, equal legs, equal projections or equal diagonals select the isosceles set, and a
     * right angle, a leg equal to the height or a zero projection selects the right set. The first
     * match wins, so the isosceles checks take priority over the right-angle checks.
     */
    public boolean selectAlternative() {
        if ( this.trapezoidType == ShapeType.RightTrapezoid ) return true;
        if ( this.trapezoidType == ShapeType.Trapezoid) {
            this.kind2 = null;
            // Equal angles count as isosceles only if both are nonzero; otherwise two zero angles
            // would be read as a special shape.
            if ( alpha != null && beta != null && MathUtils.nearlyEquals( alpha.getValue(), beta.getValue() ) && !MathUtils.nearlyEquals( alpha.getValue(), 0.0 ) && !MathUtils.nearlyEquals( beta.getValue(), 0.0 ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            if ( sideC != null && sideD != null && MathUtils.nearlyEquals( sideC.getValue(), sideD.getValue() ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            if ( segmentX != null && segmentY != null && MathUtils.nearlyEquals( segmentX.getValue(), segmentY.getValue() ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            if ( diagonal1 != null && diagonal2 != null && MathUtils.nearlyEquals( diagonal1.getValue(), diagonal2.getValue() ) ) {
                this.kind2 = TriangleKind.Isosceles;
                shape = new TrapezoidFormulas( TrapezoidFormulas.buildTable(true) );
                return true;
            }
            // A 90-degree beta, a leg d equal to the height, or a zero segmentY all mean the right
            // angle is at beta.
            if ( beta != null && MathUtils.nearlyEquals( beta.getValue(), 90.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Beta, Trapezoid.buildTable(QuadrilateralProperty.Beta, true) );
                return true;
            }
            if ( sideD != null && height != null && MathUtils.nearlyEquals( sideD.getValue(), height.getValue() ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Beta, Trapezoid.buildTable(QuadrilateralProperty.Beta, true) );
                return true;
            }
            if ( segmentY != null && MathUtils.nearlyEquals( segmentY.getValue(), 0.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Beta, Trapezoid.buildTable(QuadrilateralProperty.Beta, true) );
                return true;
            }
            // The same three signs on the alpha side, using leg c and segmentX, put the right
            // angle at alpha.
            if ( alpha != null && MathUtils.nearlyEquals( alpha.getValue(), 90.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Alpha, Trapezoid.buildTable(QuadrilateralProperty.Alpha, true) );
                return true;
            }
            if ( sideC != null && height != null && MathUtils.nearlyEquals( sideC.getValue(), height.getValue() ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Alpha, Trapezoid.buildTable(QuadrilateralProperty.Alpha, true) );
                return true;
            }
            if ( segmentX != null && MathUtils.nearlyEquals( segmentX.getValue(), 0.0 ) ) {
                this.kind2 = TriangleKind.Right;
                shape = new Trapezoid( QuadrilateralProperty.Alpha, Trapezoid.buildTable(QuadrilateralProperty.Alpha, true) );
                return true;
            }

            // If nothing matched and a special-case set is still installed from an earlier call,
            // the general formulas come back. Otherwise shape is left as it is. Returns false in
            // both cases.
            if ( shape instanceof Trapezoid || shape instanceof TrapezoidFormulas ) {
                // powrot do wzorów niezależnych od kształtu
                shape = altCalculator;
            }
        }
        return false;
    }

    public MathNode getAlpha() {
        return alpha;
    }

    public MathNode getBeta() {
        return beta;
    }

    public MathNode getDiagonal1() {
        return diagonal1;
    }

    public MathNode getDiagonal2() {
        return diagonal2;
    }

    public MathNode getHeight() {
        return height;
    }

    public MathNode getSegmentX() {
        return segmentX;
    }

    public MathNode getSegmentY() {
        return segmentY;
    }

    @Override
    public void setOrigin(MathNode origin) {
        // The old value is read before super.setOrigin replaces inputValue, so updateValue can
        // compare the old and new values of the Perimeter cell.
        MathNode old = inputValue;
        super.setOrigin(origin);
        updateValue( QuadrilateralProperty.Perimeter.ordinal(), inputValue, old );
    }

    @Override
    public void setInitialValueAlt(MathNode value) {
        // The old value is read before super.setInitialValueAlt replaces initialValueAlt, so
        // updateValue gets the previous value of the Area cell.
        MathNode old = initialValueAlt;
        super.setInitialValueAlt(value);
        updateValue( QuadrilateralProperty.Area.ordinal(), initialValueAlt, old );
    }

    @Override
    protected void recalculate() {
        prepareCalculation();
        // inputIds and outputIds are cloned so that growing the working list never changes the
        // solver's own input and output lists.
        ArrayList inputValues = (ArrayList) inputIds.clone();
        inputValues.addAll( (ArrayList) outputIds.clone() );
        boolean rec = false,  cont, outFound = false;
        do {
            rec = refreshIfChanged( rec, inputValues );
            cont = false;
            // Each pass first retries the property the caller asked for; once it is derived,
            // outFound stays true for the rest of the call, no other property is tried and cont
            // stays false, so the loop ends after that pass.
            if ( currentSide != null && deduceFact( currentSide, inputValues ) ) { // obliczenie wybranej wielkości kończy pętlę
                markOutput( currentSide.ordinal() );
                outFound = true;
            }
            // Every property is tried once per pass in a fixed order, with refreshIfChanged
            // between attempts so a value derived earlier in the pass can feed the next attempt.
            // Passes repeat while at least one property was derived, and stop at the first pass
            // that derives nothing.
            if ( !outFound ) { // obliczaj pozostałe wartości, dopóki którąś udaje się obliczyć
                if ( deduceFact( QuadrilateralProperty.Alpha, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.Alpha.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Beta, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.Beta.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideA, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideA.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideB, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideB.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideC, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideC.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SideD, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SideD.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SegmentX, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SegmentX.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.SegmentY, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.SegmentY.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Area, inputValues ) ) { cont = true; markOutput( QuadrilateralProperty.Area.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Perimeter, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Perimeter.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Height, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Height.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Diagonal1, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Diagonal1.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                if ( deduceFact( QuadrilateralProperty.Diagonal2, inputValues) ) { cont = true; markOutput( QuadrilateralProperty.Diagonal2.ordinal() ); }
                rec = refreshIfChanged( rec, inputValues );
                // Properties derived in this pass are added to the known set so that the next pass
                // can use them as inputs. The same ids may be added more than once.
                inputValues.addAll( (ArrayList) outputIds.clone() );
            }
        } while ( cont );
    }

    public MathNode getSideA() {
        return sideA;
    }

    public MathNode getSideB() {
        return sideB;
    }

    /**
     * Builds the lists of formulas to show. The shape-specific sets are listed only when the shape
     * type and the installed formula object agree. In every other case the general altCalculator
     * formulas are shown.
     */
    @Override
    public ArrayList getFlaggedList(){
        ArrayList chapters = new ArrayList<>();
        LineList list;
        if ( this.trapezoidType == ShapeType.RightTrapezoid && shape instanceof Trapezoid ) {
            list = new LineList();
            list.setTitle( Messages.translate("Wzory podstawowe") );
            list.append( new MathLine( shape.getPrimaryFormula() ) );
            list.append( new MathLine( shape.getSecondaryFormula() ) );
            chapters.add( list );

            list = new LineList();
            list.setTitle( Messages.translate("Wzory uzupełniające") );
            final Trapezoid rect = (Trapezoid) shape;
            list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SideA.ordinal() ) ) );
            list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SideB.ordinal() ) ) );
            // For a right trapezoid, only the projection on the side away from the right angle is
            // listed, since the other projection is zero.
            if ( rect.getRightAngle() == QuadrilateralProperty.Alpha )
                list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SegmentY.ordinal() ), 1 ) );
            else
                list.append( new MathLine( rect.relationFor( QuadrilateralProperty.SegmentX.ordinal() ), 1 ) );
            list.append( new MathLine( shape.getSupplementaryFormula() ) );
            chapters.add( list );
        }
        else if ( this.trapezoidType == ShapeType.IsoscelesTrapezoid && shape instanceof TrapezoidFormulas ){
            list = new LineList();
            list.setTitle( Messages.translate("Wzory podstawowe") );
            list.append( new MathLine( shape.getPrimaryFormula() ) );
            list.append( new MathLine( shape.getSecondaryFormula() ) );
            chapters.add( list );

            list = new LineList();
            list.setTitle( Messages.translate("Wzory uzupełniające") );
            final TrapezoidFormulas itr = (TrapezoidFormulas) shape;
            list.append( new MathLine( itr.formulaForIndex( QuadrilateralProperty.SideA.ordinal() ) ) );
            list.append( new MathLine( itr.formulaForIndex( QuadrilateralProperty.SideB.ordinal() ) ) );
            list.append( new MathLine( itr.formulaForIndex( QuadrilateralProperty.SegmentX.ordinal() ), 1 ) );
            list.append( new MathLine( itr.perimeterFormula() ) );
            chapters.add( list );
        }
        else {
            list = new LineList();
            list.setTitle( Messages.translate("Wzory podstawowe") );
            list.append( new MathLine( altCalculator.getPrimaryFormula() ) );
            list.append( new MathLine( altCalculator.getSecondaryFormula() ) );
            chapters.add( list );

            list = new LineList();
            list.setTitle( Messages.translate("Wzory uzupełniające") );
            list.append( new MathLine( altCalculator.getSupplementaryFormula() ) );
            chapters.add( list );
        }

        return chapters;
    }

    @Override
    protected Diagnostics evaluateCell(int id, MathNode node) {
        // A given value is checked against a range holding only its own value. A null node gets no
        // range.
        return applyConstraint( id, node, node != null ? new Range( node.getValue() ) : null, false );
    }

    /**
     * Finds angle beta from the triangle made of sides a, d and diagonal 1, or angle alpha from
     * the triangle made of sides a, c and diagonal 2. It returns without a result if any of the
     * three inputs is missing, or if the triangle solver cannot produce the angle.
     */
    public void calculate( QuadrilateralProperty unknown ) {
        if ( unknown == QuadrilateralProperty.Beta ){
            if ( sideA == null || sideD == null || diagonal1 == null ) return;
            buildSecondTriangle();
            betaTriangle.setConstruction( null );
            ProblemType problemType = null;
            if ( trapezoidType == ShapeType.Trapezoid ) problemType = ProblemType.TrapezoidTriangleDiagonal1AndSides;
            else if ( trapezoidType == ShapeType.RightTrapezoid ) problemType = ProblemType.RightTrapezoidTriangleDiagonal1AndSides;
            else if ( trapezoidType == ShapeType.IsoscelesTrapezoid ) problemType = ProblemType.IsoscelesTrapezoidTriangleDiagonal1AndSides;
            int sidePos = QuadrilateralProperty.Beta.ordinal();
            TriangleProperty property = mapIsoscelesSide( unknown );
            betaTriangle.setCurrentProperty( property );
            // Auto-recalculation is off while the first two sides are entered, and turned back on
            // before the third. The triangle is then solved once, after all three values are
            // present.
            betaTriangle.setAutoRecalc( false );

            betaTriangle.evaluate( mapIsoscelesSide( QuadrilateralProperty.SideD ).ordinal(), sideD );
            betaTriangle.evaluate( mapIsoscelesSide( QuadrilateralProperty.SideA ).ordinal(), sideA );

            betaTriangle.setAutoRecalc( true );
            betaTriangle.evaluate( mapIsoscelesSide( QuadrilateralProperty.Diagonal1 ).ordinal(), diagonal1 );

            // If the triangle gives no value for the angle, the method returns before
            // beginCalculation, so no half-written calculation is left behind.
            if (  betaTriangle.getCellValue( property.ordinal() ) == null ) return;

            beginCalculation( sidePos );

            // The derivation steps, the inputs and the hint are copied only when the triangle
            // produced more than one calculation line. Either way the value is stored.
            if ( betaTriangle.getCalculations( property.ordinal() ).size() > 1 ){
                betaTriangle.expandLists( property.ordinal() );
                appendPart( sidePos, betaTriangle.getFormulaSheet( property.ordinal() ) );

                calculateInputs( sidePos, new int[]{
                    QuadrilateralProperty.SideA.ordinal(),
                    QuadrilateralProperty.SideD.ordinal(),
                    QuadrilateralProperty.Diagonal1.ordinal() }
                );

                // Only the three trapezoid types have a problem type, so for any other shape no
                // hint is added.
                if ( problemType != null ){
                    Hint trig = HintFactory.createDefaultHint( adjustResult( problemType ).ordinal(), new ArrayList<>( Arrays.asList(
                            resolveIndex( QuadrilateralProperty.SideA.ordinal() ),
                            resolveIndex( QuadrilateralProperty.SideD.ordinal() ),
                            resolveIndex( QuadrilateralProperty.Diagonal1.ordinal() )
                    ) ),  new ArrayList<>( Arrays.asList(
                            resolveIndex( sidePos )
                    ) ), TheoremKind.CosineTheorem );

                    // The hint goes in at the top of the list, above the steps already added for
                    // this cell.
                    getCalculations( sidePos ).insertItem( 0, new MathLine( trig ) );
                }

                appendList( sidePos, betaTriangle.getCalculations( property.ordinal() ), 0 );
            }
            setCell( sidePos,  betaTriangle.getCellValue( property.ordinal() ) );

            endCalculation( sidePos );
        }
        else if ( unknown == QuadrilateralProperty.Alpha ){
            if ( sideA == null || sideC == null || diagonal2 == null ) return;
            buildFirstTriangle();
            alphaTriangle.setConstruction( null );
            int diagonalPos = QuadrilateralProperty.Alpha.ordinal();
            TriangleProperty property = mapAltSide( unknown );
            alphaTriangle.setCurrentProperty( property  );
            alphaTriangle.setAutoRecalc( false );

            alphaTriangle.evaluate( mapAltSide( QuadrilateralProperty.SideC ).ordinal(), sideC );
            alphaTriangle.evaluate( mapAltSide( QuadrilateralProperty.SideA ).ordinal(), sideA );

            alphaTriangle.setAutoRecalc( true );
            alphaTriangle.evaluate( mapAltSide( QuadrilateralProperty.Diagonal2 ).ordinal(), diagonal2 );

            if (  alphaTriangle.getCellValue( property.ordinal() ) == null ) return;

            beginCalculation( diagonalPos );

            if ( alphaTriangle.getCalculations( property.ordinal() ).size() > 1 ){
                alphaTriangle.expandLists( property.ordinal() );
                appendPart( diagonalPos, alphaTriangle.getFormulaSheet( property.ordinal() ) );

                calculateInputs( diagonalPos, new int[]{
                    QuadrilateralProperty.SideA.ordinal(),
                    QuadrilateralProperty.SideC.ordinal(),
                    QuadrilateralProperty.Diagonal2.ordinal() }
                );

                // Unlike the beta branch, this hint always uses the general-trapezoid problem
                // type, whatever the shape type is.
                Hint trig = HintFactory.createDefaultHint( adjustResult( ProblemType.TrapezoidTriangleDiagonal2AndSides ).ordinal(), new ArrayList<>( Arrays.asList(
                        resolveIndex( QuadrilateralProperty.SideA.ordinal() ),
                        resolveIndex( QuadrilateralProperty.SideC.ordinal() ),
                        resolveIndex( QuadrilateralProperty.Diagonal2.ordinal() )
                ) ),  new ArrayList<>( Arrays.asList(
                        resolveIndex( diagonalPos )
                ) ), TheoremKind.CosineTheorem );

                getCalculations( diagonalPos ).insertItem( 0, new MathLine( trig ) );

                appendList( diagonalPos, alphaTriangle.getCalculations( property.ordinal() ), 0 );
            }
            setCell( diagonalPos,  alphaTriangle.getCellValue( property.ordinal() ) );

            endCalculation( diagonalPos );
        }
    }

    /**
     * Finds an angle of unknown from the ratio aValue / bValue through the inverse trig function.
     * Height over a leg uses sine, a projection over its leg uses cosine, and height over a
     * projection uses tangent. Example: height 3 over leg c = 6 gives 0.5, and the inverse sine of
     * 0.5 is 30 degrees. Pairs that match no case leave both values null, and the method returns
     * without writing anything.
     */
    public void computeTrigRelation( QuadrilateralProperty unknown, QuadrilateralProperty a, QuadrilateralProperty b ){
        TrigFunction.TrigKind function = null;
        String functionParam = null;
        MathNode aValue = null;
        MathNode bValue = null;
        ProblemType problemType = null;

        if ( ( b == QuadrilateralProperty.SideC && a == QuadrilateralProperty.Height ) ||
                ( b == QuadrilateralProperty.SideD && a == QuadrilateralProperty.Height )
        ){
            function = TrigFunction.TrigKind.Sin;
            functionParam = ExprTags.sinName;
            aValue = height;
            bValue = b == QuadrilateralProperty.SideC ? sideC : sideD;
        }
        else if ( b == QuadrilateralProperty.SideC && a == QuadrilateralProperty.SegmentX ||
                ( b == QuadrilateralProperty.SideD && a == QuadrilateralProperty.SegmentY )
        ){
            function = TrigFunction.TrigKind.Cos;
            functionParam = ExprTags.cosName;
            aValue = a == QuadrilateralProperty.SegmentX ? segmentX : segmentY;
            bValue = b == QuadrilateralProperty.SideC ? sideC : sideD;
        }
        else if ( ( b == QuadrilateralProperty.SegmentX && a == QuadrilateralProperty.Height ) ||
                ( b == QuadrilateralProperty.SegmentY && a == QuadrilateralProperty.Height )
        ){
            function = TrigFunction.TrigKind.Tg;
            functionParam = ExprTags.tgName;
            aValue = height;
            bValue = b == QuadrilateralProperty.SegmentX ? segmentX : segmentY;
        }

        // Legs c and segmentX pick the problem types for side C, and legs d and segmentY pick
        // those for side D. A right trapezoid has a problem type only on the D side. An isosceles
        // trapezoid uses the side-C problem type in both branches.
        if ( b == QuadrilateralProperty.SideC || b == QuadrilateralProperty.SegmentX ){
            if ( trapezoidType == ShapeType.Trapezoid )
                problemType = ProblemType.TrapezoidRightTriangleHeightAndSideC;
            else if ( trapezoidType == ShapeType.IsoscelesTrapezoid )
                problemType = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
        }

        else if ( b == QuadrilateralProperty.SideD || b == QuadrilateralProperty.SegmentY ){
            if ( trapezoidType == ShapeType.Trapezoid )
                problemType = ProblemType.TrapezoidRightTriangleHeightAndSideD;
            else if ( trapezoidType == ShapeType.RightTrapezoid )
                problemType = ProblemType.RightTrapezoidRightTriangleHeightAndSideD;
            else if ( trapezoidType == ShapeType.IsoscelesTrapezoid )
                problemType = ProblemType.IsoscelesTrapezoidRightTriangleHeightAndSideC;
        }

        // This check runs after the problem type is chosen but before any calculation is started,
        // so a missing operand leaves the cell and its calculation list untouched.
        if ( aValue == null || bValue == null )
            return;

        final int sidePos = unknown.ordinal();
        beginCalculation( sidePos );
        TriangleFormulas2 calc = this.buildSolutionFor( unknown );
        getCalculations( sidePos ).addItem( new MathLine( formatFormula( calc.trigRelation( findSideIndex( unknown, unknown ), function ), calc.getModel() ) ) );

        calculateInputs( sidePos, new int[]{ a.ordinal(), b.ordinal() });

        if ( problemType != null ){
            Hint trig = HintFactory.createDefaultHint( adjustResult( problemType ).ordinal(), new ArrayList<>( Arrays.asList(
                    resolveIndex( a.ordinal() ),
                    resolveIndex( b.ordinal() )
            ) ),  new ArrayList<>( Arrays.asList(
                    resolveIndex( unknown.ordinal() )
            ) ), TheoremKind.TrigonometricFunction );

            getCalculations( sidePos ).insertItem( 0, new MathLine( trig ) );
        }

        getCalculations( sidePos ).addItem( new MathLine( calc.trigSubstitution( findSideIndex( unknown, unknown), function, aValue, bValue ) ) );
        // The ratio is built from clones, so the division expression does not share nodes with the
        // stored height, side or segment values.
        CompositeExpression betaDivexpr = new CompositeExpression( aValue.clone(), CompositeExpression.Operator.Division );
        betaDivexpr.addOperand( bValue.clone() );
        betaDivexpr.reset();
        getCalculations( sidePos ).addItem( new MathLine( calc.inverseFormula( findSideIndex( unknown, unknown ), betaDivexpr, functionParam ) ) );

        // The numeric result is wrapped as a fraction and marked editable, so it can be stored in
        // the cell like a value the user entered.
        MathNode result = FractionExpression.fromDouble( MathUtils.inverseTrig( function, betaDivexpr.getValue() ) );
        result.setEditable( true );
        getCalculations( sidePos ).addItem( new MathLine( shape.formatTerm( sidePos, result ) ) );
        setCell( sidePos, result );

        endCalculation( sidePos );
    }

    /**
     * Stores a value given by the user and records its index as an input only once, even if it is
     * given again. A null node is stored but never recorded as an input.
     */
    public void setGiven( int index, MathNode node ){
        setCell( index, node );
        if ( node != null && !inputIds.contains( index ) )
            inputIds.add( Integer.valueOf( index ) );
    }
}
