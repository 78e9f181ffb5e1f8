/*
 * Holds a list entry's int title and subtitle through BaseItem, plus the Presenter and Item status
 * for it. Both are set once in the constructor and are only read afterwards.
 */
package app.parameter;

import search.Item;

import sum.Presenter;

import base.BaseItem;

public class ParameterItem extends BaseItem {

    private Item status;

    private Presenter presenter;

    public ParameterItem(int title, String subtitle, Presenter presenter, Item status) {
        super(title, subtitle);
        this.presenter = presenter;
        this.status = status;
    }

    public Item getStatus() {
        return status;
    }

    public Presenter getPresenter() {
        return presenter;
    }
}
