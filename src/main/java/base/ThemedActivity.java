/*
 * Base class of the app's screens: an AppCompatActivity under the app's AppCompat theme.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ThemedActivity extends AppCompatActivity {
}
