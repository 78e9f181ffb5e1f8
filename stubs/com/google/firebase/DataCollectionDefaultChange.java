// Stand-in for Firebase's DataCollectionDefaultChange event (com.google.firebase): the new state of
// the data-collection default.
package com.google.firebase;

public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
