/*
 * Robolectric tests run the settings screen on its own. Values typed and saved must land in its
 * SharedPreferences as strings and in the matching Globals fields as parsed values. A number field
 * that does not hold a whole number must stop the whole save.
 */
package evvivo.androidmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void savedSettingsReachPreferencesAndGlobals() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        // first run: the layout's defaults
        assertEquals("55", ((EditText) screen.findViewById(R.id.tbButtonHeight)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbShowNextCourseButton)).isChecked());

        ((EditText) screen.findViewById(R.id.tbWcfURL)).setText("http://127.0.0.1:8080/TicketService.svc");
        ((EditText) screen.findViewById(R.id.tbSsid)).setText("Restaurant");
        ((EditText) screen.findViewById(R.id.tbTerminalId)).setText("4");
        ((EditText) screen.findViewById(R.id.tbNumPluColumns)).setText("5");
        ((CheckBox) screen.findViewById(R.id.cbFloorsGridMode)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.cbShowNextCourseButton)).setChecked(false);
        screen.findViewById(R.id.btnSaveSettings).performClick();

        // The preferences are read back under Settings.PREFS_NAME in private mode, the store the
        // screen saved to.
        SharedPreferences prefs = screen.getSharedPreferences(Settings.PREFS_NAME, 0);
        assertEquals("http://127.0.0.1:8080/TicketService.svc", prefs.getString("WCFUrl", null));
        assertEquals("Restaurant", prefs.getString("Ssid", null));
        assertEquals("4", prefs.getString("TerminalId", null));
        assertEquals("5", prefs.getString("NumPluColumns", null));
        assertTrue(prefs.getBoolean("FloorsGridMode", false));
        assertFalse(prefs.getBoolean("ShowTableNextCourseButton", true));

        // Globals gets a trailing slash added to the server address, while the preferences keep it
        // as typed.
        assertEquals("http://127.0.0.1:8080/TicketService.svc/", Globals.WCFBaseUrl);
        assertEquals("Restaurant", Globals.Ssid);
        // Number fields are stored as strings and parsed to int for Globals: "4" becomes 4.
        assertEquals(4, Globals.TerminalId);
        assertEquals(5, Globals.NumPluColumns);
        assertTrue(Globals.ShowPlacesInGridMode);
        assertFalse(Globals.ShowTableNextCourseButton);
        // A save that succeeds closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNumberThatIsNotWholeIsNeitherSavedNorApplied() {
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        ((EditText) screen.findViewById(R.id.tbTerminalId)).setText("4");
        ((EditText) screen.findViewById(R.id.tbSizeMultiplier)).setText("1.5");
        screen.findViewById(R.id.btnSaveSettings).performClick();
        // The whole save is refused: the valid "4" is not stored either, because tbSizeMultiplier
        // holds 1.5, and the screen stays open with a toast.
        assertFalse(screen.getSharedPreferences(Settings.PREFS_NAME, 0).contains("TerminalId"));
        assertFalse(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("Vul bij de getallen een heel getal in"));
    }
}
