/*
 * Drives the beer, wine and spirits screens through Robolectric and checks what a save stores and
 * which screen it opens next. Each test opens a screen with Screens, picks a spinner position,
 * presses buttons or enters text. It then reads the shown text, the shared preferences and the
 * next started intent. Robolectric gives each test a fresh application, so preferences start empty
 * unless a test writes them first, and every expected total is worked from those starting values.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrinkScreensTest {

    /**
     * Checks the intent a save starts. It must name Today, carry FROM_MAIN_ACTIVITY as "B", and
     * hold the drink's unrounded units under units_after_reset, compared within 1e-9. started()
     * takes the intent off the queue, so a second call on the same screen sees the next intent or
     * null.
     */
    private static void assertOpensToday(Activity screen, double units) {
        Intent today = started(screen);
        assertEquals(Today.class.getName(), today.getComponent().getClassName());
        assertEquals("B", today.getStringExtra("FROM_MAIN_ACTIVITY"));
        assertEquals(units, today.getDoubleExtra("units_after_reset", 0), 1e-9);
    }

    @Test
    public void beerSaveAddsItsUnitsAndOpensToday() {
        Beer beer = open(Beer.class);
        // Position 7 sets 5.0%. The shown and stored totals are rounded to one decimal, 2.9, while
        // the intent checked below carries the unrounded 2.84.
        select(beer, R.id.spinnerBeer, 7);
        assertEquals("5.0%", text(beer, R.id.seekBarNumberTextView));
        assertEquals("2.9 Units", text(beer, R.id.beerOutputTextView));

        click(beer, R.id.saveButton);

        assertEquals("2.9", prefs().getString(Today.TODAY_UNITS, null));
        assertEquals("2.9", prefs().getString(Today.WEEK_UNITS, null));
        assertOpensToday(beer, 2.84);
    }

    @Test
    public void beerButtonsStepTheStrengthByTenthsAndHalves() {
        Beer beer = open(Beer.class);
        select(beer, R.id.spinnerBeer, 7);
        // plusBtn and minusBtn move the strength by 0.1, and plusBtn2 and minusBtn2 by 0.5: 5.0
        // goes to 5.1, then 5.6, then back to 5.0. At 5.6% the total is 2.84 × 5.6 / 5.0 = 3.18,
        // shown rounded as 3.2.
        click(beer, R.id.plusBtn);
        assertEquals("5.1%", text(beer, R.id.seekBarNumberTextView));
        click(beer, R.id.plusBtn2);
        assertEquals("5.6%", text(beer, R.id.seekBarNumberTextView));
        assertEquals("3.2 Units", text(beer, R.id.beerOutputTextView));
        click(beer, R.id.minusBtn2);
        click(beer, R.id.minusBtn);
        assertEquals("5.0%", text(beer, R.id.seekBarNumberTextView));
    }

    @Test
    public void savingNoUnitsShowsTheToastAndStoresNothing() {
        Beer beer = open(Beer.class);

        // No spinner position is picked, so there are no units. The save only shows the
        // number_of_units toast, writes no TODAY_UNITS key and starts no screen.
        click(beer, R.id.saveButton);

        assertEquals(beer.getString(R.string.number_of_units), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(Today.TODAY_UNITS));
        assertNull(started(beer));
    }

    @Test
    public void wineSaveAddsItsUnitsAndOpensToday() {
        Wine wine = open(Wine.class);
        select(wine, R.id.spinnerWine, 2);
        assertEquals("12.0 %", text(wine, R.id.seekBarNumberTextView));
        assertEquals("2.1 units", text(wine, R.id.wineOutputTextView));
        // Position 2 gives 12.0% and 2.1 units. minusBtn2 undoes plusBtn2, so the save is made at
        // 12.0% again, and 2.1 has no rounding gap, so the intent carries it exactly.
        click(wine, R.id.plusBtn2);
        assertEquals("12.5 %", text(wine, R.id.seekBarNumberTextView));
        click(wine, R.id.minusBtn2);

        click(wine, R.id.saveButton);

        assertEquals("2.1", prefs().getString(Today.TODAY_UNITS, null));
        assertEquals("2.1", prefs().getString(Today.WEEK_UNITS, null));
        assertOpensToday(wine, 2.1);
    }

    @Test
    public void spiritsSaveAddsItsUnitsAndOpensToday() {
        // Seeding both totals shows that a save adds to them: 1.5 + 1 = 2.5 and 6 + 1 = 7. The
        // week is expected as "7", not "7.0", so a whole sum is stored without a fraction, like
        // the shown "1 Units".
        prefs().edit().putString(Today.TODAY_UNITS, "1.5").putString(Today.WEEK_UNITS, "6").commit();
        Spirits spirits = open(Spirits.class);
        select(spirits, R.id.spinnerSpirit, 1);
        assertEquals("40.0%", text(spirits, R.id.seekBarNumberTextView));
        assertEquals("1 Units", text(spirits, R.id.spiritOutputTextView));
        // On this screen plusBtn moves the strength by 0.5, from 40.0 to 40.5, not by the 0.1 of
        // the beer screen's plusBtn.
        click(spirits, R.id.plusBtn);
        assertEquals("40.5%", text(spirits, R.id.seekBarNumberTextView));
        click(spirits, R.id.minusBtn);

        click(spirits, R.id.saveButton);

        assertEquals("2.5", prefs().getString(Today.TODAY_UNITS, null));
        assertEquals("7", prefs().getString(Today.WEEK_UNITS, null));
        assertOpensToday(spirits, 1.0);
    }

    @Test
    public void otherVolumeIsTakenOnEnter() {
        Beer beer = open(Beer.class);
        // Position 8 shows the other-volume box, and the volume counts once Enter is sent. Whole
        // results show without a fraction: 250 on the wine screen gives "3 units" and 50 on the
        // spirits screen gives "2 Units".
        select(beer, R.id.spinnerBeer, 8);
        assertEquals(View.VISIBLE, beer.findViewById(R.id.otherVolumeEditText).getVisibility());
        enter(beer, R.id.otherVolumeEditText, "440");
        assertEquals("2.2 Units", text(beer, R.id.beerOutputTextView));

        Wine wine = open(Wine.class);
        select(wine, R.id.spinnerWine, 6);
        enter(wine, R.id.otherVolumeEditText, "250");
        assertEquals("3 units", text(wine, R.id.wineOutputTextView));

        Spirits spirits = open(Spirits.class);
        select(spirits, R.id.spinnerSpirit, 7);
        enter(spirits, R.id.otherVolumeEditText, "50");
        assertEquals("2 Units", text(spirits, R.id.spiritOutputTextView));
    }

    @Test
    public void moneyModeNeedsAPriceAndAddsIt() {
        // The switch is seeded on and MONEY_WEEK at 3, so the price box shows. A first save with
        // no price is refused with the toast and writes no MONEY_DAY. The second save, with 4.50
        // taken by Enter, stores 4.5 for the day and 3 + 4.5 = 7.5 for the week, along with the
        // 2.9 units.
        prefs().edit().putBoolean(Today.MONEY_SWITCH_BOOLEAN, true).putString(Today.MONEY_WEEK, "3").commit();
        Beer beer = open(Beer.class);
        assertEquals(View.VISIBLE, beer.findViewById(R.id.beerMoneyEditText).getVisibility());
        select(beer, R.id.spinnerBeer, 7);

        click(beer, R.id.saveButton);
        assertEquals("Please enter number of units and price", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains(Today.MONEY_DAY));

        enter(beer, R.id.beerMoneyEditText, "4.50");
        click(beer, R.id.saveButton);

        assertEquals("4.5", prefs().getString(Today.MONEY_DAY, null));
        assertEquals("7.5", prefs().getString(Today.MONEY_WEEK, null));
        assertEquals("2.9", prefs().getString(Today.TODAY_UNITS, null));
        assertOpensToday(beer, 2.84);
    }

    @Test
    public void moneyModeReadsThePriceBoxOnSave() {
        prefs().edit().putBoolean(Today.MONEY_SWITCH_BOOLEAN, true).commit();
        Class<?>[] screens = {Beer.class, Wine.class, Spirits.class};
        int[] spinners = {R.id.spinnerBeer, R.id.spinnerWine, R.id.spinnerSpirit};
        int[] boxes = {R.id.beerMoneyEditText, R.id.wineMoneyEditText, R.id.spiritsMoneyEditText};
        // Runs the same pair of saves on all three screens, each at spinner position 1, so only
        // the second save of each pass adds its price of 3.
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class));
            select(screen, spinners[i], 1);
            EditText box = screen.findViewById(boxes[i]);

            // A price taken with Enter, then cleared, is no price.
            enter(screen, boxes[i], "4.50");
            box.setText("");
            click(screen, R.id.saveButton);
            assertEquals("Please enter number of units and price", ShadowToast.getTextOfLatestToast());
            assertNull(started(screen));

            // A price typed without Enter counts.
            box.setText("3");
            click(screen, R.id.saveButton);
            assertEquals(Today.class.getName(), started(screen).getComponent().getClassName());
        }
        // Three prices of 3 make 9, stored as "9.0": money keeps its ".0", where the whole units
        // total "7" above does not.
        assertEquals("9.0", prefs().getString(Today.MONEY_DAY, null));
    }

    @Test
    @Config(qualifiers = "de")
    public void unitTotalsAreStoredWithADotInACommaLocale() {
        // In the German locale the total shows with a comma, 2,9, but WEEK_UNITS is stored with a
        // dot. The later screens add to that stored string: 2.9 + 1.5 = 4.4 from the wine, then
        // 4.4 + 1.4 = 5.8 from the spirits.
        Beer beer = open(Beer.class);
        select(beer, R.id.spinnerBeer, 7);
        assertEquals("2,9 Units", text(beer, R.id.beerOutputTextView));
        click(beer, R.id.saveButton);
        assertEquals("2.9", prefs().getString(Today.WEEK_UNITS, null));

        Wine wine = open(Wine.class);
        select(wine, R.id.spinnerWine, 1);
        click(wine, R.id.saveButton);
        assertEquals("4.4", prefs().getString(Today.WEEK_UNITS, null));

        Spirits spirits = open(Spirits.class);
        select(spirits, R.id.spinnerSpirit, 2);
        click(spirits, R.id.saveButton);
        assertEquals("5.8", prefs().getString(Today.WEEK_UNITS, null));
    }

    @Test
    @Config(qualifiers = "w1600dp-h1600dp-mdpi")
    public void largeScreensGetTheLargeSpinnerLayouts() {
        // A 1600 dp square screen selects the large spinner layouts. At mdpi one dp is one pixel,
        // so a getTextSize of 30 pixels means text size 30 for both the shown item and the
        // drop-down row.
        Activity[] screens = {open(Beer.class), open(Wine.class), open(Spirits.class)};
        int[] spinners = {R.id.spinnerBeer, R.id.spinnerWine, R.id.spinnerSpirit};
        for (int i = 0; i < screens.length; i++) {
            Spinner spinner = screens[i].findViewById(spinners[i]);
            TextView shown = (TextView) spinner.getAdapter().getView(0, null, spinner);
            TextView dropDown = (TextView) spinner.getAdapter().getDropDownView(0, null, spinner);
            assertEquals(30f, shown.getTextSize(), 0.01);
            assertEquals(30f, dropDown.getTextSize(), 0.01);
        }
    }

    @Test
    public void upArrowLeadsToMainActivity() {
        // The platform itself navigates up to the manifest's parent, which Robolectric does not
        // carry out: the up arrow is taken and its target is MainActivity.
        AppCompatActivity[] screens = {open(Beer.class), open(Wine.class), open(Spirits.class)};
        for (AppCompatActivity screen : screens) {
            // clickMenuItem returns true only when the screen handles the home item.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
        }
    }

    @Test
    public void bannerShowsWithAdsOnAndIsHiddenWhenPaid() {
        Beer beer = open(Beer.class);
        assertEquals(View.VISIBLE, beer.findViewById(R.id.adView).getVisibility());

        // With ADS_OFF_BOOLEAN unset the banner is visible. Once it is true, every screen opened
        // afterwards hides it as INVISIBLE rather than GONE, Today included.
        prefs().edit().putBoolean(Today.ADS_OFF_BOOLEAN, true).commit();
        Activity[] screens = {open(Beer.class), open(Wine.class), open(Spirits.class), open(Today.class)};
        for (Activity screen : screens) {
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.adView).getVisibility());
        }
    }
}
