/*
 * Lets the user edit one profile's preferences, which are loaded from an XML file on resume and
 * written back on pause. onCreate picks a text size from the screen size and reads the profile
 * name from the launching intent. onResume parses the file into lapp, fills in missing global
 * preferences with defaults, and wires buttons that open sub-editors for the same profile. It also
 * syncs the spinner and switches with the stored values, and their listeners then change lapp in
 * memory through PreferenceUtil. Leaving via back or the home button first validates the
 * access-method and peripheral combination, and a rejected combination offers a dialog that exits
 * without writing on that pause.
 */
package es.mitera.amialcance.downloadhandler.pcp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import es.mitera.amialcance.downloadhandler.R;
import es.mitera.amialcance.downloadhandler.persistence.App;
import es.mitera.amialcance.downloadhandler.persistence.XMLUtil;

import java.util.ArrayList;

public class EditProfileActivity extends Activity implements AdapterView.OnItemSelectedListener {
    private static final String tag = "EditProfile";
    /**
     * Static, so the name outlives this instance and is shared with any later instance of the
     * activity; the click handlers pass it on to every sub-editor.
     */
    private static String profileName;
    /**
     * In-memory profile: a list of App sections holding named preferences, with the "global"
     * section holding the flags edited here; it is replaced on every resume and saved on pause.
     */
    private ArrayList<App> lapp;
    /**
     * Combined with the profile name as path + "_" + name + ".xml", e.g. profile "demo" gives
     * "/Download/userPreferences_demo.xml".
     */
    private String path = "/Download/userPreferences";
    private Button buttoncontact;
    protected Context cntx;
    private Button buttonhermes;
    private Button buttonccessmethodScanBar;
    private Button buttonccessmethodScanComp;
    private Button buttonccessmethodTouch;
    private Button buttonperipheral;

    private Switch sPeripheral;

    /**
     * Empty until the spinner selects position 0, 1 or 2; the three access-method buttons do
     * nothing while it is empty.
     */
    private String accessMethod = "";
    private Spinner spinner;
    private Typeface tf;
    private float textSize;
    /**
     * Set only by the confirm button of the unsupported-settings dialog; it makes the next back
     * press skip validation and the next pause skip the write, after which onPause clears it.
     */
    private boolean finishActivity=false;
    /**
     * Filled by checkUnsoportedPreference with the conflicting settings and cleared once the
     * dialog has been built.
     */
    private String msgUnsuported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_edit_profile);
            cntx = this;
            tf = Typeface.createFromAsset(getAssets(), "vodafonerg.ttf");
            // Buckets the screen size into a base text size: small 8, normal 12, large 16, xlarge
            // 22, and undefined or any other value 16; createToast scales it further.
            switch (getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) {

                case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                    textSize = 16;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    textSize = 8;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    textSize = 12;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    textSize = 16;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    textSize = 22;
                    break;

                default:
                    textSize = 16;
                    break;
            }
            // The profile to edit comes in the "profile" extra
            Bundle extras = this.getIntent().getExtras();


            // Passing the current static value as the default keeps the previous profile when the
            // extra is absent.
            if (extras != null) {
                profileName = extras.getString("profile", profileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {
            // Only the access-method spinner is routed here; other ids fall through untouched.
            switch (parent.getId()) {

                case R.id.spinneraccessmethod:
                    String[] methodaccess = getResources().getStringArray(R.array.accessmethods);
                    Log.d(tag, "access Method " + methodaccess[pos]);

                    // Positions map to access methods: 0 component scan, 1 bar scan, 2 touch
                    // overlay, 3 none. Each case enables only the matching button and sets exactly
                    // one of the three global flags to "1".
                    switch (pos) {
                        case 0:
                            accessMethod = "scancomp";
                            buttonccessmethodScanBar.setEnabled(false);
                            buttonccessmethodTouch.setEnabled(false);
                            buttonccessmethodScanComp.setEnabled(true);
                            buttonccessmethodScanComp.setText(getResources().getString(R.string.comptext));
                            PreferenceUtil.changePreference(lapp, "global", "scancomp", "1");
                            PreferenceUtil.changePreference(lapp, "global", "scanbar", "0");
                            PreferenceUtil.changePreference(lapp, "global", "touchoverlay", "0");

                            break;
                        // Bar scan also forces peripheral to "1", because
                        // checkUnsoportedPreference rejects scanbar on with peripheral off;
                        // checking the switch also fires its listener, which writes the same "1"
                        // again.
                        case 1:
                            accessMethod = "scanbar";
                            buttonccessmethodScanBar.setEnabled(true);
                            buttonccessmethodTouch.setEnabled(false);
                            buttonccessmethodScanComp.setEnabled(false);
                            buttonccessmethodScanBar.setText(getResources().getString(R.string.bartext));
                            PreferenceUtil.changePreference(lapp, "global", "scancomp", "0");
                            PreferenceUtil.changePreference(lapp, "global", "scanbar", "1");
                            PreferenceUtil.changePreference(lapp, "global", "touchoverlay", "0");
                            PreferenceUtil.changePreference(lapp, "global", "peripheral", "1");
                            sPeripheral.setChecked(true);

                            break;
                        // Touch overlay forces peripheral to "0", since touchoverlay together with
                        // peripheral on is rejected on exit.
                        case 2:
                            accessMethod = "touchoverlay";
                            buttonccessmethodScanBar.setEnabled(false);
                            buttonccessmethodTouch.setEnabled(true);
                            buttonccessmethodScanComp.setEnabled(false);
                            buttonccessmethodTouch.setText(getResources().getString(R.string.touchtext));
                            PreferenceUtil.changePreference(lapp, "global", "scancomp", "0");
                            PreferenceUtil.changePreference(lapp, "global", "scanbar", "0");
                            PreferenceUtil.changePreference(lapp, "global", "touchoverlay", "1");
                            PreferenceUtil.changePreference(lapp, "global", "peripheral", "0");
                            sPeripheral.setChecked(false);
                            break;
                        // With no method chosen, all three flags are cleared and peripheral is
                        // left as it was.
                        case 3:
                            buttonccessmethodScanBar.setEnabled(false);
                            buttonccessmethodTouch.setEnabled(false);
                            buttonccessmethodScanComp.setEnabled(false);
                            PreferenceUtil.changePreference(lapp, "global", "scancomp", "0");
                            PreferenceUtil.changePreference(lapp, "global", "scanbar", "0");
                            PreferenceUtil.changePreference(lapp, "global", "touchoverlay", "0");
                            break;


                    }

                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    protected void onResume() {

        try
        {
            if (profileName != null) {

                // Re-parsed on every resume, so values saved by a sub-editor that paused in
                // between are picked up; any edit still unsaved in memory is replaced.
                lapp = (ArrayList<App>) XMLUtil.parse(path + "_" + profileName + ".xml");
                getActionBar().setTitle(getResources().getString(R.string.perfil) + ": " + profileName);

                getActionBar().setHomeButtonEnabled(true);
                getActionBar().setDisplayShowHomeEnabled(true);

                buttonccessmethodScanBar = (Button) findViewById(R.id.buttonccessmethodScanBar);
                // The three access-method buttons share the same handler, which opens the method
                // editor with the profile and the current accessMethod; only the enabled button
                // can be pressed.
                buttonccessmethodScanBar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (accessMethod.length() > 0) {
                            Intent intent = new Intent();
                            intent.setClass(cntx, EditAccessMethodActivity.class);
                            intent.putExtra("profile", profileName);
                            intent.putExtra("accessmethod", accessMethod);
                            startActivity(intent);
                        }


                    }
                });

                buttonccessmethodScanComp = (Button) findViewById(R.id.buttonccessmethodScanComp);
                buttonccessmethodScanComp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (accessMethod.length() > 0) {
                            Intent intent = new Intent();
                            intent.setClass(cntx, EditAccessMethodActivity.class);
                            intent.putExtra("profile", profileName);
                            intent.putExtra("accessmethod", accessMethod);
                            startActivity(intent);
                        }


                    }
                });

                buttonccessmethodTouch = (Button) findViewById(R.id.buttonccessmethodTouch);
                buttonccessmethodTouch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (accessMethod.length() > 0) {
                            Intent intent = new Intent();
                            intent.setClass(cntx, EditAccessMethodActivity.class);
                            intent.putExtra("profile", profileName);
                            intent.putExtra("accessmethod", accessMethod);
                            startActivity(intent);
                        }


                    }
                });

                buttoncontact = (Button) findViewById(R.id.buttoncontact);
                buttoncontact.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(cntx, EditContactActivity.class);
                        intent.putExtra("profile", profileName);
                        startActivity(intent);


                    }
                });

                buttonhermes = (Button) findViewById(R.id.hermesbutton);
                buttonhermes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.setClass(cntx, HermesKeyBoardActivity.class);
                        intent.putExtra("profile", profileName);
                        startActivity(intent);


                    }
                });
                // A missing keyboard flag defaults to "1" (on) before the switch reads it.
                if (PreferenceUtil.getValuePreference(lapp, "global", "specialKeyBoardWhatsapp") == null) {
                    PreferenceUtil.createPreference(lapp, "global", "specialKeyBoardWhatsapp", "1");
                }

                Switch checkBoxHermes = (Switch) findViewById(R.id.checkHermesKeyboard);
                checkBoxHermes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        PreferenceUtil.changePreference(lapp, "global", "specialKeyBoardWhatsapp", isChecked ? "1" : "0");
                    }
                });
                // The listener is attached before setChecked, so a change of state here writes the
                // stored value straight back to lapp.
                final String check = PreferenceUtil.getValuePreference(lapp, "global", "specialKeyBoardWhatsapp");
                checkBoxHermes.setChecked(check.equalsIgnoreCase("1"));


                // These logs index element 0, so an empty list throws here and the catch skips the
                // rest of the setup.
                Log.d(tag, "lapp 0:" + lapp.get(0).getAppname());
                Log.d(tag, "lapp 0:" + lapp.get(0).getPreference().size());

                Log.d(tag, "scanbar" + PreferenceUtil.getValuePreference(lapp, "global", "scanbar"));
                // Missing method flags default to "0" so the equalsIgnoreCase calls below never
                // see null.
                if (PreferenceUtil.getValuePreference(lapp, "global", "scanbar") == null)
                    PreferenceUtil.createPreference(lapp, "global", "scanbar", "0");
                Log.d(tag, "lapp.size()" + lapp.size());
                if (PreferenceUtil.getValuePreference(lapp, "global", "scancomp") == null)
                    PreferenceUtil.createPreference(lapp, "global", "scancomp", "0");
                if (PreferenceUtil.getValuePreference(lapp, "global", "touchoverlay") == null)
                    PreferenceUtil.createPreference(lapp, "global", "touchoverlay", "0");
                spinner = (Spinner) findViewById(R.id.spinneraccessmethod);

                // The listener is set before setSelection, so the selection made from the stored
                // flags is delivered to onItemSelected, which rewrites the flags for that
                // position.
                spinner.setOnItemSelectedListener(this);

                // Checked in the order scanbar, scancomp, touchoverlay; if several flags are "1"
                // the first match wins, e.g. scanbar "1" and scancomp "1" selects position 1.
                if (PreferenceUtil.getValuePreference(lapp, "global", "scanbar").equalsIgnoreCase("1")) {
                    spinner.setSelection(1);
                } else if (PreferenceUtil.getValuePreference(lapp, "global", "scancomp").equalsIgnoreCase("1")) {
                    spinner.setSelection(0);
                } else if (PreferenceUtil.getValuePreference(lapp, "global", "touchoverlay").equalsIgnoreCase("1")) {
                    spinner.setSelection(2);
                } else {
                    spinner.setSelection(3);

                }


                sPeripheral = (Switch) findViewById(R.id.switchPeripheral);
                if (PreferenceUtil.getValuePreference(lapp, "global", "peripheral") == null)
                    PreferenceUtil.createPreference(lapp, "global", "peripheral", "0");
                // The switch is on when the stored value contains "1".
                sPeripheral.setChecked(PreferenceUtil.getValuePreference(lapp, "global", "peripheral").contains("1"));
                sPeripheral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        PreferenceUtil.changePreference(lapp, "global", "peripheral", isChecked ? "1" : "0");
                    }
                });

                buttonperipheral = (Button) findViewById(R.id.buttonperipheral);
                buttonperipheral.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(cntx, EditPeripheralActivity.class);
                        intent.putExtra("profile", profileName);
                        startActivity(intent);


                    }
                });


            } else {
                // No profile name reached this activity, so nothing is loaded or wired and only an
                // error toast is shown.
                Toast.makeText(this, "Error " , Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        super.onResume();
    }

    public void onBackPressed() {

        // Already confirmed through the dialog, so validation is skipped and the activity closes.
        if (finishActivity) {
            super.onBackPressed();
        } else {

            // Valid settings close normally, and onPause then saves them; invalid ones keep the
            // activity open and explain why.
            if (checkUnsoportedPreference()) {
                try {

                    super.onBackPressed();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else {
                Log.i(tag, "Check failed");
                showDialogUnsuported();

            }


        }

    }

    protected void onPause() {
        // A confirmed discard skips the write, so this pause leaves the file as last saved.
        if (finishActivity) {
            finishActivity = false;
            super.onPause();
        } else {

            try {
                Log.d(tag, "scanbar" + PreferenceUtil.getValuePreference(lapp, "global", "scanbar"));


                // The whole in-memory profile is written back to the same path it was parsed from.
                XMLUtil.writeXML(lapp, path + "_" + profileName + ".xml");

                Log.i(tag, "OnStop: write in preferences.xml " + profileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPause();

        }

    }


    protected void showDialogUnsuported() {


        try {


            // The message combines a generic revert notice with the conflicting settings captured
            // by the last failed check.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.errorunsuported))
                    .setMessage(getString(R.string.revertchanges) + "\n" + msgUnsuported)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Setting the flag before re-entering onBackPressed makes that call
                            // bypass validation and leads the following onPause to skip saving.
                            finishActivity = true;
                            EditProfileActivity.this.onBackPressed();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            // show() has already built the dialog with the message, so clearing the field does not
            // change what is displayed.
            msgUnsuported="";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when none of the four conflict rules match; the first matching rule stores
     * its description in msgUnsuported and the result stays false.
     */
    private boolean checkUnsoportedPreference() {

        boolean res = false;
        try {

            // Both scan methods need a peripheral: component or bar scan on with peripheral "0" is
            // rejected.
            if (PreferenceUtil.getValuePreference(lapp, "global", "scancomp").equalsIgnoreCase("1")
                    && PreferenceUtil.getValuePreference(lapp, "global", "peripheral").equalsIgnoreCase("0")) {
                msgUnsuported =  getString(R.string.comptext) + ": ON\n" + getString(R.string.peripheral) + ": OFF";
            }
            else  if (PreferenceUtil.getValuePreference(lapp, "global", "scanbar").equalsIgnoreCase("1")
                    && PreferenceUtil.getValuePreference(lapp, "global", "peripheral").equalsIgnoreCase("0")) {

                msgUnsuported =   getString(R.string.bartext) + ": ON\n" + getString(R.string.peripheral) + ": OFF";
            }
            else  if (PreferenceUtil.getValuePreference(lapp, "global", "touchoverlay").equalsIgnoreCase("1")
                    && PreferenceUtil.getValuePreference(lapp, "global", "peripheral").equalsIgnoreCase("1")) {
                msgUnsuported =   getString(R.string.touchtext) + ": ON\n" + getString(R.string.peripheral) + ": ON";
            }
            else  if (PreferenceUtil.getValuePreference(lapp, "scancomp", "mode").equalsIgnoreCase("1")
                    && PreferenceUtil.getValuePreference(lapp,"global", "scanbar").equalsIgnoreCase("1")&&!PreferenceUtil.containsAction(lapp,"next")){
                msgUnsuported =   getResources().getStringArray(R.array.modescan)[1] +":ON\n"
                        + getString(R.string.nofoundaction) + " "+getString(R.string.siguiente)+"\n"
                        + getString(R.string.asignperipheral) ;
            }
            else {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);

        MenuItem settingsMenuItem = menu.findItem(R.id.help);
        Log.d(tag, "findItem " + settingsMenuItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {

            // The action-bar home button goes through onBackPressed, so it gets the same
            // validation and dialog as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.help:
                Intent intent2 = new Intent(this,
                        HelpActivity.class);
                startActivity(intent2);
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * Rounds to two decimals by scaling by 100, rounding to a long and scaling back, e.g. 3.14159
     * becomes 314.159, then 314, then 3.14.
     */
    public double redondear(double numero) {
        return Math.round(numero * Math.pow(10, 2)) / Math.pow(10, 2);
    }


    /**
     * Shows a long, vertically centred toast whose view is a custom TextView using the loaded
     * typeface and colours.
     */
    private void createToast(String txt) {


        TextView text = new TextView(this);
        text.setTypeface(tf);
        text.setText(txt);
        text.setBackgroundColor(0xffbd0000);
        text.setTextColor(0xffd3d3d3);
        text.setPadding(5, 5, 5, 5);
        // Scales the screen-dependent base size by 1.9, e.g. a normal screen gives 12 * 1.9 =
        // 22.8.
        text.setTextSize(textSize * 1.9f);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(text);
        toast.show();


    }




}
