/*
 * Checks the launcher screen: the package's launch intent opens it, each button starts its screen,
 * and the settings it writes are read back when it opens again. Preferences start empty in each
 * test, so the first values shown are the defaults MainActivity.loadData falls back to.
 */
package com.dranorix.games.alcoholunitcalculator;

import static com.dranorix.games.alcoholunitcalculator.Screens.click;
import static com.dranorix.games.alcoholunitcalculator.Screens.enter;
import static com.dranorix.games.alcoholunitcalculator.Screens.open;
import static com.dranorix.games.alcoholunitcalculator.Screens.prefs;
import static com.dranorix.games.alcoholunitcalculator.Screens.select;
import static com.dranorix.games.alcoholunitcalculator.Screens.started;
import static com.dranorix.games.alcoholunitcalculator.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensMainActivity() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this checks the manifest
        // as well as the class. The screen is built from that intent rather than named directly.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dranorix.games.alcoholunitcalculator");
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = open(screen, launch);

        assertTrue(main instanceof MainActivity);
        assertEquals("Beer", text(main, R.id.beerBtn));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = open(MainActivity.class);
        int[] buttons = {R.id.beerBtn, R.id.wineBtn, R.id.spiritsBtn, R.id.todayBtn};
        Class<?>[] screens = {Beer.class, Wine.class, Spirits.class, Today.class};
        // started() takes each intent off the queue, so every pass sees only the intent its own
        // click started.
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        MainActivity main = open(MainActivity.class);
        assertEquals("\u00a3", text(main, R.id.currencyEditText));
        assertEquals("14", text(main, R.id.targetEditText));

        // One click turns the switch on from its stored false. Spinner position 2 is stored as
        // "1", because onItemSelected writes position − 1.
        click(main, R.id.moneySwitch);
        enter(main, R.id.currencyEditText, "$");
        enter(main, R.id.targetEditText, "21");
        select(main, R.id.firstDaySpinner, 2);

        assertTrue(prefs().getBoolean(Today.MONEY_SWITCH_BOOLEAN, false));
        assertEquals("$", prefs().getString(Today.CURRENT_CURRENCY, null));
        assertEquals("21", prefs().getString(Today.TARGET_UNITS, null));
        assertEquals("1", prefs().getString(Today.FIRST_DAY_OF_WEEK, null));

        // Reopening reads every setting back. loadData sets the spinner to 2, and the spinner
        // reports that selection once laid out, which writes "1" again, so the stored value is
        // unchanged.
        MainActivity again = open(MainActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.moneySwitch)).isChecked());
        assertEquals("$", text(again, R.id.currencyEditText));
        assertEquals("21", text(again, R.id.targetEditText));
        assertEquals(2, ((Spinner) again.findViewById(R.id.firstDaySpinner)).getSelectedItemPosition());
        assertEquals("1", prefs().getString(Today.FIRST_DAY_OF_WEEK, null));
    }

    @Test
    public void emptyTargetBoxKeepsTheStoredTarget() {
        prefs().edit().putString(Today.TARGET_UNITS, "20").commit();
        MainActivity main = open(MainActivity.class);

        // Enter on an empty box saves nothing, so the seeded 20 stays.
        enter(main, R.id.targetEditText, "");

        assertEquals("20", prefs().getString(Today.TARGET_UNITS, null));
    }
}
