/*
 * Runs the four-digit PIN screen that sets up an installation on first start and signs a
 * registered user in afterwards, using Firebase Authentication, Cloud Firestore and the app's
 * private shared preferences. Start-up goes through the storage permission check to loadUserPrefs,
 * which picks authMode 1 when any of the stored user name, device code, type or display name is
 * empty, and authMode 2 otherwise. In mode 1, readNotesAndSignIn signs in at once with the device
 * code held in AppState; savePreferences then stores the user details, and saveUserToFirestore
 * merges the user record, signs out and switches to mode 2. In mode 2, signInThenCheckVersion
 * signs in and compares the installed version code with the one in Firestore, then opens
 * UpdateActivity on a mismatch or focuses the PIN fields. Filling the fourth field stores the PIN
 * in AppState and calls signIn, whose mode 2 path reads the stored PIN and opens TickTubeActivity
 * when it matches.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import in.veldarex.skoolbuddy.veldarex.utils.LoadingUtils;
import in.veldarex.skoolbuddy.veldarex.utils.NotesFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Every Firebase callback here runs after onCreate returns, so the fields below carry state
 * between them: authMode selects the branch signIn takes, and storedDeviceCode and loginEmail are
 * rewritten on each sign-in attempt.
 */
public class PINActivity extends AppCompatActivity {

    /**
     * One EditText per PIN digit; the text watchers move focus forward as each field gets a
     * character, and the key listeners move it back on delete.
     */
    EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    String pinBuffer = "";
    /**
     * Shared by the delete listeners of fields 2 to 4: after one of them moves focus back, the
     * next key event reaching any of them only clears this flag, so that event does not move focus
     * again.
     */
    boolean suppressFocusMove = false;
    TextView adminPinText;
    ProgressBar progressBar;
    FirebaseAuth firebaseAuth;
    boolean enabled = true;
    /**
     * authMode is 0 until loadUserPrefs runs, 1 for a first registration and 2 for a registered
     * user; with 0, signIn gets an empty password and stops at the registration-failure toast. The
     * two counts are set in onRequestPermissionsResult.
     */
    int authMode = 0, grantedCount = 0, requestedCount = 0;
    /**
     * loginEmail keeps its last value when the user type matches neither resource in signIn, and
     * until it is first set it is empty, which also ends signIn at the failure toast.
     */
    String storedDeviceCode = "", loginEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);


        progressBar = findViewById(R.id.progressBar);
        // The spinner stays up through the permission check and the first sign-in; each later
        // branch hides it when it reaches an end or waits for input.
        LoadingUtils.showProgress(progressBar, PINActivity.this);
        //registration components
        pinDigit1 = findViewById(R.id.ed_p1);
        pinDigit2 = findViewById(R.id.ed_p2);
        pinDigit3 = findViewById(R.id.ed_p3);
        pinDigit4 = findViewById(R.id.ed_p4);
        adminPinText = findViewById(R.id.txt_adminPIN);

        // Configure firestore
        LoadingUtils.configureFirestore();
        // Firebase Auth
        firebaseAuth = FirebaseAuth.getInstance();

        // When both permissions are already granted, this runs loadUserPrefs at once, before the
        // listeners below are attached; the sign-in it starts is asynchronous, so its callbacks
        // still find them in place.
        checkStoragePermissions();      // proceeds to loadUserPrefs() once permissions are granted

        // Check Internet
        if (!isConnected()) {
            // The dialog's OK closes the activity, but a sign-in already started by
            // checkStoragePermissions is not stopped here.
            showNoInternetDialog();
        }

        //focus logic
        adminPinText.requestFocus();
        pinDigit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so typing one digit gives 1 and
                // moves focus on, while a deletion gives 0 and leaves focus alone.
                if (count == 1) {
                    pinDigit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pinDigit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pinDigit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pinDigit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1) {
                    pinDigit4.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pinDigit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filling the last field triggers sign-in. The four trimmed digits are joined in
                // field order, e.g. 4, 0, 7 and 1 give "4071". Clearing the fields afterwards
                // fires this watcher again with count 0, so it does not re-enter, and the fields
                // are empty for a retry if the PIN does not match.
                if (count == 1) {
                    // prepare PIN
                    AppState.enteredPin = pinDigit1.getText().toString().trim() + pinDigit2.getText().toString().trim() +
                            pinDigit3.getText().toString().trim() + pinDigit4.getText().toString().trim();
                    // toggle the soft keyboard
                    toggleKeyboard(PINActivity.this);
                    // Clear
                    pinDigit1.setText("");
                    pinDigit2.setText("");
                    pinDigit3.setText("");
                    pinDigit4.setText("");
                    // put focus back to first field
                    pinDigit1.requestFocus();
                    // sign in
                    signIn();
            }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //backSpace of PIN
        pinDigit1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false here and in the listeners below lets the EditText still process
                // the key, so the delete itself is applied to the field that has focus.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    pinBuffer = "";
                }
                return false;
            }
        });
        pinDigit2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On delete in field 2, focus moves back to field 1 and its digit is cleared; the
                // flag then makes the next key event reaching fields 2 to 4 only reset it. Fields
                // 3 and 4 below do the same, each one step back.
                if (!suppressFocusMove) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        pinDigit1.requestFocus();
                        pinDigit1.setText("");
                        suppressFocusMove = true;
                    }
                } else {
                    suppressFocusMove = false;
                }
                return false;
            }
        });
        pinDigit3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!suppressFocusMove) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        pinDigit2.requestFocus();
                        pinDigit2.setText("");
                        suppressFocusMove = true;
                    }
                } else {
                    suppressFocusMove = false;
                }
                return false;
            }
        });
        pinDigit4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!suppressFocusMove) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        pinDigit3.requestFocus();
                        pinDigit3.setText("");
                        suppressFocusMove = true;
                    }
                } else {
                    suppressFocusMove = false;
                }
                return false;
            }
        });

        //Mask the PIN digits
        pinDigit1.setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                // The whole text is shown as a single star whatever the field holds, which fits a
                // field meant for one digit.
                return ("*");
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
            }
        });
        pinDigit2.setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                return ("*");
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
            }
        });
        pinDigit3.setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                return ("*");
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

            }
        });
        pinDigit4.setTransformationMethod(new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                return ("*");
            }

            @Override
            public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

            }
        });
    }

    //Go for signin
    private void signIn() {
        // Called from the fourth digit's watcher in either mode, and directly from
        // readNotesAndSignIn in mode 1 without any PIN entry.
        LoadingUtils.showProgress(progressBar, PINActivity.this);

        // Prepare to sign in
        String password = "";
        // The device code is read again on every call, so a code committed by savePreferences
        // during registration is the one used in the next mode 2 attempt.
        SharedPreferences prefs = getSharedPreferences(AppState.prefsName, MODE_PRIVATE);
        //Get the dBCode of the present installation
        storedDeviceCode = prefs.getString(getString(R.string.deviceCode), "");
        //Approach the user type
        if (AppState.userType.equals(getString(R.string.a))) {
            // The login address is built from string resources and the user name, with one layout
            // for user type a and another for type c; for any other type, loginEmail keeps its
            // previous value.
            loginEmail = getString(R.string.aUnderScore) + AppState.userName + getString(R.string.at_the_rate) + getString(R.string.hotmail);
        }
        if (AppState.userType.equals(getString(R.string.c))) {
            loginEmail = AppState.userName + getString(R.string.last_part) + getString(R.string.tuuple);
        }

        // The branches lead to savePreferences() for a first registration or to verifyStoredPin() for a registered user
        if (authMode == 1) { //First time register
            // Mode 1 uses the code held in AppState because nothing has been stored yet; mode 2
            // uses the code saved by savePreferences.
            password = AppState.deviceCode;
        }
        if (authMode == 2) { //Verifying the Registered user
            password = storedDeviceCode;
        }
        // Both parts must be non-empty; for example, mode 0, or a registered user whose stored
        // code is empty, ends in the else branch without contacting Firebase.
        if (loginEmail.length() > 0 && password.length() > 0) {
            firebaseAuth.signInWithEmailAndPassword(loginEmail, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // An unsuccessful task is reported through the failure listener below,
                            // so only success is handled here.
                            if (task.isSuccessful()) {
                                if (authMode == 1) {
                                    //To FirestoreDB
                                    savePreferences();
                                } else if (authMode == 2) {
                                    // Verify PIN
                                    verifyStoredPin();
                                } else {
                                    if (getBaseContext() != null) {
                                        LoadingUtils.hideProgress(progressBar, PINActivity.this);
                                        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (getBaseContext() != null) {
                        LoadingUtils.hideProgress(progressBar, PINActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.regfail) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (getBaseContext() != null) {
                LoadingUtils.hideProgress(progressBar, PINActivity.this);
                Toast.makeText(getApplicationContext(), getString(R.string.regfail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Verifying PIN once it is stored
    private void verifyStoredPin() {
        //Load all
        LoadingUtils.showProgress(progressBar, PINActivity.this);
        //Get preferences
        SharedPreferences pref = getSharedPreferences(AppState.prefsName, MODE_PRIVATE);
        // Uses the values stored by savePreferences rather than AppState, so the check runs
        // against the record written for this installation.
        String userName = pref.getString(getString(R.string.UserName), "");
        String userType = pref.getString(getString(R.string.type), "");
        String schoolNo = pref.getString(getString(R.string.schoolNo), "");
        // The collection name is the user resource followed by school number and type; e.g. school
        // 12 and type c give the user resource followed by "12c". The document is named by the
        // user name, the same path saveUserToFirestore writes to.
        String userCollection = getString(R.string.user) + schoolNo + userType;

        //Get snapshot
        FirebaseFirestore.getInstance().collection(userCollection)
                .document(userName)
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()) {
                        // The pin field is read as a String and compared exactly, so the entered
                        // value must match it character for character.
                        String storedPIN = (String) doc.get(getString(R.string.pin));
                        //Verification Status
                        if (storedPIN != null) {
                            if (storedPIN.equals(AppState.enteredPin)) {
                                if (getBaseContext() != null) {
                                    LoadingUtils.hideProgress(progressBar, PINActivity.this);
                                    Intent launchAppIntent = new Intent(PINActivity.this, TickTubeActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes this screen from the back
                                    // stack, so Back from TickTubeActivity does not return to PIN
                                    // entry.
                                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    //Launch MAIN ACTIVITY
                                    PINActivity.this.startActivity(launchAppIntent);
                                }
                            } else {
                                if (getBaseContext() != null) {
                                    LoadingUtils.hideProgress(progressBar, PINActivity.this);
                                    // Refocuses the emptied first field and shows the keyboard for
                                    // another try; authMode stays 2.
                                    focusAndShowKeyboard(PINActivity.this, pinDigit1);
                                    Toast.makeText(getApplicationContext(), getString(R.string.pin_not_match), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (getBaseContext() != null) {
                                LoadingUtils.hideProgress(progressBar, PINActivity.this);
                                Toast.makeText(getApplicationContext(), getString(R.string.unable_to_read_pin), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (getBaseContext() != null) {
                            LoadingUtils.hideProgress(progressBar, PINActivity.this);
                            Toast.makeText(getApplicationContext(), getString(R.string.pin_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (getBaseContext() != null) {
                        LoadingUtils.hideProgress(progressBar, PINActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.get_failed_with) + " " + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (getBaseContext() != null) {
                    LoadingUtils.hideProgress(progressBar, PINActivity.this);
                    Toast.makeText(getApplicationContext(), getString(R.string.unable_to_read_pin), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reached only once both storage permissions are granted. All four of user name, device code,
     * type and display name must be non-empty for mode 2; the school number is loaded but not
     * checked. For example, a stored user name with an empty display name leads to mode 1 and a
     * fresh registration.
     */
    private void loadUserPrefs() {
        // Get preferences
        SharedPreferences prefs = getSharedPreferences(AppState.prefsName, MODE_PRIVATE);
        AppState.userName = prefs.getString(getString(R.string.UserName), "");
        storedDeviceCode = prefs.getString(getString(R.string.deviceCode), "");
        AppState.userType = prefs.getString(getString(R.string.type), "");
        AppState.displayName = prefs.getString(getString(R.string.name), "");
        AppState.collectionSuffix = prefs.getString(getString(R.string.schoolNo), "");

        if (AppState.userName.length() > 0 && storedDeviceCode.length() > 0 && AppState.userType.length() > 0 && AppState.displayName.length() > 0) {
            // The spinner is hidden here, but signInThenCheckVersion shows it again straight away.
            LoadingUtils.hideProgress(progressBar, PINActivity.this);
            authMode = 2;
            signInThenCheckVersion();
        } else {
            authMode = 1;    // signIn() -> savePreferences() -> saveUserToFirestore()
            readNotesAndSignIn();
        }
    }

    private void readNotesAndSignIn() {
        // readSavedNotes reports success as a boolean; on success, signIn takes the user name,
        // type and device code from AppState.
        if (NotesFileLoader.readSavedNotes(getApplicationContext())) {
            signIn();
        } else {
            if (getBaseContext() != null) {
                LoadingUtils.hideProgress(progressBar, PINActivity.this);
            }
            // The dialog cannot be cancelled, so its OK button, which finishes the activity, is
            // the only way out.
            showFatalDialog("", getString(R.string.reInstallTickTube));
        }
    }

    /**
     * Reached only after a mode 1 sign-in succeeds; the saved PIN is trimmed before
     * saveUserToFirestore stores it.
     */
    private void savePreferences() {
        // Login was successful
        AppState.savedPin = AppState.savedPin.trim();
        // Store user name, device code, type, name and school number
        SharedPreferences prefs = getSharedPreferences(AppState.prefsName, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.UserName), AppState.userName);
        editor.putString(getString(R.string.deviceCode), AppState.deviceCode);
        editor.putString(getString(R.string.type), AppState.userType);
        editor.putString(getString(R.string.name), AppState.displayName);
        editor.putString(getString(R.string.schoolNo), AppState.collectionSuffix);
        // commit writes synchronously, so these values are stored before the Firestore write
        // begins and before any later read in signIn or verifyStoredPin.
        editor.commit();

        saveUserToFirestore();
    }

    //Save userInfo to Cloud FireStoreDB
    private void saveUserToFirestore() {
        LoadingUtils.showProgress(progressBar, PINActivity.this);

        // An empty list is stored as the path field of a type a record.
        List<String> savedPaths = new ArrayList<>();
        // Same collection and document naming as verifyStoredPin, but taken from AppState instead
        // of preferences; the two agree because savePreferences has just stored these values.
        String userCollection = getString(R.string.user) + AppState.collectionSuffix + AppState.userType;
        Map<String, Object> user = new HashMap<>();
        // Type a gets the flag, display name, path list, empty phone, PIN and device code; type c
        // gets the same fields without the path list but with the child fields. These literal
        // comparisons are separate from the resource values signIn compares against.
        if (AppState.userType.equals("a")) {
            user.put(getString(R.string.flag), false);
            user.put(getString(R.string.field_name), AppState.displayName);
            user.put(getString(R.string.field_path), savedPaths);
            user.put(getString(R.string.phone), "");
            user.put(getString(R.string.pin), AppState.savedPin);
            user.put(getString(R.string.location), AppState.deviceCode);
        }
        if (AppState.userType.equals("c")) {
            // loadHelpCsv must succeed before the child fields in AppState are written into the
            // record.
            if (NotesFileLoader.loadHelpCsv(getApplicationContext())) {
                user.put(getString(R.string.child_class), AppState.childClass);
                user.put(getString(R.string.child_count), AppState.childCount);
                user.put(getString(R.string.child_name), AppState.childName);
                user.put(getString(R.string.child_path), AppState.childPath);
                user.put(getString(R.string.child_roll), AppState.childRoll);
                user.put(getString(R.string.flag), false);
                user.put(getString(R.string.field_name), AppState.displayName);
                user.put(getString(R.string.phone), "");
                user.put(getString(R.string.pin), AppState.savedPin);
                user.put(getString(R.string.location), AppState.deviceCode);
            } else {
                // Without the children no record is written; the preferences go, so the next start
                // registers again.
                getSharedPreferences(AppState.prefsName, MODE_PRIVATE).edit().clear().commit();
                LoadingUtils.hideProgress(progressBar, PINActivity.this);
                Toast.makeText(getApplicationContext(), getString(R.string.regfail), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Any other type writes nothing and leaves the preferences as savePreferences stored them.
        if (!AppState.userType.equals("a") && !AppState.userType.equals("c")) {
            if (getBaseContext() != null) {
                LoadingUtils.hideProgress(progressBar, PINActivity.this);
                Toast.makeText(getApplicationContext(), "Please Reinstall you app", Toast.LENGTH_SHORT).show();
            }
        } else {
            // SetOptions.merge updates only the listed fields and leaves any other fields already
            // in the document unchanged.
            FirebaseFirestore.getInstance().collection(userCollection)
                    .document(AppState.userName)
                    .set(user, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // After a successful write, the session is signed out and the screen switches
                    // to mode 2, so the next completed PIN signs in again with the stored device
                    // code and goes on to verifyStoredPin. The first field gets a numeric keyboard
                    // and focus.
                    if (task.isSuccessful()) {
                        LoadingUtils.hideProgress(progressBar, PINActivity.this);
                        FirebaseAuth.getInstance().signOut();
                        authMode = 2;
                        pinDigit1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        pinDigit1.requestFocus();
                        focusAndShowKeyboard(PINActivity.this, pinDigit1);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    LoadingUtils.hideProgress(progressBar, PINActivity.this);
                    Log.i(" ERROR ", String.valueOf(e.getMessage()));
                    // The record is not saved: the preferences go too, so the next start registers again.
                    getSharedPreferences(AppState.prefsName, MODE_PRIVATE).edit().clear().commit();
                    Toast.makeText(getApplicationContext(), getString(R.string.regfail) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Other Mehods
    private boolean isConnected() {
        // requireNonNull throws if the service is missing; a null active network, as when there is
        // no connection, gives false.
        ConnectivityManager connMgr = (ConnectivityManager) Objects.requireNonNull(getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    private void showNoInternetDialog() {
        // creating an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connect");
        builder.setMessage("Connect the Intenet and launch the app");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void checkStoragePermissions() {
        // Both read and write access must be granted to continue; otherwise both are requested
        // together under request code 100, which onRequestPermissionsResult answers.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            loadUserPrefs();
        } else {
            // ShouldAsk
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Counts are reset on every result. For example, with two permissions of which one is
        // denied, requestedCount is 2 and grantedCount is 1, so loadUserPrefs is skipped and a
        // rationale dialog opens instead. With empty arrays both are 0 and loadUserPrefs runs;
        // with another request code, grantedCount stays 0.
        requestedCount = permissions.length;
        grantedCount = 0;
        // response to the requestPermissions call with requestCode of 100
        if (requestCode == 100) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                // Each denied storage permission opens its own rationale dialog, so denying both
                // shows two of them.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if ((permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        showPermissionRationale("STORAGE PERMISSION...", "Please on Storage Permission to continue the app...");
                    }
                    if ((permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                        showPermissionRationale("STORAGE PERMISSION...", "Please on Storage Permission to continue the app...");
                    }
                } else {
                    grantedCount++;
                }
            }
        }
        if (requestedCount == grantedCount) {
            loadUserPrefs();
        }
    }
    private void openAppSettings() {
        // Opens this app's details page in the system settings; request code 123 routes the return
        // to onActivityResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }
    // Back from the settings screen: check the permissions again.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings checks again, which either loads the preferences or asks for the
        // permissions once more.
        if (requestCode == 123) {
            checkStoragePermissions();
        }
    }
    // We need this only when there is a rejection of permission
    private void showPermissionRationale(String title, String message) {
        // creating an alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // OK sends the user to the app settings; the dialog can also be dismissed without any
        // action.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                //Open permission settings
                openAppSettings();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void showFatalDialog(String title, String message) {
        // creating a non-cancelable alert dialog that closes the activity
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public static void focusAndShowKeyboard(Activity activity, View v) {
        // The keyboard is requested only when the view accepted focus; SHOW_IMPLICIT marks it as
        // shown without an explicit user request.
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        // toggleSoftInput flips the keyboard's visibility; with HIDE_IMPLICIT_ONLY it hides the
        // keyboard only when it was shown implicitly, as focusAndShowKeyboard does.
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
    //Check TT version before proceeding
    private void signInThenCheckVersion() {
        // Only called from loadUserPrefs with authMode 2, so the password is the stored device
        // code. The credential steps match signIn, but success leads to checkAppVersion instead of
        // verifyStoredPin.
        LoadingUtils.showProgress(progressBar, PINActivity.this);
        // Prepare to sign in
        String password = "";
        SharedPreferences prefs = getSharedPreferences(AppState.prefsName, MODE_PRIVATE);
        //Get the dBCode of the present installation
        storedDeviceCode = prefs.getString(getString(R.string.deviceCode), "");
        //Approaching the user type
        if (AppState.userType.equals(getString(R.string.a))) {
            loginEmail = getString(R.string.aUnderScore) + AppState.userName + getString(R.string.at_the_rate) + getString(R.string.hotmail);
        }
        if (AppState.userType.equals(getString(R.string.c))) {
            loginEmail = AppState.userName + getString(R.string.last_part) + getString(R.string.tuuple);
        }
        if (authMode == 1) { //First time register
            password = AppState.deviceCode;
        }
        if (authMode == 2) { //Verifying the Registered user
            password = storedDeviceCode;
        }
        if (loginEmail.length() > 0 && password.length() > 0) {
            firebaseAuth.signInWithEmailAndPassword(loginEmail, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // As in signIn, only success is handled here; failures go to the
                            // listener below.
                            if (task.isSuccessful()) {
                                //Checking the app version
                                checkAppVersion();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (getBaseContext() != null) {
                        LoadingUtils.hideProgress(progressBar, PINActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.regfail) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (getBaseContext() != null) {
                LoadingUtils.hideProgress(progressBar, PINActivity.this);
                Toast.makeText(getApplicationContext(), getString(R.string.regfail), Toast.LENGTH_SHORT).show();
            }
        }
    }
    //Read surface version and Catchup to get version code from CloudDB
    private void checkAppVersion() {
        // Load all
        LoadingUtils.showProgress(progressBar, PINActivity.this);
        // Get surface version code
        int installedVersion;
        try {
            // versionCode is the installed build number; a NameNotFoundException for the app's own
            // package ends the check with a toast.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            installedVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LoadingUtils.hideProgress(progressBar, PINActivity.this);
            Toast.makeText(getApplicationContext(), "Can't get info " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Get cloud version
        FirebaseFirestore.getInstance().collection(getString(R.string.app_version))
                .document(getString(R.string.version))
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot doc = task.getResult();
                    // The cloud value sits under a field named by the app_version resource, in the
                    // document named by the version resource, inside the collection named by
                    // app_version as well.
                    if (doc.contains(getString(R.string.app_version))) {
                        // Firestore returns whole numbers as Long, which this cast unboxes.
                        long cloudVersion = (long) doc.get(getString(R.string.app_version));
                        // Version Status
                        if (installedVersion != cloudVersion) {
                            openUpdateScreen();
                        } else {
                            LoadingUtils.hideProgress(progressBar,PINActivity.this);
                            // Equal versions ready the screen for the PIN: the first field gets a
                            // numeric keyboard, focus and the soft input.
                            pinDigit1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                            pinDigit1.requestFocus();
                            focusAndShowKeyboard(PINActivity.this, pinDigit1);
                        }
                    } else {
                        if (getBaseContext() != null) {
                            LoadingUtils.hideProgress(progressBar, PINActivity.this);
                            Toast.makeText(getApplicationContext(), getString(R.string.trylater), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (getBaseContext() != null) {
                        LoadingUtils.hideProgress(progressBar, PINActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.trylater), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (getBaseContext() != null) {
                    LoadingUtils.hideProgress(progressBar, PINActivity.this);
                    Toast.makeText(getApplicationContext(), getString(R.string.trylater) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void openUpdateScreen() {
        LoadingUtils.hideProgress(progressBar, PINActivity.this);
        Intent launchAppIntent = new Intent(this, UpdateActivity.class);
        // Clearing the task removes the PIN screen, so the user cannot go back to it from
        // UpdateActivity.
        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //Launch UpdateActivity
        PINActivity.this.startActivity(launchAppIntent);

    }

}
