/*
 * The helpers follow a screen-to-screen round trip: tap a row, take the started intent with
 * started or open, build the child, then hand its result back with returnTo. waitFor drives the
 * main looper while background work finishes. setting, store and stored go straight to
 * SharedPreferences and DBAdapter, bypassing the screens.
 */
package co.branetec.barcodeterminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: taps, screens opened from another, results handed back, settings, stored items. */
public class Screens {

    public static void tap(ListView list, int position) {
        // The row view is built fresh from the adapter, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The intent the screen started last, checked to open the given class. */
    public static Intent started(Activity from, Class<?> target) {
        // getNextStartedActivity removes the intent from the queue, so each started intent can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Activity from, Class<T> target) {
        return Robolectric.buildActivity(target, started(from, target)).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void returnTo(Activity parent, Intent request, Activity child) {
        // The child must already have called finish; only then are its result code and intent
        // final.
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    public static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds, then a
        // final idle and a hard assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, condition.getAsBoolean());
    }

    public static String dialogMessage() {
        // String.valueOf turns a null message into "null", so comparing it with a string fails an
        // assertion instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    public static void setting(Context context, String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Booleans are stored as booleans; everything else, including the int ports from the
        // tests, is stored as its string form.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value); else editor.putString(key, value.toString());
        // commit writes synchronously, so the app sees the value on its next read.
        editor.commit();
    }

    public static void store(Context context, String barCode, String description, double quantity, double price) {
        InventoryItem item = new InventoryItem();
        item.BarCode = barCode; item.Description = description; item.Quantity = quantity; item.Price = price;
        DBAdapter db = new DBAdapter(context).open();
        db.WriteInventoryItem(item);
        db.AddQuantity(item, false);
        db.close();
    }

    public static InventoryItem stored(Context context, String barCode) {
        DBAdapter db = new DBAdapter(context).open();
        // Gives null for a barcode that is not stored; the tests rely on this with assertNull.
        InventoryItem item = db.ReadInventoryItem(barCode);
        db.close();
        return item;
    }
}
