/*
 * Names the promotion kinds; AppConfig starts with Sale as current.
 */
package app.promo;

public enum PromoType {
    Sale,
    AdRewarded
}
