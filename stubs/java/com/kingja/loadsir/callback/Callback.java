// Stand-in for LoadSir (com.kingja.loadsir, not on Maven Central): com.kingja.loadsir.callback.Callback, one state
// page (loading, empty, error...) given by its layout. Only the members the app calls.
package com.kingja.loadsir.callback;

import java.io.Serializable;

public abstract class Callback implements Serializable {

    /**
     * The layout id of this state's page.
     */
    protected abstract int onCreateView();
}
