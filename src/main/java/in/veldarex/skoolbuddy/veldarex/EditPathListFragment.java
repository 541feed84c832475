package in.veldarex.skoolbuddy.veldarex;

import android.os.Bundle;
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
import com.google.firebase.firestore.c_2;
import com.google.firebase.firestore.g_2;
import com.google.firebase.firestore.m;

import java.util.Objects;

/**
 * A simple fragment subclass.
 */
public class EditPathListFragment extends android.support.v4.app.i {
    Button editButton;
    LinearLayout pathListLayout;
    ProgressBar progressBar;
    boolean pathSelected = false;


    public EditPathListFragment() {
        // Required empty public constructor
    }


    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_path_fragment_a1, container, false);

        editButton = view.findViewById(R.id.btn_edit);
        pathListLayout = view.findViewById(R.id.montherLayout);
        progressBar = view.findViewById(R.id.progressBar);

        loadPathNames();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pathSelected){
                    pathSelected=false;
                    PathUserListFragment fragment = new PathUserListFragment();
                    Objects.requireNonNull(n()).a()
                            .a(R.id.frameLayout,fragment,"editPathB1")
                            .a((String) null)
                            .b();
                }else {
                    if (j()!=null){
                        Toast.makeText(j(), "Select any path name", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        return view;
    }

    private void loadPathNames() {
        progressBar.setVisibility(View.VISIBLE);
        String pathCollection = a(R.string.path)+AppState.collectionSuffix;
        g_2 db = g_2.a();
        db.a(pathCollection).b()
                .a(new c<m>() {
                    @Override
                    public void a(g<m> task) {
                        if (task.b()){
                            for (c_2 document: task.d()){
                                if (j()!=null){
                                    String pathName = document.a();
                                    addPathOption(pathName);
                                }
                            }
                        }
                        if (j()!=null){
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }).a(new d() {
            @Override
            public void a(Exception e) {
                if (j()!=null){
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(j(), "Unable to read Path "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addPathOption(final String pathName) {
        final TextView option = new TextView(j());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(8, 4, 8, 8);
        option.setLayoutParams(layoutParams);
        option.setText(pathName);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pathListLayout==null)
                    return;

                pathSelected = true;
                int childCount = pathListLayout.getChildCount();
                for (int i=0;i< childCount;i++){
                    TextView txt = (TextView) pathListLayout.getChildAt(i);
                    txt.setBackgroundResource(R.color.all_user_list);
                }

                String name = option.getText().toString().trim();
                AppState.pathName = name;
                Toast.makeText(j(), name+" selected ", Toast.LENGTH_SHORT).show();

                option.setBackgroundResource(R.color.all_user_list_dark);

            }
        });

        pathListLayout.addView(option);
    }

}
