/*
 * Declares an abstract app base adding nothing to AppBase.
 */
package app.promo;

import base.AppBase;

public abstract class AbstractLocalizedApp extends AppBase {
}
