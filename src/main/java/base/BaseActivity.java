package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompat activity, so view models, LiveData observers and AppCompat
 * dialogs work on each of them.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
