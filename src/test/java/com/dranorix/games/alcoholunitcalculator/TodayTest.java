/*
 * Checks Today's totals, colours, resets and money line, starting from preferences seeded by
 * stored() or filled by a real save on the beer screen. Day and week changes are made by seeding
 * days relative to today's day of the year, so the tests do not depend on the date they run. A
 * last-seen day other than today counts as a new day, and a week start seven or ten days back
 * counts as a new week.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    private static final String TODAY = "So far today, you have had ";
    private static final String WEEK = "So far this week, you have had ";

    /**
     * JUnit makes a new instance for each test, so each test reads the day when it starts.
     */
    private final int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    /** Stores today's and the week's units as seen on the same day and in the same week. */
    private static SharedPreferences.Editor stored(String todayUnits, String weekUnits, int lastSeenDay, int weekStartDay) {
        // The editor is returned uncommitted so a test can chain more values before commit().
        // DAY_OF_YEAR_CONSTANT holds the last-seen day and RECENT_RESET_DAY holds the week start.
        return prefs().edit().putString(Today.TODAY_UNITS, todayUnits).putString(Today.WEEK_UNITS, weekUnits)
                .putString(Today.DAY_OF_YEAR_CONSTANT, String.valueOf(lastSeenDay))
                .putString(Today.RECENT_RESET_DAY, String.valueOf(weekStartDay));
    }

    private static int color(Today today, int id) {
        return ((TextView) today.findViewById(id)).getCurrentTextColor();
    }

    /** Saves a pint of beer, with its price entered unless it is null, and opens Today from it. */
    private static Today saveBeerAndOpenToday(String price) {
        Beer beer = open(Beer.class);
        select(beer, R.id.spinnerBeer, 7);
        if (price != null) {
            enter(beer, R.id.beerMoneyEditText, price);
        }
        click(beer, R.id.saveButton);
        // Today is opened with the intent the save started, so extras such as units_after_reset
        // reach it as they would in use.
        return open(Today.class, started(beer));
    }

    @Test
    public void showsTheTotalsAndWarnsOverTheWeeklyTarget() {
        // The week's 16 is over the default target of 14 while today's 5 is not, so only the week
        // line turns red and the warning toast shows.
        stored("5", "16", dayOfYear, dayOfYear).commit();
        Today today = open(Today.class);

        assertEquals(TODAY + "5 units", text(today, R.id.todayTextView));
        assertEquals(WEEK + "16 units", text(today, R.id.weekTextView));
        assertEquals(Color.RED, color(today, R.id.weekTextView));
        assertEquals(Color.BLACK, color(today, R.id.todayTextView));
        assertEquals("You have exceeded your weekly target", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todayTurnsRedOnlyWhenTodayAloneIsOverAndTheTargetIsTheStoredOne() {
        // Today's 15 is over 14 on its own, so both lines are red. With the stored target at 20,
        // the week's 16 is under it: the line is black and no toast shows. ShadowToast.reset
        // clears the first screen's toast so the null check sees only the second.
        stored("15", "16", dayOfYear, dayOfYear).commit();
        Today today = open(Today.class);
        assertEquals(Color.RED, color(today, R.id.todayTextView));
        assertEquals(Color.RED, color(today, R.id.weekTextView));

        ShadowToast.reset();
        prefs().edit().putString(Today.TARGET_UNITS, "20").commit();
        Today underTarget = open(Today.class);
        assertEquals(Color.BLACK, color(underTarget, R.id.weekTextView));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetZeroesTodaysFiguresOnly() {
        stored("5", "16", dayOfYear, dayOfYear).putString(Today.MONEY_DAY, "4").commit();
        Today today = open(Today.class);

        // Reset writes "0" for today's units and money but leaves the week's 16.
        click(today, R.id.resetBtn);

        assertEquals(TODAY + "0 units", text(today, R.id.todayTextView));
        assertEquals(WEEK + "16 units", text(today, R.id.weekTextView));
        assertEquals("0", prefs().getString(Today.TODAY_UNITS, null));
        assertEquals("0", prefs().getString(Today.MONEY_DAY, null));
    }

    @Test
    public void resetOnTheFirstOpenOfANewDayZeroesTodayAndKeepsTheDrinkInTheWeek() {
        // The last-seen day is tomorrow's number, so the save is the first drink of a new day: the
        // seeded 5 is dropped and today shows only the beer's 2.9. Reset then clears today while
        // the week keeps 16 + 2.9 = 18.9.
        stored("5", "16", dayOfYear + 1, dayOfYear).commit();
        Today today = saveBeerAndOpenToday(null);
        assertEquals(TODAY + "2.9 units", text(today, R.id.todayTextView));

        click(today, R.id.resetBtn);

        assertEquals(TODAY + "0 units", text(today, R.id.todayTextView));
        assertEquals(WEEK + "18.9 units", text(today, R.id.weekTextView));
    }

    @Test
    public void aWeekStartLeftFromLastYearStartsANewWeek() {
        // A week start after today's date can only be last year's: about a year has passed.
        stored("5", "16", dayOfYear, dayOfYear + 1).commit();
        Today today = open(Today.class);

        assertEquals(WEEK + "0 units", text(today, R.id.weekTextView));
    }

    @Test
    public void aNewDayZeroesTodayAndANewWeekZeroesBoth() {
        // A different last-seen day zeroes today only. A week start seven days back zeroes both
        // totals and moves RECENT_RESET_DAY to today.
        stored("5", "16", dayOfYear + 1, dayOfYear).commit();
        Today newDay = open(Today.class);
        assertEquals(TODAY + "0 units", text(newDay, R.id.todayTextView));
        assertEquals(WEEK + "16 units", text(newDay, R.id.weekTextView));

        stored("5", "16", dayOfYear, dayOfYear - 7).commit();
        Today newWeek = open(Today.class);
        assertEquals(TODAY + "0 units", text(newWeek, R.id.todayTextView));
        assertEquals(WEEK + "0 units", text(newWeek, R.id.weekTextView));
        assertEquals(String.valueOf(dayOfYear), prefs().getString(Today.RECENT_RESET_DAY, null));
    }

    @Test
    public void aNewFirstDayOfTheWeekMovesTheWeekStartOnce() {
        // FIRST_DAY_OF_WEEK "0" chooses Sunday, and the week start moves to the latest Sunday. On
        // a Wednesday DAY_OF_WEEK is 4, so lastSunday is dayOfYear − 3.
        stored("5", "16", dayOfYear, dayOfYear).putString(Today.FIRST_DAY_OF_WEEK, "0").commit();
        Today today = open(Today.class);

        int lastSunday = dayOfYear - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        assertEquals(String.valueOf(lastSunday), prefs().getString(Today.RECENT_RESET_DAY, null));
        assertEquals(WEEK + "0 units", text(today, R.id.weekTextView));

        // After leaving and reopening, a week total of 4 survives, so the start is neither moved
        // nor zeroed a second time.
        today.onBackPressed();
        prefs().edit().putString(Today.WEEK_UNITS, "4").commit();
        assertEquals(WEEK + "4 units", text(open(Today.class), R.id.weekTextView));
    }

    @Test
    public void moneyShowsWithTheChosenCurrency() {
        // With the money switch on, each line adds the spend after the currency sign: first the
        // default £, then the stored $.
        stored("2", "5", dayOfYear, dayOfYear).putBoolean(Today.MONEY_SWITCH_BOOLEAN, true)
                .putString(Today.MONEY_DAY, "4.5").putString(Today.MONEY_WEEK, "9").commit();
        Today today = open(Today.class);
        assertEquals(TODAY + "2 units and you have spent \u00a34.5", text(today, R.id.todayTextView));
        assertEquals(WEEK + "5 units and you have spent \u00a39", text(today, R.id.weekTextView));

        prefs().edit().putString(Today.CURRENT_CURRENCY, "$").commit();
        assertEquals(TODAY + "2 units and you have spent $4.5", text(open(Today.class), R.id.todayTextView));
    }

    @Test
    public void theFirstDrinkOfANewDayOrWeekKeepsItsPrice() {
        // On a new day the first drink's price is not added to the old 4, so today shows £3 alone.
        stored("5", "16", dayOfYear + 1, dayOfYear).putBoolean(Today.MONEY_SWITCH_BOOLEAN, true)
                .putString(Today.MONEY_DAY, "4").putString(Today.MONEY_WEEK, "9").commit();
        assertEquals(TODAY + "2.9 units and you have spent \u00a33", text(saveBeerAndOpenToday("3"), R.id.todayTextView));

        // stored() does not clear the money switch or money values written above, so money mode is
        // still on for the new week.
        stored("5", "16", dayOfYear, dayOfYear - 7).commit();
        Today newWeek = saveBeerAndOpenToday("3");
        assertEquals(TODAY + "2.9 units and you have spent \u00a33", text(newWeek, R.id.todayTextView));
        assertEquals(WEEK + "2.9 units and you have spent \u00a33", text(newWeek, R.id.weekTextView));
    }

    @Test
    public void upAndBackLeadToMainActivity() {
        Today today = open(Today.class);
        // Up starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes Today. Back on a fresh
        // Today also starts MainActivity.
        shadowOf(today).clickMenuItem(android.R.id.home);
        Intent up = started(today);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(today.isFinishing());

        Today again = open(Today.class);
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void aFirstEverDrinkCountsForTheDayAndTheWeek() {
        // With nothing stored, the first save counts in both totals.
        Today today = saveBeerAndOpenToday(null);

        assertEquals(TODAY + "2.9 units", text(today, R.id.todayTextView));
        assertEquals(WEEK + "2.9 units", text(today, R.id.weekTextView));
    }

    @Test
    public void aDrinkAfterMoreThanAWeekAwayCountsForTheDayAndTheWeek() {
        // A week start ten days back is a new week, so the new 2.9 replaces both the seeded 3 and
        // the seeded 20.
        stored("3", "20", dayOfYear, dayOfYear - 10).commit();
        Today today = saveBeerAndOpenToday(null);

        assertEquals(TODAY + "2.9 units", text(today, R.id.todayTextView));
        assertEquals(WEEK + "2.9 units", text(today, R.id.weekTextView));
    }
}
