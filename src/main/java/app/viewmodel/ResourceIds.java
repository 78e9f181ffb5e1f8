/*
 * Exposes the view_model_key view id as a constant.
 */
package app.viewmodel;

import main.common.mathlab.R;

public abstract class ResourceIds {

    public static final int resourceId = R.id.view_model_key;

}
