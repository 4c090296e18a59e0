/*
 * Client for a goods catalog web service, reached over HTTP at a host and port read from
 * TAPreferences. The two URI methods build request URLs, and HttpGetValue fetches them as UTF-8
 * text. For lookups, that text is parsed from JSON into a PrxGoodsAnswer holding the user and the
 * matching goods items, while rateOn sends a rating request and ignores the reply. The Context
 * given to the constructor is used to read those preferences.
 */
package co.branetec.barcodeterminal.CatalogService;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import co.branetec.barcodeterminal.TAPreferences;
import co.branetec.barcodeterminal.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class GoodsCatalogService {
	Context context;
	public static final String userKey = "YOUR_USER_KEY";
    
	 public GoodsCatalogService(Context context) {
	    this.context = context;
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
	    }
	 }
	 /**
	  * The value is URL-encoded, so a space becomes "+" and "&" becomes "%26", and the barcode
	  * cannot split the query string. The checked encoding exception is rethrown unchecked.
	  */
	 private static String encodeQueryValue(String value){
		 try {
			 return URLEncoder.encode(value, "UTF-8");
		 } catch (UnsupportedEncodingException e) {
			 throw new IllegalStateException(e);
		 }
	 }
	 public String getGoodsAnswerServiceUri(String barcode){
		 return String.format("http://%s:%s/GoodsCatalog/GetGoodsAnswer?barcode=%s&userKey=%s&culture=%s", 
				 TAPreferences.getCatalogHostingIP(context), 
				 TAPreferences.getCatalogHostingPort(context), 
				 encodeQueryValue(barcode), 
				 userKey,
				 "ru");
	 }
	 public String getRateOnServiceUri(String goodsItemName, String barcode) throws UnsupportedEncodingException{
		 String encodedGoodsItemName=URLEncoder.encode(goodsItemName, "UTF-8");
		 return String.format("http://%s:%s/GoodsCatalog/RateOn?goodsItemName=%s&barcode=%s&userKey=%s&culture=%s", 
				 TAPreferences.getCatalogHostingIP(context), 
				 TAPreferences.getCatalogHostingPort(context), 
				 encodedGoodsItemName, 
				 URLEncoder.encode(barcode, "UTF-8"), 
				 userKey,
				 "ru");
	 }
	 /**
	  * Each call creates its own client and shuts its connection manager down in finally, so
	  * connections are released even when execute or reading the body throws. The body is decoded
	  * as UTF-8 and returned unchanged.
	  */
	 public String HttpGetValue(String RequestPath) throws ClientProtocolException, IOException{
			HttpGet httpget=new HttpGet(RequestPath);											
			HttpResponse response;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				response = httpClient.execute(httpget);			
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
	 }
	 public PrxGoodsAnswer getGoodsAnswer(String barcode) throws JSONException, SAXException, ClientProtocolException, IOException, ParserConfigurationException{				
			PrxGoodsAnswer goodsAnswer;			
			String value=HttpGetValue(getGoodsAnswerServiceUri(barcode));			
			// A missing key or a wrong type in the reply throws JSONException. A malformed UserKey
			// or Guid string makes UUID.fromString throw IllegalArgumentException, so no partly
			// filled answer is returned.
			JSONObject JSONGoodsAnswer=new JSONObject(value);
            goodsAnswer=new PrxGoodsAnswer();
			goodsAnswer.SearchBarcodeText=JSONGoodsAnswer.getString("SearchBarcodeText");
			JSONObject JSONUser=JSONGoodsAnswer.getJSONObject("User");
			goodsAnswer.User=new PrxUser();
			goodsAnswer.User.UserId=JSONUser.getInt("UserId");
			goodsAnswer.User.Email=JSONUser.getString("Email");
			goodsAnswer.User.UserKey=UUID.fromString(JSONUser.getString("UserKey"));
			JSONArray JSONArrayGoodsItems=JSONGoodsAnswer.getJSONArray("GoodsItems");
			// Items are appended in the order the server sent them. An empty GoodsItems array
			// yields an answer with an empty list.
			for (int i = 0;i<JSONArrayGoodsItems.length(); i++) {
				JSONObject JSONGoodsItem=JSONArrayGoodsItems.getJSONObject(i);								
				PrxGoodsItem goodsItem=new PrxGoodsItem();								
				goodsItem.GoodsItemId=JSONGoodsItem.getLong("GoodsItemId");
				goodsItem.GoodsItemName=JSONGoodsItem.getString("GoodsItemName");
				goodsItem.PublicRating=JSONGoodsItem.getLong("PublicRating");
				goodsItem.UserRating=JSONGoodsItem.getLong("UserRating");
				goodsItem.LastModified=Utils.getDateFromString(JSONGoodsItem.getString("LastModified"));
				goodsItem.Guid=UUID.fromString(JSONGoodsItem.getString("Guid"));								
				goodsAnswer.GoodsItems.add(goodsItem);
			}		
			return goodsAnswer;
	 }
	 public void rateOn(String goodsItemName, String barcode) throws IOException{
		 HttpGetValue(getRateOnServiceUri(goodsItemName, barcode));
	 }
}
