/*
 * Loads the users already on the path being edited and shows them as chosen rows, then deletes the
 * dock entries of any user dropped from the list before moving to the time step. onCreateView
 * builds the inherited screen and starts loadPathUsers. That method reads the path's dock_list,
 * sorts it by user_level and starts one name read per dock through loadUserName. The last read to
 * finish fills AppState.userIds, userNames and dockTimes and adds the rows, all in sorted order.
 * loadedIds keeps the ids as loaded, so removeDroppedUsers can compare them with AppState.userIds
 * once the inherited screen has changed that list.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Edit flow's second step: CreatePathB1Fragment with the users of AppState.pathName already in
 * the chosen list, in user_level order. Set-time opens PathTimeEditFragment; users dropped from the
 * list lose their dock entry and the path from their user document.
 */
public class PathUserListFragment extends CreatePathB1Fragment {

    // The path's users as loaded, to find the ones dropped before set-time.
    List<String> loadedIds = new ArrayList<>();
    /**
     * Counts name reads that have finished, whether they succeeded or not, so the callback that
     * finishes last knows it is last; loadPathUsers resets it to 0 for each load.
     */
    int namedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited screen must be built first because it creates setTimeButton;
        // setOnClickListener below then replaces any listener the parent put on that button.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The load runs asynchronously, so the returned view has no rows at first and they are
        // added later.
        loadPathUsers();

        setTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen no document is written and no screen opens, so this step can
                // never drop every user from the path.
                if (AppState.userIds.size() > 0) {
                    // The deletes and updates are started here and not awaited before the next
                    // screen is opened.
                    removeDroppedUsers();
                    // The back stack entry lets Back return to this list; requireNonNull throws if
                    // the fragment is no longer attached.
                    Objects.requireNonNull(getFragmentManager()).beginTransaction()
                            .replace(R.id.frameLayout, new PathTimeEditFragment(), "editPathC1")
                            .addToBackStack(null)
                            .commit();
                } else {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.empty_user_list_can_not_set_time), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return v;
    }

    private void loadPathUsers() {
        // Shared lists are cleared so that entries from an earlier flow are not mixed into this
        // path's users.
        AppState.userIds.clear();
        AppState.userNames.clear();
        AppState.dockTimes.clear();
        loadedIds.clear();
        // The school suffix and the user type are joined to the user string, so each school and
        // user type has its own user collection.
        final String userCollection = getString(R.string.user) + AppState.collectionSuffix + AppState.userType;
        // One document per user under the path, with the user's id as the document id.
        FirebaseFirestore.getInstance().collection(getString(R.string.path) + AppState.collectionSuffix)
                .document(AppState.pathName).collection(getString(R.string.dock_list)).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // On failure nothing is shown and the shared lists stay empty, so set-time
                        // then only shows the empty-list toast.
                        if (task.isSuccessful()) {
                            // The results are copied into a list so they can be sorted.
                            final List<QueryDocumentSnapshot> docks = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                docks.add(document);
                            }
                            Collections.sort(docks, new Comparator<QueryDocumentSnapshot>() {
                                @Override
                                public int compare(QueryDocumentSnapshot x, QueryDocumentSnapshot y) {
                                    // Ascending user_level, e.g. docks with levels 3, 1, 2 are
                                    // shown in the order 1, 2, 3.
                                    return Long.compare((Long) x.get("user_level"), (Long) y.get("user_level"));
                                }
                            });
                            // Names are stored by sorted position, so reads that finish out of
                            // order still land in the right slot.
                            final String[] names = new String[docks.size()];
                            namedCount = 0;
                            for (int i = 0; i < docks.size(); i++) {
                                // Every read is started at once; none waits for the one before it.
                                loadUserName(userCollection, docks, names, i);
                            }
                        }
                    }
                });
    }

    private void loadUserName(String userCollection, final List<QueryDocumentSnapshot> docks, final String[] names, final int i) {
        FirebaseFirestore.getInstance().collection(userCollection).document(docks.get(i).getId()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // A failed read, a missing user document or a detached fragment leaves
                        // names[i] null, and that null is what gets stored and shown.
                        if (task.isSuccessful() && task.getResult().exists() && getContext() != null) {
                            names[i] = (String) task.getResult().get(getString(R.string.field_name));
                        }
                        // Counted in every case, so a single failed read does not keep the rows
                        // from appearing.
                        namedCount++;
                        // The rows are shown once every name has been read, so they keep the
                        // user_level order.
                        if (namedCount == docks.size() && getContext() != null) {
                            for (int k = 0; k < docks.size(); k++) {
                                QueryDocumentSnapshot dock = docks.get(k);
                                AppState.userIds.add(dock.getId());
                                AppState.userNames.add(names[k]);
                                // Dock time is end minus start, e.g. start 5 and end 15 give 10.
                                AppState.dockTimes.add((int) ((Long) dock.get("end_dock_time") - (Long) dock.get("start_dock_time")));
                                // loadedIds is filled only here, so until loading finishes there
                                // are no dropped users to find.
                                loadedIds.add(dock.getId());
                                addSavedUserRow(dock.getId(), names[k]);
                            }
                        }
                    }
                });
    }

    // The same two writes RemovePathFragment makes, for each loaded user no longer chosen.
    private void removeDroppedUsers() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Each loaded id missing from the current choice is dropped: with t1 and t2 loaded and
        // only t1 chosen, t2's dock entry is deleted and the path name is taken out of t2's path
        // array.
        for (String id : loadedIds) {
            if (!AppState.userIds.contains(id)) {
                db.collection(getString(R.string.path) + AppState.collectionSuffix).document(AppState.pathName)
                        .collection(getString(R.string.dock_list)).document(id).delete();
                // arrayRemove takes every copy of the path name out of the user's path array.
                db.collection(getString(R.string.user) + AppState.collectionSuffix + AppState.userType).document(id)
                        .update(getString(R.string.path), FieldValue.arrayRemove(AppState.pathName));
            }
        }
    }
}
