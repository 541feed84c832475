/*
 * Offers a single button that sends the user to the app's store listing. openPlayStore builds a
 * view intent from the playStore string resource followed by this app's package name, and closes
 * this screen once the intent starts.
 */
package in.veldarex.skoolbuddy.veldarex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class UpdateActivity extends AppCompatActivity {
  Button updateButton;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update);
    updateButton = findViewById(R.id.btn_update);
    updateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openPlayStore();
      }
    });
  }

  private void openPlayStore() {
    try {
      String packageName = getApplicationContext().getPackageName();

      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(getString(R.string.playStore) + packageName));
      startActivity(intent);
      // Runs only if startActivity succeeds. If no app can handle the URI, the exception skips
      // finish, so this screen stays open and a toast explains.
      finish();
    } catch (android.content.ActivityNotFoundException anfe) {
      Toast.makeText(getApplicationContext(), getString(R.string.playUpdate), Toast.LENGTH_SHORT).show();
    }
  }
}
