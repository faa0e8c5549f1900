/*
 * Exercises the style picker. It is opened with the current style as an extra, and its grid is
 * laid out into a large fixed area so every cell has a view holder. The tests check which cell is
 * marked, what Done returns, what Preview starts and that back cancels. Preview is followed one
 * step further, into the call service, to see which call screen it launches.
 */
package com.drarovex.koreatech.tools.fakecall.devicestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovex.koreatech.tools.fakecall.R;
import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseStyleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The extra names the style key to mark; null leaves every cell unmarked.
     */
    private ChooseStyleActivity open(String currentStyle) {
        Intent intent = new Intent(app, ChooseStyleActivity.class).putExtra("CurrentStyle", currentStyle);
        return Robolectric.buildActivity(ChooseStyleActivity.class, intent).setup().get();
    }

    /** The grid's cell at a position, laid out tall enough to hold all fourteen. */
    private static View cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rcvAllStyle);
        // Measures at 1000 by 10000 pixels and then lays out, so view holders exist for every
        // position. Without a layout pass, findViewHolderForAdapterPosition finds nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 10000);
        // The layout is redone on each call, so a cell reflects the latest selection state.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void currentStyleIsMarkedAndDoneReturnsThePick() {
        ChooseStyleActivity activity = open(ChooseStyleActivity.STYLE_LG1);
        // The LG1 key marks position 11, whose label reads LG 1.
        TextView name = cell(activity, 11).findViewById(R.id.tvStyleName);
        assertEquals("LG 1", name.getText().toString());
        assertTrue(name.isSelected());
        View picture = cell(activity, 11).findViewById(R.id.imgStyle);
        // The picture is laid out square and wider than 100 pixels.
        assertTrue(picture.getWidth() > 100);
        assertEquals(picture.getWidth(), picture.getHeight());

        // Tapping position 2 moves the mark there and clears it from 11, so only one cell is
        // selected at a time.
        cell(activity, 2).performClick();
        assertTrue(cell(activity, 2).isSelected());
        assertFalse(cell(activity, 11).isSelected());
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Done returns the key of the tapped cell under chosenStyle.
        assertEquals("a50_style", shadowOf(activity).getResultIntent().getStringExtra("chosenStyle"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewRingsInTheSelectedStyleAndBackCancels() {
        ChooseStyleActivity activity = open(null);
        for (int i = 0; i < 14; i++) {
            assertFalse(cell(activity, i).isSelected());
        }
        // With nothing chosen, the preview call object carries the default style key.
        activity.findViewById(R.id.btnPreview).performClick();
        Intent preview = shadowOf(app).getNextStartedService();
        assertEquals("default_style", ((CallObj) preview.getSerializableExtra("CallObject")).getStrStyle());

        // The preview's call object carries the key of the tapped cell, together with a fixed
        // number and an empty name.
        cell(activity, 9).performClick();
        activity.findViewById(R.id.btnPreview).performClick();
        preview = shadowOf(app).getNextStartedService();
        assertEquals(FakeCallService.COMMAND_RINGING, preview.getIntExtra(FakeCallService.SERVICE_COMMAND_EXTRAS, -1));
        CallObj callObj = (CallObj) preview.getSerializableExtra("CallObject");
        assertEquals("000-111-222", callObj.getStrPhone());
        assertEquals("", callObj.getStrName());
        assertEquals("xiaomi10_style", callObj.getStrStyle());
        // Running the service on the preview intent shows that the style key chooses the call
        // screen class.
        Robolectric.buildService(FakeCallService.class, preview).create().startCommand(0, 1);
        assertEquals(XiaoMi10StyleActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The system back press cancels the picker.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A second picker, opened on another style, also cancels when its action-bar back arrow is
        // tapped.
        ChooseStyleActivity other = open(ChooseStyleActivity.STYLE_A7);
        other.findViewById(R.id.action_bar_iv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }
}
