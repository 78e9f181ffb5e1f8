/*
 * Callback interface whose one method returns a boolean answer.
 */
package geometry3;

public interface Checker {
    boolean check();
}
