/*
 * Opens the store page named by the Market70237_sublink string resource, checking AppStoreUtils
 * for Amazon first, then an alternative store, and using Google Play otherwise.
 */
package com.weldenia.ghinwa2016;

import android.content.Context;
import android.widget.Toast;

public class Market70237 {
	
     public void runIntent(Context context) {
    	 
    	String market70237_sublink = context.getApplicationContext().getResources().getString(R.string.Market70237_sublink ) ; 
    	 
    	if(AppStoreUtils.isAmazonStore()) {						
				String asin = AppStoreUtils.getAsin(market70237_sublink);
				// An empty ASIN shows a short toast instead of opening a link.
				if(asin.length() > 0) {
					// The app-scheme URI and the web URL are built from the same ASIN.
					AppStoreUtils.openLink(context, "amzn://apps/" + asin, "http://www.amazon.com/gp/mas/dl/" + asin);	
				} else {
					Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
				}
		 } else if(AppStoreUtils.isAlternativeStore()) {				
			 String storeMarketNumber = AppStoreUtils.getAlternativeStoreLink(context, market70237_sublink);
			 // A null or empty link opens nothing and shows no message.
			 if(storeMarketNumber != null && !storeMarketNumber.equals("")) {
				 AppStoreUtils.openLink(context, storeMarketNumber, storeMarketNumber);
			 }
		 } else {			
			 // Google Play: app and developer pages live under "store/apps/"
			 AppStoreUtils.openLink(
				 context, 
				 "market://" + market70237_sublink,
				 (market70237_sublink.startsWith("details?") || market70237_sublink.startsWith("developer?")) ?
					 "http://play.google.com/store/apps/" + market70237_sublink:
					 "http://play.google.com/store/" + market70237_sublink);
		}
	}
}
