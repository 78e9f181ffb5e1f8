/*
 * Page item that carries the ListItem model, which SolutionFragment.setItem uses to build its
 * lists.
 */
package app.solution2;

import sumAlt.ListItem;

import base.BaseItem;

public class SolutionPage  extends BaseItem {


    public SolutionPage(int id, String name, ListItem model) {
        super(id, name);

        this.model = model;
    }

    public ListItem getModel(){

        return model;
    }

    ListItem model;
}
