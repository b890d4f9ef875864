/*
 * Checks app start-up: the manifest's application is App and the SDK singleton exists. Given a
 * page URL in user preferences, MainActivity shows the configuring message and a visible WebView
 * that has loaded that URL.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvaza.model.MiPosSDK;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RecordingWebView shadow replaces WebView so the loaded URL can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStartTest extends BackendTest {

    @Test
    public void appStartsFromItsManifestAndLoadsThePage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(MiPosSDK.getInstance());
        // The URL must be stored before MainActivity is built, since setup loads the page.
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView text = activity.findViewById(R.id.txt);
        assertEquals(activity.getString(R.string.mensaje_configurando), text.getText().toString());
        WebView webView = activity.findViewById(R.id.wv);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://127.0.0.1:1/pos", shadowOf(webView).getLastLoadedUrl());
    }
}
