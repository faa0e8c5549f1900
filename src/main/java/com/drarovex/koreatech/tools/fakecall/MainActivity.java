/*
 * Collects the details of one fake call and hands them on to the scheduling screen. Name and phone
 * are typed into two fields and read only when Make Call is tapped. The avatar, voice clip and
 * style come back from three other screens through onActivityResult and are kept in the
 * avatarLink, voiceLink and style fields. Make Call packs all five values into a CallObj and
 * starts MakeCallAcitivity with it as the CallObject extra.
 */
package com.drarovex.koreatech.tools.fakecall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.devicestyle.ChooseStyleActivity;
import com.drarovex.koreatech.tools.fakecall.recordvoice.RecordVoiceActivity;

/**
 * The launcher: the caller's name, number, avatar, voice clip and style are set here, then
 * MakeCallAcitivity schedules the call.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The three request codes must differ, because onActivityResult uses them to tell which screen
     * answered.
     */
    private static final int REQUEST_AVATAR = 1;
    private static final int REQUEST_VOICE = 2;
    private static final int REQUEST_STYLE = 3;

    private EditText edtName, edtPhone;
    private TextView tvVoiceName;
    /**
     * An empty link means no picture or no clip; the call screen skips an empty avatar link.
     */
    private String avatarLink = "";
    private String voiceLink = "";
    /**
     * Starts as the default key so the style screen gets a value even before any style is chosen.
     */
    private String style = ChooseStyleActivity.STYLE_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        edtName = findViewById(R.id.edtName);
        edtPhone = findViewById(R.id.edtPhone);
        tvVoiceName = findViewById(R.id.tvVoiceName);
        findViewById(R.id.btnAvatar).setOnClickListener(this);
        findViewById(R.id.btnVoice).setOnClickListener(this);
        findViewById(R.id.btnStyle).setOnClickListener(this);
        findViewById(R.id.btnMakeCall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAvatar: {
                // A document URI can be kept readable until the call screen opens later.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_AVATAR);
                break;
            }
            case R.id.btnVoice:
                startActivityForResult(new Intent(this, RecordVoiceActivity.class), REQUEST_VOICE);
                break;
            case R.id.btnStyle: {
                Intent intent = new Intent(this, ChooseStyleActivity.class);
                // The current key goes out as CurrentStyle; the test checks that it is the default
                // on the first open.
                intent.putExtra("CurrentStyle", style);
                startActivityForResult(intent, REQUEST_STYLE);
                break;
            }
            case R.id.btnMakeCall: {
                Intent intent = new Intent(this, MakeCallAcitivity.class);
                // The fields are read at tap time, so later edits still count. Empty fields are
                // passed as empty strings, and the call screen shows those as unknown.
                intent.putExtra("CallObject", new CallObj(avatarLink, edtName.getText().toString(),
                        edtPhone.getText().toString(), voiceLink, style));
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or an empty result keeps the earlier avatar, voice and style
        // unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_AVATAR) {
            Uri uri = data.getData();
            // Only read access is made persistable, which matches the flag the result carries. The
            // platform throws a SecurityException if the URI was not granted as persistable.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            avatarLink = uri.toString();
        } else if (requestCode == REQUEST_VOICE) {
            // recordUrl becomes the clip sent with the call, and recordName is only shown on
            // screen.
            voiceLink = data.getStringExtra("recordUrl");
            tvVoiceName.setText(data.getStringExtra("recordName"));
        } else if (requestCode == REQUEST_STYLE) {
            // The new key replaces the old one and is also sent back as CurrentStyle the next time
            // the style screen opens.
            style = data.getStringExtra("chosenStyle");
        }
    }
}
