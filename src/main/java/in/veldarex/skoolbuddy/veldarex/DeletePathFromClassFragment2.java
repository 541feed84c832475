package in.veldarex.skoolbuddy.veldarex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.f.c;
import com.google.android.gms.f.d;
import com.google.android.gms.f.g;
import com.google.firebase.firestore.g_2;
import com.google.firebase.firestore.l;
import com.google.firebase.firestore.m;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A simple fragment subclass.
 */
public class DeletePathFromClassFragment2 extends android.support.v4.app.i {
    LinearLayout listLayout;
    ProgressBar progressBar;
    int expectedCount = 0,removedCount=0;
    String assignedPath = "";
    boolean hasPath = true;
    Button deleteButton;
    TextView pathText;

    public DeletePathFromClassFragment2() {
        // Required empty public constructor
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delete_pathfrom_class_fragment_c1, container, false);
        listLayout = view.findViewById(R.id.motherLayout);
        deleteButton = view.findViewById(R.id.btn_delete);
        progressBar = view.findViewById(R.id.progressBar);
        pathText = view.findViewById(R.id.txt_dPath);
        String head = "Path for Class: "+AppState.selectedClass+" "+AppState.sectionName;
        pathText.setText(head);
        loadAssignedPath();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(".","===========>"+assignedPath+" "+hasPath);
                if (!assignedPath.equals("no") && hasPath) {
                    confirmRemoval();
                }else {
                    if (j()!=null){
                        Toast.makeText(j(), "No path Assign", Toast.LENGTH_SHORT).show();
                        listLayout.removeAllViews();
                        hasPath=false;
                        addPathLabel("No Path Assign");
                    }

                }
            }
        });
        return view;
    }

    private void removeClassPath() {
        progressBar.setVisibility(View.VISIBLE);
        final String collectionName = a(R.string.user)+AppState.collectionSuffix+"c";
        String clOrSec = AppState.selectedClass+AppState.sectionName;
        final g_2 db = g_2.a();

        db.a(collectionName)
                .b("child_class",clOrSec)
                .b()
                .a(new c<m>() {
                    @Override
                    public void a(g<m> task) {
                        if (task.b() && j()!=null){
                            if (task.d().b()){
                                if (j()!=null){
                                    String message = "No path assign";
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(j(), message, Toast.LENGTH_SHORT).show();
                                    listLayout.removeAllViews();
                                    hasPath=false;
                                    addPathLabel("No Path Assign");
                                }
                            }else{
                                for (l document:task.d()){
                                    if (document.c()){
                                        expectedCount = task.d().c();

                                        String Uid =document.a();
                                        List<String> classNames = (List<String>) document.b("child_class");
                                        List<String> childPaths = (List<String>) document.b("child_path");
                                        clearPathForClass(Uid,classNames,childPaths);

                                    }else {
                                        if (j()!=null){
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(j(), "No data found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).a(new d() {
            @Override
            public void a(Exception e) {
                if (j()!=null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(j(), "Unable to read path data ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void clearPathForClass(String Uid, List<String> classNames, List<String> childPaths) {
        String finder = AppState.selectedClass+AppState.sectionName;
        int cPos = classNames.indexOf(finder);
        if (cPos>=0){
            /*changing this value to "no" that will indicate that this class has no path */
            childPaths.set(cPos,"no");
        }
        updateChildPath(Uid,childPaths);
    }

    private void updateChildPath(String uid, List<String> childPaths) {
        String collectionName = a(R.string.user)+AppState.collectionSuffix+"c";
        g_2 db = g_2.a();
        Map<String,Object> map = new HashMap<>();
        map.put(a(R.string.child_path),childPaths);

        db.a(collectionName).a(uid).a(map, com.google.firebase.firestore.n.c()).a(new c<Void>() {
            @Override
            public void a(g<Void> task) {
                // Only a saved update counts toward the finish.
                if (task.b()){
                    removedCount++;
                }
                if (expectedCount==removedCount){
                    if (j()!=null){
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(j(), "Remove Path Complete", Toast.LENGTH_SHORT).show();
                        listLayout.removeAllViews();
                        addPathLabel("No Path Assign");
                        popAllBackStack();
                    }
                }
            }
        }).a(new d() {
            @Override
            public void a(Exception e) {
                if (j()!=null){
                    Toast.makeText(j(), "Unable to Remove Path", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void popAllBackStack() {
        android.support.v4.app.n manager = n();
        for (int i=0;i<Objects.requireNonNull(manager).d();i++){
            manager.b();
        }
    }


    /*displays assigned path*/
    private void loadAssignedPath() {
        progressBar.setVisibility(View.VISIBLE);
        final String collectionName = a(R.string.user)+AppState.collectionSuffix+"c";
        String clOrSec = AppState.selectedClass+AppState.sectionName;
        final g_2 db = g_2.a();

        db.a(collectionName)
                .b("child_class",clOrSec).a(1L).b()
                .a(new c<m>() {
                    @Override
                    public void a(g<m> task) {
                        if (task.b() && j()!=null){
                            if (task.d().b()){
                                if (j()!=null){
                                    String message = "No path assign";
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(j(), message, Toast.LENGTH_SHORT).show();
                                    listLayout.removeAllViews();
                                    hasPath=false;
                                    addPathLabel("No path assign");
                                }
                            }else{
                                for (l document:task.d()){
                                    if (document.c()){
                                        expectedCount = task.d().c();

                                        document.a();
                                        List<String> classNames = (List<String>) document.b("child_class");
                                        List<String> childPaths = (List<String>) document.b("child_path");
                                        showAssignedPath(classNames,childPaths);
                                        progressBar.setVisibility(View.GONE);

                                    }else {
                                        if (j()!=null){
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(j(), "No data found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).a(new d() {
            @Override
            public void a(Exception e) {
                if (j()!=null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(j(), "Unable to read path data ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showAssignedPath(List<String> classNames, List<String> childPaths) {
        String finder = AppState.selectedClass+AppState.sectionName;
        int cPos = classNames.indexOf(finder);
        String mPath = childPaths.get(cPos);
        assignedPath = mPath;
        if (assignedPath.equals("no")){
            addPathLabel("No Path Assign");
        }else {
            addPathLabel(assignedPath);
        }
        //changing this value to "no" that will indicate that this class has no path
        childPaths.set(cPos,"no");
    }

    private void addPathLabel(final String pathName) {
        LinearLayout layout = new LinearLayout(j());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        //creating label
        TextView pathLabel = new TextView(j());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams1.setMargins(16, 0, 0, 0);
        pathLabel.setLayoutParams(layoutParams1);
        pathLabel.setTextSize(16);
        pathLabel.setText(pathName);

        layout.addView(pathLabel);
        listLayout.addView(layout);
    }

    private void confirmRemoval() {
        AlertDialog.Builder dblog = new AlertDialog.Builder(j());
        dblog.setTitle("Are you sure?");
        dblog.setMessage("Remove Path from Class "+AppState.selectedClass+" "+AppState.sectionName);
        dblog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                removeClassPath();
            }
        });

        dblog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = dblog.create();
        dialog.show();
    }

}
