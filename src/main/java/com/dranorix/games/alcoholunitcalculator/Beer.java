/*
 * Lets the user pick a beer's strength and serving size, turns them into alcohol units, and adds
 * them to stored day and week totals. onCreate wires the views, reads the stored totals through
 * loadData and attaches listeners. The seek bar, its step buttons, the size spinner and the
 * custom-volume box all end in calculateUnits, which recomputes the units and the running day and
 * week sums in shared fields. The save button can also add the entered price through
 * calculateMoneyTotal, then writes everything with saveData and opens the Today screen, after an
 * interstitial ad when one has loaded. loadData needs the ad objects to exist first, because it
 * either loads or hides them.
 */
package com.dranorix.games.alcoholunitcalculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The activity is its own spinner listener, so every size choice arrives in onItemSelected.
 */
public class Beer extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    //SEEKBAR STUFF
    private SeekBar seekBar;
    private Button plusBtn, minusBtn, plusBtn2, minusBtn2, saveBtn;
    private TextView seekBarNumberTextView, beerOutputTextView;
    /**
     * Seek bar progress as last read by calculateUnits, in tenths of a percent ABV. The step
     * buttons add to this cached value, not to the live progress, so calculateUnits must keep it
     * current.
     */
    private int output;
    private DecimalFormat df;
    private Spinner spinnerBeer;
    private EditText otherVolumeEditText, beerMoneyEditText;
    /**
     * moneySwitchBoolean and adsOffBoolean come from preferences in loadData. tabletBoolean is set
     * from the screen size in onCreate and picks the spinner layouts.
     */
    private boolean moneySwitchBoolean, tabletBoolean, adsOffBoolean;

    //BEER BOTTLE SIZE
    private int glassSizeBeer;
    /**
     * beerUnits is the value for one serving at the current strength and size. It stays 0 while
     * the size is 0, and save refuses a value of 0.
     */
    public double beerAlcoholContent, beerUnits;
    /**
     * dayBeer and weekBeer are the loaded totals plus the current serving, which is what saveData
     * writes. price is read from the money box on save and is 0 when the box is blank or
     * unreadable.
     */
    public double dayBeer, weekBeer, price;

    //CONVERT UNITS STUFF
    private String todayText = "today_text";
    private String weekText = "week_text";
    /**
     * dayTotal and weekTotal are loaded once by loadData and not changed afterwards in this class.
     * The money totals grow through calculateMoneyTotal.
     */
    private double dayTotal, weekTotal, dayMoneyTotal, weekMoneyTotal;
    /**
     * Keys under which this screen reads and writes its values in one private preferences file.
     */
    public static final String SHARED_PREFS = "com.dranorix.games.alcoholunitcalculator.sharedPrefs";
    public static final String TODAY_UNITS = "com.dranorix.games.alcoholunitcalculator.todayUnits";
    public static final String WEEK_UNITS = "com.dranorix.games.alcoholunitcalculator.weekUnits";
    public static final String ADS_OFF_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.ads_off_boolean";
    public static final String MONEY_SWITCH_BOOLEAN = "com.dranorix.games.alcoholunitcalculator.money_switch_boolean";
    public static final String MONEY_DAY = "com.dranorix.games.alcoholunitcalculator.money_day";
    public static final String MONEY_WEEK = "com.dranorix.games.alcoholunitcalculator.money_week";
    //AD STUFF
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private static final String TAG = "Beer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beer);
        getSupportActionBar().setTitle("Beer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The interstitial object is created before loadData runs, because loadData sets its ad
        // unit and loads it when ads are on.
        mInterstitialAd = new InterstitialAd(this);

        seekBar = findViewById(R.id.seekBar);
        plusBtn = findViewById(R.id.plusBtn);
        minusBtn = findViewById(R.id.minusBtn);
        plusBtn2 = findViewById(R.id.plusBtn2);
        minusBtn2 = findViewById(R.id.minusBtn2);
        saveBtn = findViewById(R.id.saveButton);
        seekBarNumberTextView = findViewById(R.id.seekBarNumberTextView);
        beerOutputTextView = findViewById(R.id.beerOutputTextView);
        spinnerBeer = findViewById(R.id.spinnerBeer);
        otherVolumeEditText = findViewById(R.id.otherVolumeEditText);
        beerMoneyEditText = findViewById(R.id.beerMoneyEditText);
        mAdView = findViewById(R.id.adView);

        // Runs after every view is looked up, because it may show the money box and show or hide
        // the banner.
        loadData();

        df = new DecimalFormat("#.#");
        // CEILING rounds up to one decimal, so 2.51 units shows as 2.6 rather than 2.5.
        df.setRoundingMode(RoundingMode.CEILING);

        //FIND DEVICE SIZE
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        //IF TABLET, SET TABLET VERSION TO BE TRUE
        if (width > 1440 && height > 1440) {
            tabletBoolean = true;
        } else {
            tabletBoolean = false;
        }

        //BEER SPINNER
        if (tabletBoolean) {
            //TABLET STUFF (BIGGER TEXT)
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Beer, R.layout.spinner_layout_large);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_large_item);

            spinnerBeer.setAdapter(adapter);
            spinnerBeer.setOnItemSelectedListener(this);
        } else {
            //PHONE STUFF
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Beer, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerBeer.setAdapter(adapter);
            spinnerBeer.setOnItemSelectedListener(this);
        }

        // Shows the starting strength from the seek bar before any listener is attached. Progress
        // 45, for example, shows "4.5%".
        output = seekBar.getProgress();
        beerAlcoholContent = output / 10.0;
        seekBarNumberTextView.setText(beerAlcoholContent + "%");
        // Every seek bar event recomputes the units, so the label, the unit output and the cached
        // progress all follow the bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                calculateUnits();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                calculateUnits();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calculateUnits();
            }
        });
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each step is 0.1% ABV. SeekBar clamps the new progress to its range, and the
                // resulting change callback runs calculateUnits, which refreshes output.
                seekBar.setProgress(output + 1);
            }
        });
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setProgress(output - 1);

            }
        });
        plusBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A coarse step of 0.5% ABV. Like the fine step, it is clamped by the seek bar.
                seekBar.setProgress(output + 5);
            }
        });
        minusBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setProgress(output - 5);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In money mode a save needs a price as well as units. Outside money mode only the
                // units are checked.
                if (moneySwitchBoolean) {
                    // The price is read from its box here, whether or not Enter was pressed. An
                    // empty or unreadable box gives no price.
                    try {
                        price = Double.parseDouble(beerMoneyEditText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        price = 0;
                    }
                    // Saving in money mode needs both a positive unit value and a price above 0.
                    if (beerUnits > 0 && price > 0) {
                        // With an ad loaded, the totals are saved first and Today opens only when
                        // the ad is closed. Otherwise Today opens at once with the same extras.
                        if (mInterstitialAd.isLoaded()) {
                            calculateUnits();
                            // Adds the price to both money totals once per successful save, before
                            // saveData writes them.
                            calculateMoneyTotal();
                            saveData();
                            mInterstitialAd.show();
                            Log.d(TAG, "onClick: interstitial shown");

                            //open the Today screen once the interstitial is closed
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Today receives the source tag "B", the units of this serving
                                    // and, in money mode, its price.
                                    Intent intent = new Intent(getApplicationContext(), Today.class);
                                    intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                                    intent.putExtra("units_after_reset", beerUnits);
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
                            intent.putExtra("units_after_reset", beerUnits);
                            intent.putExtra("price_after_reset", price);
                            startActivity(intent);

                        }
                    } else{
                        Toast.makeText(Beer.this, "Please enter number of units and price", Toast.LENGTH_SHORT).show();
                    }

                } else if(beerUnits > 0){
                    // Same flow as money mode, without the price: totals are saved, then Today
                    // opens with the units extra.
                    if (mInterstitialAd.isLoaded()) {
                        calculateUnits();
                        saveData();
                        mInterstitialAd.show();
                        Log.d(TAG, "onClick: interstitial shown");

                        //open the Today screen once the interstitial is closed
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent intent = new Intent(getApplicationContext(), Today.class);
                                intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                                intent.putExtra("units_after_reset", beerUnits);
                                startActivity(intent);
                            }
                        });

                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        calculateUnits();
                        saveData();
                        Intent intent = new Intent(getApplicationContext(), Today.class);
                        intent.putExtra("FROM_MAIN_ACTIVITY", "B");
                        intent.putExtra("units_after_reset", beerUnits);
                        startActivity(intent);

                    }
                } else {
                    // Reached when the units are 0, for example when the size is still at position
                    // 0 or the custom volume has not been entered.
                    Toast.makeText(Beer.this, getResources().getText(R.string.number_of_units), Toast.LENGTH_SHORT).show();
                }
            }
        });
        beerMoneyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key down is handled: it hides the keyboard. Save reads the price.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(otherVolumeEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void calculateMoneyTotal() {
        // Both totals grow by the same amount. A loaded day total of 10 with a price of 4.5, for
        // example, becomes 14.5.
        dayMoneyTotal += price;
        weekMoneyTotal += price;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 1 to 7 map to fixed volumes in ml. Positions 0 and 8 set the size to 0, which
        // makes the units 0 until a size is given.
        switch (position) {
            case 0:
                glassSizeBeer = 0;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 1:
                glassSizeBeer = 189;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                glassSizeBeer = 284;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 3:
                glassSizeBeer = 300;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 4:
                glassSizeBeer = 330;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 5:
                glassSizeBeer = 379;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 6:
                glassSizeBeer = 500;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 7:
                glassSizeBeer = 568;
                otherVolumeEditText.setVisibility(View.INVISIBLE);
                break;
            case 8:
                //set glass size as 0
                glassSizeBeer = 0;
                // The custom option shows the volume box and replaces its key listener each time
                // it is chosen. The size is taken only when Enter is pressed on a non-blank box.
                otherVolumeEditText.setVisibility(View.VISIBLE);
                otherVolumeEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            //if text length is greater than 0
                            if (otherVolumeEditText.getText().toString().trim().length() > 0) {
                                //set bottle size from edit text; a volume too large for an int
                                //leaves it as it was
                                try {
                                    // On a parse failure the size keeps its current value: 0 right
                                    // after choosing this option, or an earlier custom volume.
                                    glassSizeBeer = Integer.parseInt(otherVolumeEditText.getText().toString());
                                } catch (NumberFormatException e) {
                                }
                                calculateUnits();
                                //close keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(otherVolumeEditText.getWindowToken(), 0);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                break;
        }

        // Recomputes after every choice, so the output matches the new size at once.
        calculateUnits();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    public void calculateUnits() {
        // Reads progress fresh rather than trusting output, because the bar may have moved through
        // clamping or touch.
        output = seekBar.getProgress();
        seekBarNumberTextView.setText(output / 10.0 + "%");
        beerAlcoholContent = output / 10.0;
        //units = ABV (%) * volume (ml) / 1000
        beerUnits = (beerAlcoholContent * glassSizeBeer) / 1000;
        beerOutputTextView.setText(df.format(beerUnits) + " Units");
        // The running totals add this serving to the totals loaded at start, so repeated
        // recalculation never double counts.
        dayBeer = beerUnits + dayTotal;
        weekBeer = beerUnits + weekTotal;
    }

    public void saveData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The day and week unit totals are stored as formatted strings and read back by loadData
        // with Double.parseDouble. Whatever format is written here must stay parseable there, so
        // it always uses a dot, whatever the device's locale shows.
        DecimalFormat storedDf = (DecimalFormat) df.clone();
        storedDf.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Written values are rounded up to one decimal. A day total of 3.0 plus 2.556, for
        // example, is stored as "5.6".
        editor.putString(TODAY_UNITS, storedDf.format(dayBeer));
        editor.putString(WEEK_UNITS, storedDf.format(weekBeer));
        // Money totals are stored unrounded through String.valueOf, which loadData parses back
        // directly.
        editor.putString(MONEY_DAY, String.valueOf(dayMoneyTotal));
        editor.putString(MONEY_WEEK, String.valueOf(weekMoneyTotal));
        editor.apply();
        Toast.makeText(this, "Units saved", Toast.LENGTH_SHORT).show();
    }

    public void loadData() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // A missing key defaults to "0", so a first run starts from zero totals.
        todayText = sharedPreferences.getString(TODAY_UNITS, "0");
        weekText = sharedPreferences.getString(WEEK_UNITS, "0");
        moneySwitchBoolean = sharedPreferences.getBoolean(MONEY_SWITCH_BOOLEAN, false);

        // The four values are parsed in order. If one fails, that one and the rest keep the
        // fields' earlier values, which are 0 on a fresh activity.
        try {
            dayTotal = Double.parseDouble(todayText);
            weekTotal = Double.parseDouble(weekText);

            dayMoneyTotal = Double.parseDouble(sharedPreferences.getString(MONEY_DAY, "0"));
            weekMoneyTotal = Double.parseDouble(sharedPreferences.getString(MONEY_WEEK, "0"));
        } catch (NumberFormatException e) {
            Log.d(TAG, "loadData: " + e);
        }

        // This method only makes the money box visible. It never hides it.
        if (moneySwitchBoolean) {
            beerMoneyEditText.setVisibility(View.VISIBLE);
        }

        adsOffBoolean = sharedPreferences.getBoolean(ADS_OFF_BOOLEAN, false);

        //if ad free chosen, hide ads
        if (adsOffBoolean) {
            // With ads off, the banner is hidden and the interstitial never loads, so isLoaded
            // stays false and save goes straight to Today.
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            //ads on, show ads
            mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialRequest);
            MobileAds.initialize(this);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
    }
}
