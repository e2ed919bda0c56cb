/*
 * Starts PushMsgUI by intent with a url and a data extra and checks the screen it builds. The page
 * named in the url picks what is shown, and the fields of data fill its text views. Appointment
 * and payment pages fill rows, a failed registration switches to error colours and shows a reason,
 * and an unknown page closes at once.
 */
package com.dravonex.kymh.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonex.kymh.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A pushed message, started by intent with the extras url and data. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgUITest {
    /**
     * Keys are unquoted and values single-quoted, and the tests expect PushMsgUI to read this
     * form. appMadeDate, markDesc, regDateTime and amount are given but never checked.
     */
    private static final String VISIT = "{hospitalName:'H1',deptName:'D1',appMadeDate:'2024-05-01',"
            + "patientName:'P1',markDesc:'M1',regDATE:'2024-05-02',clinictime:'08:30',regDateTime:'2024-05-02 08:30',amount:'5'}";
    /**
     * Each activity built is kept, so tearDown can take every one through pause, stop and destroy.
     */
    private final List<ActivityController<PushMsgUI>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<PushMsgUI> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private PushMsgUI start(String url, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMsgUI.class)
                .putExtra("url", url).putExtra("data", data);
        ActivityController<PushMsgUI> controller = Robolectric.buildActivity(PushMsgUI.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static String text(PushMsgUI ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    @Test
    public void appointmentFillsItsRowsAndOkCloses() {
        // regDATE and clinictime fill the date and time rows, and the OK button finishes the
        // screen.
        PushMsgUI ui = start("http://h/appoint.html?", VISIT);
        assertEquals("H1", text(ui, R.id.hospital_msage));
        assertEquals("D1", text(ui, R.id.dept_msage));
        assertEquals("P1", text(ui, R.id.patient_msage));
        assertEquals("2024-05-02", text(ui, R.id.patientdate_msage));
        assertEquals("08:30", text(ui, R.id.patienttime_msage));
        assertFalse(ui.isFinishing());
        ui.findViewById(R.id.btn_ok).performClick();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void failureShowsErrorTitleColourAndReason() {
        PushMsgUI ui = start("http://h/registerfailure.html?", VISIT);
        // getCreatedFromResId tells which drawable the title background came from, here the error
        // one.
        assertEquals(R.drawable.corners_titleerror_bg,
                shadowOf(ui.findViewById(R.id.titlecolor).getBackground()).getCreatedFromResId());
        TextView status = ui.findViewById(R.id.status_msgs);
        assertEquals("挂号失败", status.getText().toString());
        assertEquals(ui.getColor(R.color.push_errorcolor), status.getCurrentTextColor());
        View reason = ui.findViewById(R.id.error_msg);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertEquals("具体原因请查询挂号记录,如果已缴费请联系客服进行退费", text(ui, R.id.error_msg));
    }

    @Test
    public void paymentAddsOneRowPerDescriptionPart() {
        // DESC_ONE is split at each slash, so 'a/b/c' gives three rows in executive_dep_content.
        PushMsgUI ui = start("http://h/payment.html?", "{DESC_ONE:'a/b/c',PAY_DATE:'2024-05-03'}");
        assertEquals(3, ((ViewGroup) ui.findViewById(R.id.executive_dep_content)).getChildCount());
        assertEquals("2024-05-03", text(ui, R.id.time_msage));
    }

    @Test
    public void unknownPageClosesTheScreen() {
        // The page is unknown, so the screen is already finishing right after setup.
        assertTrue(start("http://h/other.html?", "{}").isFinishing());
    }
}
