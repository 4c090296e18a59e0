/*
 * Robolectric tests of the data exchange screen, opened from the main menu, and of the catalog
 * lookup for unknown barcodes. Before each test a fresh temporary folder gets a 253-row inventory
 * file and a copy of the catalog. A StubServer on a free local port serves both files, and the
 * app's host and port settings are pointed at it. Tests drive the screen's command rows and then
 * wait for the result dialog. serve swaps in a throwaway server that answers only the count, or
 * drops calls, to provoke failures. JUnit builds a new instance for each test, so the menu, the
 * servers and the files are never shared between tests.
 */
package co.branetec.barcodeterminal;

import static co.branetec.barcodeterminal.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.barcodeterminal.Activities.DataExchanger;
import co.branetec.barcodeterminal.Activities.Dialogs.GoodsItemSelectorFromCatalog;
import co.branetec.barcodeterminal.Activities.MainMenu;
import co.branetec.barcodeterminal.Activities.RestInputCard;
import co.branetec.barcodeterminal.CatalogService.GoodsCatalogService;
import co.branetec.barcodeterminal.CatalogService.PrxGoodsItem;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataExchangeTest {
    /**
     * Each test gets its own folder, so the stub's rewrites of inventory.tsv (on Save) and
     * catalog.tsv (on RateOn) never reach other tests or the checked-in stubs/catalog.tsv.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Built in the field initializer, so each test has a fresh MainMenu; it is also the Context
     * through which settings and the database are read and written.
     */
    MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
    Path inventoryFile, catalogFile;
    StubServer server;
    HttpServer failing;

    @Before
    public void startServer() throws Exception {
        inventoryFile = folder.getRoot().toPath().resolve("inventory.tsv");
        // The catalog is copied rather than used in place because the stub writes ratings back
        // into the file it was given.
        catalogFile = Files.copy(Paths.get("stubs/catalog.tsv"), folder.getRoot().toPath().resolve("catalog.tsv"));
        List<String> items = new ArrayList<>();
        // Rows 0 to 252, for example i=0 gives "2000000010000\tItem 0\t0.5" and i=249 gives
        // "2000000010249\tItem 249\t249.5", both 13-digit barcodes; the import test checks both.
        for (int i = 0; i < 253; i++) items.add("20000000" + (10000 + i) + "\tItem " + i + "\t" + i + ".5");
        Files.write(inventoryFile, items);
        // Port 0 lets the system choose a free port; server.port() reads it back for the settings
        // below.
        server = new StubServer(0, inventoryFile, catalogFile);
        // One stub serves both the inventory paths and the catalog paths, so both host settings
        // point at the same address and port.
        for (String key : new String[] {"HostingIP", "CatalogHostingIP"}) setting(menu, key, "127.0.0.1");
        for (String key : new String[] {"HostingPort", "CatalogHostingPort"}) setting(menu, key, server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // failing is set only in tests that called serve.
        if (failing != null) failing.stop(0);
    }

    /** A server that answers the count, then answers each other call with body, or drops it when body is null. */
    void serve(String count, String body) throws Exception {
        // An earlier throwaway server is stopped first, so a test can call serve several times and
        // only the newest one is bound.
        if (failing != null) failing.stop(0);
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Any path ending in /Count gets the count; every other path gets the body.
            String answer = exchange.getRequestURI().getPath().endsWith("/Count") ? count : body;
            if (answer != null) {
                // answer.length() counts characters, which equals the byte count only for the
                // ASCII bodies used here.
                exchange.sendResponseHeaders(200, answer.length());
                exchange.getResponseBody().write(answer.getBytes());
            }
            // When the answer is null, the exchange closes without any response headers, so the
            // caller gets no HTTP reply at all; the first case in failedImportOrExportIsReported
            // expects NoHttpResponseException from this.
            exchange.close();
        });
        failing.start();
        // Only HostingPort is redirected; the catalog settings still point at the StubServer.
        setting(menu, "HostingPort", failing.getAddress().getPort());
    }

    DataExchanger exchanger() {
        // Row 2 of the main menu is Data exchange; open consumes the intent the menu started and
        // builds DataExchanger from it.
        tap(menu.findViewById(R.id.MainListView), 2);
        return open(menu, DataExchanger.class);
    }

    void waitForMessage(int message) {
        // The result dialog appears only once the exchange has finished, so this polls the latest
        // dialog's message rather than reading it once.
        waitFor(() -> menu.getString(message).equals(dialogMessage()));
    }

    @Test
    public void deleteAllDataAsksThenDeletes() {
        store(menu, "4006381333931", "Milk", 1, 1);
        store(menu, "5000112637922", "Tea", 1, 1);
        DataExchanger exchanger = exchanger();
        // Command rows on this screen: 0 deletes all, 1 imports, 2 exports.
        tap(exchanger.findViewById(R.id.DataExchangerListView), 0);
        assertEquals(menu.getString(R.string.msgDeleteAllData), dialogMessage());
        // Confirming the question is what starts the deletion; without the click both items stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMessage(R.string.msgInventoryListDeleted);
        assertNull(stored(menu, "4006381333931"));
        assertNull(stored(menu, "5000112637922"));
    }

    @Test
    public void importThenExportRoundTrip() throws Exception {
        DataExchanger exchanger = exchanger();
        ListView commands = exchanger.findViewById(R.id.DataExchangerListView);
        tap(commands, 1);
        waitForMessage(R.string.DataImportComplete);
        // The stub sends no Quantity, so every imported item starts at 0.0, as the last of the 253
        // rows shows.
        InventoryItem last = stored(menu, "2000000010249");
        assertEquals("Item 249", last.Description);
        assertEquals(249.5, last.Price, 0);
        assertEquals(0.0, last.Quantity, 0);
        assertEquals("Item 0", stored(menu, "2000000010000").Description);

        // Quantity 4 is written for the last item so that the export has to carry a non-zero
        // value, which appears as "4.0".
        last.Quantity = 4.0;
        new DBAdapter(menu).AddQuantity(last, false);
        tap(commands, 2);
        waitForMessage(R.string.DataExportComplete);
        // The stub rewrites inventory.tsv only when the export ends with Save, so the file is
        // polled until it holds all 253 rows, including the changed one.
        waitFor(() -> readFile().size() == 253 && readFile().contains("2000000010249\tItem 249\t249.5\t4.0"));
        // Row order survives the round trip: the first line is still Item 0, whose quantity was
        // never changed.
        assertEquals("2000000010000\tItem 0\t0.5\t0.0", readFile().get(0));
    }

    List<String> readFile() {
        // IOException is wrapped because the BooleanSupplier lambdas passed to waitFor cannot
        // throw checked exceptions.
        try { return Files.readAllLines(inventoryFile); } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    @Test
    public void importIsRefusedWhenNotEmptyNoServerDataOrNoServer() throws Exception {
        store(menu, "4006381333931", "Milk", 1, 1);
        ListView commands = exchanger().findViewById(R.id.DataExchangerListView);
        tap(commands, 1);
        // The first refusal comes only from the local list holding an item.
        assertEquals(menu.getString(R.string.msgNotEmpty), dialogMessage());

        // The local list is cleared and the file emptied; the stub is then restarted because it
        // reads inventory.tsv only in its constructor, and the new port must be saved again.
        new DBAdapter(menu).open().ClearInventoryList();
        Files.write(inventoryFile, new byte[0]);
        server.stop();
        server = new StubServer(0, inventoryFile, catalogFile);
        setting(menu, "HostingPort", server.port());
        commands = exchanger().findViewById(R.id.DataExchangerListView);
        tap(commands, 1);
        // A server count of 0 gives msgImportNoData.
        assertEquals(menu.getString(R.string.msgImportNoData), dialogMessage());

        // The same screen is reused after the stub stops, so the connection failure shows without
        // reopening it.
        server.stop();
        tap(commands, 1);
        assertEquals(menu.getString(R.string.msgCantCreateConnection), dialogMessage());
    }

    @Test
    public void failedImportOrExportIsReported() throws Exception {
        // The count answers "1", but the list request is dropped; the dialog just before the final
        // translation-error dialog must carry the exception text.
        serve("1", null);
        tap(exchanger().findViewById(R.id.DataExchangerListView), 1);
        waitForMessage(R.string.msgTranslationError);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shadowOf((AlertDialog) shown.get(shown.size() - 2)).getMessage().toString().contains("NoHttpResponseException"));

        // A list whose Price is an empty string is also reported as a translation error.
        serve("1", "[{\"BarCode\":\"1\",\"Description\":\"Tea\",\"Price\":\"\"}]");
        tap(exchanger().findViewById(R.id.DataExchangerListView), 1);
        waitForMessage(R.string.msgTranslationError);
        // One local item gives the export something to send; the count "0" with dropped calls then
        // ends in msgCantCreateConnection.
        store(menu, "4006381333931", "Milk", 1, 1);

        serve("0", null);
        tap(exchanger().findViewById(R.id.DataExchangerListView), 2);
        waitForMessage(R.string.msgCantCreateConnection);
    }

    @Test
    public void catalogNamesAnUnknownBarcode() throws Exception {
        // OnlyIfExist off lets an unknown barcode be created; UseCatalogService makes the app ask
        // the catalog for names first.
        setting(menu, "OnlyIfExist", false);
        setting(menu, "UseCatalogService", true);
        tap(menu.findViewById(R.id.MainListView), 0);
        Intent scanner = shadowOf(menu).getNextStartedActivity();
        // The copied catalog must hold two names for this barcode, one of them "Tea green", for
        // the counts below to hold.
        shadowOf(menu).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4820000000001"));
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent request = started(menu, GoodsItemSelectorFromCatalog.class);
        GoodsItemSelectorFromCatalog selector = Robolectric.buildActivity(GoodsItemSelectorFromCatalog.class, request).setup().get();
        ListView names = selector.getListView();
        assertEquals(2, names.getAdapter().getCount());
        // The list's text filter narrows the names; "Tea g" leaves only "Tea green".
        names.setFilterText("Tea g");
        waitFor(() -> names.getAdapter().getCount() == 1);
        assertEquals("Tea green", names.getAdapter().getItem(0));
        tap(names, 0);
        // Handing the choice back makes the menu store the item under the chosen name and then
        // open the quantity card.
        returnTo(menu, request, selector);
        assertEquals("Tea green", stored(menu, "4820000000001").Description);
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals("Tea green", ((TextView) open(menu, RestInputCard.class).findViewById(R.id.txtDescription)).getText().toString());
        // The stub raises a user rating by 1 for each RateOn made with that user's key, so a
        // UserRating of 1 means exactly one rating call was made for that name.
        PrxGoodsItem rated = new GoodsCatalogService(menu).getGoodsAnswer("4820000000001").GoodsItems.get(1);
        assertEquals(3, rated.PublicRating);
        assertEquals(1, rated.UserRating);

        // The second scan ends with the menu opening RestInputCard directly, since open checks the
        // next started intent, and the item is stored with an empty description.
        shadowOf(menu).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4820000000099"));
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        open(menu, RestInputCard.class);
        assertEquals("", stored(menu, "4820000000099").Description);
    }
}
