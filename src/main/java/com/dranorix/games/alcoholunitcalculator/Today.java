/*
 * Shows how many alcohol units, and optionally how much money, were logged today and this week.
 * All values are read from one shared preferences file, and the totals are zeroed when a new day
 * or a new week has started. onCreate calls loadData to apply any resets and read the totals, then
 * updateUnits to write the text and checkUnits to colour it against the weekly target. The reset
 * button and the back and destroy paths save markers that the next loadData compares with, so the
 * order of these calls matters.
 */
package com.dranorix.games.alcoholunitcalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class Today extends AppCompatActivity {


    /**
     * Every key below lives in this one private preferences file. Numbers are stored as strings
     * and parsed back. Only the unit and money reads in loadData are inside a
     * NumberFormatException catch.
     */
    public  static final String SHARED_PREFS = "com.dranorix.games.alcoholunitcalculator.sharedPrefs";

    private SharedPreferences sharedPreferences;
    public static final String TODAY_UNITS = "com.dranorix.games.alcoholunitcalculator.todayUnits";
    public static final String WEEK_UNITS = "com.dranorix.games.alcoholunitcalculator.weekUnits";
    public static final String TARGET_UNITS = "com.dranorix.games.alcoholunitcalculator.targetUnits";
    public static final String MONEY_DAY = "com.dranorix.games.alcoholunitcalculator.money_day";
    public static final String MONEY_WEEK = "com.dranorix.games.alcoholunitcalculator.money_week";
    public static final String FIRST_DAY_OF_WEEK = "com.dranorix.games.alcoholunitcalculator.first_day_of_week";
    public static final String OLD_FIRST_DAY_OF_WEEK = "com.dranorix.games.alcoholunitcalculator.old_first_day_of_week";
    public static final String DAY_OF_YEAR_CONSTANT = "com.dranorix.games.alcoholunitcalculator.day_of_year_constant";
    /**
     * Holds the day of year on which the current week began. It can be negative, for example -5,
     * after resetWeekUnits rebases it near the start of a year.
     */
    public static final String RECENT_RESET_DAY = "com.dranorix.games.alcoholunitcalculator.recent_reset_day";
    public static final String OLD_DAY_OF_YEAR = "com.dranorix.games.alcoholunitcalculator.todayDate";
    public static final String OLD_WEEK_OF_YEAR = "com.dranorix.games.alcoholunitcalculator.weekNumber";

    public static final String ADS_OFF_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.ads_off_boolean";
    public static final String CURRENT_CURRENCY = "com.dranorix.games.alcoholunitcalculator.currency_currency";
    public static final String MONEY_SWITCH_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.money_switch_boolean";

    private double todayTotalUnits;
    private double weekTotalUnits;
    /**
     * This is only a starting value; checkUnits replaces it with TARGET_UNITS, which defaults to
     * 14 there as well.
     */
    private int targetUnits = 14;
    /**
     * The weekly totals are kept while today's day of year is less than lastResetDay + 7.
     */
    private int lastResetDay;
    private String currency;

    private String todayText = "today_text";
    private String weekText = "week_text";

    private TextView todayTextView;
    private TextView weekTextView;
    Button resetBtn;

    private Switch moneySwitch;

    private double dayMoney;
    private double weekMoney;

    private boolean moneySwitchBoolean;


    private static final String TAG = "Today";

    private int day;
    private int week;
    private int weekOfYear = 0;
    private int dayOfWeek = 0;

    /**
     * Uses Calendar.DAY_OF_WEEK numbering after loadData adds one to the stored value. The
     * missing-value default "-1" therefore becomes 0, which matches no weekday.
     */
    private int startDayOfWeekInt;
    private int oldStartDayOfWeekInt;

    /**
     * Captured once in onCreate, so every day comparison in this activity, including the values
     * saved in onDestroy, uses that instant.
     */
    Calendar calendar;

    int oldWeekOfYear;

    int oldDayOfWeek;
    private DecimalFormat df;
    private DecimalFormat currencyDf;

    private boolean adsOffBoolean;
    private AdView mAdView;
    Locale currentLocale;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = findViewById(R.id.adView);

        todayTextView = findViewById(R.id.todayTextView);
        weekTextView = findViewById(R.id.weekTextView);
        resetBtn = findViewById(R.id.resetBtn);


        // CEILING rounds up, so 2.01 units shows as 2.1 and 3.001 in money shows as 3.01 with the
        // currency format below.
        df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);

        currencyDf = new DecimalFormat("#.##");
        currencyDf.setRoundingMode(RoundingMode.CEILING);

        calendar = Calendar.getInstance();


        // loadData must run first because it fills the totals, the money fields and the switch
        // flag that updateUnits and checkUnits read.
        loadData();
        updateUnits();
        checkUnits();


        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only today's figures are zeroed. loadData then reads the zeroed TODAY_UNITS
                // back, because apply updates the in-memory preferences at once. The day marker is
                // saved first, so that loadData sees no new day and puts no drink back.
                SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
                editor.putString(DAY_OF_YEAR_CONSTANT, String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)));
                editor.apply();
                resetDayUnits();
                loadData();
                updateUnits();
                checkUnits();
            }
        });

    }

    private void checkMoneySwitch(){
        moneySwitchBoolean = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getBoolean(MONEY_SWITCH_BOOLEAN, false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action goes back to the main screen.
        switch (item.getItemId()) {
            // onBackPressed already starts MainActivity and finishes, so the finish call that
            // follows runs on an activity that is already finishing.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();

        // Saving the current start day means the next loadData will not see a change of start day
        // and move the reset day again.
        editor.putString(OLD_FIRST_DAY_OF_WEEK, String.valueOf(startDayOfWeekInt));
        editor.apply();
        Intent intent = new Intent(getApplicationContext(),
                MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity and closes the activities above it,
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void loadData() {
        checkMoneySwitch();

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        startDayOfWeekInt = Integer.parseInt(sharedPreferences.getString(FIRST_DAY_OF_WEEK, "-1"));
        startDayOfWeekInt++;
        oldStartDayOfWeekInt = Integer.parseInt(sharedPreferences.getString(OLD_FIRST_DAY_OF_WEEK, "0"));
        oldWeekOfYear = Integer.parseInt(sharedPreferences.getString(OLD_WEEK_OF_YEAR, "0"));
        int oldDayOfYear = Integer.parseInt(sharedPreferences.getString(DAY_OF_YEAR_CONSTANT, "0"));
        lastResetDay = Integer.parseInt(sharedPreferences.getString(RECENT_RESET_DAY, "0"));

        // The first day of the week changed: move the reset day to the latest occurrence of the new start day
        if (oldStartDayOfWeekInt != startDayOfWeekInt) {
            int daysToSubtract = (calendar.get(Calendar.DAY_OF_WEEK) - startDayOfWeekInt);
            if (daysToSubtract > 0) {
                lastResetDay = calendar.get(Calendar.DAY_OF_YEAR) - daysToSubtract;
            } else {
                lastResetDay = calendar.get(Calendar.DAY_OF_YEAR) - daysToSubtract - 7;
            }

            resetWeekUnits();
        }

        // A value above 366 sends resetWeekUnits into its rebasing branch.
        if (lastResetDay > 366) {
            resetWeekUnits();
        }

        // A reset day later than today, such as one left from late last year, is moved back by
        // last year's length, so that it counts from this year's start, and saved after each step
        // until it is no longer after today.
        while (lastResetDay > calendar.get(Calendar.DAY_OF_YEAR)) {
            Calendar lastYear = (Calendar) calendar.clone();
            lastYear.add(Calendar.YEAR, -1);
            lastResetDay -= lastYear.getActualMaximum(Calendar.DAY_OF_YEAR);

            SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
            editor.putString(RECENT_RESET_DAY, String.valueOf(lastResetDay));

            editor.apply();
        }

        // When FROM_MAIN_ACTIVITY is "B", the units_after_reset and price_after_reset extras
        // become the new totals after any reset below. With no extra, they are 0.
        Intent intent = getIntent();
        double intentUnits = intent.getDoubleExtra("units_after_reset", 0);
        double intentPrice = intent.getDoubleExtra("price_after_reset", 0);
        String queryText = intent.getStringExtra("FROM_MAIN_ACTIVITY");


        // A new week starts when seven or more days have passed since the reset day, or when today
        // is far below it because the year wrapped. For example, a reset day of 362 and today 4
        // gives 4 < 162.
        if (calendar.get(Calendar.DAY_OF_YEAR) >= (lastResetDay + 7) || calendar.get(Calendar.DAY_OF_YEAR) < lastResetDay - 200) {
            resetWeekUnits();
            resetDayUnits();

            checkUnits();


            if ("B".equals(queryText)) {
                todayTotalUnits = intentUnits;
                weekTotalUnits = intentUnits;
                dayMoney = intentPrice;
                weekMoney = intentPrice;

                updateUnits();
                SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
                editor.putString(TODAY_UNITS, String.valueOf(todayTotalUnits));
                editor.putString(WEEK_UNITS, String.valueOf(weekTotalUnits));
                editor.putString(MONEY_DAY, String.valueOf(dayMoney));
                editor.putString(MONEY_WEEK, String.valueOf(weekMoney));

                editor.apply();
            }
        }

        // DAY_OF_YEAR_CONSTANT is written in onDestroy. Any different day of year zeroes only
        // today's figures, and the week totals stay.
        if (calendar.get(Calendar.DAY_OF_YEAR) != oldDayOfYear) {
            resetDayUnits();
            checkUnits();
            if ("B".equals(queryText)) {
                todayTotalUnits = intentUnits;
                dayMoney = intentPrice;

                updateUnits();
                SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
                editor.putString(TODAY_UNITS, String.valueOf(todayTotalUnits));
                editor.putString(MONEY_DAY, String.valueOf(dayMoney));

                editor.apply();
            }

        }

        // The totals are read again here, after all resets, so they reflect any zeroing above. The
        // money fields are refreshed only when the switch is on; otherwise they keep whatever the
        // reset methods set.
        try {
            if (moneySwitchBoolean) {
                todayText = sharedPreferences.getString(TODAY_UNITS, "0");
                weekText = sharedPreferences.getString(WEEK_UNITS, "0");
                todayTotalUnits = Double.parseDouble(todayText);
                weekTotalUnits = Double.parseDouble(weekText);
                dayMoney = Double.parseDouble(sharedPreferences.getString(MONEY_DAY, "0"));
                weekMoney = Double.parseDouble(sharedPreferences.getString(MONEY_WEEK, "0"));
            } else {
                todayText = sharedPreferences.getString(TODAY_UNITS, "0");
                weekText = sharedPreferences.getString(WEEK_UNITS, "0");
                todayTotalUnits = Double.parseDouble(todayText);
                weekTotalUnits = Double.parseDouble(weekText);
            }
        }catch (NumberFormatException e) {
            todayText = "0";
            weekText = "0";
            todayTotalUnits = 0;
            weekTotalUnits = Double.parseDouble(weekText);
        }

        adsOffBoolean = sharedPreferences.getBoolean(ADS_OFF_BOOLEAN, false);

        if (adsOffBoolean) {
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
            MobileAds.initialize(this);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void updateUnits() {
        if (moneySwitchBoolean) {
            // The money text uses the stored currency symbol and falls back to the pound sign.
            currency = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getString(CURRENT_CURRENCY, "\u00a3");
            todayTextView.setText("So far today, you have had " + df.format(todayTotalUnits) + " units and you have spent " + currency + currencyDf.format(dayMoney));
            weekTextView.setText("So far this week, you have had " + df.format(weekTotalUnits) + " units and you have spent " + currency + currencyDf.format(weekMoney));
        } else {
            todayTextView.setText("So far today, you have had " + df.format(todayTotalUnits) + " units");
            weekTextView.setText("So far this week, you have had " + df.format(weekTotalUnits) + " units");
        }
    }

    public void resetWeekUnits() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // When the reset day is out of range, the loop leaves lastResetDay at startDayOfWeekInt -
        // 7 if a January weekday read back matches the start day, and at -7 otherwise. For a
        // Monday start (2), this gives -5.
        if (lastResetDay > 365) {
            lastResetDay = -7;
            Calendar calTemp = Calendar.getInstance();
            for (int i = 0; i < 7; i++) {
                calTemp.set(Calendar.DAY_OF_WEEK, i);
                calTemp.set(Calendar.MONTH, Calendar.JANUARY);
                int currentDay = calTemp.get(Calendar.DAY_OF_WEEK);
                if (currentDay == startDayOfWeekInt) {
                    currentDay -= 7;
                    lastResetDay = currentDay;
                }
            }
        }

        // Moves the reset day forward in whole weeks until it falls within the last seven days.
        // With today at 20 and a start of -5, the steps are 2, then 9, then 16.
        while (lastResetDay <= calendar.get(Calendar.DAY_OF_YEAR) - 7) {
            lastResetDay += 7;
        }

        // A week reset also zeroes today's units and money, so callers do not need to reset the
        // day separately.
        editor.putString(TODAY_UNITS, "0");
        editor.putString(WEEK_UNITS, "0");
        editor.putString(MONEY_DAY, "0");
        editor.putString(MONEY_WEEK, "0");
        editor.putString(RECENT_RESET_DAY, String.valueOf(lastResetDay));


        editor.apply();

        // Only the text and money fields are refreshed here. todayTotalUnits and weekTotalUnits
        // keep their old values until loadData parses them again.
        todayText = sharedPreferences.getString(TODAY_UNITS, "0");
        weekText = sharedPreferences.getString(WEEK_UNITS, "0");
        dayMoney = Double.parseDouble(sharedPreferences.getString(MONEY_DAY, "0"));
        weekMoney = Double.parseDouble(sharedPreferences.getString(MONEY_WEEK, "0"));

        updateUnits();
    }

    public void resetDayUnits() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(TODAY_UNITS, "0");
        editor.putString(MONEY_DAY, "0");
        editor.apply();

        todayText = sharedPreferences.getString(TODAY_UNITS, "0");
        dayMoney = Double.parseDouble(sharedPreferences.getString(MONEY_DAY, "0"));

        updateUnits();
    }

    /**
     * The target is read fresh on each call. A target of 0 or less skips all colouring.
     */
    private void checkUnits() {
        sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        targetUnits = Integer.parseInt(sharedPreferences.getString(TARGET_UNITS, "14"));

        if (targetUnits > 0) {
            // The week text turns red, and a toast is shown, once the week goes over the target.
            // Today's text is red as well only when today alone exceeds the target. For example,
            // with a target of 14, a week of 16 and today at 5, today stays black and the week
            // turns red.
            if (weekTotalUnits > targetUnits) {

                if (todayTotalUnits > targetUnits) {
                        todayTextView.setTextColor(Color.RED);
                        weekTextView.setTextColor(Color.RED);

                        Toast.makeText(this, "You have exceeded your weekly target", Toast.LENGTH_SHORT).show();
                } else {
                    todayTextView.setTextColor(Color.BLACK);
                    weekTextView.setTextColor(Color.RED);
                    Toast.makeText(this, "You have exceeded your weekly target", Toast.LENGTH_SHORT).show();
                }

            } else {
                weekTextView.setTextColor(Color.BLACK);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
        // Saves the creation-time day of year and the start day so the next loadData can detect a
        // new day or a changed week start. The week number is stored too and is read back into
        // oldWeekOfYear.
        weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        editor.putString(DAY_OF_YEAR_CONSTANT, String.valueOf(calendar.get(Calendar.DAY_OF_YEAR)));
        editor.putString(OLD_FIRST_DAY_OF_WEEK, String.valueOf(startDayOfWeekInt));
        editor.putString(OLD_WEEK_OF_YEAR, String.valueOf(weekOfYear));

        editor.apply();
    }
}
