/*
 * An activity that works out the alcohol units in a drink of wine and adds them to stored running
 * totals. A spinner gives the volume in millilitres, or a typed volume for its last entry, and a
 * seek bar gives the strength; each change recomputes units = volume × percent / 1000. Totals for
 * the day and week are read from SharedPreferences in loadData, then the current drink is added to
 * them in calculateUnits. Saving writes those sums, and optionally price totals, back to the same
 * preferences and opens Today, after an interstitial ad when one has loaded.
 */
package com.dranorix.games.alcoholunitcalculator;

import android.content.Context;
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

/**
 * Implements the spinner listener itself, so volume choices arrive in onItemSelected.
 */
public class Wine extends AppCompatActivity implements AdapterView.OnItemSelectedListener {



    private static final String TAG = "Wine";
    private TextView wineOutputTextView;
    private SeekBar seekBar;
    private TextView seekBarNumberTextView;
    /**
     * Last seek bar progress read by calculateUnits; the plus and minus buttons step from this
     * value rather than reading the bar again.
     */
    private int output;
    /**
     * Drink volume in millilitres; 0 for the first spinner entry and for the typed-volume entry
     * until a valid number is entered with Enter.
     */
    private int glassSize;
    private DecimalFormat df;
    private Spinner spinnerWine;
    private Button plusBtn;
    private Button minusBtn;
    private Button saveBtn;
    private double alcoholPercent;
    /**
     * Preference file and keys: unit and money totals are stored as strings, while the two
     * switches are booleans.
     */
    public static final String SHARED_PREFS = "com.dranorix.games.alcoholunitcalculator.sharedPrefs";
    public static final String TODAY_UNITS = "com.dranorix.games.alcoholunitcalculator.todayUnits";
    public static final String WEEK_UNITS = "com.dranorix.games.alcoholunitcalculator.weekUnits";

    public static final String ADS_OFF_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.ads_off_boolean";
    public static final String MONEY_DAY = "com.dranorix.games.alcoholunitcalculator.money_day";
    public static final String MONEY_WEEK = "com.dranorix.games.alcoholunitcalculator.money_week";
    public static final String MONEY_SWITCH_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.money_switch_boolean";

    /**
     * Static, so these values are shared by every instance of this class in the process. wineUnits
     * is the current drink; dayWine and weekWine are the stored totals plus that drink; the money
     * totals build up as prices are added.
     */
    public static double wineUnits, dayWine, weekWine, dayMoneyTotal, weekMoneyTotal;
    /**
     * Totals as loaded from preferences, without the current drink, so calculateUnits can be
     * called many times without counting a drink twice.
     */
    private double dayTotal;
    private  double weekTotal;
    private String todayText = "today_text";
    private String weekText = "week_text";
    private EditText otherVolumeEditText;
    private EditText wineMoneyEditText;
    private double price;
    private AdView mAdView;
    private boolean adsOffBoolean;
    private InterstitialAd mInterstitialAd;
    private boolean moneySwitchBoolean;
    private boolean tabletBoolean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine);

        mInterstitialAd = new InterstitialAd(this);

        getSupportActionBar().setTitle("Wine");

        //setup back arrow in title bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinnerWine = findViewById(R.id.spinnerWine);
        seekBar = findViewById(R.id.seekBar);
        seekBarNumberTextView = findViewById(R.id.seekBarNumberTextView);
        plusBtn = findViewById(R.id.plusBtn2);
        minusBtn = findViewById(R.id.minusBtn2);
        wineOutputTextView = findViewById(R.id.wineOutputTextView);
        saveBtn = findViewById(R.id.saveButton);
        otherVolumeEditText = findViewById(R.id.otherVolumeEditText);
        wineMoneyEditText = findViewById(R.id.wineMoneyEditText);

        mAdView = findViewById(R.id.adView);

        mInterstitialAd = new InterstitialAd(this);

        //check screen size here
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        if(screenWidth > 1440 && screenHeight > 1440){
            tabletBoolean = true;
        } else {
            tabletBoolean = false;
        }

        ArrayAdapter<CharSequence> adapter;
        if(tabletBoolean){
            adapter = ArrayAdapter.createFromResource(this,R.array.Wine, R.layout.spinner_layout_large);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_large_item);
            spinnerWine.setAdapter(adapter);
            spinnerWine.setOnItemSelectedListener(this);

        } else {
            // Create an ArrayAdapter using the string array and a default spinner layout
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.Wine, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spinnerWine.setAdapter(adapter);
            spinnerWine.setOnItemSelectedListener(this);

        }

        spinnerWine.setPrompt("Enter Size");

        // At most one decimal place: 2.1875 shows as "2.2" and 3.0 shows as "3".
        df = new DecimalFormat("#.#");

        // Must run before the listeners are used. It sets the money switch read by the save
        // button, the stored totals that calculateUnits adds to, and the ad state checked by
        // isLoaded.
        loadData();

        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SeekBar clamps the value to its range, so at either end the button has no
                // effect. A real change fires onProgressChanged, which recomputes and refreshes
                // output.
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
                // With the money switch on, a save needs a positive price as well as positive
                // units.
                if (moneySwitchBoolean) {
                    // The price is read from the price box before the check, whether or not Enter
                    // was pressed. An empty or unreadable box gives no price.
                    try {
                        price = Double.parseDouble(wineMoneyEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        price = 0;
                    }
                    // wineUnits is the value from the last calculateUnits, so a volume of 0 (the
                    // first spinner entry, or no typed volume yet) blocks the save.
                    if (wineUnits > 0 && price > 0) {
                        if (mInterstitialAd.isLoaded()) {
                            // Price is added before units are recomputed and saved, so saveData
                            // writes the new money totals and dayWine/weekWine built from the
                            // loaded totals plus this drink.
                            calculateMoneyTotal();
                            calculateUnits();
                            saveData();
                            mInterstitialAd.show();
                            Log.d(TAG, "onClick: interstitial shown");
                            // The listener is set after show, and Today opens only when the ad is
                            // closed. The totals have already been saved by then.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent(getApplicationContext(), Today.class);
                                    // Today receives the marker "B" and the saved drink's units
                                    // and price under these keys.
                                    intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                                    intent.putExtra("units_after_reset", wineUnits);
                                    intent.putExtra("price_after_reset", price);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                            calculateMoneyTotal();
                            calculateUnits();
                            saveData();

                            Intent intent = new Intent(getApplicationContext(), Today.class);
                            intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                            intent.putExtra("units_after_reset", wineUnits);
                            intent.putExtra("price_after_reset", price);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(Wine.this, "Please enter number of units and price", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Same flow without price: only units are checked, saved and passed on.
                    if (wineUnits > 0) {
                        if (mInterstitialAd.isLoaded()) {
                            calculateUnits();
                            saveData();
                            mInterstitialAd.show();
                            Log.d(TAG, "onClick: interstitial shown");
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent(getApplicationContext(), Today.class);
                                    intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                                    intent.putExtra("units_after_reset", wineUnits);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                            calculateUnits();
                            saveData();

                            Intent intent = new Intent(getApplicationContext(), Today.class);
                            intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                            intent.putExtra("units_after_reset", wineUnits);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(Wine.this, getResources().getText(R.string.number_of_units), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, including those made by the plus and minus
                // buttons, so the shown units always match the bar.
                calculateUnits();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Enter in the price box only hides the keyboard and uses up the key. The price itself is
        // read when Save is pressed.
        wineMoneyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the keyboard
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(otherVolumeEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Reads the money switch; off when it has never been stored.
     */
    private void checkMoneySwitch() {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        moneySwitchBoolean = prefs.getBoolean(MONEY_SWITCH_BOOLEAN, false);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 means no volume (0 ml), positions 1 to 5 are fixed volumes, and position 6
        // shows the box for a typed volume.
        switch(position) {
            case(0) :
                glassSize = 0;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case(1) :
                glassSize = 125;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case(2) :
                glassSize = 175;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case(3) :
                glassSize = 250;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case(4) :
                glassSize = 375;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case(5) :
                glassSize = 750;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case(6) :
                glassSize = 0;
                otherVolumeEditText.setVisibility(View.VISIBLE);
                // A new key listener is attached each time position 6 is chosen, replacing the one
                // set before.
                otherVolumeEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Perform action on key press
                            if (otherVolumeEditText.getText().toString().trim().length() > 0) {
                                // Digits that are not a valid int, such as a value that overflows,
                                // leave the volume as it was.
                                try {
                                    glassSize = Integer.parseInt(otherVolumeEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                }
                                // Recomputes with the typed volume. For example, 200 at 12% gives
                                // 200 × 12 / 1000 = 2.4 units.
                                calculateUnits();
                                // Hide the keyboard
                                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
        // Recomputes after every choice. For position 6 the volume has just been set to 0, so 0
        // units show until a volume is entered.
        calculateUnits();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Adds the current price once per successful save. The totals start from the values loaded in
     * loadData.
     */
    private void calculateMoneyTotal(){
        dayMoneyTotal += price;
        weekMoneyTotal += price;
    }

    public void calculateUnits(){
        // Progress p maps to (p + 11) / 2 percent, so 0 gives 5.5% and each step adds 0.5%. For
        // example, p = 13 gives 12%, and a 175 ml glass gives 175 × 12 / 1000 = 2.1 units.
        output = seekBar.getProgress();
        // Double concatenation, so the label reads like "12.0 %".
        seekBarNumberTextView.setText((output + 11)/2.0 + " %");
        alcoholPercent = (double)(output + 11)/2.0;

        wineUnits = ((double) glassSize * (alcoholPercent)/1000.0);

        wineOutputTextView.setText(df.format(wineUnits) + " units");
        // Rebuilt from the loaded totals each time rather than added to, so repeated calls before
        // saving always give stored total plus one drink.
        weekWine = weekTotal + wineUnits;
        dayWine = dayTotal + wineUnits;
    }

    public void saveData(){

        // Writes under the same file and keys that loadData reads.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Unit totals are stored as strings rounded to one decimal place, so 2.14 is saved as
        // "2.1". loadData parses these strings back with Double.parseDouble, so they always use a
        // dot, whatever the device's locale shows.
        DecimalFormat storedDf = (DecimalFormat) df.clone();
        storedDf.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        editor.putString(TODAY_UNITS, storedDf.format(dayWine));

        editor.putString(WEEK_UNITS, storedDf.format(weekWine));

        // Money totals are stored at full precision with String.valueOf, which Double.parseDouble
        // in loadData reads back.
        editor.putString(MONEY_DAY, String.valueOf(dayMoneyTotal));
        editor.putString(MONEY_WEEK, String.valueOf(weekMoneyTotal));

        // apply writes to disk in the background; the in-memory preferences change at once.
        editor.apply();

        Toast.makeText(this, "Units saved", Toast.LENGTH_SHORT).show();

    }

    /**
     * Restores the money switch and the stored totals, then either hides the banner or starts
     * loading both ads.
     */
    public void loadData() {
        checkMoneySwitch();
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        todayText = prefs.getString(TODAY_UNITS, "0");
        weekText = prefs.getString(WEEK_UNITS, "0");
        moneySwitchBoolean = prefs.getBoolean(MONEY_SWITCH_BOOLEAN, false);

        // All four values are parsed in one try block. If one string fails, the fields after it
        // keep their earlier values: 0 for new instance fields, and whatever the static money
        // totals already held.
        try {
            dayTotal = Double.parseDouble(todayText);
            weekTotal = Double.parseDouble(weekText);
            //Load in money totals
            dayMoneyTotal = Double.parseDouble(prefs.getString(MONEY_DAY, "0"));
            weekMoneyTotal = Double.parseDouble(prefs.getString(MONEY_WEEK, "0"));
        } catch (NumberFormatException e) {
            Log.d(TAG, "loadData: " + e);
        }

        // The price box is only made visible here; when the switch is off it keeps the visibility
        // set in the layout.
        if (moneySwitchBoolean) {
            wineMoneyEditText.setVisibility(View.VISIBLE);
        }



        // With ads off, the interstitial is never loaded, so isLoaded stays false and Save goes
        // straight to Today.
        adsOffBoolean = prefs.getBoolean(ADS_OFF_BOOLEAN, false);
        if(adsOffBoolean){
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            //set up interstitial ad
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this);

            // A separate request loads the banner, which is then shown.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);

            mAdView.setVisibility(View.VISIBLE);
        }
    }


}
