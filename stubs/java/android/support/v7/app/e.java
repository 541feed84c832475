// Stand-in for the Android support library: e, the short name of AppCompatActivity.
package android.support.v7.app;

public class e extends AppCompatActivity {
}
