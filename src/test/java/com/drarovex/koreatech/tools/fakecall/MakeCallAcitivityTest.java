/*
 * Drives the call-scheduling screen under Robolectric. Each test opens it with a call object, then
 * taps a delay choice or walks the date and time dialogs, taps start, and reads the alarm
 * manager's shadow to see what was scheduled. The first test follows the alarm through the
 * receiver to the service start intent and checks that every call field arrives unchanged. The
 * second checks that past times are refused. The third checks that starting with no choice, or
 * going back, finishes without an alarm.
 */
package com.drarovex.koreatech.tools.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;
import com.drarovex.koreatech.tools.fakecall.setcallalarm.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeCallAcitivityTest {
    /**
     * The test application, whose alarm manager and started-service queue the tests read through
     * Robolectric shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the screen through create, start and resume, with the call object under the key the
     * service intent later carries. The main looper is idled before returning so posted work has
     * run before the test taps anything.
     */
    private MakeCallAcitivity open() {
        Intent intent = new Intent(app, MakeCallAcitivity.class)
                .putExtra("CallObject", new CallObj("content://avatar/1", "Alice", "0101234", "/voice.mp3", "a50_style"));
        MakeCallAcitivity activity = Robolectric.buildActivity(MakeCallAcitivity.class, intent).setup().get();
        // The ad stand-ins answer every load with no fill, and the fallback chains run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Read afresh on each call, so the list reflects the latest scheduling rather than a snapshot.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Presses the positive button and then drains the main looper, so any work the press posts,
     * such as opening the next dialog, has run before the next assertion.
     */
    private static void click(DialogInterface dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date dialog, which opens on today, to a day from today. */
    private static Calendar pick(DatePickerDialog date, int days) {
        // Starts from the dialog's own year, month and day rather than the clock, so the offset
        // counts from what the dialog shows.
        Calendar day = Calendar.getInstance();
        day.set(shadowOf(date).getYear(), shadowOf(date).getMonthOfYear(), shadowOf(date).getDayOfMonth());
        // Calendar.add rolls across month and year ends, so the dialog always gets a valid date.
        // For example, one day after December 31 gives January 1 of the next year.
        day.add(Calendar.DAY_OF_MONTH, days);
        // Calendar and DatePickerDialog both count months from zero, so the month passes through
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Returned so the caller can compare the alarm's date with the day that was picked.
        return day;
    }

    @Test
    public void presetSchedulesOneAlarmThatStartsTheCall() throws Exception {
        // Opening alone must leave both ad views hidden once the looper has drained.
        MakeCallAcitivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.adView1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewFb1).getVisibility());
        activity.findViewById(R.id.btn10s).performClick();
        // The time is read after the preset tap and just before start, so the expected trigger of
        // now plus 10000 ms falls within the one-second tolerance below.
        long now = System.currentTimeMillis();
        activity.findViewById(R.id.tvStartCall).performClick();
        // One tap on start both schedules the alarm and closes the screen.
        assertTrue(activity.isFinishing());
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);
        // For example, a now of 1,000,000 ms accepts a trigger anywhere from 1,009,000 to
        // 1,011,000.
        assertEquals(now + 10000, alarms().get(0).triggerAtTime, 1000);

        // A second screen shares the same alarm manager. The count stays at one after scheduling
        // again, so the new alarm replaces the ten-second one instead of adding to it.
        MakeCallAcitivity again = open();
        again.findViewById(R.id.btnNow).performClick();
        again.findViewById(R.id.tvStartCall).performClick();
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        // The Now choice still lands three seconds ahead, within one second.
        assertEquals(System.currentTimeMillis() + 3000, alarm.triggerAtTime, 1000);
        // The pending intent is aimed at the alarm receiver class.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm fires: the manifest's receiver starts the service with command 0.
        alarm.operation.send(app, 0, null, null, null);
        // The broadcast is delivered on the main looper, so the looper is idled before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest queued service start, which here is the receiver's.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FakeCallService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getIntExtra(FakeCallService.SERVICE_COMMAND_EXTRAS, -1));
        // The call object travels from the screen through the alarm and receiver to the service as
        // a Serializable extra, so each of its five fields is compared.
        CallObj callObj = (CallObj) service.getSerializableExtra("CallObject");
        assertEquals("Alice", callObj.getStrName());
        assertEquals("0101234", callObj.getStrPhone());
        assertEquals("content://avatar/1", callObj.getStrAvatarLink());
        assertEquals("/voice.mp3", callObj.getStrVoiceLink());
        assertEquals("a50_style", callObj.getStrStyle());
    }

    @Test
    public void customDateAndTimeRefusesThePastAndSchedulesThatMinute() {
        MakeCallAcitivity activity = open();
        View custom = activity.findViewById(R.id.btnCustom);

        // The custom button opens the date dialog first.
        custom.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Yesterday is picked, so confirming it must bring up the past-time toast.
        pick(date, -1);
        click(date);
        assertEquals(app.getString(R.string.can_not_time_past), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the date dialog, so no time dialog followed the refusal.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == date);

        // Today, at the minute the time dialog opened on: not later than now.
        custom.performClick();
        // Confirming the date dialog unchanged keeps today and opens the time dialog.
        click(ShadowAlertDialog.getLatestAlertDialog());
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The toast record is cleared so the next check can only see a toast raised by the time
        // dialog.
        ShadowToast.reset();
        click(time);
        assertEquals(app.getString(R.string.can_not_time_past), ShadowToast.getTextOfLatestToast());
        // A refused pick leaves the custom button unselected.
        assertFalse(custom.isSelected());

        custom.performClick();
        date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Tomorrow at 10:30 is always in the future, whenever the test runs.
        Calendar day = pick(date, 1);
        click(date);
        time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(10, 30);
        click(time);
        // An accepted date and time mark the custom button as selected.
        assertTrue(custom.isSelected());

        activity.findViewById(R.id.tvStartCall).performClick();
        Calendar at = Calendar.getInstance();
        // The trigger is read back into a Calendar in the default time zone, so its fields compare
        // directly with the picked day and time.
        at.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(day.get(Calendar.YEAR), at.get(Calendar.YEAR));
        // Year together with day of year pins the exact date without comparing months.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void nothingSelectedOrBackSetsNoAlarm() {
        MakeCallAcitivity activity = open();
        // With no choice made, start still closes the screen.
        activity.findViewById(R.id.tvStartCall).performClick();
        assertTrue(activity.isFinishing());

        MakeCallAcitivity back = open();
        back.findViewById(R.id.action_bar_iv_back).performClick();
        // The action-bar back arrow reports a cancelled result.
        assertEquals(MakeCallAcitivity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
        // Neither path left an alarm. Robolectric gives each test a fresh application, so alarms
        // from other tests do not count.
        assertTrue(alarms().isEmpty());
    }
}
