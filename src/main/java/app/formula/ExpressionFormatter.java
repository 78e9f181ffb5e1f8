/*
 * Builds equation-like token arrays for display: left tokens, a padded relation symbol, right
 * tokens and, optionally, a " " and "//" marker followed by note tokens. Slot indices are turned
 * into tokens through the protected ArgumentTable model, so every method taking an int index needs
 * a non-null model. appendRelationFull can append a second relation with the node's evaluated
 * form, and relationBetween decides whether that form is shown as equal, approximately equal or
 * not at all. splitSides and rightSide work in the other direction, splitting a token array on any
 * token that trims to "=".
 */
package app.formula;

import math.ExprTags;
import math.ExpressionBuilder;
import math.FormatSpan;
import math.MathNode;
import math.MathUtils;
import math.SolutionSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ExpressionFormatter {




    /**
     * Resolves slot indices to token arrays. When it is null, termAt returns null, while the
     * index-based formatters need it set.
     */
    protected   ArgumentTable model;
    protected LinkedHashMap cache;





    /**
     * Resolves the slot's tokens and relates them to replacement with Equal. appendRelation places
     * p before the slot tokens and replacement after the symbol.
     */
    public String[] formatTermWith(int slotIndex, MathNode replacement,String p, boolean reparse)

    {





        return appendRelation(model.getResolvedTokens(slotIndex), replacement, p,reparse, Relation.Equal);

    }


    /**
     * Each case pads its symbol with single spaces, so callers that pad again produce wider gaps,
     * as appendRelationFull does.
     */
    public static String relationSymbol(Relation r)
    {
        switch (r)
        {
            case Equal:
                return " = ";
            case ApproximatelyEqual:
                return " \u2248 ";
            case LessThan:
                return " < ";
            case LessThanOrEqual:
                return " \u2264 ";
            case GreaterThan:
                return " > ";
            case GreaterThanOrEqual:
                return " \u2265 ";
            case NotEqual:
                return " \u2260 ";
            case PlusMinus:
                return " \u00b1 ";
        }
        return "";
    }




    public String[] relate(String[] left,String[] right,Relation relation)
    {
        return relateWithNotes(left, right, relation,null,null);
    }


    /**
     * Compares element by element with String equals and stops at the first mismatch. Lists of
     * different length are never equal, and elements of listA must be Strings.
     */
    private static boolean sameStrings(ArrayList listA, ArrayList listB)
    {
        if(listA.size()==listB.size())
        {
            boolean diff=false;

            for(int i=0;i<listA.size() && !diff;i++)
            {
                diff= !((String)listA.get(i)).equals(listB.get(i));
            }
            return !diff;
        }
        return false;
    }

    /**
     * Prepends in reverse, so the final order is left, symbol, right and then, when notes is
     * given, " ", "//", notes2, notes. notes2 is read whenever notes is non-null, so both must
     * then be supplied. For example, left ["a"], right ["3"], Equal and no notes give ["a", " = ",
     * "3"].
     */
    public String[] relateWithNotes(String[] left,String[] right,Relation relation, String[] notes,String[] notes2)
    {
        ArrayList<String> term=new ArrayList<String>();
        if(notes!=null)
        {
            for(int i=notes.length-1;i>=0;i--)
            {
                term.add(0,notes[i]);
            }
            for(int i=notes2.length-1;i>=0;i--)
            {
                term.add(0,notes2[i]);
            }

            term.add(0,"//");
            term.add(0," ");
        }
        for(int i=right.length-1;i>=0;i--)
        {
            term.add(0,right[i]);
        }
        term.add(0,relationSymbol(relation));
        for(int i=left.length-1;i>=0;i--)
        {
            term.add(0,left[i]);
        }

        String[] strings=new String[term.size()];
        term.toArray(strings);
        return strings;
    }


    /**
     * Collects every token after the first one that trims to "=" and skips any later "=" tokens,
     * so ["a"," = ","b"," = ","c"] yields ["b","c"]. With no "=" the list is empty.
     */
    public ArrayList rightSide(String[] expression)
    {
        ArrayList rightSide=new ArrayList();

        int equalPos=-1;

        for(int i=0;i<expression.length;i++)
        {
            if(expression[i].trim().equals("="))
            {
                equalPos=i;
            }else if(equalPos>-1)
            {
                rightSide.add(expression[i]);
            }
        }

        return rightSide;
    }
    /**
     * Joins the arrays with the union symbol padded by four spaces on each side, then drops the
     * final separator. With no arrays the result is empty.
     */
    public String[] joinSections(String[] ...terms)
    {
        ArrayList<String> section=new ArrayList<String>();

        for(String[] term:terms)
        {

            Collections.addAll(section,term);
            section.add("    "+SolutionSet.unionSymbol+"    ");
        }

        if(section.size()>0)
        {
            section.remove(section.size()-1);
        }


        String[] strings=new String[section.size()];
        section.toArray(strings);
        return strings;
    }


    /**
     * The value's child tokens are copied first. With trailing, the order is value, symbol, p,
     * term; otherwise it is p, term, symbol, value. The symbol gets an extra space on each side
     * beyond relationSymbol's own padding. When reparse is set and the value is not a root, a
     * second symbol and the tokens read while the node is editable are appended at the end, unless
     * relationBetween returns null.
     */
    public String[] appendRelationFull(String[] term, MathNode value, String p, boolean reparse, Relation relation,boolean trailing)
    {
        ArrayList subTerm;





        ArrayList newTerm=new ArrayList();
        ArrayList termA = value.getChildren();
        newTerm.ensureCapacity(termA.size());
        newTerm.addAll(termA);


        if(trailing)
        {
            newTerm.add(" "+relationSymbol(relation) + " ");

            if(p!=null && p.length()>0)
            {
                newTerm.add(p);
            }

            Collections.addAll(newTerm,term);
        }
        else
        {
            newTerm.add(0," "+relationSymbol(relation) + " ");

            for(int i=term.length-1;i>=0;i--)
            {
                newTerm.add(0,term[i]);
            }

            if(p!=null && p.length()>0)
            {
                newTerm.add(0,p);
            }
        }





        // An overflowing value skips the evaluated part entirely.
        if(reparse && !value.isRoot())
        {

                double newValue = value.getValue();


            if(!MathUtils.isOverflow(newValue))
            {
                    // The node is switched to editable only for this getChildren call and set back
                    // to non-editable right after. The list read in between is the form compared
                    // against termA.
                    value.setEditable(true);
                    subTerm=value.getChildren();
                value.setEditable(false);


                Relation r=relationBetween(newValue, termA, subTerm, relation);
                if(r!=null)
                {
                    newTerm.add(relationSymbol(r));
                    newTerm.ensureCapacity(newTerm.size()+subTerm.size());
                    newTerm.addAll(subTerm);

                }
            }

        }







        String[] strings=new String[newTerm.size()];
        newTerm.toArray(strings);
        return strings;
    }

    /**
     * Null results only when termA has at most two tokens. That covers an empty termA and a single
     * token equal to subTerm's first. It also covers a pair with no pi token that either does not
     * start with "-" or whose "-" form matches subTerm, as ["-","5"] against ["-5"].
     */
    private static Relation relationBetween(double newValue, ArrayList termA, ArrayList subTerm, Relation relation)
    {
        // null when the evaluated form would only repeat the term
        if(termA.size() <=2 && (termA.size()!=1 || ((String)termA.get(0)).equals(subTerm.get(0)))
            && (termA.size()!=2 || !((String)termA.get(0)).trim().equals("-") || ((String)subTerm.get(0)).equals("-"+(String)termA.get(1)) || sameStrings(termA,subTerm))
            && (termA.size()!=2 || (!((String)termA.get(0)).trim().equals(ExprTags.piSymbol) && !((String)termA.get(1)).trim().equals(ExprTags.piSymbol))))
            return null;

        // Equal is kept only for an Equal request whose subTerm is one number nearly equal to
        // newValue, for example ["0.5"] for 0.5. Any other request or any mismatch falls through
        // to ApproximatelyEqual.
        if(subTerm.size()==1 && MathUtils.nearlyEquals(MathUtils.parseNumber((String)subTerm.get(0)), newValue) && relation==Relation.Equal)
        {
            return Relation.Equal;
        }
        // Also accepts a split sign, as ["-","2"] against -2.0, by negating the parsed second
        // token.
        if(subTerm.size()==2 && ((String)subTerm.get(0)).trim().equals("-") && MathUtils.nearlyEquals(MathUtils.parseNumber((String)subTerm.get(1))*-1, newValue) && relation==Relation.Equal)
        {
            return Relation.Equal;
        }

        return Relation.ApproximatelyEqual;
    }

    /**
     * Returns null for root nodes, for overflowing values, or when relationBetween finds the
     * evaluated form adds nothing; otherwise it returns Equal or ApproximatelyEqual. Here termA is
     * read after the node is set non-editable again.
     */
    public static Relation comparisonOf(MathNode mathNode)
    {
        if(!mathNode.isRoot())
        {
            double newValue=mathNode.getValue();

            if(!MathUtils.isOverflow(newValue))
            {

                Relation r;
                ArrayList subTerm;

                mathNode.setEditable(true);
                subTerm=mathNode.getChildren();
                mathNode.setEditable(false);

                r=relationBetween(newValue, mathNode.getChildren(), subTerm, Relation.Equal);

                return r;
            }
        }
        return null;


    }



    public String[] appendRelation(String[] term, MathNode value,String p, boolean reparse, Relation relation)
    {

        return appendRelationFull(term, value, p,reparse,relation,false);
    }

    /**
     * Returns null instead of throwing when no model is set.
     */
    public ArgumentSlot termAt(int i)
    {
        if(model!=null)
            return model.getSlot(i);
        return null;
    }

    /**
     * Lays down the tokens of slot src, then a " = " token added at dest, and builds with no map,
     * so the slots stay unfilled. It returns the whole FormatState rather than its lines.
     */
    public FormatState assignmentOf(int src,int dest)
    {

        ExpressionBuilder f=new ExpressionBuilder(model);

        f.addFromToken(termAt(src));
        f.addTokenAt(" = ", dest);

        return f.build(null);
    }

    /**
     * Equates the given tokens with the tokens of slot toTermIndex, without notes.
     */
    public String[] appendTermAt(String[] term,int toTermIndex)
    {
        return equate(term, model.getResolvedTokens(toTermIndex));
    }


    public String[] formatPartIndex(ArgumentSlot part,int toTermIndex)
    {
        return appendTermAt(part.getResolvedTokens(),toTermIndex);
    }

    public String[] formatPartWithValue(ArgumentSlot part,MathNode value)
    {
        return appendValue(part.getResolvedTokens(), value);
    }

    /**
     * Always reparses, so the evaluated form may be appended.
     */
    public String[] appendValue(String[] str,MathNode value)
    {
        return appendValueLabeled(str, value, null,true);
    }

    public String[] appendValueLabeled(String[] str,MathNode value,String p,boolean reparse)
    {
        return appendRelation(str, value,p,reparse,Relation.Equal);
    }



    public String[] formatTermAt(int i,int t)
    {
        return appendTermAt(model.getResolvedTokens(i),t);
    }

    public String[] formatTermLabeled(int i,MathNode value,String p)
    {
        return formatTermWith(i,value,p,true);
    }

    public String[] formatTerm(int i,MathNode value)
    {
        return formatTermLabeled(i, value, null);
    }

    /**
     * A quantity's symbol equal to its value, under the name that the solids' result lines call.
     */
    public String[] resultFormula(int i,MathNode value)
    {
        return formatTerm(i, value);
    }



    /**
     * Delegates with no notes, so the result is only a, " = ", b.
     */
    public String[] equate(String a[],String b[])
    {
        return equateWithNotes(a, b, null);
    }

    public String[] equateWithNotes(String a[],String b[], String[] notes)
    {
        // Supplies the default separator ":", which is placed between "//" and the notes.
        return equateWithNotesAndSeparator(a, b, notes,new String[]{":"});
    }

    /**
     * Uses the same reverse-prepend scheme as relateWithNotes. The result is a, " = ", b, followed
     * by " ", "//", separator, notes when notes is non-null; separator is read only in that case.
     */
    public String[] equateWithNotesAndSeparator(String a[],String b[], String[] notes,String[] separator)
    {
        ArrayList<String> term=new ArrayList<String>();
        if(notes!=null) {

            for(int i=notes.length-1;i>=0;i--)
            {
                term.add(0,notes[i]);
            }

            for(int i=separator.length-1;i>=0;i--)
            {
                term.add(0,separator[i]);
            }

            term.add(0,"//");
            term.add(0," ");
        }
        for(int i=b.length-1;i>=0;i--)
        {
            term.add(0,b[i]);
        }
        term.add(0,relationSymbol(Relation.Equal));
        for(int i=a.length-1;i>=0;i--)
        {
            term.add(0,a[i]);
        }

        String[] strings=new String[term.size()];
        term.toArray(strings);
        return strings;
    }

    /**
     * Elements of both lists must be Strings, since toArray into a String[] fails otherwise.
     */
    public String[] joinLists(ArrayList a,ArrayList b)
    {
        String[] strings1=new String[a.size()];
        a.toArray(strings1);
        String[] strings2=new String[b.size()];
        b.toArray(strings2);

        return equate(strings1,strings2);
    }

    /**
     * Each item becomes symbol, relation, item tokens, followed by joinWord padded with two
     * spaces; the last element is then removed to drop the trailing join word. For example, symbol
     * x, items 1 and 2, Equal and "or" give x = 1, "  or  ", x = 2.
     */
    public String[] joinSeries(String headName,String joinWord,Relation relation,MathNode symbol,ArrayList<MathNode> items)
    {

        ArrayList<String> total=new ArrayList<String>();
        if(headName!=null)
            total.add(headName);



        for(MathNode item:items)
        {
            Collections.addAll(total, relate(symbol.toStrings(), item.toStrings(), relation));
            total.add("  "+joinWord+"  ");
        }

        if(total.size()>0)
            total.remove(total.size()-1);

        String[] strings=new String[total.size()];
        total.toArray(strings);





        return strings;
    }

    /**
     * A null label is left out, and rhs is copied after it.
     */
    public String[] prependLabel(String label,String[] rhs)
    {
        ArrayList<String> total=new ArrayList<String>();

        if(label!=null)
            total.add(label);

        Collections.addAll(total,rhs);



        String[] strings=new String[total.size()];
        total.toArray(strings);


        return strings;
    }

    /**
     * Lays out the leftTerm tokens, then " = " tied to slot leftCoeff and " - " tied to slot
     * rightCoeff, filling those slots with coeff and coeff2. If both indices are equal, coeff2
     * overwrites coeff in the map. It returns the whole FormatState.
     */
    public FormatState subtraction(int leftTerm,int leftCoeff,MathNode coeff,int rightCoeff,MathNode coeff2)
    {
        ExpressionBuilder f=new ExpressionBuilder(model);

        f.addTokens(model.getResolvedTokens(leftTerm));
        f.addTokenWith(" = ", leftCoeff, FormatSpan.FormatMode.NotDisplay);
        f.addTokenWith(" - ", rightCoeff,FormatSpan.FormatMode.IfNotSimpleOrRoot);


        HashMap<Integer,MathNode> map;

        if(coeff==null&&coeff2==null)
        {
            map=null;
        }
        else
        {
            map=new HashMap<>();
            if(coeff!=null)
            {
                map.put(leftCoeff,coeff);
            }
            if(coeff2!=null)
            {
                map.put(rightCoeff,coeff2);
            }
        }

        return f.build(map);
    }

    public String[] relateToValue(String[] tokens,int to,Relation relation)
    {
        return relate(tokens,model.getResolvedTokens(to),relation);
    }


    /**
     * Relates slot l's tokens to a single text token.
     */
    public String[] compareWithText(int l,String text,Relation r)
    {
        return relate(model.getResolvedTokens(l),new String[]{ text},r);
    }

    /**
     * Both sides come from model slots.
     */
    public String[] compareNumberWith(int i,int result,Relation relation)
    {
        return relateToValue(model.getResolvedTokens(i),result,relation);
    }



    public String[] compareWithLines(int i,String[] lines,Relation relation)
    {
        return relate(model.getResolvedTokens(i),lines,relation);
    }

    public String[] compareWithFraction(int i, MathNode value,Relation r)
    {
        return relate(model.getResolvedTokens(i), value.toStrings(), r);
    }

    public String[] formatTermLines(int i,String[] strings)
    {
        return equate(model.getResolvedTokens(i), strings);
    }

    public String[] formatPairOfParts(ArgumentSlot a,ArgumentSlot b)
    {
        return equate(a.getResolvedTokens(), b.getResolvedTokens());
    }

    /**
     * p is passed through as the label placed before the slot tokens.
     */
    public String[] formatTermRelation(int i,MathNode value, String p,boolean reparse,Relation relation)
    {
        return appendRelation(model.getResolvedTokens(i), value,p, reparse,relation);
    }

    /**
     * Fixes reparse to true.
     */
    public String[] formatTermRelated(int i, MathNode value,String p, Relation relation)
    {
        return formatTermRelation(i, value, p,true, relation);
    }

    public ArgumentTable getModel() {
        return model;
    }

    /**
     * Returns a two-element list: the tokens before the first "=" and the tokens after it, with
     * all "=" tokens dropped. ["a"," = ","b"] gives [["a"],["b"]], and with no "=" everything
     * lands on the left.
     */
    public ArrayList splitSides(String[] str)
    {
        ArrayList left=new ArrayList();
        ArrayList right=new ArrayList();

        int equalPos=-1;

        for(int i=0;i<str.length;i++)
        {
            if(str[i].trim().equals("="))
            {
                equalPos=i;
            }else if(equalPos==-1)
            {
                left.add(str[i]);
            }
            else
            {
                right.add(str[i]);
            }
        }


        ArrayList sides=new ArrayList();
        sides.add(left);
        sides.add(right);
        return sides;
    }



}
