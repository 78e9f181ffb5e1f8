/*
 * Turns up to three MathNode operands into display token lines for a sum, a product, a power-style
 * quotient, a fraction over 2, a square root and a bracketed difference. Each build method lays
 * tokens into an ExpressionBuilder over the inherited ArgumentTable model and ties some of those
 * tokens to numbered slots. It then passes a slot-to-operand map to build and returns the
 * resulting lines. Every builder except the quotient's is created on first use and kept in a
 * field, so template flags only take effect on the first call of each kind. When no operand is
 * given, the map is null and the template is built with its slots unfilled.
 */
package app.formula;

import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;
import i18n.Messages;

import java.util.HashMap;

public class ArithmeticFormatter extends ExpressionFormatter {

    /**
     * Created lazily by buildSum. The p flag of that first call decides whether the brackets
     * exist, and later p values are ignored.
     */
    ExpressionBuilder sumBuilder;


    /**
     * Follows the same lazy pattern in buildProduct: the minus and times flags of the first call
     * fix the bracket and the " * " separator for good.
     */
    private ExpressionBuilder productBuilder;




    /**
     * Holds the template from buildRoot: slot 0 as the numerator over a literal 2.
     */
    ExpressionBuilder rootBuilder;
    /**
     * Holds the template from buildDifference, built once with fixed brackets.
     */
    private ExpressionBuilder differenceBuilder;
    /**
     * Holds the template from buildSquare: slot 0 between the square-root tags.
     */
    private ExpressionBuilder squareBuilder;


    public ArithmeticFormatter()
    {
        // The default model gives slot 0 the localized "x" token and slot 1 the localized "y"
        // token, which the two-slot templates below refer to.
        ArgumentTable recipe=new ArgumentTable();
        recipe.putTokens(0,new String[]{Messages.getString("x")});
        recipe.putTokens(1,new String[]{Messages.getString("y")});
        model=recipe;
    }

    public ArithmeticFormatter(ArgumentTable model)
    {
        this.model=model;
    }

    /**
     * Both operands are null, so buildSum passes a null map and the lines show the bare template.
     */
    public String[] formatEmptySum()
    {
        return formatSumPair(null,null);
    }

    /**
     * The single item lands in slot 1, the slot carrying " + ", and slot 0 stays unfilled.
     */
    public String[] formatSumOf(MathNode item)
    {
        return buildSum(true,item,null);
    }

    public String[] formatSumPair(MathNode item1,MathNode item2)
    {
        return buildSum(true,item1,item2);
    }

    public String[] formatSumFlag(boolean p)
    {
        return buildSum(p,null,null);
    }


    /**
     * The arguments are swapped: item goes to slot 1 and item2 to slot 0. For formatSumPair(a, b),
     * b therefore fills the slot tied to the opening token and a fills the slot after " + ".
     */
    public String[] buildSum(boolean p,MathNode item,MathNode item2)
    {
        HashMap<Integer, MathNode> map;
        if(sumBuilder==null)
        {
            sumBuilder=new ExpressionBuilder(model);

            sumBuilder.addTokenWith(p?"(":"",0, FormatSpan.FormatMode.NotDisplay);
            sumBuilder.addTokenWith(" + ",1, FormatSpan.FormatMode.IfNotSimpleOrRoot);

            if(p)
                sumBuilder.addToken(")");
        }

        // A null map, not an empty one, is passed when nothing is supplied. A partly filled map
        // carries only the operands given.
        if(item2==null && item==null)
        {
            map=null;
        }
        else
        {
            map=new HashMap<>();
            if(item2!=null)
            {
                map.put(0, item2);
            }
            if(item!=null)
            {
                map.put(1, item);
            }
        }

        return sumBuilder.build(map).getLines();
    }

    public String[] formatRoot()
    {
        return buildRoot(null);
    }

    public String[] buildRoot(MathNode item)
    {
        HashMap<Integer, MathNode> map;
        if(rootBuilder==null) {

            rootBuilder = new ExpressionBuilder(model);

            // Lays out a fraction: slot 0 goes inside the numerator tags and the literal "2"
            // inside the denominator tags.
            rootBuilder.addToken(ExprTags.fractionStart);
            rootBuilder.addTokenWith(ExprTags.counterStart,0, FormatSpan.FormatMode.NotDisplay);
            rootBuilder.addToken(ExprTags.counterEnd);
            rootBuilder.addToken(ExprTags.denominatorStart);
            rootBuilder.addToken("2");
            rootBuilder.addToken(ExprTags.denominatorEnd);
            rootBuilder.addToken(ExprTags.fractionEnd);
        }
        if(item!=null)
        {
            map=new HashMap<>();
            map.put(0, item);
        }
        else
        {
            map=null;
        }


        return rootBuilder.build(map).getLines();
    }

    public String[] formatProductFlag(boolean minus)
    {
        return formatProduct(minus,null,null);
    }

    public String[] formatProduct(boolean minus,MathNode a,MathNode b)
    {
        return buildProduct(minus,a,b,true);
    }

    /**
     * As in buildSum, b goes to slot 0 and a to slot 1. formatProduct always asks for the " * "
     * separator, but only the first call's flags shape the cached template.
     */
    public String[] buildProduct(boolean minus,MathNode a,MathNode b,boolean times)
    {
        HashMap<Integer, MathNode> map;

        if(productBuilder==null) {

            productBuilder = new ExpressionBuilder(model);

            productBuilder.addTokenWith(minus ? "(" : "", 0, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            productBuilder.addTokenWith(times?" * ":"", 1, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            if(minus)
                productBuilder.addToken(")");
        }

        if(b==null && a==null)
        {
            map=null;
        }
        else
        {
            map=new HashMap<>();
            if(b!=null)
            {
                map.put(0, b);
            }
            if(a!=null)
            {
                map.put(1, a);
            }
        }

        return productBuilder.build(map).getLines();
    }


    /**
     * The first argument becomes slot 0 and the second the slot inside the power tags. negate is
     * false here, so the sign token is empty.
     */
    public String[] formatQuotient(MathNode rightMathNode,MathNode leftMathNode)
    {
        return formatQuotientSigned(rightMathNode, leftMathNode, false);
    }

    public String[] formatQuotientSigned(MathNode a,MathNode b, boolean negate)
    {
        return buildQuotient(a,b,negate,null);
    }

    /**
     * Not cached, because the layout depends on sign. Without sign, the optional "-" is tied to
     * slot 0. With sign, the "-" moves to slot 2 and a "*" is tied to slot 0. In both layouts slot
     * 1 sits between the power tags; for example, buildQuotient(x, y, true, null) puts x in slot
     * 0, with the "-" token, and y in slot 1.
     */
    public String[] buildQuotient(MathNode a,MathNode b, boolean negate,MathNode sign)
    {
        ExpressionBuilder f=new ExpressionBuilder(model);


        HashMap<Integer,MathNode> map;





        if(sign==null) {
            f.addTokenWith(negate ? "-" : "", 0, FormatSpan.FormatMode.IfNotNaturalOrPI);
        }
        else {
            f.addTokenWith(negate ? "-" : "", 2, FormatSpan.FormatMode.IfNotSimpleOrRoot);
            f.addTokenWith("*",0, FormatSpan.FormatMode.IfNotNaturalOrPI);
        }

        f.addTokenWith(ExprTags.powStart,1, FormatSpan.FormatMode.NotDisplay);
        f.addToken(ExprTags.powEnd);



        // The map stays null only when all three nodes are null.
        if(a==null && b==null && sign==null)
        {
            map=null;
        }
        else
        {
            map=new HashMap<>();
            if(a!=null)
            {
                map.put(0, a);
            }
            if(b!=null)
            {
                map.put(1, b);
            }
            if(sign!=null)
            {
                map.put(2, sign);
            }
        }

        return f.build(map).getLines();
    }

    public String[] formatSquare()
    {
        return buildSquare(null);
    }

    public String[] buildSquare(MathNode a)
    {
        if(squareBuilder==null) {
            squareBuilder = new ExpressionBuilder(model);
            squareBuilder.addTokenWith(ExprTags.sqrtStart,0, FormatSpan.FormatMode.NotDisplay);
            squareBuilder.addToken(ExprTags.sqrtEnd);
        }
        HashMap<Integer,MathNode> map;
        if(a!=null)
        {
            map=new HashMap<>();
            map.put(0, a);
        }
        else
        {
            map=null;
        }

        return squareBuilder.build(map).getLines();
    }

    public String[] formatDifference()
    {
        return formatDifferenceOf(null);
    }

    /**
     * b fills slot 1, the slot tied to "(", and slot 0 stays unfilled.
     */
    public String[] formatDifferenceOf(MathNode b)
    {
        return buildDifference(b,null);
    }

    /**
     * The argument order is reversed relative to the slots: a fills slot 0, tied to " - ", and b
     * fills slot 1, tied to "(".
     */
    public String[] buildDifference(MathNode b,MathNode a)
    {
        HashMap<Integer, MathNode> map;

        if(differenceBuilder==null) {

            differenceBuilder = new ExpressionBuilder(model);

            differenceBuilder.addTokenWith("(", 1, FormatSpan.FormatMode.NotDisplay);
            differenceBuilder.addTokenWith(" - ", 0, FormatSpan.FormatMode.NotDisplay);
            differenceBuilder.addToken(")");
        }

        if(a==null && b==null)
        {
            map=null;
        }
        else
        {
            map=new HashMap<>();
            if(a!=null)
            {
                map.put(0, a);
            }
            if(b!=null)
            {
                map.put(1, b);
            }
        }

        return differenceBuilder.build(map).getLines();
    }

}
