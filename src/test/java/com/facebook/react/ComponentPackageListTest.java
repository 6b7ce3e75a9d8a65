/*
 * Starts the app and checks the React package list that ComponentPackageList.getInstance hands to
 * the component view: eleven packages in a fixed order, with CodePush last. CodePush must carry
 * the configured deployment key and server URL, and a second activity must receive the same list
 * instance.
 */
package com.facebook.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.microsoft.codepush.react.CodePush;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentPackageListTest {
    /**
     * The component view's list holds the 11 packages, CodePush with the KMS config's deployment;
     * a later activity gets the same list.
     */
    @Test
    public void componentViewGetsTheElevenPackages() throws Exception {
        MainActivity activity = AppRun.start();
        ComponentPackageList list = ComponentPackageList.getInstance(activity);
        List<String> names = new ArrayList<>();
        // Simple class names are compared in order, so reordering or renaming any package class
        // fails the test.
        for (ReactPackage p : list.getPackages()) names.add(p.getClass().getSimpleName());
        assertEquals(List.of("MainReactPackage", "RNGestureHandlerPackage", "RNFSPackage", "SafeAreaContextPackage",
                "RNScreensPackage", "SQLitePluginPackage", "RNCWebViewPackage", "AsyncStoragePackage",
                "RNLocalizePackage", "ComponentReactPackage", "CodePush"), names);
        // Index 10 is the last of the eleven; if the order changes, the cast to CodePush fails.
        CodePush codePush = (CodePush) list.getPackages().get(10);
        assertEquals("rzmdfc-production", codePush.getDeploymentKey());
        assertEquals("http://127.0.0.1:18080/codepush", codePush.getServerUrl());
        // The second activity is only built, never set up, yet it gets the identical list, so
        // getInstance reuses one list across activities.
        assertSame(list, ComponentPackageList.getInstance(Robolectric.buildActivity(MainActivity.class).get()));
    }
}
