/*
 * Shows the app's start menu and runs the scan-and-count loop: a scanned barcode is looked up in
 * the local inventory database, and a known code opens RestInputCard. An unknown code is either
 * rejected with a message or handed to GoodsAnswerAsyncTask, depending on a setting. Every child
 * screen is started with startActivityForResult using a request code from MainMenuAdapter, and
 * onActivityResult branches on that code. After RestInputCard returns, its item is stored with
 * AddQuantity and the scanner starts again, so counting goes on item after item. Both AsyncTask
 * inner classes share the progressDownload panel, showing it while they run and hiding it when
 * they finish.
 */
package co.branetec.barcodeterminal.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.branetec.barcodeterminal.Activities.Dialogs.BarcodeSearchCard;
import co.branetec.barcodeterminal.Activities.Dialogs.GoodsItemSelectorFromCatalog;
import co.branetec.barcodeterminal.CatalogService.GoodsCatalogService;
import co.branetec.barcodeterminal.CatalogService.PrxGoodsAnswer;
import co.branetec.barcodeterminal.CatalogService.PrxGoodsItem;
import co.branetec.barcodeterminal.DBAdapter;
import co.branetec.barcodeterminal.InventoryItem;
import co.branetec.barcodeterminal.Preferences;
import co.branetec.barcodeterminal.R;
import co.branetec.barcodeterminal.TAPreferences;

public class MainMenu extends Activity {

    int Blenght;

    ListView MainListView;

    Button Button1;
    Button Button2;
    TextView TextView1;

    /**
     * Serves both buttons of the install-scanner dialog built in callBarcodeScanner. Only the
     * positive button does anything: it opens the scanner app's page in the app store. The
     * negative button just closes the dialog.
     */
    DialogInterface.OnClickListener ZXingInstallMsgClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            if (i == DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.google.zxing.client.android")));
            }
        }
    };
    /**
     * Progress panel shown by both AsyncTasks while the catalog service is called. It is found in
     * onCreate, so it is set before any task can start.
     */
    protected LinearLayout progressDownload;

    /**
     * Sets the layout, fills the menu list and handles clicks on its items.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen is fixed to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        MainListView = findViewById(R.id.MainListView);
        // The adapter supplies five rows in a fixed order, and the click handler below depends on
        // that order: 0 scan, 1 preview, 2 exchange, 3 video, 4 settings.
        MainListView.setAdapter(new MainMenuAdapter(this));
        progressDownload = findViewById(R.id.progressDownload);

        try {
            MainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the array order in MainMenuAdapter, so adding or reordering
                    // menu entries there means changing these checks too. Request codes are not
                    // the same as positions: for example, position 1 starts DataPreview with
                    // request code 2.
                    if (position == 4) {
                        Intent i = new Intent(view.getContext(), Preferences.class);
                        MainMenu.this.startActivityForResult(i, MainMenuAdapter.RequestPreferences);
                    }
                    if (position == 3) {
                        Intent i = new Intent(view.getContext(), VideoList.class);
                        MainMenu.this.startActivityForResult(i, MainMenuAdapter.RequestVideoList);
                    }
                    if (position == 2) {
                        Intent i = new Intent(view.getContext(), DataExchanger.class);
                        MainMenu.this.startActivityForResult(i, MainMenuAdapter.RequestDataExchanger);
                    }
                    if (position == 1) {
                        Intent i = new Intent(view.getContext(), DataPreview.class);
                        MainMenu.this.startActivityForResult(i, MainMenuAdapter.RequestDataPreview);
                    }

                    // Position 0 does not open a screen directly. callBarcodeScanner chooses
                    // between the hardware-scanner card and the external scanner app.
                    if (position == 0) {
                        callBarcodeScanner();
                    }
                }
            });


        } catch (Exception e) {

            // Any exception raised while wiring the listener is shown in a dialog with its text,
            // and the activity stays open.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("setOnItemClickListener");
            dialog.setMessage(e.toString());
            dialog.setPositiveButton("Ok", null);
            dialog.show();
        }
    }

    /**
     * Supplies the menu rows from three parallel resource arrays. It also holds the request codes
     * shared by every startActivityForResult call in MainMenu and by onActivityResult.
     */
    private static class MainMenuAdapter extends BaseAdapter {
        /**
         * RequestBarcodeScanner is used by both scanner routes. Only RequestBarcodeScanner,
         * RequestRestInputCard and RequestGoodsItemSelector have branches in onActivityResult; the
         * other codes start screens whose results are not read.
         */
        public static final int RequestBarcodeScanner = 0;
        public static final int RequestRestInputCard = 1;
        public static final int RequestDataPreview = 2;
        public static final int RequestDataExchanger = 3;
        public static final int RequestVideoList = 4;
        public static final int RequestPreferences = 5;
        public static final int RequestGoodsItemSelector = 6;
        private LayoutInflater mInflater;

        /**
         * MenuCaptions, MenuComment and MenuPNGs are indexed by the same position, so they must
         * keep the same length and order. getCount looks only at MenuCaptions, so a shorter array
         * would throw ArrayIndexOutOfBoundsException in getView.
         */
        private static final Integer[] MenuCaptions = {
                R.string.btnScanCaption,
                R.string.btnDataPreview,
                R.string.btnDataExchangeCaption,
                R.string.btnVideo,
                R.string.btnSettings
        };

        private static final Integer[] MenuComment= {
                R.string.btnScanComment,
                R.string.btnDataPreviewComment,
                R.string.btnDataExchangeComment,
                R.string.btnVideoComment,
                R.string.btnSettingsComment
        };
        private static final Integer[] MenuPNGs = {
                R.drawable.barcode,
                R.drawable.data_preview,
                R.drawable.data_exchange,
                R.drawable.ico_play,
                R.drawable.settings
        };

        public MainMenuAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of menu entries in our array.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            return MenuCaptions.length;
        }

        /**
         * Since the data comes from an array, just returning the index is sufficient to get at the data.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;

        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need to reinflate it. We only inflate a new View when the
            // convertView supplied by
            // ListView is null.
            if (convertView == null) {
                // The row is inflated with a null parent, so the root layout params of
                // main_listview are not applied and the ListView supplies its defaults.
                convertView = mInflater.inflate(R.layout.main_listview, null);

                // Creates a ViewHolder and store references to the three children
                // views.
                holder = new ViewHolder();
                holder.MenuPng = convertView.findViewById(R.id.ImageView01);
                holder.txtCaption = convertView.findViewById(R.id.TextView02);
                holder.txtComment = convertView.findViewById(R.id.txtComment);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.MenuPng.setImageResource(MenuPNGs[position]);
            holder.txtCaption.setText(MenuCaptions[position]);
            // Caption and comment widths are the list width minus the icon width. On a row that
            // has not been laid out yet, the icon's getWidth is still 0, so the text gets the full
            // list width.
            holder.txtCaption.setWidth(parent.getWidth() - holder.MenuPng.getWidth());
            holder.txtComment.setText(MenuComment[position]);
            holder.txtComment.setWidth(parent.getWidth() - holder.MenuPng.getWidth());
            return convertView;

        }

        static class ViewHolder {
            ImageView MenuPng;
            TextView txtCaption;
            TextView txtComment;
        }
    }

    /**
     * Dispatches on the request code, and each code matches at most one of the three blocks. Any
     * exception, such as a RESULT_OK with a null intent or a missing extra, is shown in a dialog
     * titled with the method name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == MainMenuAdapter.RequestBarcodeScanner) {
                if (resultCode == RESULT_OK) {
                    // The barcode text is read from SCAN_RESULT. The item is looked up and the
                    // database closed before any dialog or next screen starts.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    DBAdapter db = new DBAdapter(this);
                    db.open();
                    InventoryItem inventoryItem = db.ReadInventoryItem(contents);
                    db.close();

                    if (inventoryItem == null) {
                        // Unknown barcode. With the setting on, a message is shown and no new scan
                        // starts. Otherwise the code goes to GoodsAnswerAsyncTask; inventoryItem
                        // is null here, and the task replaces its copy with a new item.
                        if (TAPreferences.OnlyIfInventoryItemExist(this)) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(R.string.msgNotInListCaption);
                            dialog.setMessage(String.format(getString(R.string.BarCodeNotFound), contents));
                            dialog.setPositiveButton("Ok", null);
                            dialog.show();
                        } else {
                            new GoodsAnswerAsyncTask(this, contents, inventoryItem, progressDownload).execute();
                        }
                    } else {
                        callRestInputCard(inventoryItem);
                    }
                }
            }

            // RestInputCard returns the edited item. AddQuantity stores it, receiving the
            // AllowPriceSet setting as its second argument. The scanner then reopens at once for
            // the next item.
            if (requestCode == MainMenuAdapter.RequestRestInputCard) {
                if (resultCode == RESULT_OK) {
                    Bundle extras = intent.getExtras();
                    InventoryItem inventoryItem = (InventoryItem) extras.get("INVENTORY_ITEM");
                    DBAdapter db = new DBAdapter(this);
                    db.open();
                    db.AddQuantity(inventoryItem, TAPreferences.AllowPriceSet(this));
                    db.close();

                    callBarcodeScanner();

                }
            }

            // Catalog selection: the chosen goods name becomes the description of a new item
            // written under the searched barcode. RateOnAsyncTask then passes the name and barcode
            // to the service and opens RestInputCard.
            if (requestCode == MainMenuAdapter.RequestGoodsItemSelector) { if (resultCode == RESULT_OK) {
                Bundle extras = intent.getExtras();
                PrxGoodsItem selectedGoodsItem = (PrxGoodsItem) extras.get("SELECTED_GOODS_ITEM");
                String barcodeText = extras.getString("SEARCH_BARCODE_TEXT");

                InventoryItem inventoryItem = new InventoryItem();
                inventoryItem.BarCode = barcodeText;
                inventoryItem.Description = selectedGoodsItem.GoodsItemName;
                // Quantity and price both start at 0.0, so RestInputCard shows a total of 0 for
                // this new item.
                inventoryItem.Quantity=Double.parseDouble("0");
                inventoryItem.Price=Double.parseDouble("0");
                
                DBAdapter db = new DBAdapter(this);
                db.open();
                db.WriteInventoryItem(inventoryItem);
                db.close();
                
                new RateOnAsyncTask(this, barcodeText,inventoryItem, progressDownload).execute();
            }
            }

        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("onActivityResult");
            dialog.setMessage(e.toString());
            dialog.setPositiveButton("Ok", null);
            dialog.show();
        }
    }

    /**
     * Chooses the scanner from the settings: BarcodeSearchCard when a hardware scanner is used,
     * otherwise the ZXing scan intent.
     */
    private void callBarcodeScanner() {
        if (TAPreferences.UseHardwareScanner(this)) {
            Intent intent = new Intent(this, BarcodeSearchCard.class);
            startActivityForResult(intent, MainMenuAdapter.RequestBarcodeScanner);
        } else {
            try {
                Intent intentScanner = new Intent("com.google.zxing.client.android.SCAN");
                // ONE_D_MODE tells the ZXing app to look for one-dimensional barcodes.
                intentScanner.putExtra("SCAN_MODE", "ONE_D_MODE");
                // Results from the external scanner and from BarcodeSearchCard are both handled
                // by the same branch of onActivityResult.
                startActivityForResult(intentScanner, MainMenuAdapter.RequestBarcodeScanner);
            } catch (ActivityNotFoundException anf) {
                // When no installed app handles the scan intent, startActivityForResult throws
                // ActivityNotFoundException. The user is then asked whether to install the
                // scanner, and the answer goes to ZXingInstallMsgClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                builder.setMessage(R.string.msgInstallScanner).setTitle(R.string.msgInstallScannerCaption).setPositiveButton(R.string.txtYes, ZXingInstallMsgClickListener).setNegativeButton(R.string.txtNo,
                        ZXingInstallMsgClickListener).show();
            }

        }
    }

    /**
     * Passes the item as a serializable extra under INVENTORY_ITEM. RestInputCard reads the same
     * key on start and writes it back when applied.
     */
    private void callRestInputCard(InventoryItem inventoryItem) {
        Bundle extras = new Bundle();
        extras.putSerializable("INVENTORY_ITEM", inventoryItem);

        Intent intent = new Intent(getBaseContext(), RestInputCard.class);
        intent.putExtras(extras);
        startActivityForResult(intent, MainMenuAdapter.RequestRestInputCard);
    }
    
    /**
     * Handles a barcode that is not in the local database. The catalog lookup runs in
     * doInBackground. onPostExecute then opens the catalog selector when the answer has goods, or
     * else writes a blank item for the barcode and opens RestInputCard directly. As an inner
     * class, it calls MainMenu's startActivityForResult, runOnUiThread and callRestInputCard.
     */
    public class GoodsAnswerAsyncTask  extends AsyncTask<Object, Integer, Long> {
        
        protected Activity activity;
        protected String barcode = "";
        protected LinearLayout progressDownload;
        private InventoryItem inventoryItem;
        public GoodsAnswerAsyncTask(Activity activity, String barcode, InventoryItem inventoryItem, LinearLayout progressDownload) {
            super();
            this.activity = activity;
            this.barcode = barcode;
            this.inventoryItem = inventoryItem;
            this.progressDownload = progressDownload;
        }

        /**
         * Runs before the background work starts.
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDownload.setVisibility(LinearLayout.VISIBLE);
        }
        
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         * Because it is reset to null first, a skipped or failed lookup leads to the fallback
         * branch.
         */
        private PrxGoodsAnswer goodsAnswer;

        /**
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Long doInBackground(Object... params) {
            try {
                try {
                    goodsAnswer = null;
                    // With the catalog service turned off, goodsAnswer stays null and the barcode
                    // is handled as having no catalog match.
                    if (TAPreferences.UseCatalogService(activity)) {
                        goodsAnswer =
                                new GoodsCatalogService(MainMenu.this).getGoodsAnswer(barcode);                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("onActivityResult");
                    dialog.setMessage(e.toString());
                    dialog.setPositiveButton("Ok", null);
                    // doInBackground runs off the UI thread, where no dialog can be shown.
                    runOnUiThread(new Runnable() { public void run() { dialog.show(); } });
                }
            } catch (Throwable e) {
                // failures while reporting the error are ignored
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground has finished.
         * 
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(final Long result) {
            super.onPostExecute(result);
            progressDownload.setVisibility(LinearLayout.GONE);
            
            // A null answer and an empty GoodsItems list both lead to the fallback. For example, a
            // service answer with zero items still creates a blank item for the scanned code.
            if (goodsAnswer!=null && goodsAnswer.GoodsItems.size()>0) {
                
                Bundle extras = new Bundle();
                extras.putSerializable("GOODS_ANSWER", goodsAnswer);
                
                
                // The selector's result comes back to onActivityResult under
                // RequestGoodsItemSelector.
                Intent intent2 = new Intent(getBaseContext().getApplicationContext(), GoodsItemSelectorFromCatalog.class);
                intent2.putExtras(extras);
                startActivityForResult(intent2, MainMenuAdapter.RequestGoodsItemSelector);
            } else {
                // The fallback item has an empty description, quantity 0 and price 0. It is
                // written to the database before RestInputCard opens.
                inventoryItem = new InventoryItem();
                inventoryItem.BarCode = barcode;
                inventoryItem.Description = "";
                inventoryItem.Quantity=Double.parseDouble("0");
                inventoryItem.Price=Double.parseDouble("0");
                
                DBAdapter db = new DBAdapter(activity);
                db.open();
                db.WriteInventoryItem(inventoryItem);
                db.close();
            
                callRestInputCard(inventoryItem);
            }
        }

    }
    
    
    /**
     * Runs after an item is picked from the catalog. When the catalog service is enabled, it calls
     * the service's rateOn with the chosen description and barcode. It then opens RestInputCard
     * for the new item whether or not that call succeeded.
     */
    public class RateOnAsyncTask  extends AsyncTask<Object, Integer, Long> {
        
        protected Activity activity;
        protected String barcode = "";
        protected LinearLayout progressDownload;
        private InventoryItem inventoryItem;
        public RateOnAsyncTask(Activity activity, String barcode, InventoryItem inventoryItem, LinearLayout progressDownload) {
            super();
            this.activity = activity;
            this.barcode = barcode;
            this.inventoryItem = inventoryItem;
            this.progressDownload = progressDownload;
        }

        /**
         * Runs before the background work starts.
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDownload.setVisibility(LinearLayout.VISIBLE);
        }
        

        /**
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Long doInBackground(Object... params) {
            try {
                try {
                    if (TAPreferences.UseCatalogService(activity)) {
                        new GoodsCatalogService(MainMenu.this).rateOn(inventoryItem.Description, barcode);                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("onActivityResult");
                    dialog.setMessage(e.toString());
                    dialog.setPositiveButton("Ok", null);
                    // doInBackground runs off the UI thread, where no dialog can be shown.
                    runOnUiThread(new Runnable() { public void run() { dialog.show(); } });
                }
            } catch (Throwable e) {
                // failures while reporting the error are ignored
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground has finished.
         * 
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(final Long result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so it can hide the panel and start the next activity. The
            // item passed on is the one built and saved in onActivityResult.
            progressDownload.setVisibility(LinearLayout.GONE);
            
            callRestInputCard(inventoryItem);

        }

    }
}
