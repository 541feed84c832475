/*
 * Turns on Firestore offline persistence, then loads saved notes and a child list from a CSV file
 * on external storage into AppState when its button is pressed. loadHelpCsv runs only if
 * NotesFileLoader.readSavedNotes reports success. It then logs the loaded AppState values and
 * reads Notes/help.csv line by line into four parallel AppState lists, recording how many lines it
 * read.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import in.veldarex.skoolbuddy.veldarex.utils.NotesFileLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class zzActivity extends AppCompatActivity {
    LinearLayout mainLayout;
    TextView startTimeView, endTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zz);

        Button loadButton = findViewById(R.id.button);
        mainLayout=findViewById(R.id.mainLayout);
        startTimeView = findViewById(R.id.stime);
        endTimeView = findViewById(R.id.gtime);

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Firestore accepts new settings only before the instance is first used, so
                // persistence is set before anything else here touches it.
                enableFirestorePersistence();

                loadHelpCsv();

            }
        });

    }

    private void loadHelpCsv()
    {
        boolean success = NotesFileLoader.readSavedNotes(getApplicationContext());

        // A false result ends the load without reading the CSV.
        if (success == true)
        {



            // get file content as temp string
            String line = "";

            Log.i(".", "-\n----------------------------------");
            Log.i(".", AppState.deviceCode + "\n" + AppState.userName + "\n" + AppState.savedPin + "\n" + AppState.displayName + "\n" + AppState.userType + "\n" + AppState.collectionSuffix);
            Log.i(".", "-----------------------------------");


            // The file is looked for at external storage / Notes / help.csv.
            String path = Environment.getExternalStorageDirectory().getPath() + "/Notes";

            File file = new File(path + "/help.csv");

            FileInputStream fileInputStream = null;

            try
            {
                fileInputStream = new FileInputStream(file);

            }
            catch (FileNotFoundException e)
            {

                Log.i(".", e + " " + file);


            }

            // A missing file was only logged above; returning here leaves the AppState lists as
            // they were.
            if (fileInputStream == null) {
                return;
            }

            Log.i(".", "file found");
            // read file content as buffer
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, Charset.forName("UTF-8")));


            int count = 0;


            try
            {

                while ((line = bufferedReader.readLine()) != null)
                {
                    // Each line needs at least four comma-separated fields, in the order name,
                    // roll, class, path. For example "A,12,5B,p1" adds A, 12, 5B and p1 at the
                    // same index of the four lists. A shorter line or a non-numeric roll throws an
                    // unchecked exception that the IOException catch does not handle.
                    String[] parts = line.split(",");

                    // Values are appended to the AppState lists, after any entries already there.
                    AppState.childName.add(parts[0]);

                    AppState.childRoll.add(Integer.parseInt(parts[1]));

                    AppState.childClass.add(parts[2]);

                    AppState.childPath.add(parts[3]);


                    count++;
                }
                bufferedReader.close();

                // Set only after the whole file has been read; an IOException part way through
                // skips it.
                AppState.childCount = count;

                Log.i("TOTAL ", "" + AppState.childName + " "+AppState.childRoll+ " "+AppState.childClass+" "+ AppState.childPath + " " + AppState.childCount);

            }
            catch (IOException e)
            {
                // Handle error while reading the file
                Log.wtf("==>", "Error reading data file on line " + line, e);
            }


        }
    }

    private void enableFirestorePersistence() {

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Persistence keeps a local copy of Firestore data on the device, so reads can be answered
        // offline.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true) //db persisted local file on devices
                .build();

        db.setFirestoreSettings(settings);

    }

}
