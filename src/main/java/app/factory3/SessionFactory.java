/*
 * Turns a calculation sheet into a session list item by wrapping it in a CircleConstructionModel
 * and passing along its template and checked positions.
 */
package app.factory3;

import android.content.Context;

import app.formula.CalcSheetBase;

import app.session3.CircleConstructionModel;
import app.session3.SessionListItem;

import geometry.CircleConstruction;

import sumAlt.ListItem;

import java.util.List;

public class SessionFactory {

    public ListItem createSession(Context c, CalcSheetBase sheet, int templatePosition, List checkedPositions) {

        // The sheet must be a CircleConstruction; any other subtype throws ClassCastException
        // here.
        CircleConstructionModel f = new CircleConstructionModel(c, (CircleConstruction) sheet);

        return new SessionListItem(sheet, f, templatePosition, checkedPositions, c);

    }
}
