/*
 * Holds a tick mark's position, the Axis it belongs to and its length; getHalfLength halves the
 * length, so a length of 10 gives 5.
 */
package geometry3;

public class Tick {

    private final float position;
    private final float length;
    private final Axis axis;

    public Tick(float position, Axis axis, float length){
        this.position = position;
        this.axis = axis;
        this.length = length;
    }

    public Axis getAxis(){
        return axis;
    }

    public float getHalfLength(){
        return this.getLength() / 2f;
    }

    public float getLength(){
        return this.length;
    }

    public float getPosition(){
        return position;
    }
}
