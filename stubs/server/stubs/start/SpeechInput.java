// The phone's speech input screen (a stand-in for the system's voice typing activity): it answers
// RECOGNIZE_SPEECH (StartApp registers it with the package manager). It shows "Speak now"; the start
// command's "say WORDS" step hands WORDS back as a phone's recogniser does (RESULT_OK, EXTRA_RESULTS);
// back cancels it.
package stubs.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SpeechInput extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView prompt = new TextView(this);
        prompt.setText("Speak now");
        prompt.setTextSize(24);
        prompt.setGravity(Gravity.CENTER);
        setContentView(prompt);
    }
}
