/*
 * Lets a module take part in app start-up in two stages, each given the Application.
 */
package com.bellemex.freecar.uniplugin.basemodel.module;

import android.app.Application;

/**
 * A module initialised by ModuleLifecycleConfig: onInitAhead while the Application starts,
 * onInitLow at a later, less urgent point.
 */
public interface IModuleInit {
    boolean onInitAhead(Application application);

    boolean onInitLow(Application application);
}
