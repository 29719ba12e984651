package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config and key-value storage: HybridConfig behind HybridCore, AppConfig, SharedPreferencesManager. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStorageTest {

    @Test
    public void valuesKeepTheirTypeAndScope() throws Exception {
        HybridCore.initHybridFramework(RuntimeEnvironment.getApplication());
        HybridCore core = HybridCore.getInstance();

        core.writeConfig("city", "Hangzhou");
        assertEquals("Hangzhou", core.readConfig("city"));
        AppConfig.setConfig("theme", "dark");
        assertEquals("dark", AppConfig.getConfig("theme"));

        core.writeObject("agreed", true, false, Scope_type.Component_global, "");
        core.writeObject("count", 3, Scope_type.Component, "pageA");
        core.writeObject("profile", new JSONObject("{\"name\":\"li\"}"), Scope_type.Component, "pageA");
        assertEquals(Boolean.TRUE, core.readObject("agreed", Scope_type.Component_global, ""));
        assertEquals(3, ((Number) core.readObject("count", Scope_type.Component, "pageA")).intValue());
        assertEquals("li", ((JSONObject) core.readObject("profile", Scope_type.Component, "pageA")).getString("name"));
        // another component does not see pageA's values; a key never written reads as null
        assertNull(core.readObject("count", Scope_type.Component, "pageB"));
        assertNull(core.readObject("never", Scope_type.Component_global, ""));

        core.deleteConfig("count", Scope_type.Component, "pageA");
        assertNull(core.readObject("count", Scope_type.Component, "pageA"));
        core.deleteConfig("city");
        assertTrue(core.readConfig("city") == null || core.readConfig("city").isEmpty());

        SharedPreferencesManager.setPreferenceValue("guide_has_loading", true);
        assertTrue(SharedPreferencesManager.getBooleanPreferenceSaveValue("guide_has_loading"));
        assertFalse(SharedPreferencesManager.getBooleanPreferenceSaveValue("not_set"));
    }
}
