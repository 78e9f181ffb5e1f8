package app.geometric;

/**
 * Terms of the sequence.
 */
public enum SequenceTermRatio {
  /**
   * Ordinals mirror SequenceTerm, with Ratio taking Difference's position.
   */
  InitialValue,
  NthValue,
  Ratio,
  Sum,
  NthIndex,
  MthValue,
  MthIndex,
  GeneralFormula,
}
