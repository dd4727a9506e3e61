/*
 * Launches PopOriginalHyper4FlowActivity with a JSON string under the "data" extra. It checks that
 * the activity shows the title and one list row per flow node. It also checks that a missing extra
 * still builds an empty list and that the close icon finishes the activity.
 */
package cn.lorrolor.newchatwindow.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PopOriginalHyper4FlowActivityTest {

    /**
     * Minimal payload: body.data.tplData holds a title and a two-element flows array. Both
     * nodeTime values are 0, and only the first row's nodeDesc is checked.
     */
    private static final String ORDER = "{\"body\":{\"data\":{\"tplData\":{\"title\":\"Order 42\","
            + "\"flows\":[{\"nodeDesc\":\"Shipped\",\"nodeTime\":0},{\"nodeDesc\":\"Delivered\",\"nodeTime\":0}]}}}}";

    /**
     * setup() runs the lifecycle through resume and visible, so the views and adapter exist when
     * the activity is returned.
     */
    private ActivityController<PopOriginalHyper4FlowActivity> start(String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopOriginalHyper4FlowActivity.class);
        intent.putExtra("data", data);
        return Robolectric.buildActivity(PopOriginalHyper4FlowActivity.class, intent).setup();
    }

    @Test
    public void showsTheOrderTrackFromItsLayout() {
        PopOriginalHyper4FlowActivity activity = start(ORDER).get();
        assertEquals("Order 42", ((TextView) activity.findViewById(R.id.tv_flow_title)).getText().toString());
        ListView list = activity.findViewById(R.id.lv_hype_content);
        // Two flow nodes give two rows. getView with a null convertView inflates a fresh row, so
        // the first node's text can be read without a layout pass.
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_location_text);
        assertEquals("Shipped", first.getText().toString());
    }

    @Test
    public void closeButtonFinishes() {
        // A null extra must not break the screen; the adapter is still set, with zero rows.
        PopOriginalHyper4FlowActivity activity = start(null).get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_hype_content)).getAdapter().getCount());
        activity.findViewById(R.id.iv_wv_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
