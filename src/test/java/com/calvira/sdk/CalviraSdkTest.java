/*
 * Robolectric tests of the 3DES CryptoStrategy that CryptoFactory hands out, and of LoadingDialog.
 * The crypto takes its key and vector from SdkConfig's config and its transformation from
 * SdkConfig.cipherTransform, and initialize must run after either changes. The crypto test
 * restores config and transform in finally and initializes again, so other code sees the start-up
 * state. The dialog test checks the message, the running animation and back-key handling for a
 * dialog that cannot be cancelled and one that can.
 */
package com.calvira.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.sdk.entity.Config;
import com.selvolin.rzmdfc.AppRun;
import com.selvolin.rzmdfc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 3DES crypto XJGame sets up at start, and the loading dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CalviraSdkTest {
    @Test
    public void cryptoRoundTripsWithTheCallersTransformationTakesEachSwitchValueOnItsOwnAndAnswersNullWithoutIt() {
        Application app = RuntimeEnvironment.getApplication();
        CryptoStrategy crypto = CryptoFactory.getCrypto();
        // 24 characters matches a three-key DESede key, and 8 matches the DES block size used as
        // the IV.
        assertEquals(24, SdkConfig.getSwitchKey().length());
        assertEquals(8, SdkConfig.getSwitchVector().length());
        // Before a transformation is set, encrypt answers null instead of throwing.
        assertNull(crypto.encrypt("hello"));

        // CBC with PKCS5 padding. initialize is called next so the new transformation takes
        // effect.
        SdkConfig.cipherTransform = "DESede/CBC/PKCS5Padding";
        Config config = SdkConfig.config;
        try {
            crypto.initialize(app);
            String sealed = crypto.encrypt("hello");
            // "hello" is 5 bytes, padded up to one 8-byte block, so the Base64 text decodes to 8
            // bytes.
            assertEquals(8, Base64.decode(sealed, Base64.NO_WRAP).length);
            assertNotEquals("hello", sealed);
            assertEquals("hello", crypto.decrypt(sealed));

            Config keyOnly = new Config();
            keyOnly.switchKey = config.switchKey;
            // An empty vector falls back to defaultSwitchVector, while the key is still taken from
            // config.
            keyOnly.switchVector = "";
            SdkConfig.config = keyOnly;
            assertEquals(config.switchKey, SdkConfig.getSwitchKey());
            assertEquals(SdkConfig.defaultSwitchVector, SdkConfig.getSwitchVector());

            // With no config, initialize leaves the crypto unusable: both encrypt and decrypt
            // answer null.
            SdkConfig.config = null;
            crypto.initialize(app);
            assertNull(crypto.encrypt("hello"));
            assertNull(crypto.decrypt(sealed));
        } finally {
            SdkConfig.config = config;
            SdkConfig.cipherTransform = "";
            crypto.initialize(app);
        }
    }

    @Test
    public void loadingDialogAnimatesShowsItsMessageSetBeforeOrAfterShowAndKeepsTheBackKeyWhenNotCancelable() throws Exception {
        MainActivity activity = AppRun.start();
        // The ids are looked up by name in the app package's resources.
        int hintId = activity.getResources().getIdentifier("loading_tv_hint", "id", activity.getPackageName());
        int imageId = activity.getResources().getIdentifier("loading_img", "id", activity.getPackageName());
        LoadingDialog dialog = new LoadingDialog(activity, false);
        // A message set before show must still appear once the view exists.
        dialog.setMessage("Wait");
        dialog.show();
        assertEquals("Wait", ((TextView) dialog.findViewById(hintId)).getText().toString());

        AnimationDrawable animation = (AnimationDrawable) ((ImageView) dialog.findViewById(imageId)).getBackground();
        assertTrue(animation.isRunning());
        // The loading image's background animation is running and has two frames.
        assertEquals(2, animation.getNumberOfFrames());
        // Setting the message after show updates the same hint view.
        dialog.setMessage("Loading");
        assertEquals("Loading", ((TextView) dialog.findViewById(hintId)).getText().toString());
        pressBack(dialog);
        // Not cancelable: back is consumed and the dialog stays showing.
        assertTrue(dialog.isShowing());

        LoadingDialog cancelable = new LoadingDialog(activity, true);
        cancelable.show();
        pressBack(cancelable);
        // Cancelable: the same key sequence dismisses the dialog.
        assertFalse(cancelable.isShowing());
    }

    /** A press and a release marked tracked, as a device's key dispatcher would mark it. */
    private static void pressBack(LoadingDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The arguments are downTime 0, eventTime 0, repeat 0, metaState 0, deviceId -1 and
        // scancode 0. The tracking flag makes the release count as a completed back press.
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0,
                KeyEvent.FLAG_TRACKING));
    }
}
