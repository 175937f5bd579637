/*
 * Store screen listing the in-app products "remove_ad" and "donation_repeat" and buying them
 * through the Play Billing library. onCreate checks Play services, builds the BillingClient with
 * purchasesUpdatedListener and starts its connection. Each buy button launches a billing flow;
 * purchase results reach handlePurchase, which checks the signature, acknowledges or consumes,
 * records the remove-ad preference, updates the item flags and refreshes the list.
 * restorePurchases rebuilds the same flags and preference from the purchases the store reports.
 * The products list is shared by the adapter, the billing callbacks and the static helpers.
 */
package selmevia.alarm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity
{
	/**
	 * Set in onCreate; handlePurchase grants nothing while it is null.
	 */
	private Context context = null;
	private ListView listView;
	ProductAdapter adapter;
	TextView emptyView;
	/**
	 * Backs ProductAdapter directly; queryProducts clears it, and markOwned and markPending change
	 * items in place.
	 */
	List<PurchaseItem> products = new ArrayList<>();
	/**
	 * Stays null when Play services is unavailable; acknowledgeOrConsume, the buy button and
	 * onDestroy check for that.
	 */
	BillingClient billingClient = null;

	private void showToast(Context context, String message, int duration) {
		runOnUiThread(new ToastRunnable(this, context, message, duration));
    }
	
	/**
	 * Only an OK result with a non-null list is processed; each purchase goes through
	 * handlePurchase, and any exception is printed so the callback never throws.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			try {
				if (billingResult == null) return;
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
					for (Purchase purchase : purchases) {
						handlePurchase(UpgradeActivity.this, purchase);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Only PURCHASED purchases with a verified signature grant anything: the purchase is
	 * acknowledged or consumed, the remove-ad preference or donation toast follows, then the item
	 * is marked owned and the list redrawn. PENDING purchases only mark their item; every other
	 * state is ignored.
	 */
	static void handlePurchase(UpgradeActivity ua, Purchase purchase) {
		if(purchase == null) return;
		int state = purchase.getPurchaseState();
		if(state == Purchase.PurchaseState.PURCHASED){
			if (ua.context == null) return;
			// Grant entitlement to the user.

			String purchaseData = purchase.getOriginalJson();
			if(purchaseData == null) {
				return;
			}
			String signature = purchase.getSignature();
			boolean checkingOK = AlarmUtils.verifyPurchaseSignature(getPublicKey(), purchaseData, signature);
			if(checkingOK){
				acknowledgeOrConsume(purchase, ua.billingClient, ua.acknowledgeListener);
				String sku = getPurchasedSku(purchase);
				// The id comes from getPurchasedSku, so an unreadable purchase yields "" and
				// matches neither branch.
				if(sku.equals("remove_ad")) {
					AppPrefs appPref = AppPrefs.getInstance(ua);
					appPref.setBuyRemoveAd(true);
					String errorString = ua.getString(R.string.ad_removed);
					ua.runOnUiThread(new ToastRunnable(ua, ua, errorString, Toast.LENGTH_LONG));
				}else if(sku.equals("donation_repeat")){
					ua.showToast(ua.context, ua.getString(R.string.thankyou_donation), Toast.LENGTH_LONG);
				}
				markOwned(ua.products, sku);
				// Give the purchased item to the user
				ua.refreshList();
			}else{
				// On a failed check nothing is acknowledged, granted or marked.
				String errorString = ua.getString(R.string.data_signature_verification_failed);
				ua.runOnUiThread(new ToastRunnable(ua, ua, errorString, Toast.LENGTH_LONG));
			}
		}else if(state == Purchase.PurchaseState.PENDING){
			markPending(ua.products, getPurchasedSku(purchase));
		}
	}

	/**
	 * "donation_repeat" is consumed so it can be bought again; any other product is acknowledged
	 * once, and only when a listener is given, so a null listener skips acknowledgement.
	 */
	public static void acknowledgeOrConsume(Purchase purchase, BillingClient billingClient, AcknowledgePurchaseResponseListener listener){
    	if(billingClient == null) return;
		try {
    		if(getPurchasedSku(purchase).equals("donation_repeat")){
    			ConsumeParams consumeParams = ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
					}
				});
			}else if(!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
				if (listener != null) {
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks matching items with acknowledged true and owned false; getView shows acknowledged as
	 * the pending-transaction label with the button still enabled.
	 */
	private static void markPending(List<PurchaseItem> products, String token) {
		if(products == null) return;
		for(int i=0; i != products.size(); i++) {
			PurchaseItem p = products.get(i);
			if(p.productId.equals(token)){
				p.acknowledged = true;
				p.owned = false;
			}
		}
	}
	
	/**
	 * Reverses markPending for matching items: owned disables the buy button and clearing
	 * acknowledged restores the price label.
	 */
	private static void markOwned(List<PurchaseItem> products, String token) {
		if(products == null) return;
		for(int i=0; i != products.size(); i++) {
			PurchaseItem p = products.get(i);
			if(p.productId.equals(token)){
				p.owned = true;
				p.acknowledged = false;
			}
		}
	}
	
	public static String getPublicKey() {
		AlarmUtils.xorEncode("", "");
		AlarmUtils.xorEncode("", "");
		return AlarmUtils.xorDecode("", "") + AlarmUtils.xorDecode("", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set first, because handlePurchase returns early while context is null.
		context = this;
		
		{
			AlarmUtils.applyThemeToActivity(this, this, true);

			AlarmUtils.setNavigationBarBlack(this);

			setContentView(R.layout.activity_upgrade);
		}
		emptyView = (TextView) findViewById(R.id.emptyView);
		listView = (ListView) findViewById(R.id.lvProduct);
		// Shown until products arrive; refreshList replaces it with the no-products text if the
		// list is still empty.
		emptyView.setText(context.getString(R.string.loading));
		listView.setEmptyView(emptyView);
		adapter = new ProductAdapter(context, R.layout.product_list_row);
		listView.setAdapter(adapter);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		String titleString = context.getString(R.string.store);
		setTitle(titleString);


		// -1 marks an availability result that could not be obtained (no instance or an exception)
		// and maps to the "try again later" text below.
		int statusCode = -1;
        try {
			GoogleApiAvailability gaa =  GoogleApiAvailability.getInstance();
			if(gaa != null)
				statusCode = gaa.isGooglePlayServicesAvailable(this);
			else
                statusCode = -1;
        } catch (Exception e) {
            e.printStackTrace();
            statusCode = -1;
        }

        if(statusCode ==  ConnectionResult.SUCCESS){
			// Pending purchases are enabled so PENDING states can reach handlePurchase and
			// restorePurchases.
			billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
			billingClient.startConnection(new BillingStateListener(this));
		}else{
			// The error goes into the empty view because the product list stays empty without a
			// billing client.
			TextView errorTextView = emptyView;
            if(errorTextView != null) {
				if (statusCode == -1) {
					errorTextView.setText("Google Play Service is unavailable. Please try again later.");
				} else if (statusCode == ConnectionResult.SERVICE_MISSING) {
					errorTextView.setText("Google Play services is missing on this device.");
				} else if (statusCode == ConnectionResult.SERVICE_UPDATING) {
					errorTextView.setText("Google Play service is currently being updated. Please try again later.");
				} else if (statusCode == ConnectionResult.SERVICE_INVALID) {
					errorTextView.setText("Google Play Service is unavailable (invalid).");
				} else if (statusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
					errorTextView.setText("The installed version of Google Play services is out of date. Please upgrade Google Play Service.");
				} else if (statusCode == ConnectionResult.SERVICE_DISABLED) {
					errorTextView.setText("The installed version of Google Play services has been disabled.");
				} else {
					errorTextView.setText("Google Play Service is unavailable.");
				}
			}
		}
	}
	
	/**
	 * Returns a fresh map of every known product id; restorePurchases removes ids it finds owned,
	 * so the ids left over are the ones not owned.
	 */
	public static Hashtable<String, Boolean> createProductIdMap() {
		Hashtable<String, Boolean> iapProductIdMap = new Hashtable<>();
		iapProductIdMap.put("remove_ad", true);
		iapProductIdMap.put("donation_repeat", true);
		return iapProductIdMap;
	}

	/**
	 * Static and shared; rebuilt on each OK restore with a non-null list as "id; " per verified
	 * owned purchase, for example "remove_ad; donation_repeat; ".
	 */
	public static String purchaseSummary = "";
	/**
	 * On an OK result the remove-ad preference ends up true only if a signed, verified, PURCHASED
	 * "remove_ad" was returned; if only "donation_repeat" was owned, "remove_ad" stays in the map
	 * and the preference is cleared. A non-OK result changes nothing.
	 */
	public static void restorePurchases(final Context context, final BillingClient billingClient, final List<PurchaseItem> products){
		if(billingClient == null) return;
		if(context == null) return;
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
							Hashtable<String, Boolean> iapProductIdMap = createProductIdMap();
							if(purchases != null) {
								purchaseSummary = "";
								for(Purchase purchase: purchases) {
									String purchaseData = purchase.getOriginalJson();
									int state = purchase.getPurchaseState();
									String signature = purchase.getSignature();
									String sku = getPurchasedSku(purchase);
									boolean verified = false;
									try {
										verified = AlarmUtils.verifyPurchaseSignature(getPublicKey(), purchaseData, signature);
									} catch (IllegalArgumentException e) {
										// a key that cannot be parsed (getPublicKey() is empty) leaves the purchase unverified
										e.printStackTrace();
									}
									// Verification runs first, but its result counts only when a
									// non-empty signature exists.
									if(signature == null || signature.equals("")) {
										// unsigned purchases are ignored
									}else if(!verified) {
										// unverified purchases are ignored
									}else if(state == Purchase.PurchaseState.PURCHASED){
										if(iapProductIdMap.containsKey(sku))
											iapProductIdMap.remove(sku);
										if(products != null)
											markOwned(products, sku);
										{
									        if(sku.equals("remove_ad")){
												AppPrefs appPrefs = AppPrefs.getInstance(context);
									            appPrefs.setBuyRemoveAd(true);
									    	}
									        purchaseSummary += sku+"; ";
										}
										// A non-null listener is passed because
										// acknowledgeOrConsume skips acknowledgement when the
										// listener is null.
										acknowledgeOrConsume(purchase, billingClient, new AcknowledgePurchaseResponseListener() {
											@Override
											public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
											}
										});
									}else if(state == Purchase.PurchaseState.PENDING) {
										markPending(products, sku);
									}
								}
							}
							
							// products left in the map were not found among the verified purchases
						    for(Enumeration<String> except = iapProductIdMap.keys(); except.hasMoreElements();) {
								String sku = except.nextElement().toString();
								// Only "remove_ad" has a preference to clear; a leftover
								// "donation_repeat" has no effect.
								if(sku.equals("remove_ad")){
									AppPrefs appPrefs = AppPrefs.getInstance(context);
									appPrefs.setBuyRemoveAd(false);
								}
							}
						}
					}
				}
		);
	}

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

	class ProductAdapter extends ArrayAdapter<PurchaseItem>
	{
		int layoutResId;

		public ProductAdapter(Context context, int layoutResId)
		{
			// Passes the activity's products list to ArrayAdapter, so the adapter and the
			// overrides below read the same list.
			super(context, layoutResId, products);
			this.layoutResId = layoutResId;
		}

		@Override
		public int getCount() {
			if(products == null) return 0;
			return products.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ProductViewHolder productViewHolder;
			// Rows are recycled: a new row caches its views in a holder tag, a reused row reads
			// that tag back.
			if(convertView == null)
			{
				convertView = View.inflate(getContext(), layoutResId, null);
				productViewHolder = new ProductViewHolder(convertView);
				convertView.setTag(productViewHolder);
			}else{
				productViewHolder = (ProductViewHolder)convertView.getTag();
			}

			PurchaseItem p = products.get(position);
			productViewHolder.nameView.setText(p.title);
			productViewHolder.descriptionView.setText(p.description);
			productViewHolder.buyButton.setText(p.price);
			productViewHolder.buyButton.setTag(p);
			if(p.owned)
				productViewHolder.buyButton.setEnabled(false);
			else
				productViewHolder.buyButton.setEnabled(true);
			// Checked after the price is set so the pending text replaces it.
			if(p.acknowledged)
				productViewHolder.buyButton.setText(getString(R.string.pending_transaction_state));
			// Rebound on every call because a recycled button may now show a different item; the
			// item is read from the button's tag.
			productViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PurchaseItem p = (PurchaseItem) view.getTag();
					if(p == null) return;
					ProductDetails productDetails = p.productDetails;
					try {
						BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
								.setProductDetailsParamsList(buildProductParamsList(UpgradeActivity.this, productDetails))
								.build();
						if (billingClient != null) {
							// The response code is discarded; the outcome arrives through
							// purchasesUpdatedListener.
							billingClient.launchBillingFlow(UpgradeActivity.this, billingFlowParams).getResponseCode();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}
	}

	static class ProductViewHolder {
		public TextView nameView, descriptionView;
		public Button buyButton;

		public ProductViewHolder(View convertView)
		{
			nameView = (TextView)convertView.findViewById(R.id.tvName);
			descriptionView = (TextView)convertView.findViewById(R.id.tvDescription);
			buyButton = (Button)convertView.findViewById(R.id.btnBuy);
		}
	}

	static void ensureActivity(UpgradeActivity activity){
		if(activity == null) return;
	}

	static void refreshAfterBilling(UpgradeActivity activity, BillingResult billingResult){
		activity.refreshList();
	}

	/**
	 * Wraps the one product in a single-element list, the form setProductDetailsParamsList takes.
	 */
	static ArrayList buildProductParamsList(UpgradeActivity activity, ProductDetails productDetails){
		ArrayList productDetailsParamsList = new ArrayList();
		productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(productDetails)
						.build()
		);
		return productDetailsParamsList;
	}

	/**
	 * Clears the list, then asks for details of both product ids with the results going to
	 * ProductDetailsListener. The UI refresh is posted right after the async request, not after
	 * its results arrive. A null billingClient makes the call throw inside the try; the exception
	 * is printed and the list stays empty.
	 */
	static void queryProducts(UpgradeActivity activity){
		activity.products.clear();
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add("remove_ad");
		skuList.add("donation_repeat");

		try {

			activity.billingClient.queryProductDetailsAsync(
					activity.buildQueryParams(skuList),
					new ProductDetailsListener(activity));
			activity.runOnUiThread(new UpgradeRefreshRunnable(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@NonNull
	private QueryProductDetailsParams buildQueryParams(ArrayList<String> skuList) {
    	QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for(String sku : skuList) {
			products.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType(BillingClient.ProductType.INAPP)
							.build()
			);
		}

		params.setProductList(products);
		return params.build();
	}

	/**
	 * Returns the first product id of the purchase, or "" for a null purchase or when the id list
	 * cannot be read.
	 */
	private static String getPurchasedSku(Purchase purchase) {
		String sku = "";
		if(purchase == null) return sku;
		try {
			sku = purchase.getSkus().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sku;
	}

	/**
	 * Posts to the UI thread so billing callbacks can call it from any thread; the no-products
	 * text appears only when the list is empty.
	 */
	final void refreshList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (products.size() == 0 && emptyView != null) {
					emptyView.setText(R.string.no_iab_product);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Closes the billing connection opened in onCreate.
			if(billingClient != null) billingClient.endConnection();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
		    // Respond to the action bar's Up/Home button
		    case android.R.id.home:
		        finish();
			default:
				break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list through AdapterRefreshRunnable each time the screen returns.
		runOnUiThread(new AdapterRefreshRunnable(this));
	}

	/**
	 * Kept non-null so that handlePurchase's call to acknowledgeOrConsume actually sends the
	 * acknowledgement; the response is not acted on.
	 */
	private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener()
	{

		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult)
		{
		}
	};
}
