/*
 * Checks under Robolectric that the manifest's application class is App, that App.getContext is
 * set after startup, and that LauncherActivity passes setup with a layout containing
 * splash_container.
 */
package com.valdavel.audio.editing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valdavel.audio.editing.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromTheManifestStartsAndLauncherIsCreated() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getContext());
        // setup runs create, start and resume, so the launcher's layout is inflated before the
        // lookup.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(launcher.findViewById(R.id.splash_container));
    }
}
