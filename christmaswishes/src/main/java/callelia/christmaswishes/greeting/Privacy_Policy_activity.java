/*
 * Shows the privacy policy layout; the underlined link on the exit screen opens it.
 */
package callelia.christmaswishes.greeting;

import android.app.Activity;
import android.os.Bundle;

public class Privacy_Policy_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy);
	}
}
