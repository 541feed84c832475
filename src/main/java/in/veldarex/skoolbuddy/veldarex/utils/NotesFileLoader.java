/*
 * Reads saved values and help records from files under the device's external-storage "Notes"
 * folder into AppState's static fields, then may delete that folder. readSavedNotes fills six
 * login-related strings from MyFile.txt, and loadHelpCsv appends one entry per CSV line to the
 * AppState child lists. Both share deleteRecursively, so one call can remove the files the other
 * expects.
 */
package in.veldarex.skoolbuddy.veldarex.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import in.veldarex.skoolbuddy.veldarex.AppState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class NotesFileLoader {

    public static boolean readSavedNotes(Context context) {
        File notesDir, file;
        // A missing file raises FileNotFoundException, which is an IOException and is caught
        // below, so the AppState fields keep whatever values they already held.
        notesDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Notes");
        file = new File(notesDir, "MyFile.txt");
        BufferedReader reader;

        try {
            reader = new BufferedReader(new FileReader(file));
            int count = 0;
            String line;

            // Each of the first six lines fills one saved value, in order.
            while ((line = reader.readLine()) != null) {
                count++;
                // Lines after the sixth are ignored. If the file has fewer lines, the later fields
                // keep their earlier values.
                switch (count) {
                    case 1:
                        AppState.deviceCode = line;
                        break;
                    case 2:
                        AppState.userName = line;
                        break;
                    case 3:
                        AppState.savedPin = line;
                        break;
                    case 4:
                        AppState.displayName = line;
                        break;
                    case 5:
                        AppState.userType = line;
                        break;
                    case 6:
                        AppState.collectionSuffix = line;
                        break;

                }
            }
            reader.close();


        } catch (IOException e) {
            Log.i("ContentValues", "ERROR is " + e.getMessage());
        }
        Log.i(" VARIABLE ", AppState.deviceCode + " " + AppState.userName + " " + AppState.savedPin + " " + AppState.displayName + " " + AppState.userType + " " + AppState.collectionSuffix);
        boolean notesFound = false;

        // The result is true if at least one of the six values is non-empty, even if the rest are
        // empty.
        if(!(AppState.userName.equals("") && AppState.savedPin.equals("") && AppState.userType.equals("") && AppState.displayName.equals("") && AppState.deviceCode.equals("") && AppState.collectionSuffix.equals("")))
        {
            notesFound = true;
        }

        // The whole Notes folder, help.csv included, is deleted unless the saved user type is
        // exactly "c". So for other users a later loadHelpCsv call finds no file.
        if(!AppState.userType.equals("c") && notesFound)
        deleteRecursively(notesDir);

        return notesFound;
    }

    /**
     * Appends to the AppState help lists without clearing them, so calling this twice doubles
     * their entries, while childCount reflects only the last call.
     */
    public static boolean loadHelpCsv(Context context)
    {
        boolean helpFileFound = false;
        FileInputStream helpFileStream=null;

        File notesDir;
        notesDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Notes");

        String path = Environment.getExternalStorageDirectory().getPath() + "/Notes/help.csv";
        File completeHelpFile = new File(path);

        try {
            helpFileStream = new FileInputStream(completeHelpFile);
        } catch (FileNotFoundException e) {
            Log.i("ContentValues", e + " " + completeHelpFile);
        }

        if(helpFileStream!=null) {
            Log.i("ContentValues", "file found");
            BufferedReader br = new BufferedReader(new InputStreamReader(helpFileStream, Charset.forName("UTF-8")));
            String line = "";
            int count = 0;
            try{

            while ((line = br.readLine()) != null) {
                // Each line needs at least four comma-separated fields, and the second must be an
                // integer. For example, "a,5,b,c" adds roll 5. Only IOException is caught here,
                // so a malformed line stops the load with an exception.
                String[] tokens = line.split(",");

                AppState.childName.add(tokens[0]);

                AppState.childRoll.add(Integer.parseInt(tokens[1]));

                AppState.childClass.add(tokens[2]);

                AppState.childPath.add(tokens[3]);

                count++;
            }
                br.close();
                // This is reached only if every line parsed and the file was read to its end.
                // After an IOException, childCount and the return value stay unchanged, though any
                // earlier lines have already been appended.
                AppState.childCount = count;
                Log.i("TOTAL ", AppState.childName+" "+AppState.childRoll+" "+AppState.childClass+" "+AppState.childPath+" "+ AppState.childCount);

                helpFileFound = true;
            }catch(IOException e)

            {
                Log.wtf("ContentValues", "Error reading data file on line " + line, e);
            }

            // Runs whether the read succeeded or failed, so help.csv is read at most once before
            // it is removed.
            deleteRecursively(notesDir);
        }

        return helpFileFound;
    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete cannot
     * remove a directory that still has entries. For example, Notes/help.csv is removed before
     * Notes itself.
     */
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }

}
