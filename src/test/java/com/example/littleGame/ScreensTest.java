package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherOpensHomeGameWhichAsksForTheAgreement() {
        StartGameActivity start = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), main.getComponent().getClassName());
        MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class, main).setup().get();
        Intent permission = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivityLand.class.getName(), permission.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivityLand.class, permission).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
