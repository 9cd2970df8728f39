/*
 * Implements a screen that works out alcohol units for one spirit drink from a strength slider and
 * a volume chosen from a spinner or typed in, and adds them to day and week totals loaded from
 * SharedPreferences. loadData reads the stored totals and settings first; after that, every
 * slider, button or spinner change runs calculateUnits, which refreshes the display and the static
 * day and week sums. The save button can also add a typed price to the money totals. It then
 * writes everything back with saveData and opens Today, after an interstitial ad is closed if one
 * has loaded.
 */
package com.dranorix.games.alcoholunitcalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Spirits extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TextView spiritOutputTextView, seekBarNumberTextView;
    private Button plusBtn, minusBtn, saveBtn;
    private SeekBar seekBar;
    /**
     * output holds the raw slider progress and glassSize the drink volume used in the unit
     * formula; calculateUnits refreshes output on every call.
     */
    private int output, glassSize;
    /**
     * dayTotal and weekTotal are the stored totals read once in loadData, and each new drink is
     * added on top of them. The money totals are instead increased in place by
     * calculateMoneyTotal.
     */
    private double alcohol, dayTotal, weekTotal, price, dayMoneyTotal, weekMoneyTotal;
    private String todayText = "today_text", weekText = "week_text";
    private DecimalFormat df;
    private Spinner spinnerSpirit;
    /**
     * These are static, so they keep the last computed values beyond this instance. daySpirit and
     * weekSpirit are what saveData writes, and spiritUnits is sent on to Today.
     */
    public static double daySpirit, weekSpirit, spiritUnits;
    private EditText otherVolumeEditText, spiritsMoneyEditText;
    private boolean moneySwitchBoolean, tabletBoolean, adsOffBoolean;
    private AdView mAdView;
    public static final String ADS_OFF_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.ads_off_boolean";
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "Spirits";
    /**
     * One preferences file holds every key below. Totals are stored as strings and parsed with
     * Double.parseDouble in loadData.
     */
    public static final String SHARED_PREFS = "com.dranorix.games.alcoholunitcalculator.sharedPrefs";
    public static final String MONEY_WEEK = "com.dranorix.games.alcoholunitcalculator.money_week";
    public static final String MONEY_DAY = "com.dranorix.games.alcoholunitcalculator.money_day";
    public static final String MONEY_SWITCH_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.money_switch_boolean";
    public static final String TODAY_UNITS = "com.dranorix.games.alcoholunitcalculator.todayUnits";
    public static final String WEEK_UNITS = "com.dranorix.games.alcoholunitcalculator.weekUnits";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spirits);

        // The ad object is created before loadData, because loadData sets its unit id and starts
        // loading it unless ads are turned off.
        mInterstitialAd = new InterstitialAd(this);

        getSupportActionBar().setTitle("Spirits");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = findViewById(R.id.adView);

        spiritOutputTextView = findViewById(R.id.spiritOutputTextView);
        plusBtn = findViewById(R.id.plusBtn);
        minusBtn = findViewById(R.id.minusBtn);
        seekBar = findViewById(R.id.seekBar);
        spinnerSpirit = findViewById(R.id.spinnerSpirit);
        seekBarNumberTextView = findViewById(R.id.seekBarNumberTextView);
        saveBtn = findViewById(R.id.saveButton);
        otherVolumeEditText = findViewById(R.id.otherVolumeEditText);
        spiritsMoneyEditText = findViewById(R.id.spiritsMoneyEditText);

        // This must follow the findViewById calls, because loadData changes the visibility of the
        // money field and the banner ad.
        loadData();

        // Units and percentages are shown with at most one decimal place, e.g. 1.25 becomes "1.2"
        // and 2.0 becomes "2". saveData stores totals in this same format, with a dot.
        df = new DecimalFormat("#.#");

        //check if device is a tablet (rough estimation)
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;

        // A screen counts as a tablet only when both sides are over 1440 pixels. For example, 1440
        // by 2560 is not a tablet, because the width is not above 1440.
        if (width > 1440 && height > 1440) {
            tabletBoolean = true;
        } else {
            tabletBoolean = false;
        }

        //get bigger spinners if device is a tablet
        if (tabletBoolean) {
            ArrayAdapter<CharSequence> spiritsAdapter = ArrayAdapter.createFromResource(this, R.array.Spirits,
                    R.layout.spinner_layout_large);
            spiritsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_large_item);
            spinnerSpirit.setAdapter(spiritsAdapter);
            spinnerSpirit.setOnItemSelectedListener(this);
        } else {
            ArrayAdapter<CharSequence> spiritsAdapter = ArrayAdapter.createFromResource(this, R.array.Spirits,
                    android.R.layout.simple_spinner_item);
            spiritsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSpirit.setAdapter(spiritsAdapter);
            spinnerSpirit.setOnItemSelectedListener(this);
        }

        output = seekBar.getProgress();
        // The slider is mapped to strength in half-percent steps, starting at 10%. For example,
        // progress 0 gives 10.0% and progress 55 gives 37.5%.
        alcohol = ((output + 20) / 2.0);
        seekBarNumberTextView.setText(alcohol + "%");


        // Any progress change, including one made by setProgress from the plus and minus buttons,
        // recalculates the units.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                calculateUnits();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calculateUnits();
            }
        });

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only moves the slider. onProgressChanged then runs calculateUnits, which
                // updates output, so repeated taps step from the latest value. SeekBar keeps
                // progress within its range.
                seekBar.setProgress(output + 1);
            }
        });

        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setProgress(output - 1);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //start of money code
                if (moneySwitchBoolean) {

                    // This field is parsed as a plain double, whether or not Enter was pressed,
                    // and becomes the amount added to both money totals. An empty or unreadable
                    // field gives no price.
                    try {
                        price = Double.parseDouble(spiritsMoneyEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        price = 0;
                    }

                    // The save is refused unless there is a drink volume and strength that give
                    // more than zero units, and a price above 0.
                    if (spiritUnits > 0 && price > 0) {

                        // The ad is shown only once the totals are written, so the save is kept
                        // even if the user leaves during the ad.
                        if (mInterstitialAd.isLoaded()) {
                            // The money total is updated before saveData, so the new price is
                            // written. The amount is added on each save click that passes the
                            // check above.
                            calculateMoneyTotal();
                            calculateUnits();
                            saveData();
                            mInterstitialAd.show();
                            Log.d(TAG, "onClick: interstitial shown");

                            // Today is opened only after the ad is closed, and it gets the units
                            // of this drink and the price.
                            mInterstitialAd.setAdListener(new AdListener() {

                                @Override
                                public void onAdClosed() {
                                    Intent i = new Intent(getApplicationContext(), Today.class);
                                    i.putExtra("FROM_MAIN_ACTIVITY", "B");
                                    i.putExtra("units_after_reset", spiritUnits);
                                    i.putExtra("price_after_reset", price);
                                    startActivity(i);
                                }
                            });
                        } else {
                            // With ads turned off, the interstitial never loads, so this branch
                            // always runs and Today opens at once.
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                            calculateMoneyTotal();
                            calculateUnits();
                            saveData();
                            Intent i = new Intent(getApplicationContext(), Today.class);
                            i.putExtra("FROM_MAIN_ACTIVITY", "B");
                            i.putExtra("units_after_reset", spiritUnits);
                            i.putExtra("price_after_reset", price);
                            startActivity(i);
                        }
                    } else {
                        Toast.makeText(Spirits.this, "Please enter number of units and price", Toast.LENGTH_SHORT).show();
                    }
                    //end of money code
                } else {

                    // Without money tracking, only the units are checked, and the price extra is
                    // not sent.
                    if (spiritUnits > 0) {

                        if (mInterstitialAd.isLoaded()) {
                            Log.d(TAG, "onClick: interstitial shown");
                            calculateUnits();
                            saveData();
                            mInterstitialAd.show();

                            mInterstitialAd.setAdListener(new AdListener() {

                                @Override
                                public void onAdClosed() {
                                    Intent i = new Intent(getApplicationContext(), Today.class);
                                    i.putExtra("FROM_MAIN_ACTIVITY", "B");
                                    i.putExtra("units_after_reset", spiritUnits);
                                    startActivity(i);
                                }
                            });
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                            calculateUnits();
                            saveData();
                            Intent i = new Intent(getApplicationContext(), Today.class);
                            i.putExtra("FROM_MAIN_ACTIVITY", "B");
                            i.putExtra("units_after_reset", spiritUnits);
                            startActivity(i);
                        }
                    } else {
                        Toast.makeText(Spirits.this, getResources().getText(R.string.number_of_units), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

            // Enter in the price field only hides the keyboard. The price itself is read when the
            // save button is pressed.
            spiritsMoneyEditText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        // Hide the keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(otherVolumeEditText.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });
    }

    //function to get only the money switch status from sharedPreferences
    private void checkMoneySwitch() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        // This is also read again in loadData, just after this call.
        moneySwitchBoolean = sharedPreferences.getBoolean(MONEY_SWITCH_BOOLEAN, false); //it will be false if not found
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position chooses the volume. For example, position 1 gives 25, which at 40%
        // is 25 × 40 / 1000 = 1 unit. Position 0 gives a volume of 0, so the result is 0 units and
        // saving is refused.
        switch (position) {

            case 0:
                glassSize = 0;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            case 1:
                glassSize = 25;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            case 2:
                glassSize = 35;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            case 3:
                glassSize = 50;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            case 4:
                glassSize = 70;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            case 5:
                glassSize = 75;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            case 6:
                glassSize = 100;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;

            //enter custom volume in EditText
            case 7:
                // Choosing the custom entry resets the volume to 0 until a number is entered with
                // Enter, so a value left from an earlier choice is not used.
                glassSize = 0;
                otherVolumeEditText.setVisibility(View.VISIBLE);

                // The listener is attached each time this entry is chosen. It reads the volume
                // only when Enter is pressed with a field that is not blank; a blank field uses up
                // the key and changes nothing.
                otherVolumeEditText.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {

                            if (otherVolumeEditText.getText().toString().trim().length() > 0) {
                                // A volume too large for an int leaves the volume as it was.
                                try {
                                    // The text is parsed without trimming, so spaces around a
                                    // number also make the parse fail and leave the volume as it
                                    // was. A negative number gives negative units, which the save
                                    // check refuses.
                                    glassSize = Integer.parseInt(otherVolumeEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                }
                                calculateUnits();
                                // Hide the keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(otherVolumeEditText.getWindowToken(), 0);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                break;

            default:
                break;
        }
        // This recomputes for every selection, so the unit display changes as soon as a preset is
        // picked.
        calculateUnits();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Works out the units from the current slider and volume, shows them rounded with df, and adds
     * them to the loaded totals. For example, progress 55 (37.5%) with volume 35 gives 1.3125,
     * shown as "1.3 Units". With dayTotal 2.0, daySpirit becomes 3.3125.
     */
    public void calculateUnits() {

        output = seekBar.getProgress();
        alcohol = ((output + 20) / 2.0);
        seekBarNumberTextView.setText(alcohol + "%");

        spiritUnits = (alcohol * glassSize) / 1000;

        spiritOutputTextView.setText(df.format(spiritUnits) + " Units");

        // The sums are always rebuilt from the loaded base, not from the previous result. Several
        // recalculations therefore count the drink only once.
        daySpirit = dayTotal + spiritUnits;
        weekSpirit = weekTotal + spiritUnits;

    }

    private void calculateMoneyTotal() {
        // This increases both money totals by the price each time it is called, so it has to be
        // called once per saved drink.
        dayMoneyTotal += price;
        weekMoneyTotal += price;
    }

    /**
     * Writes the day and week unit sums and both money totals to the shared preferences file.
     */
    public void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Units are stored as strings rounded to one decimal place, always with a dot so that
        // Double.parseDouble reads them back in any locale. Money is stored unrounded.
        DecimalFormat storedDf = (DecimalFormat) df.clone();
        storedDf.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        // The rounded string is what loadData reads back next time. For example, 3.3125 is stored
        // as "3.3", so later totals build on 3.3.
        editor.putString(TODAY_UNITS, storedDf.format(daySpirit));
        editor.putString(WEEK_UNITS, storedDf.format(weekSpirit));

        editor.putString(MONEY_DAY, String.valueOf(dayMoneyTotal));
        editor.putString(MONEY_WEEK, String.valueOf(weekMoneyTotal));

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        Toast.makeText(Spirits.this, "Units saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the stored totals and the money and ads settings, then shows or hides the price field
     * and banner and starts loading the ads.
     */
    public void loadData() {

        checkMoneySwitch();

        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);

        todayText = sharedPreferences.getString(TODAY_UNITS, "0");
        weekText = sharedPreferences.getString(WEEK_UNITS, "0");
        moneySwitchBoolean = sharedPreferences.getBoolean(MONEY_SWITCH_BOOLEAN, false);

        // A failed parse ends the block at that point, so that value and all later ones stay at
        // their default of 0. For example, a bad day value also leaves the week and money totals
        // at 0.
        try {
            dayTotal = Double.parseDouble(todayText);
            weekTotal = Double.parseDouble(weekText);
            dayMoneyTotal = Double.parseDouble(sharedPreferences.getString(MONEY_DAY, "0"));
            weekMoneyTotal = Double.parseDouble(sharedPreferences.getString(MONEY_WEEK, "0"));

        } catch (NumberFormatException e) {
            Log.d(TAG, "loadData: " + e);
        }

        // The price field is only made visible here. Its hidden state comes from the layout.
        if (moneySwitchBoolean) {
            spiritsMoneyEditText.setVisibility(View.VISIBLE);
        }

        adsOffBoolean = sharedPreferences.getBoolean(ADS_OFF_BOOLEAN, false); //returns false if not set

        // When ads are off, the banner is hidden and the interstitial is never loaded. isLoaded
        // then stays false, so the save button opens Today directly.
        if (adsOffBoolean) {
            mAdView.setVisibility(View.INVISIBLE);
        } else {

            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // The banner request is built separately from the interstitial request, and both are
            // made only on this branch.
            MobileAds.initialize(this);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
    }
}
