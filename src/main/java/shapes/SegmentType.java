/*
 * Segment kinds. createSegment always uses Segment, while createTypedSegment accepts any.
 */
package shapes;

public enum SegmentType {
  InternalSegment, ExternalSegment, Segment;
}
