package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.f.c;
import com.google.android.gms.f.g;
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.g_2;

import java.util.List;
import java.util.Objects;

/**
 * A simple fragment subclass.
 */
public class DeletePathListFragment extends android.support.v4.app.i {
    LinearLayout listLayout;
    ProgressBar progressBar;
    public DeletePathListFragment() {
        // Required empty public constructor
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delete_pathfrom_class_fragment_b1, container, false);
        listLayout = view.findViewById(R.id.motherLayout);
        progressBar = view.findViewById(R.id.progressBar);

        loadSections();
        return view;
    }

    private void loadSections() {
        g_2.a()
                .a("class"+AppState.collectionSuffix)
                .a(AppState.selectedClass)
                .d()
                .a(new c<c_2>() {
                    @Override
                    public void a(g<c_2> task) {
                        if (task.b() && j()!=null){
                            progressBar.setVisibility(View.GONE);
                            if (task.d().c()) {
                                List<String> sList = (List<String>) task.d().b("sec");
                                if (sList!=null){
                                    for (int i = 0; i < sList.size(); i++) {
                                        addSectionButton(sList.get(i));
                                    }
                                }
                            }
                        }
                    }
                })
                .a(new com.google.android.gms.f.d() {
                    @Override
                    public void a(Exception e) {
                        if (j()!=null){
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(j(), "Unable to read class " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void addSectionButton(final String sectionName) {
        LinearLayout layout = new LinearLayout(j());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(0, 0, 0, 5);

        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        //creating button
        final Button button = new Button(j());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams1.setMargins(16, 5, 16, 0);
        button.setLayoutParams(layoutParams1);
        button.setText(sectionName);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.sectionName = button.getText().toString().trim();
                DeletePathFromClassFragment2 fragment = new DeletePathFromClassFragment2();
                Objects.requireNonNull(n()).a()
                        .a(R.id.frameLayout, fragment, "DeletePathFromClassC1")
                        .a((String) null)
                        .b();
            }
        });

        layout.addView(button);
        listLayout.addView(layout);
    }

}
