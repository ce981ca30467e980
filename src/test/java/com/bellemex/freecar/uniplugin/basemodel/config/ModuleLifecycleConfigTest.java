/*
 * Checks that ModuleLifecycleConfig runs both init stages for each class named in
 * ModuleLifecycleReflexs.initModuleNames, and skips a name that loads no class. The test swaps a
 * recording module into that static name list and restores the list afterwards, so the change does
 * not leak into other tests.
 */
package com.bellemex.freecar.uniplugin.basemodel.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.basemodel.module.IModuleInit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleLifecycleConfigTest extends AppTest {

    /** A listed module noting each stage it is run for, with the application it was handed. */
    public static class NotingModule implements IModuleInit {
        /**
         * Static because the module is listed only by class name, so the test never holds the
         * instance that runs. Entries alternate between a stage label and the application that
         * stage was given.
         */
        static final List<Object> calls = new ArrayList<>();

        public boolean onInitAhead(Application application) {
            return calls.addAll(Arrays.asList("ahead", application));
        }

        public boolean onInitLow(Application application) {
            return calls.addAll(Arrays.asList("low", application));
        }
    }

    @Test
    public void eachListedModuleRunsBothStagesAndANameThatIsNoClassIsSkipped() {
        String[] names = ModuleLifecycleReflexs.initModuleNames;
        ModuleLifecycleReflexs.initModuleNames = new String[]{"com.bellemex.freecar.NoSuchModule", NotingModule.class.getName()};
        try {
            ModuleLifecycleConfig.getInstance().initModuleAhead(app());
            ModuleLifecycleConfig.getInstance().initModuleLow(app());
        } finally {
            ModuleLifecycleReflexs.initModuleNames = names;
        }
        // The unknown name adds nothing to the list. ahead comes before low here only because the
        // test calls the stages in that order.
        assertEquals(Arrays.asList("ahead", app(), "low", app()), NotingModule.calls);
    }
}
