/*
 * Main activity: loads the native library, then onCreate runs a fixed sequence of purchase
 * listener, billing, optional ads, orientation, a unit-conversion resolver and native
 * rounding/formatting hooks, layout inflation and library setup, and finally hosts a
 * CalculatorFragment wired to callbacks. The conversion resolver shares three static fields (unit
 * database, converter and result cache) across calls and restarts. A completed purchase, a
 * finished ad and the fragment's close callback all restart the activity by relaunching its own
 * intent. Back presses go to the fragment first and then need a second press within 2500 ms to
 * exit.
 */
package com.ralrotec.calculatorplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.ralrotec.AdManager;
import com.ralrotec.BillingManager;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.calculatorplus.databinding.FrameLayoutBinding;
import com.ralrotec.calculationcore.MathFunctionRegistry;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mcfoundation.MCObject;
import com.synovel.app.RequestQueueManager;
import com.synovel.app.conversion.RateFetcher;
import com.synovel.app.conversion.UnitConverter;
import com.synovel.app.conversion.UnitDatabase;
import com.lorrerio.app.model.Unit;
import com.lorrerio.app.model.UnitMatch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs when the class is loaded, before any native method such as FixNumberDouble or
        // PrintGDouble can be called.
        System.loadLibrary("native-lib");
    }

    public CalculatorFragment calculatorFragment;
    FrameLayoutBinding binding;

    /**
     * Set by the first accepted back press and cleared 2500 ms later; a second press while it is
     * set finishes the activity.
     */
    private boolean exitPending=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //HANDLE BLOCK LAUNCH
        if(isLaunchBlocked())
        {
            // Nothing else is set up when launch is blocked.
            finish();
            return;
        }

        setupPreferences(); //SETUP PREFERENCES HOOKS

        BillingManager.initBilling((Context) this,(Object) null); //SETUP BILLING

        //INIT ADS IF WE SHOULD DISPLAY ADS
        if(VersionControl.sessionCount>0||VersionControl.errorCount>0||VersionControl.updateCount>0) {
            AdManager.initAds(this);
            AdManager.listener=new AdManager.AdCallback() {
                @Override
                public void onComplete() {
                    MainActivity.this.restartActivity();
                }
            };
        }

        //SETUP ACTIVITY ORIENTATION
        try {
            // Only a true resource value unlocks orientation; a missing resource is swallowed and
            // the manifest's orientation stays.
            boolean fullOrientation=  getResources().getBoolean(R.bool.Full_Orientation);
            //CHECK
            if(fullOrientation)
                this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        catch (Exception ex){};

        //INSTALL UNIT CONVERSION HOOKS
        installMathHooks();

        //INSTALL NATIVE HOOKS
        bindNativeHooks();

        //INFLATE LAYOUT
        binding = (FrameLayoutBinding) DataBindingUtil.setContentView(this, R.layout.activity_main);

        //INIT 3RD PARTY LIBS
        initLibraries();

        //CREATE CALCULATOR FRAGMENT
        int calcFragHeight=binding.frameLayout.getHeight();

        // Width and height are read right after setContentView, before the first layout pass, when
        // view sizes are normally still 0.
        calculatorFragment =CalculatorFragment.newInstance(binding.frameLayout.getWidth(),calcFragHeight, MainActivity.this.getBaseContext());
        calculatorFragment.mainContainer=binding.frameLayout;
        // The transaction is committed asynchronously, so the callbacks assigned next are set
        // before the fragment is attached.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(R.id.CalculatorFrame,calculatorFragment).commit();

        calculatorFragment.callbacks=new CalculatorBaseFragment.CalculatorCallback() {
            @Override
            public void onOpen(Object obj) {

            }

            @Override
            public void onCancel(Object obj) {
                hideSystemUi();
            }

            @Override
            public int resolveCode(Object result) {

                // The billing setup result is handed back to the fragment as its code.
                return BillingManager.initBilling(MainActivity.this,MainActivity.this);
            }

            @Override
            public void onClose(Object obj) {

                MainActivity.this.restartActivity();
            }
        };

        // The returned string is not used.
        stringFromJNI();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //LET BILLING HANDLE ITS OWN ACTIVITY RESULTS
        if(BillingManager.onActivityResult(requestCode,resultCode,data))
            return;

        //HANDLE INTERNAL ACTIVITY RESULTS
        super.onActivityResult(requestCode, resultCode, data);
        // Request 84 with an OK result carries an image Uri: the bitmap is decoded, the stream
        // closed, and the image handed to the fragment as background; a null intent or any failure
        // leaves the background unchanged.
        if (requestCode == 84 && resultCode==this.RESULT_OK) {
            if (null == data) return;
            try {
                final Uri imageUri = data.getData();
                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                if (imageStream != null) imageStream.close();
                calculatorFragment.applyBackgroundImage(this,selectedImage);
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    void initLibraries()
    {
        try {
            // Exceptions from these calls are swallowed so startup goes on.
            com.b.a.b.a(this);
            com.b.a.b.a(new com.b.a.b.b_2(5, 10));
            com.b.a.b.b(this);
        }
        catch (Exception ex){}
    }

    /**
     * Static, so the database, converter and cache outlive a restartActivity within the same
     * process.
     */
    public static UnitDatabase dataSource;
    public static UnitConverter resultCalculator;
    public static HashMap<String,Double> resultCache;
public void installMathHooks()
{
    RequestQueueManager.appContext=getApplicationContext();

    // Converts value between two unit strings: returns a cached result when present, otherwise
    // creates the database and converter on first use, searches both units, builds conversions and
    // applies the first one. No match or any exception gives an undefined error.
    MathFunctionRegistry.resolver = new MathFunctionRegistry.ValueResolver() {
        @Override
        public MCObject resolve(String sourceUnit, String targetUnit,double value) {

            try {
                ArrayList<UnitMatch> conversions= null;

                // Snapshot taken before lazy creation, so the check further down can tell whether
                // this call created the database.
                UnitDatabase cacheHolder=dataSource;

                if(resultCache==null) resultCache=new HashMap<>();

                // The value is formatted to 10 significant digits, so values differing only beyond
                // that share one cache entry.
                String cacheKey= String.format(Locale.US,"%s %s %.10G",sourceUnit,targetUnit,value);

                Object obj=resultCache.get(cacheKey);
                if(obj!=null)
                {
                    return MCObject.fromReal((double)obj);
                }

                if(dataSource==null) {
                    dataSource=new UnitDatabase(MainActivity.this);
                }

                if(resultCalculator == null) {
                    resultCalculator=new UnitConverter(MainActivity.this);
                }

                // Rates are fetched only on the call that first creates the database.
                if(cacheHolder==null)
                {
                    RateFetcher fetcher =new RateFetcher(MainActivity.this);
                    fetcher.cache = dataSource;
                    fetcher.fetchRates(MainActivity.this);
                }

                ArrayList<Unit> srcUnits= dataSource.searchUnits(sourceUnit);
                ArrayList<Unit> dstUnits= dataSource.searchUnits(targetUnit);

                conversions = resultCalculator.buildConversions(srcUnits, dstUnits);

                if(conversions.size()>0)
                {
                    double result =  resultCalculator.convert(conversions.get(0), value);

                    // Only successful results are cached; errors are recomputed on every call.
                    resultCache.put(cacheKey,result);
                    return MCObject.fromReal(result);
                }

                return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_UNDEFINED);

            }
            catch (Exception ex){return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_UNDEFINED);}
        }
    };

}

    public void setupPreferences()
    {

        //SETUP PURCHASE CODE HOOKS
        BillingManager.purchaseListener=new BillingManager.PurchaseCallback() {
            @Override
            public void onPurchased(String itemID, Object result) {

                //PRELOAD EXISTING APP-PREFERENCES AND SET DATA
                SharedPreferences preferences = getSharedPreferences("AppPreData", 0);
                SharedPreferences.Editor edit= preferences.edit();
                edit.putString("PRIAP", "14XML"); //SETUP PRIAP KEY
                edit.apply();

                //RESTART CALCULATOR
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.restartActivity();
                    }
                },100);
            }
        };
    }

    /**
     * Static, so it can run before the layout exists; it routes the math core's rounding and
     * number formatting into the native methods.
     */
    public static void bindNativeHooks()
    {
        //SETUP ROUNDING
        MathOperations.rounder= new MathOperations.Rounder() {
            @Override
            public double round(double a, double b) {

                return MainActivity.FixNumberDouble(a,b);
            }
        };

        //SETUP NUMBER FORMATTER
        MCObject.numberFormatter= new MCObject.NumberFormatter() {
            @Override
            public String format(double a, int b) {
                return MainActivity.PrintGDouble(a,b);
            }
        };
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();

    /**
     * Native methods implemented by the 'native-lib' native library.
     */
    public native static double FixNumberDouble(double num, double places);
    public native static String PrintGDouble(double value,int sigFigs);

    @Override
    public void onBackPressed()  //EXIT CONFIRMATION AFTER THE CALCULATOR FRAGMENT
    {
        // The fragment gets the press first, and only a true return reaches the exit confirmation.
        if(calculatorFragment.handleBackPressed()==false)
        {
            return;
        }

        if(exitPending)
        {
            finish();
            return;
        }

        exitPending=true;
        try
        {
            Toast.makeText(this,"Press BACK again to Exit!",Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex){}

        // Clears the pending exit after 2500 ms, so a later press shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending=false;
            }
        },2500);

    }

    @Override
    public void onDestroy() {
        // Billing is released before the activity's own teardown.
        BillingManager.release();
        super.onDestroy();
    }

    boolean isLaunchBlocked()
    {
        return false;
    }

    public void hideSystemUi()
    {
        try {
            // API 12 to 18 get fullscreen with hidden navigation, 19 and later immersive sticky
            // with hidden navigation, and older versions are left unchanged.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        catch (Exception ex){}
    }

    public void restartActivity()
    {
        // The activity relaunches itself with the same intent that started it.
        Intent i = getIntent();
        finish();
        startActivity(i);
    }
}
