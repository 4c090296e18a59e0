/*
 * Robolectric tests of the data preview list and of the settings screen. The preview is reached
 * from the menu or from an ACTION_SEARCH intent. It lists stored items with rounded numbers and
 * marks search matches with spans. A tapped row opens RestInputCard, whose result edits the stored
 * quantity. The settings test checks that the catalog fields follow the UseCatalogService checkbox
 * and that non-numeric input is refused.
 */
package co.branetec.barcodeterminal;

import static co.branetec.barcodeterminal.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.barcodeterminal.Activities.DataPreview;
import co.branetec.barcodeterminal.Activities.MainMenu;
import co.branetec.barcodeterminal.Activities.RestInputCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPreviewTest {
    MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

    /**
     * Each call builds a fresh row view, passing no recycled view, and returns the raw
     * CharSequence so that callers can still inspect its spans.
     */
    static CharSequence cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText();
    }

    /** Taps a row of the preview, applies the quantity on its card and hands the card back. */
    static void edit(DataPreview preview, int row, String quantity) {
        tap(preview.findViewById(R.id.lstDataPreview), row);
        Intent request = started(preview, RestInputCard.class);
        RestInputCard card = Robolectric.buildActivity(RestInputCard.class, request).setup().get();
        ((EditText) card.findViewById(R.id.editQuantity)).setText(quantity);
        card.findViewById(R.id.btnInputApply).performClick();
        // After returnTo the preview shows the new quantity, which is why callers look up the list
        // view again.
        returnTo(preview, request, card);
    }

    @Test
    public void previewListsEveryItemAndEditsOne() {
        tap(menu.findViewById(R.id.MainListView), 1);
        ListView list = open(menu, DataPreview.class).findViewById(R.id.lstDataPreview);
        // An empty database still yields one row, the "No Items Found" placeholder.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No Items Found", cell(list, 0, R.id.txtDescriptionDataPreview).toString());

        // Quantity 1.23456 is shown as "1.235" (three decimals) and price 3.14159 as "3.14" (two
        // decimals).
        store(menu, "4006381333931", "Milk", 1.23456, 3.14159);
        store(menu, "5000112637922", "Tea", 2, 1);
        tap(menu.findViewById(R.id.MainListView), 1);
        DataPreview preview = open(menu, DataPreview.class);
        list = preview.findViewById(R.id.lstDataPreview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Milk", cell(list, 0, R.id.txtDescriptionDataPreview).toString());
        assertEquals("4006381333931", cell(list, 0, R.id.txtBarCodeDataPreview).toString());
        assertEquals("1.235", cell(list, 0, R.id.txtQuantityDataPreview).toString());
        assertEquals("3.14", cell(list, 0, R.id.txtPriceDataPreview).toString());
        // The filter bar stays hidden when the preview is not opened from a search.
        assertEquals(View.GONE, preview.findViewById(R.id.layoutFilter).getVisibility());

        // Tea, in row 1, was stored with quantity 2; entering 2 adds to it, so 2 + 2 = 4, shown as
        // "4" without a decimal part.
        edit(preview, 1, "2");
        assertEquals(4.0, stored(menu, "5000112637922").Quantity, 0);
        list = preview.findViewById(R.id.lstDataPreview);
        assertEquals("4", cell(list, 1, R.id.txtQuantityDataPreview).toString());
    }

    @Test
    public void searchShowsMatchesMarkedAndEditsTheFoundItem() {
        store(menu, "4006381333931", "Milk", 1, 0);
        store(menu, "5000112637922", "Tea", 1, 0);
        store(menu, "4820000000001", "Green TEA", 1, 0);
        // "tea" matches "Tea" and "Green TEA" regardless of case but not "Milk", giving two rows
        // with "Green TEA" second.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tea");
        ListView list = Robolectric.buildActivity(DataPreview.class, search).setup().get().findViewById(R.id.lstDataPreview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Green TEA", cell(list, 1, R.id.txtDescriptionDataPreview).toString());

        // "381333" is found inside barcode 4006381333931 after the four characters "4006", so the
        // bold span starts at 4 and the underline ends at 4 + 6 = 10.
        search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "381333");
        DataPreview preview = Robolectric.buildActivity(DataPreview.class, search).setup().get();
        list = preview.findViewById(R.id.lstDataPreview);
        assertEquals(1, list.getAdapter().getCount());
        Spanned barCode = (Spanned) cell(list, 0, R.id.txtBarCodeDataPreview);
        assertEquals("4006381333931", barCode.toString());
        assertEquals(4, barCode.getSpanStart(barCode.getSpans(0, barCode.length(), StyleSpan.class)[0]));
        assertEquals(10, barCode.getSpanEnd(barCode.getSpans(0, barCode.length(), UnderlineSpan.class)[0]));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.layoutFilter).getVisibility());
        assertEquals("381333", ((TextView) preview.findViewById(R.id.txtFilter)).getText().toString());

        // Milk had quantity 1, so adding 2 gives 3.
        edit(preview, 0, "2");
        assertEquals(3.0, stored(menu, "4006381333931").Quantity, 0);
    }

    @Test
    public void settingsSaveLockTheCatalogFieldsAndRefuseNonNumbers() {
        // Row 4 of the main menu is Settings.
        tap(menu.findViewById(R.id.MainListView), 4);
        Preferences settings = open(menu, Preferences.class);
        CheckBoxPreference useCatalog = (CheckBoxPreference) settings.findPreference("UseCatalogService");
        EditTextPreference catalogPort = (EditTextPreference) settings.findPreference("CatalogHostingPort");
        // The catalog address and port stay disabled until UseCatalogService is checked, and
        // checking it is saved at once.
        assertFalse(settings.findPreference("CatalogHostingIP").isEnabled());
        assertFalse(catalogPort.isEnabled());
        useCatalog.setChecked(true);
        assertTrue(settings.findPreference("CatalogHostingIP").isEnabled());
        assertTrue(catalogPort.isEnabled());
        assertTrue(TAPreferences.UseCatalogService(menu));

        String[] keys = {"HostingPort", "CatalogHostingPort", "DefaultQuantity", "HostingIP"};
        String[] typed = {"8080", "abc", "1.5", "10.0.0.7"};
        for (int i = 0; i < keys.length; i++) {
            EditTextPreference field = (EditTextPreference) settings.findPreference(keys[i]);
            field.getEditText().setText(typed[i]);
            // Calling onClick with the positive button and then onDismiss does what confirming the
            // edit dialog would, so the preference sees the typed value.
            field.onClick(null, DialogInterface.BUTTON_POSITIVE);
            field.onDismiss(null);
        }
        assertEquals("8080", TAPreferences.getHostingPort(menu));
        assertEquals("9002", TAPreferences.getCatalogHostingPort(menu));
        assertEquals("1", TAPreferences.getDefaultQuantity(menu));
        assertEquals("10.0.0.7", TAPreferences.getHostingIP(menu));
        assertEquals(settings.getString(R.string.msgInvalidNumber), dialogMessage());
    }
}
