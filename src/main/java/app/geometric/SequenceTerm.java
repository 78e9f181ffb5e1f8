package app.geometric;

/**
 * Terms of the sequence.
 */
public enum SequenceTerm {
  /**
   * Ordinals serve as term ids in label and formula maps; reordering changes every key.
   */
  InitialValue,
  NthValue,
  Difference,
  Sum,
  NthIndex,
  MthValue,
  MthIndex,
  GeneralFormula,
}
