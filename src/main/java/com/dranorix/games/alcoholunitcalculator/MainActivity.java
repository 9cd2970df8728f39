package com.dranorix.games.alcoholunitcalculator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher screen. It opens the drink screens and Today, and writes the settings that they
 * read, each under the key and in the form its reader expects.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Switch moneySwitch;
    private EditText currencyEditText, targetEditText;
    private Spinner firstDaySpinner;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPreferences = getSharedPreferences(Today.SHARED_PREFS, MODE_PRIVATE);

        openOnClick(findViewById(R.id.beerBtn), Beer.class);
        openOnClick(findViewById(R.id.wineBtn), Wine.class);
        openOnClick(findViewById(R.id.spiritsBtn), Spirits.class);
        openOnClick(findViewById(R.id.todayBtn), Today.class);

        moneySwitch = findViewById(R.id.moneySwitch);
        currencyEditText = findViewById(R.id.currencyEditText);
        targetEditText = findViewById(R.id.targetEditText);
        firstDaySpinner = findViewById(R.id.firstDaySpinner);

        // The stored values are shown before the listeners are set. Only the spinner still reports
        // its first selection once laid out, and that writes back the value it shows.
        loadData();

        moneySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean(Today.MONEY_SWITCH_BOOLEAN, isChecked).apply();
            }
        });
        saveOnEnter(currencyEditText, Today.CURRENT_CURRENCY);
        saveOnEnter(targetEditText, Today.TARGET_UNITS);
        firstDaySpinner.setOnItemSelectedListener(this);
    }

    private void openOnClick(Button button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    // Enter stores the box's text under the key. An empty box saves nothing and keeps the stored value.
    private void saveOnEnter(final EditText editText, final String key) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (editText.getText().toString().trim().length() > 0) {
                        sharedPreferences.edit().putString(key, editText.getText().toString().trim()).apply();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the prompt and keeps the default "-1" (no start day); Sunday stores "0",
        // which Today.loadData turns into Calendar.SUNDAY.
        sharedPreferences.edit().putString(Today.FIRST_DAY_OF_WEEK, String.valueOf(position - 1)).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void loadData() {
        moneySwitch.setChecked(sharedPreferences.getBoolean(Today.MONEY_SWITCH_BOOLEAN, false));
        currencyEditText.setText(sharedPreferences.getString(Today.CURRENT_CURRENCY, "\u00a3"));
        targetEditText.setText(sharedPreferences.getString(Today.TARGET_UNITS, "14"));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.first_day_of_week,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstDaySpinner.setAdapter(adapter);
        firstDaySpinner.setSelection(Integer.parseInt(sharedPreferences.getString(Today.FIRST_DAY_OF_WEEK, "-1")) + 1);
    }
}
