/*
 * Enumerates six angle representations: degrees, radians, sine, cosine, tangent, cotangent.
 */
package app.triangle2;

public enum AngleMode {
    AngleInDegrees,
    AngleInRadians,
    Sine,
    Cosine,
    Tangent,
    Cotangent
}
