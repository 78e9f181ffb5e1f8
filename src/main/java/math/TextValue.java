/*
 * Holds a text string and the joined flag that TextFormatter produces; isEnabled reports that
 * flag.
 */
package math;

public class TextValue
{
    /**
     * Resets both fields to the state the no-argument constructor leaves.
     */
    public void clear()
    {
        text = null;
        joined = false;
    }
    public String getText()
    {
        return text;
    }
    public boolean isEnabled()
    {
        return joined;
    }
    public void setText(String text1)
    {
        text = text1;
    }
    private String text = null;
    private boolean joined = false;
    public TextValue()
    {
    }
    public TextValue(String text)
    {
        this.text = text;
    }
    public TextValue(String text, boolean joined)
    {
        this.text = text;
        this.joined = joined;
    }
}
