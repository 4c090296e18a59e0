/*
 * Robolectric tests of scanning from main menu row 0. They cover the external scanner intent and
 * the install prompt, typed input from a hardware scanner, and what happens to known and unknown
 * barcodes. The helper scan answers the scanner request as the scanner app would. The helper apply
 * fills in the RestInputCard the menu opened next and hands its result back. quantityCardRules
 * builds the card on its own to check the plus and minus buttons, invalid input, the price lock
 * and the locale's decimal separator.
 */
package co.branetec.barcodeterminal;

import static co.branetec.barcodeterminal.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import co.branetec.barcodeterminal.Activities.Dialogs.BarcodeSearchCard;
import co.branetec.barcodeterminal.Activities.MainMenu;
import co.branetec.barcodeterminal.Activities.RestInputCard;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

    /** Taps the scan row and answers the scanner app's intent with the barcode. */
    Intent scan(String barCode) {
        // The request must be the ZXing SCAN action in ONE_D_MODE; the result is then fed straight
        // back to the menu.
        tap(menu.findViewById(R.id.MainListView), 0);
        Intent request = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        assertEquals("ONE_D_MODE", request.getStringExtra("SCAN_MODE"));
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barCode));
        return request;
    }

    /** Enters the quantity (and price) on the card that the menu opened, and applies it. */
    RestInputCard apply(String quantity, String price) {
        // Fails unless the menu's next started screen is the quantity card; the price is typed
        // only when one is given.
        Intent request = started(menu, RestInputCard.class);
        RestInputCard card = Robolectric.buildActivity(RestInputCard.class, request).setup().get();
        ((EditText) card.findViewById(R.id.editQuantity)).setText(quantity);
        if (price != null) ((EditText) card.findViewById(R.id.editPrice)).setText(price);
        card.findViewById(R.id.btnInputApply).performClick();
        returnTo(menu, request, card);
        return card;
    }

    @Test
    public void scanSendsTheScannerIntentOrOffersToInstallIt() {
        scan("1");
        // With checkActivities on, Robolectric refuses to start intents that no installed activity
        // handles, so the scanner intent fails and the menu asks to install it; it is turned off
        // again so that the market intent can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(menu.findViewById(R.id.MainListView), 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.msgInstallScanner), dialogMessage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("market://details?id=com.google.zxing.client.android"), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void hardwareScannerTakesALineBreakOrThirteenCharacters() {
        // With the hardware scanner setting on, row 0 opens BarcodeSearchCard instead of the
        // scanner app.
        setting(menu, "UseHardwareScanner", true);
        store(menu, "4006381333931", "Milk", 0, 0);
        // A line break ends input early, and "4006381\n" yields "4006381"; 13 characters end input
        // without one. Either way the result is set as soon as the text is typed.
        String[] typed = {"4006381\n", "4006381333931"};
        String[] expected = {"4006381", "4006381333931"};
        for (int i = 0; i < 2; i++) {
            tap(menu.findViewById(R.id.MainListView), 0);
            Intent request = started(menu, BarcodeSearchCard.class);
            BarcodeSearchCard card = Robolectric.buildActivity(BarcodeSearchCard.class, request).setup().get();
            ((EditText) card.findViewById(R.id.txtBarcode)).setText(typed[i]);
            assertEquals(expected[i], shadowOf(card).getResultIntent().getStringExtra("SCAN_RESULT"));
            returnTo(menu, request, card);
        }
        // The first, short code is not in the list; only the second matches Milk, and the card
        // that opens shows it.
        assertEquals("Milk", ((TextView) open(menu, RestInputCard.class).findViewById(R.id.txtDescription)).getText().toString());
    }

    @Test
    public void knownBarcodeAddsTheQuantityAndScansAgain() {
        store(menu, "4006381333931", "Milk", 5, 1.5);
        store(menu, "5000112637922", "Tea", 1, 3);
        scan("4006381333931");
        Intent request = shadowOf(menu).peekNextStartedActivity();
        RestInputCard card = Robolectric.buildActivity(RestInputCard.class, request).setup().get();
        assertEquals("4006381333931", ((TextView) card.findViewById(R.id.txtBarCode)).getText().toString());
        // The card shows the stored total, 5, and the current price, 1.5.
        assertEquals("5", ((TextView) card.findViewById(R.id.txtTotalQuantity)).getText().toString());
        assertEquals("1.5", ((EditText) card.findViewById(R.id.editPrice)).getText().toString());
        // With AllowPriceSet off, the typed price 9 is ignored: 5 + 2 = 7 while the price stays
        // 1.5, and Tea is untouched.
        apply("2", "9");
        assertEquals(7.0, stored(menu, "4006381333931").Quantity, 0);
        assertEquals(1.5, stored(menu, "4006381333931").Price, 0);
        assertEquals(1.0, stored(menu, "5000112637922").Quantity, 0);

        // With AllowPriceSet on, 7 + 1 = 8 and the price becomes 9.
        setting(menu, "AllowPriceSet", true);
        scan("4006381333931");
        apply("1", "9");
        assertEquals(8.0, stored(menu, "4006381333931").Quantity, 0);
        assertEquals(9.0, stored(menu, "4006381333931").Price, 0);
        // After the card is applied the menu starts the scanner again.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void unknownBarcodeIsRefusedByDefault() {
        // By default an unknown code only gets a message: nothing is stored and nothing is
        // started.
        scan("999");
        assertEquals("Barcode 999 is not in the list.", dialogMessage());
        assertNull(stored(menu, "999"));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void unknownBarcodeIsCreatedWhenAllowed() {
        setting(menu, "OnlyIfExist", false);
        scan("999");
        // The card starts only after some delay, so the test polls for it; by then the item exists
        // with an empty description and a zero price, and applying 3 to 0 gives 3.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        InventoryItem created = stored(menu, "999");
        assertEquals("", created.Description);
        assertEquals(0.0, created.Price, 0);
        apply("3", null);
        assertEquals(3.0, stored(menu, "999").Quantity, 0);
    }

    @Test
    public void quantityCardRules() {
        InventoryItem item = new InventoryItem();
        item.BarCode = "1"; item.Description = "Tea"; item.Quantity = 0.0; item.Price = 0.0;
        // The card is fed an INVENTORY_ITEM extra directly, without going through the menu.
        Intent intent = new Intent().putExtra("INVENTORY_ITEM", item);
        RestInputCard card = Robolectric.buildActivity(RestInputCard.class, intent).setup().get();
        EditText quantity = card.findViewById(R.id.editQuantity);
        assertEquals("1", quantity.getText().toString());
        card.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", quantity.getText().toString());
        // Minus stops at zero: 2, 1, 0, 0 over three taps.
        for (int i = 0; i < 3; i++) card.findViewById(R.id.btnMinus).performClick();
        assertEquals("0", quantity.getText().toString());
        // Plus adds 1 to fractional input as well, so 2.5 becomes 3.5.
        quantity.setText("2.5");
        card.findViewById(R.id.btnPlus).performClick();
        assertEquals("3.5", quantity.getText().toString());
        // An empty field stays empty after minus.
        quantity.setText("");
        card.findViewById(R.id.btnMinus).performClick();
        assertEquals("", quantity.getText().toString());
        // The price field cannot take focus unless AllowPriceSet is on.
        assertFalse(card.findViewById(R.id.editPrice).isFocusable());

        quantity.setText("abc");
        card.findViewById(R.id.btnInputApply).performClick();
        assertEquals(card.getString(R.string.msgWrongDoubleValue), dialogMessage());

        // With AllowPriceSet on, the price becomes editable, and under a German locale a typed
        // "12.5" is shown as "12,5"; the default locale is restored in finally so other tests are
        // unaffected.
        setting(card, "AllowPriceSet", true);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            card = Robolectric.buildActivity(RestInputCard.class, intent).setup().get();
            assertTrue(card.findViewById(R.id.editPrice).isFocusable());
            quantity = card.findViewById(R.id.editQuantity);
            quantity.setText("12.5");
            assertEquals("12,5", quantity.getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
