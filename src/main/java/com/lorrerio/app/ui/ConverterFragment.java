/*
 * Shows unit conversions for the number at the start of the left input: each input's text, minus
 * any leading number, is searched in the shared unit database, the engine builds candidate
 * conversions from the two result lists, and one candidate at a time is shown, chosen by index and
 * stepped with the arrow views. The fields take no key input themselves; a host feeds characters
 * through handleKeypress into whichever field is active, switched by touch or Enter-style keys. A
 * constants list can be toggled, and picking a constant or inserting the shown conversion is
 * reported to resultListener.
 */
package com.lorrerio.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synovel.app.AppResources;
import com.synovel.app.ItemAdapter;
import com.synovel.app.conversion.RateFetcher;
import com.synovel.app.conversion.UnitConverter;
import com.synovel.app.conversion.UnitDatabase;
import com.lorrerio.app.model.Constant;
import com.lorrerio.app.model.ConstantRow;
import com.lorrerio.app.model.SelectionState;
import com.lorrerio.app.model.Unit;
import com.lorrerio.app.model.UnitMatch;

import java.util.ArrayList;
import java.util.Locale;

public class ConverterFragment  extends Fragment
        implements View.OnClickListener {

    private EditText inputLeft;
    private EditText inputRight;
    private TextView unitLeft;
    private TextView unitRight;
    private TextView unitFullNameLeft;
    private TextView unitFullNameRight;
    private TextView byLabel;
    private TextView constButton;
    TextView nextLeftView;
    TextView nextRightView;
    /**
     * Field that handleKeypress edits; set to inputLeft in onCreateView and afterwards only
     * switched between the two inputs.
     */
    public EditText activeInput;
    public TextView insertButton;
    private View selectionLeft;
    private View selectionRight;
    /**
     * Position in matches of the conversion on screen; text changes and updateResults reset it to
     * 0, and the arrow views move it by one.
     */
    private int index=0;
    /**
     * Its setter writes SelectionState's static field, so the value is shared with every other
     * SelectionState.
     */
    private SelectionState state = new SelectionState();

    private ImageView converterImage;
    private ImageView toScreenImage;
    View constrainLayout;
    public ListView constList;
    /**
     * Read in onCreateView, so it must be set before the view is created: 0 applies applyColors
     * and makes opening the constants select index 0, any other value selects index 1.
     */
    public int mode;
    ItemAdapter adapter;
    private ArrayList<Constant> constants;
    /**
     * Display rows for the constants, built on the first open of the list and reused afterwards.
     */
    private  ArrayList<ConstantRow> constantRows;

    /**
     * Conversions built from the last searches; cleared on each text change and rebuilt
     * afterwards.
     */
    private ArrayList<UnitMatch> matches;

    private ArrayList<Unit> leftResults;
    private ArrayList<Unit> rightResults;

    /**
     * Static, so one database and one converter serve every instance; each is created on the first
     * onCreateView that finds it null.
     */
    public static UnitDatabase unitStore;
    public static UnitConverter engine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(AppResources.LayoutIds.fragment_converter, container, false);

        // Build needed classes
        if(unitStore == null){
            unitStore = new UnitDatabase(getContext());
        }
        if(engine == null){
            engine = new UnitConverter(getContext());
        }

        constList = (ListView) v.findViewById(AppResources.ViewIds.lvShowConst);
        inputLeft = (EditText) v.findViewById(AppResources.ViewIds.etInput1);
        inputRight = (EditText) v.findViewById(AppResources.ViewIds.etInput2);

        inputLeft.setTextColor(Color.WHITE);
        inputRight.setTextColor(Color.WHITE);
        inputLeft.setHintTextColor(Color.GRAY);
        inputRight.setHintTextColor(Color.GRAY);

        // With no key listener the fields ignore keyboard input; their text arrives through
        // handleKeypress.
        inputLeft.setKeyListener(null);
        inputRight.setKeyListener(null);
        activeInput = inputLeft;

        //Allow touche events to swap between into two editText objects
        inputLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activeInput = inputLeft;
                updateSelectionHighlight();
                return false;
            }
        });
        inputRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activeInput = inputRight;
                updateSelectionHighlight();
                return false;
            }
        });


        converterImage = (ImageView) v.findViewById(AppResources.ViewIds.imCoverter);
        nextLeftView = (TextView) v.findViewById(AppResources.ViewIds.imNextLeft);
        nextRightView = (TextView) v.findViewById(AppResources.ViewIds.imNextRight);
        insertButton = (TextView) v.findViewById(AppResources.ViewIds.tvInsertText);
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertResult();
            }
        });

        // Both arrow views forward to onClick, which tells them apart by view id.
        nextLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConverterFragment.this.onClick(v);
            }
        });
        nextRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConverterFragment.this.onClick(v);
            }
        });

        constrainLayout = v.findViewById(AppResources.ViewIds.contrain);
        unitLeft = (TextView) v.findViewById(AppResources.ViewIds.tvUnitLeft);
        unitRight = (TextView) v.findViewById(AppResources.ViewIds.tvUnitRight);
        unitFullNameLeft = (TextView) v.findViewById(AppResources.ViewIds.tvUnitFullNameLeft);
        unitFullNameRight = (TextView) v.findViewById(AppResources.ViewIds.tvUnitFullNameRight);
        byLabel = (TextView) v.findViewById(AppResources.ViewIds.tvBy);
        constButton = (TextView) v.findViewById(AppResources.ViewIds.tvConst);
        toScreenImage = (ImageView) v.findViewById(AppResources.ViewIds.imToScreenConverter);

        selectionLeft = v.findViewById(AppResources.ViewIds.ViewSelLeft);
        selectionRight = v.findViewById(AppResources.ViewIds.ViewSelRight);
        // Runs after both markers are found, so the left marker shows for the initial active
        // input.
        updateSelectionHighlight();


        // Created before the text watchers are added, since every text change clears matches and
        // calls updateResults.
        matches = new ArrayList<>();
        rightResults = new ArrayList<>();
        leftResults = new ArrayList<>();
        constants = new ArrayList<>();
        constantRows = new ArrayList<>();

        constList.setDivider(null);
        constList.setDividerHeight(0);
        RateFetcher rf = new RateFetcher(getContext());
        rf.cache = unitStore;
        rf.fetchRates(getContext());

        /*
         Watch for changes in inputs and display results
         */
        inputLeft.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                 index=0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                matches.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResults();
            }
        });

        inputRight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                index=0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                matches.clear();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateResults();
            }
        });


        constButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConverterFragment.this.onClick(v);
            }
        });

        //Load appearences resources
        if(mode == 0){
            applyColors();
        }

        return v;
    }

    /**
     * Apply Colors to some views in here
     */

    void applyColors(){
        toScreenImage.setImageResource(AppResources.DrawableIds.arrow_black);
        // Resets the shared SelectionState index to 0 as part of applying mode 0.
        state.setSelectedIndex(0);

        inputLeft.setTextColor(Color.WHITE);
        inputRight.setTextColor(Color.WHITE);
        constrainLayout.setBackgroundColor(Color.WHITE);
        unitFullNameRight.setTextColor(Color.argb(255, 80, 80, 80));
        unitFullNameLeft.setTextColor(Color.argb(255, 80, 80, 80));
        inputLeft.setTextColor(Color.BLACK);
        inputRight.setTextColor(Color.BLACK);
        constButton.setTextColor(Color.argb(255, 80, 80, 80));
        insertButton.setTextColor(Color.argb(255, 80, 80, 80));
        selectionLeft.setBackgroundColor(Color.argb(128, 20, 20, 20));
        selectionRight.setBackgroundColor(Color.argb(128, 20, 20, 20));
        constrainLayout.setBackgroundColor(Color.argb(255, 249, 249, 249));
        unitLeft.setTextColor(Color.argb(255, 0, 184, 247));
        unitRight.setTextColor(Color.argb(255, 0, 184, 247));
        constList.setBackgroundColor(Color.argb(255, 249, 249, 249));

    }


    /*
    Update results from both inputs
     */
    public void updateResults(){
        index=0;
        try {
            // LEft side results
            if(!(inputLeft.getText().toString().trim().isEmpty()) && inputLeft.getText().toString().trim().length() > 0){
                // For "12 km" the query is "km": findNumberEnd gives 2 and the rest is trimmed.
                String query = cleanInput(inputLeft.getText().toString().trim(), true);
                leftResults =unitStore.searchUnits(query);
            }

            // RIght side result
            if(!(inputRight.getText().toString().trim().isEmpty()) && inputRight.getText().toString().trim().length() >0){
                String query = cleanInput(inputRight.getText().toString().trim(), true);
                rightResults = unitStore.searchUnits(query);
            }
            matches= engine.buildConversions(leftResults, rightResults);
            showResult(index);
        }catch (Exception e){
            Log.e("Exception : ", e.getMessage());
        }
    }

    /*
     *  StringUtils analog methods.
     */

    // Return the index of the space that ends a leading number, or 0 if there is none.
    public static int findNumberEnd(String s){
        // The index refers to the trimmed string; both callers trim first, so it also fits their
        // string.
        String str = s.trim();
        int sLen = str.length();
        Boolean eExists = false;
        Boolean decimalExists = false;

        for (int i = 0; i < sLen; ++i){
            char c = str.charAt(i);
            if('0' <= c && c <= '9'){
                continue;
            }
            else if (c == '.'){
                if (decimalExists){
                    return 0;
                }
                else{
                    decimalExists = true;
                    continue;

                }
            }

            else if (c == 'E' || c == 'e' ){
                if(eExists){
                    return 0;
                }
                else{
                    if(i == 0) {
                        return 0;
                    }
                    eExists = true;
                    continue;
                }
            }
            else if(c == ' '){
                // For "1.5e3 m" this returns 5, the end of the number and the start of the unit
                // text.
                return i;
            }
            else{
                return 0;
            }
        }
        // A number with nothing after it, as in "42", also gives 0, so it is not counted as a
        // leading number.
        return 0;
    }

/**
 * Only ASCII letters count; accented letters, digits and symbols do not.
 */
public static boolean isLetter(char ch){
    return 'a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z';
}

    /** Parse the textfield strin and return a number from it.
     *  If the string starts with digits; return the left end  of it NOT including the first delimiter 'space' or any other character.
     *  If the string does not begin with a decimal numberic value, return 1
     */

    public static double parseLeadingNumber(String s){
        if (s.length() <= 0) return 1;
        // Digits directly followed by a letter are split first, so "5km" becomes "5 km" and gives
        // 5. An exponent such as "1e3 m" is kept whole and gives 1000.
        s= spaceDigitsAndLetters(s.trim());
        int ePlace = findNumberEnd(s);
        // No space-terminated number, as in "km" or "42", gives 1, so a value of exactly 1 cannot
        // be told apart from no number.
        if (ePlace == 0) return 1;
        try{
            double d = Double.parseDouble(s.substring(0, ePlace));
            return d;
        }catch(Exception e){

        }
        // Also reached when parsing fails: ". m" gives end index 1, but "." is not a valid double.
        return 1;
    }

    public static boolean isDigit(char ch){
        return '0' <= ch && ch <= '9';
    }
    public static String cleanInput(String s, boolean isLeftString){
    /*
    if true, a leading number is removed so that only the unit name is left.
     */
        s = spaceDigitsAndLetters(s);
        if (s.length() <= 0) return s;

        s = s.trim();
        int ePlace = findNumberEnd(s);
        // The number is removed only when isLeftString is true; "5km" becomes "5 km", the end
        // index is 1 and "km" is left. Both calls here pass true.
        if (ePlace != 0 && isLeftString) s = s.substring(ePlace).trim();
        return s;
    }

    /* every digit in that string is kept as is unless a following char after it is a letter; if so a space is inserted and that letter.
       An exponent 'e' or 'E' followed by a digit is kept with the number.
    */
    public static String spaceDigitsAndLetters(String s){
        // A single character cannot hold a digit-letter pair.
        if (s.length() < 2 ) return s;
        String used = s;
        // The bound is re-read on each pass because every insert lengthens used by one; the
        // inserted space then sits at i+1, so the same pair is not split twice.
        for (int i=0; i < used.length()-1; i++){
            char c = used.charAt(i);
            char next = used.charAt(i+1);
            // For "1e3m": at i=0 the 'e' is followed by '3', so nothing is inserted; at i=2 '3'
            // meets 'm' with nothing after it, giving "1e3 m", which parses to 1000.
            boolean exponent = (next == 'e' || next == 'E') && i + 2 < used.length() && isDigit(used.charAt(i + 2));
            if(isDigit(c) && isLetter(next) && !exponent){
                used = String.format("%s %s", used.substring(0,i+1), used.substring(i+1));
            }
        }
        return used;
    }


    /**
     * Called by handleKeypress for Enter, Tab and Next keys; the marker is redrawn after each
     * switch.
     */
    public void swapInput() {
        if (activeInput == inputLeft) {
            activeInput = inputRight;
        } else if (activeInput == inputRight) {
            activeInput = inputLeft;
        }
        updateSelectionHighlight();
    }

    /**
     * Any active field other than inputLeft, including null, shows the right marker; the null
     * checks skip markers not yet found.
     */
    public void updateSelectionHighlight() {
        // Show the selection marker under the active input
        if (activeInput == inputLeft) {
            if (selectionLeft != null) selectionLeft.setVisibility(View.VISIBLE);
            if (selectionRight != null) selectionRight.setVisibility(View.INVISIBLE);
        } else {
            if (selectionLeft != null) selectionLeft.setVisibility(View.INVISIBLE);
            if (selectionRight != null) selectionRight.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.ViewIds.imNextLeft) {
            index--;
            try {
                showResult(index);
            } catch (Exception e) {
                Log.e("Exeption : ", e.getMessage());
                index = 0;
            }
        } else if (v.getId() == AppResources.ViewIds.imNextRight) {
            index++;
            try {
                showResult(index);
            } catch (Exception e) {
                Log.e("Exeption : ", String.valueOf(true));
                index = matches.size() - 1;
            }
        }  else if (v.getId() == AppResources.ViewIds.tvConst) {
            toggleConstants();
        }
    }


    /**
     * Reloads constants from the store on every call, then opens the list if it is not visible and
     * closes it otherwise, telling toggleListener which way it went.
     */
    public void toggleConstants(){
        constants= unitStore.getConstants();
            if (constList.getVisibility() != View.VISIBLE)
            {  // Open list
                constButton.setText("⇋");
                constList.setVisibility(View.VISIBLE);
                // The selected index written here is the static one shared by all SelectionState
                // objects.
                if(mode == 0){
                    state.setSelectedIndex(0);
                }else{
                    state.setSelectedIndex(1);
                }
                // Rows are built only when none exist yet, so later opens reuse the first rows and
                // adapter; underscores in name and symbol become spaces, and the value uses
                // String.valueOf, so 0.00001 shows as 1.0E-5.
                if(!(constantRows.size()>0)){
                    for(int i=0; i < constants.size(); i++)
                    {
                        String name = constants.get(i).getName().replace("_", " ");
                        String symbol = constants.get(i).getSymbol().replace("_", " ");
                        String unit = constants.get(i).getDescription();
                        String value = String.valueOf(constants.get(i).getValue());
                        constantRows.add(new ConstantRow(name+" = "+value+" " + unit, symbol));
                    }
                    ItemAdapter adapter= new ItemAdapter(getContext(), AppResources.LayoutIds.item_row_const, constantRows);
                    constList.setAdapter(adapter);
                    this.adapter= adapter;
                }

                // Set again on each open; position indexes constants, which lines up with the rows
                // because they were built by walking constants in order.
                constList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String value = String.valueOf(constants.get(position).getValue());
                        // Here this is the anonymous click listener, passed as which, and the text
                        // is the constant's value as a string.
                        if (resultListener != null)
                            resultListener.onItemPicked(this, value, constants.get(position));
                    }
                });

                if(toggleListener != null)
                    toggleListener.onToggle(this, true);
            } else {
                // Close list
                constButton.setText("π");

                // GONE removes the list from the layout; its rows and adapter stay for the next
                // open.
                constList.setVisibility(View.GONE);

                if(toggleListener != null)
                    toggleListener.onToggle(this, false);
            }
    }
/**
 * Format a number for display with a fixed maximum significant digits.
 *
 * @param n numeric value to be formatted
 * @param maxrep maximum representation size (significant digits); set to 8 by default
 *
 */
    public static String formatNumber(double n, int maxrep) {
        String jformat = "%." + String.format(Locale.US, "%d", maxrep) + "G";
        String used = String.format(Locale.US, jformat, n);


        // NaN and infinity are returned as formatted, since they hold no digits to trim.
        if (Double.isNaN(n) || Double.isInfinite(n))
            return used;

        int usedLen = used.length();
        int ePlace = -1;
        int dotPlace = -1;

        if (used.length() <= 0)
            return used;

        for (int i = 0; i < usedLen; ++i) {
            char c = used.charAt(i);
            // Records the positions of the decimal point and of the exponent letter.
            if (c == '.')
                dotPlace = i;
            else if (c == 'E')
                ePlace = i;
        }

        if (dotPlace < 0)
            return used;

        // Without an exponent, the trimming runs back from the end of the string.
        if (ePlace < 0)
            ePlace = used.length();

        // Walks back over trailing zeros; stopping on the point drops it as well, stopping on
        // another digit keeps that digit, and the exponent part is then appended.
        for (int i = ePlace - 1; i >= 0; --i) {
            char c = used.charAt(i);
            if (c == '0')
                continue;
            else if (c == '.') {
                used = used.substring(0, i) + used.substring(ePlace, usedLen);
                break;
            } else {
                used = used.substring(0, i + 1) + used.substring(ePlace, usedLen);
                break;
            }
        }

        return used;
    }

    /**
     * Eight significant digits, the size used for every number shown here.
     */
    String formatDefault(double n) {
        return formatNumber(n, 8);
    }

    /**
     * Throws when which is outside matches, before any label changes, and onClick relies on that
     * to clamp index. The number always comes from the left input, or is 1 if there is none; for
     * example, "5 km" gives 5, which the engine converts with the chosen match.
     */
    void showResult(int which) {
        if (matches.isEmpty()) {
            unitLeft.setText("None");
            unitFullNameLeft.setText("None");
            unitRight.setText("None");
            unitFullNameRight.setText("None");
        } else {
            double n = parseLeadingNumber(inputLeft.getText().toString());

            unitLeft.setText(formatDefault(n) + ' ' + matches.get(which).getFromUnit().replace("_", " "));
            unitFullNameLeft.setText(matches.get(which).getFromName().replace("_", " "));
            n = engine.convert(matches.get(which), n);
            unitRight.setText(formatDefault(n) + ' ' + matches.get(which).getToUnit().replace("_", " "));
            unitFullNameRight.setText(matches.get(which).getToName().replace("_", " "));
        }
    }

    /**
     * Set by the host; while null, picks and toggles are not reported.
     */
    public OnItemPickedListener resultListener;
    public OnToggleListener toggleListener;

    /**
     * Enter-style keys switch the active field, "⌫" drops its last character (doing nothing on an
     * empty field), and anything else is appended whole; each edit fires the text watchers and so
     * updateResults. Always returns 0.
     */
    public int handleKeypress(String s) {

        if (s.equals("\n") || s.equals("Tab") || s.equals("Next→") || s.equals("Enter")) {
            swapInput();
        } else if (s.equals("⌫")) {
            String cur = activeInput.getText().toString();
            if (cur.length() > 0)
                activeInput.setText(cur.substring(0, cur.length() - 1));
        } else {
            activeInput.append(s);
        }
        return 0;

     }

    /**
     * Reports nothing while the constants list is open, when there are no matches, or when index
     * is outside them.
     */
    public void insertResult() {
        if(constList.getVisibility() == View.VISIBLE)
            return;

        if(matches.isEmpty())
            return;

        if (index < 0 || index >= matches.size())
            return;

        String topNum = inputLeft.getText().toString();
        double parsed = parseLeadingNumber(topNum);
        // The number is shown only when it is not exactly 1, so both "km" and "1 km" give "km"⇨"m"
        // for a match from km to m, while "5 km" gives 5"km"⇨"m".
        String insert = (parsed!=1 ? formatDefault(parsed) : "") + "\"" + matches.get(index).getFromUnit().replace("_", " ") + "\"";
        insert = insert + "⇨\"" + matches.get(index).getToUnit().replace("_", " ") + '\"';
        if (resultListener != null)
            resultListener.onItemPicked(this, insert, matches.get(index));
    }


    /**
     * The int results of both listeners are ignored by the calls in this fragment.
     */
    public interface OnItemPickedListener {
        int onItemPicked(Object which, String text, Object item);
    }

    public interface OnToggleListener {
        int onToggle(Object which, boolean constantsOpened);
    }

}
