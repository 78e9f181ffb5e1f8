package geometry3;

/**
 * Callback that BaseShapeView calls with the id of a tapped shape.
 */
public interface VariableTypeListener {

    void onVariableTypeChanged(int type);
}
