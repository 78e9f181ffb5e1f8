package steps;

import java.util.ArrayList;

/**
 * Contract for anything that turns a result into a list of display steps.
 */
public interface StepProvider {
  public ArrayList buildSteps();
}
