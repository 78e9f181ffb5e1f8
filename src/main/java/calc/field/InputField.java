/*
 * Backs one editable calculator row and answers the EditableRow getters from its stored fields.
 * Text with <sub> and <pow> markers becomes SpannableStringBuilders, which are built when the
 * format or label flag is switched on and rebuilt by the setters only while that flag stays on.
 * State is kept as a RowKind but read and written as ItemState by ordinal, and each setState
 * records a StateTransition from the previous state. lookupPair feeds input into a lazily created
 * EquationEditor, copies its tokens back as the value list and records its error message, while
 * setLabels, clear and the error setters reset that state.
 */
package calc.field;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Pair;

import app.formula.Answerable;
import app.formula.FontStyle;
import app.formula.ValueType;

import app.cell.EditableRow;
import app.cell.ItemState;
import app.cell.RowType;
import app.cell.StateTransition;

import formula.EquationEditor;

import text.format.SubscriptLabel;

import java.util.ArrayList;
import java.util.List;

public class InputField implements EditableRow{
   private ValueType                itemType;
   private Answerable                     format;
   private String[]                 keys;
   private String                   label,expression;
   private String                   formula;
   private SpannableStringBuilder   formattedValue,formattedLabel;
   SpannableStringBuilder           richText;
   private Integer                  selectedIndex;
   private List                     options;
   private ArrayList                valueLists;
   private String                   errorMessage,resultText,taskError;
   private RowType                 layout=RowType.Row;
   private boolean                  formatEnabled,visible,pending,labelEnabled,richEnabled;
   Boolean                          valueSet;
   private int                      rowIndex,precision;
   /**
    * Colour index reported by getColorIndex; stays -1 until setIndex is called.
    */
   private int                      index=-1;
   private Boolean                  locked=false,nullable=false,flagged;
   /**
    * Also initialises valueSet to false; field initialisers run before the constructor body, so
    * joinParts can still set modified to true afterwards.
    */
   Boolean                          modified=valueSet=false;
   private StateTransition          stateChange;
   private String[]                 mixedValues;
   EquationEditor                   calculator;
   private RowKind                  state=RowKind.None;
   private FontStyle                style=FontStyle.Normal;
   private Boolean                  editing=false;
   ItemState                        defaultState;
   /**
    * Both start as None; lastState is the origin of the next StateTransition, and defaultState is
    * where clear and placeholder formulas return.
    */
   ItemState                        lastState=defaultState=ItemState.None;
   

   public InputField(String[] titles,String[] labels, int index, boolean flag, RowKind style,String message) {
      this(titles,labels,index,flag,style,false,message);
   }
   
   public InputField(String[] titles,String[] labels, int index, boolean flag, RowKind style,boolean partial,String message) {
      this(titles,labels,index,flag,style,partial,message,FontStyle.Normal,null,null);
   }
   
   /**
    * The titles become the hint through joinParts, message becomes the formula returned by
    * getText, and tip becomes the title returned by getTitle; the formula is stored directly, so
    * no styled title exists until setFormatEnabled(true).
    */
   public InputField(String[] titles,String[] labels, int index, boolean flag, RowKind style,boolean partial,String message,FontStyle mode, String[] keys,String tip) {
      this.expression    =joinParts(titles);

       valueLists=new ArrayList<String[]>();
       if(labels!=null) this.valueLists.add(labels);
       this.rowIndex=index;
       this.flagged=flag;
       this.state=style;
       formula=message;
       setPartial(partial);
       setStyle(mode);
       setErrorMessage(tip);
       setKeys(keys);
   }
  
   /**
    * Returns the parts joined as markup text and, for more than one part, also builds richText,
    * where parts between "<sub>" and "<\sub>" markers are shrunk to 60%. Example:
    * {"x","<sub>","1","<\sub>"} gives "x<sub><small>1</small></sub>" and richText "x1" with a
    * small "1".
    */
   private String joinParts(String[] labels) {
      if(labels==null) return null;
      if(labels.length==1) return labels[0];
      modified=true;
      // Index 0 seeds the builder, so the loop appends to richText only from index 1 on.
      richText=new SpannableStringBuilder(labels[0]);
      String text="";
      boolean smallText=false;
      for(int i = 0; i<labels.length; i++) {
         if("<sub>".equals(labels[i])) {
            text+="<sub><small>";
            smallText=true;
         }
         else if("<\\sub>".equals(labels[i])) {
            text+="</small></sub>";
            smallText=false;
         }
         else {
            int startAt =richText.length();
            int endAt=labels[i].length();
            text+=labels[i];
            if(i>0) {
               richText.append( labels[i]);
               if(smallText) richText.setSpan(new RelativeSizeSpan(0.6f), startAt,startAt+endAt,
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
         }
      }
      return text;
   }


   public void setIndex(int i) {
      this.index =i;
   }
   
   public void setPrecision(int position) {
      this.precision =position;
   }
   
   public void setStyle(FontStyle style) {
      this.style=style;
   }
   
   // Turns <sub>...<\sub> and <pow>...<\pow> markup into sized and superscript spans
   private SpannableStringBuilder buildSpannable(String text) {
      // Null stays null, and text without either marker is wrapped unchanged.
      if(text==null) return null;
      String subText;
      int divider=text.indexOf("<sub>");
      int exponent=text.indexOf("<pow>");
      if(divider==-1&&exponent==-1) return new SpannableStringBuilder(text);
      boolean powableText;
      // Picks whichever marker occurs first; powableText says whether the current section is a
      // power or a subscript.
      if(divider==-1) {
         powableText=true;
         divider=exponent;
      } else {
         powableText=false;
         if(exponent != -1&&exponent<divider) {
            powableText=true;
            divider=exponent;
         }
      }
      int startAt,endAt;
      int endExponent;
      SpannableStringBuilder formattedValue=new SpannableStringBuilder();
      // Each pass appends the text before the marker, then the marked content, then drops
      // everything through the closing tag and searches the rest. Every opening marker needs its
      // closing tag later in the text, or substring throws. Example: "x<pow>2<\pow>+1" gives
      // "x2+1" with "2" superscript at 60% size.
      while(divider>=0) {
         if(divider>0) {
            subText =text.substring(0,divider);
            formattedValue.append(subText);
         }
         if(powableText) endExponent=text.indexOf("<\\pow>");
         else endExponent=text.indexOf("<\\sub>");
         
         // Both opening markers are five characters long.
         startAt=divider+5;
         subText =text.substring(startAt,endExponent);
         startAt=formattedValue.length();
         endAt=subText.length();
         formattedValue.append(subText);
         if(powableText) {
            formattedValue.setSpan(new SuperscriptSpan(), startAt, startAt+endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            formattedValue.setSpan(new RelativeSizeSpan(0.6f), startAt,startAt+endAt,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         else formattedValue.setSpan(new RelativeSizeSpan(0.6f), startAt,startAt+endAt,
               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         
         // Closing tags are six characters long, so this skips the whole tag.
         text =text.substring(endExponent+6,text.length());      
         
         divider=text.indexOf("<sub>");
         exponent=text.indexOf("<pow>");
         powableText=false;
         if(divider==-1) {
            if(exponent!=-1) {
               divider=exponent;
               powableText=true; 
            }
         }
         else if(exponent!=-1&&exponent<divider) {
            divider=exponent;
            powableText=true;
         }
      }
      if(!text.equals("")) {
         formattedValue.append(text);
      }

      return formattedValue;
      
   }

   /**
    * Clearing empties the builder previously returned by getStyledTitle before it is replaced by
    * one built from formula.
    */
   private void refreshFormatted() {
      if(formattedValue!=null) {
         formattedValue.clear();
         formattedValue=null;
      }
      formattedValue=buildSpannable(formula);
    }
   
   private void refreshLabel() {
      if(formattedLabel!=null) {
         formattedLabel.clear();
         formattedLabel=null;
      }
      formattedLabel=buildSpannable(label);
   }
   
   public void setResultText(String text) {
      this.resultText =text;
   }
   
   public void setDefaultState(ItemState state) {
      this.defaultState =state;
   }
   
   public void setFormat(Answerable menu) {
      this.format =menu;
   }
   
   public void setSelectedIndex(Integer index) {
      this.selectedIndex =index;
   }
   
   @Override
   public String getFooter() {
      return taskError;
   }

   @Override
   public RowType getType() {
      return layout;
   }

   /**
    * At most one list is kept: an earlier list is discarded before the new one is added.
    */
   public void setValueList(String[] list) {
      if(valueLists==null) valueLists=new ArrayList<String[]>();
      if(valueLists.size()>0) valueLists.clear();
      valueLists.add(list);
   }
   
   public void setLayout(RowType layout) {
      this.layout =layout;
   }

   public void setVisible2(boolean value) {
      this.visible=value;
   }
   
   @Override
   public void setState(ItemState state) {
      // The ordinal mapping needs RowKind and ItemState to declare matching constants in the same
      // order; an ItemState ordinal past RowKind's nine constants throws.
      this.state=RowKind.values()[state.ordinal()];
      this.stateChange=new StateTransition(lastState,state); 
      this.lastState =state;
   }
   
   @Override
   public boolean isSpecial() {
      return labelEnabled;
   }
   
   @Override
   public boolean isMovable() {
      // locked becomes true only through lock() and is never reset.
      return locked;
   }
   
   @Override
   public String getSubtitle() {
      // Function and Text rows separate name and value with a colon; every other type, including
      // an unset one, uses an equals sign.
      return itemType==ValueType.Function||itemType==ValueType.Text?": ":" = ";
   }
   
   @Override
   public boolean isEnabled() {
      return nullable;
   }
   
   @Override
   public boolean isHighlighted() {
      // True only when an editor exists, holds more than a placeholder and validate() returns
      // true, the same condition under which lookupPair records an error.
      if(calculator==null) return false;
      if(calculator.isPlaceholderFormula()) return false;
      return calculator.validate();
   }

   @Override
   public boolean isCollapsible() {
      return visible;
   }
   
   @Override
   public boolean isReadOnly() {
      return richEnabled;
   }
   
   @Override 
   public boolean isDraggable() {
      return pending;
   }
   
   @Override
   public boolean isExpandable() {
      return editing;
   }
   
   @Override
   public boolean isDeletable() {
      // modified is true only when the constructor's titles had more than one part.
      return modified;
   }
   
   @Override
   public boolean isChecked() {
      return formatEnabled;
   }
   
   @Override 
   public boolean isLocked() {
      // Becomes true once lookupPair receives content other than the "" literal, or through
      // setExpanded.
      return valueSet;
   }
   
   @Override
   public SpannableStringBuilder getStyledTitle() {
      return formattedValue;
   }
   
   @Override
   public SpannableStringBuilder getStyledDescription() {
      return formattedLabel;
   }
   
   @Override
   public int getColorIndex() {
      return index;
   }
   
   @Override
   public EquationEditor getTag() {
      return calculator;
   }
   
   @Override
   public StateTransition getRange() {
      return stateChange;
   }
   
   @Override
   public List getChildren() {
      return options;
   }
     
   /**
    * Enabling rebuilds the styled title at once; disabling keeps the last one built.
    */
   public void setFormatEnabled(boolean b) {
      this.formatEnabled=b;
      if(b) {
         refreshFormatted();
      }
   }
   
   @Override
   public SpannableStringBuilder getStyledText() {
      return richText;
   }

   @Override
   public String getTitle() {
      return errorMessage;
   }
   
   @Override
   public String getDescription() {
      return resultText;
   }

   @Override
   public String getText() {
      return formula;
   }
   
   @Override
   public String getHint() {
      return expression;
   }
   
   @Override
   public String getName() {
      return label;
   }

   @Override
   public Answerable getMenu() {
      return format;
   }
   
   public void setLabelEnabled(boolean b) {
      this.labelEnabled=b;
      if(b) refreshLabel();
   }
   
   /**
    * While formatting is off, the styled title keeps showing the older formula.
    */
   public void setFormula(String formula) {
      this.formula=formula;
      if(formatEnabled) {
         refreshFormatted();
      }
   }
   
   public void setMixedValues(String[] list) {
      this.mixedValues=list;
   }
   
   @Override
   public String[] getTooltips() {
      return mixedValues;
   }
   
   @Override
   public String[] getLabels() {
      return valueLists.size()>0?(String[])valueLists.get(0):null;
   }
   
   public void setLabel(String label) {
      this.label=label;
      if(labelEnabled) refreshLabel();
   }
   
   public void setKeys(String[] keys) {
      this.keys=keys;
   }

   public void setErrorMessage(String errorMessage) {
      this.errorMessage=errorMessage;
   }
   
   @Override
   public void setLabels(String[] labels,ItemState type) {
      if(type==ItemState.Mixed) setMixedValues(labels);
      else setValueList(labels);
      setState(type);
      this.errorMessage=null;
      this.taskError=null;
      

      if(type!=ItemState.Selected && type!=ItemState.Mixed) {
         calculator=null;
      }
   }
   
   @Override
   public void clear() {
      // Assigning lastState first makes the recorded transition run from the default state to
      // itself.
      setState(lastState=defaultState);
      // The editor must be null here so that lookupPair below builds a fresh one; passing the ""
      // literal leaves the state and valueSet untouched.
      calculator=null;
      valueLists=null;
      keys=null;
      setValueList(new String[]{""});
      lookupPair("");
   }
   
   @Override
   public void setVisible(boolean b) {
      this.editing=b;
      // On leaving edit mode, a pending title puts the row in Error; otherwise the last state is
      // applied again.
      if(!b) {
         if(getTitle() != null) setState(ItemState.Error);
         else setState(lastState);
      }
   }
   
   @Override
   public Integer getValue()  {
      return selectedIndex;
   }
   
   @Override
   public FontStyle getDisplayMode() {
      return style;
   }
   
   @Override
   public ValueType getAttachment() {
      return itemType;
   }
   
   @Override
   public int getLevel() {
      return precision;
   }
   
   @Override
   public int getIndex() {
      return rowIndex;
   }
   
   @Override
   public boolean isVisible() {
      // ReadOnly rows are never visible, and Calculated rows are visible only after lock().
      return getState()!=ItemState.ReadOnly && (getState()!=ItemState.Calculated || locked);
   }
   
   @Override
   public Pair lookupPair(String content) {
      // Creates the editor on first use, configured from isEnabled, getAttachment and isReadOnly,
      // and adds an extra token after the content for point and vector rows. Later calls insert
      // into the existing editor.
      if(content!="") {
         setState(ItemState.Input);
         valueSet=true;
      }
      if(calculator==null) {
         calculator=new EquationEditor();
         calculator.setEnabled(isEnabled());
         calculator.setKind(getAttachment());
         calculator.setInverted(isReadOnly());
         calculator.insertToken(content);
         if(this.getAttachment() == ValueType.TwoDimensionalPoint) calculator.insertToken("twoPoints");
         if(this.getAttachment() == ValueType.Vector) calculator.insertToken("vector2D");
      }
      else calculator.insertToken(content);
      // The value list is replaced by the editor's tokens, and a placeholder formula returns the
      // row to its default state.
      setValueList(calculator.toTokens());
      if(calculator.isPlaceholderFormula()) setState(defaultState);
      // A true validate() counts as failure: the editor's message becomes the title and null is
      // returned. Otherwise the title is cleared and the pair holds the tokens and the placeholder
      // flag.
      if(calculator.validate()) {
         setErrorMessage(calculator.getErrorMessage());
         return null;
      }
      setErrorMessage(null);
      return new Pair<String[],Boolean>(getLabels(),calculator.isPlaceholderFormula());
   }
   
   @Override
   public void setExpanded(boolean valueSet) {
      this.valueSet=valueSet;
   }
   
   public void setTaskError(String errorMessage) {
      this.taskError=errorMessage;
   // Only a non-null message changes the state; null just clears the footer.
   if(errorMessage!=null) setState(ItemState.TaskError);
   }
   
   @Override
   public ItemState getState() {
      // A null state reads as None; otherwise the RowKind ordinal is mapped back to ItemState.
      if(state==null) return ItemState.None;
      return ItemState.values()[state.ordinal()];
   }
   
   public  void addOption(String[] terms,String title,int preference) {
      // Created on first use, so getChildren returns null until an option is added.
      if(options==null) options=new ArrayList<SubscriptLabel>();
      SubscriptLabel opt=new SubscriptLabel(terms,title,preference);
      options.add(opt);
   }

   public void setRichEnabled(boolean b) {
      this.richEnabled=b;
   }
   
   public void lock() {
      this.locked=true;
   }
   
   public void setPartial(boolean partial) {
      this.pending=partial;
   }

   public void setItemType(ValueType onvertType) {
      this.itemType=onvertType;
   }

   public void setNullable(Boolean b) {
      this.nullable=b;
   }

}
