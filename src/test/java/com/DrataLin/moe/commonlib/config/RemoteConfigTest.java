/*
 * Checks that the remote-config getters return false, 0 and "" before initialisation, and the
 * installed defaults after init, enable and a fetch.
 */
package com.DrataLin.moe.commonlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

  @Test
  public void gettersReadDefaultsOnlyAfterInit() throws Exception {
    RemoteConfig config = RemoteConfig.mInstance;
    // mInstance outlives each test, so its private field is cleared by reflection. This puts the
    // singleton back in its uninitialised state whatever ran before.
    Field instance = RemoteConfig.class.getDeclaredField("mFirebaseRemoteConfig");
    instance.setAccessible(true);
    instance.set(config, null);
    assertFalse(config.getBoolean(RemoteConfigConstant.ENABLE_SCORE_DIALOG));
    assertEquals(0, config.getLong(RemoteConfigConstant.SHOW_SCORE_DIALOG_BOOST_COUNT));
    assertEquals("", config.getString(RemoteConfigConstant.POCO_LAUNCHER_NEW_VRESION));

    // enable is chained on the object that init returns.
    config.init().enable();
    config.fetchRemoteConfig();
    assertTrue(config.isInitialized());
    assertTrue(config.getBoolean(RemoteConfigConstant.ENABLE_SCORE_DIALOG));
    assertEquals(3, config.getLong(RemoteConfigConstant.SHOW_SCORE_DIALOG_BOOST_COUNT));
  }
}
