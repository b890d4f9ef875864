/*
 * Each test builds one dialog on Robolectric, drives its widgets directly and checks what it hands
 * back: the result code and extras an activity sets before it finishes, or the callback a fragment
 * makes on its host. Asynchronous steps are settled by idling the main looper or by await.
 */
package com.ixvaza.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixvaza.mpossdk.R;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static com.ixvaza.testsupport.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK dialogs no SDK screen opens, each as a host app uses it. */
@RunWith(RobolectricTestRunner.class)
public class SdkDialogsTest extends BackendTest {

    /**
     * Host activity for the choice fragment; it records each index passed to onOptionSelected so
     * the test can check it.
     */
    public static class Host extends AppCompatActivity implements ChoiceDialogFragment.OnOptionSelectedListener {
        final ArrayList<Integer> chosen = new ArrayList<>();

        @Override
        public void onOptionSelected(int index) {
            chosen.add(index);
        }
    }

    @Test
    public void pickerReturnsMonthAndYearWithinItsRange() {
        PickerDialog p = Robolectric.buildActivity(PickerDialog.class,
                new Intent().putExtra("dialog_title", "Vencimiento")).setup().get();
        assertEquals("Vencimiento", ((TextView) p.findViewById(R.id.textViewTitle)).getText().toString());
        NumberPicker month = p.findViewById(R.id.numberPickerMonth);
        NumberPicker year = p.findViewById(R.id.numberPickerYear);
        int now = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(now, year.getMinValue());
        // The year picker is expected to span this year through 15 years ahead.
        assertEquals(now + 15, year.getMaxValue());
        month.setValue(7);
        year.setValue(now + 3);
        // Clicking set must return the picked values as month and year extras and finish the
        // activity.
        p.findViewById(R.id.set).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals(7, shadowOf(p).getResultIntent().getIntExtra("month", 0));
        assertEquals(now + 3, shadowOf(p).getResultIntent().getIntExtra("year", 0));
        assertTrue(p.isFinishing());
    }

    @Test
    public void choiceDialogHandsTheTappedOptionToItsHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ChoiceDialogFragment f = ChoiceDialogFragment.newInstance("Moneda",
                new ArrayList<>(Arrays.asList("Quetzal", "Colón", "Dólar")));
        f.show(host.getSupportFragmentManager(), "choice");
        // show commits a fragment transaction, so the looper must run before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) f.getDialog();
        assertFalse(f.isCancelable());
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third option; the host should receive exactly that index.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Idles again so the click's callback and the dismissal are processed before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), host.chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pinCheckAcceptsOnlyTheMerchantsPin() throws Exception {
        final DialogCheckPINActivity d = Robolectric.buildActivity(DialogCheckPINActivity.class,
                new Intent().putExtra("user_token", "YOUR_USER_TOKEN")).setup().get();
        final EditText pin = d.findViewById(R.id.editText);
        pin.setText("12");
        d.findViewById(R.id.buttonAccept).performClick();
        // A two-digit entry fails the format check at once, so no await is needed.
        assertEquals(d.getString(R.string.error_pin_format), pin.getError().toString());
        android.widget.FrameLayout frame = d.findViewById(R.id.mainFrame);
        // The frame's child count after the format error, used as the baseline once the next check
        // is over.
        int bare = frame.getChildCount();
        pin.setText("9999");
        d.findViewById(R.id.buttonAccept).performClick();
        // 9999 is rejected asynchronously, so await polls until the invalid-PIN error appears, and
        // the screen stays open.
        await(() -> pin.getError() != null && pin.getError().toString().equals(d.getString(R.string.error_invalid_pin)));
        assertFalse(d.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // 100 ms after the rejection, any view added to the frame during the check must be gone
        // again.
        assertEquals(bare, frame.getChildCount());
        pin.setText("1234");
        d.findViewById(R.id.buttonAccept).performClick();
        // The test expects 1234 to be accepted, finishing with OK and the entered text as the
        // result.
        await(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("1234", shadowOf(d).getResultIntent().getStringExtra("com.ixvaza.input_text"));
    }

    @Test
    public void messageDialogAnswersOkWithThePositionOrCancel() {
        Intent message = new Intent().putExtra("dialog_title", "Atención").putExtra("dialog_text", "¿Anular la venta?")
                .putExtra("item_view_position", 3);
        DialogActivity d = Robolectric.buildActivity(DialogActivity.class, message).setup().get();
        assertEquals("¿Anular la venta?", ((TextView) d.findViewById(R.id.textView)).getText().toString());
        d.findViewById(R.id.buttonAccept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Accept answers OK with the item position, as text, in the result data.
        assertEquals("3", shadowOf(d).getResultIntent().getData().toString());

        // A fresh activity is built for the cancel path because the first one has already
        // finished.
        d = Robolectric.buildActivity(DialogActivity.class, message).setup().get();
        d.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
    }
}
