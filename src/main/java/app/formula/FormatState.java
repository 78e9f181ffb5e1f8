/*
 * Holds the result of a formatting build: the token lines, a selected index that is -1 until set,
 * a list of selected indices, and two TextValue boxes for left and right text.
 */
package app.formula;

import math.TextValue;

import java.util.ArrayList;

public class FormatState {
    private  int selected=-1;
    /**
     * addSelection keeps this list free of duplicates, but setSelectedIndices replaces it
     * wholesale without checking.
     */
    private ArrayList selectedIndices = new ArrayList();
    private String[] lines;

    private TextValue leftBox=new TextValue();
    private TextValue rightBox=new TextValue();


    public String leftText()
    {
        return leftBox.getText();
    }

    public String rightText()
    {
        return rightBox.getText();
    }
    public int getSelected() {
        return selected;
    }
    public String[] getLines() {
        return lines;
    }
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
    }

    public ArrayList getSelectedIndices() {
        return selectedIndices;
    }

    public void setSelectedIndices(ArrayList indices) {
        this.selectedIndices = indices;
    }
    /**
     * contains autoboxes the int, so an equal Integer already present is found and not added
     * twice.
     */
    public void addSelection(int index)
    {
        if(!selectedIndices.contains(index))
        {
            selectedIndices.add(Integer.valueOf(index));
        }
    }


    public void setLeftText(String left)
    {
        leftBox.setText(left);
    }
    public void setRightText(String left)
    {
        rightBox.setText(left);
    }





    /**
     * A null argument clears the current box instead of replacing it, so rightBox never becomes
     * null.
     */
    public void setRightBox(TextValue rightBox) {
        if(rightBox!=null)
            this.rightBox = rightBox;
        else
            this.rightBox.clear();
    }


    /**
     * Applies the same null handling to the left box.
     */
    public void setLeftBox(TextValue leftBox) {
        if(leftBox!=null)
            this.leftBox = leftBox;
        else
            this.leftBox.clear();
    }

    public TextValue rightBox() {
        return rightBox;
    }

    public TextValue leftBox() {
        return leftBox;
    }

}
