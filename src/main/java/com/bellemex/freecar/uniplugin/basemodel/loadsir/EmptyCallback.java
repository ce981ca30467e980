/*
 * A LoadSir state page whose view is inflated from layout_empty.
 */
package com.bellemex.freecar.uniplugin.basemodel.loadsir;

import com.bellemex.freecar.uniplugin.R;
import com.kingja.loadsir.callback.Callback;

/**
 * LoadSir state page: layout_empty.
 */
public class EmptyCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_empty;
    }
}
