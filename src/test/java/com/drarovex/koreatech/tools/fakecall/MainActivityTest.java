/*
 * Robolectric test that drives the launcher from start to end. It takes the launcher class from
 * the package manager's launch intent instead of naming it, fills the two fields, answers each of
 * the three screens with a prepared result through answer, then taps Make Call. It then checks the
 * started class and every CallObj field, and finally builds the scheduling screen from that same
 * intent.
 */
package com.drarovex.koreatech.tools.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.devicestyle.ChooseStyleActivity;
import com.drarovex.koreatech.tools.fakecall.recordvoice.RecordVoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks a button and answers the screen it opened with a result. */
    private static Intent answer(Activity activity, int button, Intent result) {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    @Test
    public void launcherSetsTheCallAndOpensScheduling() throws Exception {
        // Uses whatever class the manifest marks as the launcher, so a change to the manifest is
        // also covered.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ((EditText) activity.findViewById(R.id.edtName)).setText("Alice");
        ((EditText) activity.findViewById(R.id.edtPhone)).setText("0101234");
        // The result carries a content URI plus the read flag, the form handed to
        // takePersistableUriPermission.
        Intent picker = answer(activity, R.id.btnAvatar,
                new Intent().setData(Uri.parse("content://media/image/7")).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Intent voice = answer(activity, R.id.btnVoice,
                new Intent().putExtra("recordUrl", "/files/FakeCall/hello.mp3").putExtra("recordName", "hello.mp3"));
        assertEquals(RecordVoiceActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("hello.mp3", ((TextView) activity.findViewById(R.id.tvVoiceName)).getText().toString());
        Intent style = answer(activity, R.id.btnStyle, new Intent().putExtra("chosenStyle", "a50_style"));
        // The style screen was opened before its result arrived, so it still carries the default.
        // The chosen a50_style only shows up in the CallObj below.
        assertEquals(ChooseStyleActivity.STYLE_DEFAULT, style.getStringExtra("CurrentStyle"));

        activity.findViewById(R.id.btnMakeCall).performClick();
        Intent makeCall = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeCallAcitivity.class.getName(), makeCall.getComponent().getClassName());
        CallObj callObj = (CallObj) makeCall.getSerializableExtra("CallObject");
        assertEquals("content://media/image/7", callObj.getStrAvatarLink());
        assertEquals("Alice", callObj.getStrName());
        assertEquals("0101234", callObj.getStrPhone());
        assertEquals("/files/FakeCall/hello.mp3", callObj.getStrVoiceLink());
        assertEquals("a50_style", callObj.getStrStyle());
        // Runs the scheduling screen's lifecycle with the real extra; the test fails if that
        // throws.
        Robolectric.buildActivity(MakeCallAcitivity.class, makeCall).setup();
    }
}
