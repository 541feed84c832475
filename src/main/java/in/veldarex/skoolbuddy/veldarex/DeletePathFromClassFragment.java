package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.firestore.g_2;

import java.util.Objects;

/**
 * Lists the school's classes as buttons. Tapping one stores it as AppState.selectedClass and opens
 * the path list for that class.
 */
public class DeletePathFromClassFragment extends android.support.v4.app.i {

    int loadedCount = 0;
    public DeletePathFromClassFragment() {
        // Required empty public constructor
    }
    LinearLayout motherLayout;
    ProgressBar progressBar;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_pathfrom_class_fragment_a1, container, false);
        motherLayout = v.findViewById(R.id.motherLayout);
        progressBar = v.findViewById(R.id.progressBar);
        loadClasses();
        return v;
    }

    private void loadClasses(){
        // Reset before each load, because the progress bar hides when the counter reaches the
        // number of result documents.
        loadedCount = 0;
        g_2.a().a("class" + AppState.collectionSuffix).b().a(new com.google.android.gms.f.c<com.google.firebase.firestore.m>() {
            @Override
            public void a(com.google.android.gms.f.g<com.google.firebase.firestore.m> task) {
                if (task.b() && j() != null) {
                    // An empty result does nothing, so the progress bar stays visible.
                    if(task.d().b())
                    {}
                    else {
                        for (com.google.firebase.firestore.l dcs : task.d()) {
                            String className = dcs.a();
                            addClassButton(className);
                            loadedCount++;
                            // Hides the progress bar once the last button is added. The loop adds
                            // every button before the UI updates, so the bar stays visible until
                            // then.
                            if(task.d().c() == loadedCount) {
                                if(j() != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }).a(new com.google.android.gms.f.d() {
            @Override
            public void a(Exception e) {
                if(j() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(j(), "Unable to read class " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addClassButton(String title){

        LinearLayout layout = new LinearLayout(j());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins(0, 0, 0, 5);
        layout.setLayoutParams(linearLayoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final Button classButton = new Button(j());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(16, 5, 16, 0);
        classButton.setLayoutParams(buttonParams);

        classButton.setText(title);
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own text identifies the class, so the title must be the class
                // document id.
                AppState.selectedClass = classButton.getText().toString().trim();
                DeletePathListFragment fragment2 = new DeletePathListFragment();
                Objects.requireNonNull(n()).a()
                        .a(R.id.frameLayout, fragment2, "DeletePathFromClassA1")
                        .a((String) null)
                        .b();
            }
        });
        layout.addView(classButton);
        motherLayout.addView(layout);
    }
}
