/*
 * Wraps the Google Play Billing client for one activity. It loads product ids from string-array
 * resources and queries prices for three groups: one-time items, subscriptions and the premiumIDs
 * subscriptions. It passes those prices to an ISelling receiver as delimited strings, launches
 * purchase flows, and finishes purchases by consuming or acknowledging them. initSelling must run
 * first: it builds the client, and a successful connection runs getDetails (which then starts the
 * one-time and premium queries) and whatIsPurchased. The entry methods buyItem, subscribe and
 * subscribePremium store the chosen index, product id and mode flags in shared fields; the
 * purchase listener later reads them to pick consume or acknowledge, to report the bought index on
 * the UI thread, and to find cached ProductDetails for revenue reporting through the Singular SDK.
 */
package selling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;
import com.singular.sdk.Singular;
import com.unity3d.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchase state lives in plain instance fields rather than per request, so each entry call
 * overwrites what the previous one set and a later purchase callback sees the values of the most
 * recent call.
 */
public class SellingManager {
    private static SellingManager singleton = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one billing client and one set of purchase fields.
     */
    public static SellingManager getInstance(){
        if (singleton == null)
            singleton = new SellingManager();

        return singleton;
    }

    /**
     * Set by initSelling; used to read resources, launch billing flows and post ISelling callbacks
     * to the UI thread, so it must be set before any other method runs.
     */
    private Activity mActivity;

    //BILLING
    String[] skuList ;
    /**
     * Subscription ids from the subsIds resource; an id's index here is the position written into
     * subscription price strings and the raw index read by subscribe and cancelSubscribe.
     */
    String[] skuSubsList ;
    /**
     * Ids from the premiumIDs resource; subscribePremium indexes it by the choice number and
     * getPremiumItemPosition searches it.
     */
    String[] skuPremiumList ;
    /**
     * The subsIds entries as a list; subscribe only ever buys its first two entries.
     */
    List<String> productIds;
    /**
     * The premiumIDs entries as a list; subscribePremium only ever buys its first entry.
     */
    List<String> premiumIds;

    /**
     * One-time product details keyed by product id, filled by getDetailsForINN and read after a
     * successful consume to report revenue; a missing key only logs, and no revenue is sent.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Subscription details keyed by id, filled by getDetails and read after acknowledging a
     * subscription purchase.
     */
    private Map<String, ProductDetails> productDetailsMapSubscribe = new HashMap<>();
    /**
     * Details for the premiumIDs group, filled by getPremiumDetails and read after acknowledging a
     * premium purchase.
     */
    private Map<String, ProductDetails> productDetailsMapPremium = new HashMap<>();

    /**
     * Built in SetupBillingClient; every query and launch goes through it, so calling those
     * methods before initSelling dereferences null.
     */
    BillingClient billingClient;
    /**
     * Id of the item chosen by the last buyItem call; the key used to find its details for revenue
     * after consuming.
     */
    String productId ="";
    /**
     * Id at the choice index in skuSubsList, set by subscribe; the key into
     * productDetailsMapSubscribe for revenue.
     */
    String productIdSubscribe ="";
    /**
     * Id at the choice index in skuPremiumList, set by subscribePremium; the key into
     * productDetailsMapPremium for revenue.
     */
    String productIdPremium ="";
    /**
     * Written by both buyItem and subscribe, and sent back through itemBuyed or subscribeBuyed; it
     * stays -1 until one of them is called.
     */
    int currentItem = -1;
    /**
     * Offer index within the subscription product, set by buySub and used again to pick the offer
     * whose price is reported as revenue.
     */
    int currentItemSub = -1;
    /**
     * Premium offer index, set by subscribePremium and buySub's premium twin; buyPremium's
     * response reads this field rather than its parameter.
     */
    int currentItemPremium = -1;
    //Params
    private boolean isConsumable = true;
    /**
     * With isConsumable these choose how a purchase is finished: consume when isConsumable is
     * true, otherwise acknowledge and then notify subscribe or premium by whichever flag is true.
     * Each entry method sets all three, so at most one of isSubscribe and isPremium is true.
     */
    private boolean isSubscribe = false;
    private boolean isPremium = false;

    /**
     * Receiver of price strings and purchase results; every call into it comes from a billing
     * response that follows initSelling.
     */
    private ISelling iSelling;
    /**
     * Loads the ids before connecting, because the detail queries started once the connection
     * succeeds read skuList, skuSubsList and skuPremiumList to compute positions.
     */
    public void initSelling(Activity activity,ISelling iselling){
        mActivity = activity;
        iSelling = iselling;

        // The order of sellingIds defines the item positions that buyItem takes and
        // getItemPosition returns.
        skuList = activity.getResources().getStringArray(R.array.sellingIds);
        skuSubsList = mActivity.getResources().getStringArray(R.array.subsIds);
        productIds = new ArrayList<>();
        Collections.addAll(productIds, skuSubsList) ;
        skuPremiumList = mActivity.getResources().getStringArray(R.array.premiumIDs);
        premiumIds = new ArrayList<>();
        Collections.addAll(premiumIds, skuPremiumList);

        SetupBillingClient();
    }
    /**
     * Builds the client with one purchase listener shared by all flows, then starts the
     * connection. On an OK setup it loads details and checks owned subscriptions; the disconnect
     * callback is empty.
     */
    private void SetupBillingClient() {
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   List<Purchase> purchases) {
                        // Only an OK result with a non-null list reaches handlePurchase; cancelled
                        // or failed flows end here without any ISelling call.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            // Each purchase is finished under the current mode flags, so every
                            // purchase in one update is handled the same way.
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both follow-up steps run only after an OK setup; any other code leaves prices
                // unsent and no subscription status reported.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    getDetails();
                    whatIsPurchased();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    /**
     * Looks up one product of the given type and launches the SkuDetails-based flow for it. The
     * loop launches one flow per returned SkuDetails; a failed or empty response launches nothing
     * and tells ISelling nothing.
     */
    public void buy(String itemName, String skuType){
        List<String> skuList = new ArrayList<>();
        skuList.add(itemName);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null){
                            for (SkuDetails skuDetails : skuDetailsList) {
                                //converting SkuDetails object to BillingFlowParams object
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();

                                //On below line we are calling method to launch billing flow.
                                billingClient.launchBillingFlow(mActivity, flowParams).getResponseCode();
                            }
                        }
                    }
                });

    }


    /**
     * Queries the subscription product subsName and launches a flow for its offer at position
     * indx; the token is read by position, so the product needs at least indx+1 subscription
     * offers.
     */
    public void buySub(String subsName, int indx){

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(subsName)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        // Stored before the query so the acknowledge callback can price the revenue report from
        // the same offer that was bought.
        currentItemSub = indx;
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,(billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {

                        for (ProductDetails productDetails : productDetailsList) {

                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    // the offer at the requested index supplies the offer token
                                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(indx).getOfferToken())
                                                    .build()
                                    );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // Launch the billing flow
                            billingClient.launchBillingFlow(mActivity, billingFlowParams);
                        }
                    }
                }
        );
    }

    /**
     * Works like buySub for the premium group, except that the offer token comes from
     * currentItemPremium as read when the response arrives. A second subscribePremium call before
     * that response therefore changes which offer is launched.
     */
    public void buyPremium(String subsName, int indx){

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(subsName)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        // Stores the same value that subscribePremium already stored; the response below reads
        // this field.
        currentItemPremium = indx;
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,(billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {

                        for (ProductDetails productDetails : productDetailsList) {

                            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    ImmutableList.of(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    // the offer at the current premium index supplies the offer token
                                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(currentItemPremium).getOfferToken())
                                                    .build()
                                    );


                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // Launch the billing flow
                            billingClient.launchBillingFlow(mActivity, billingFlowParams);
                        }
                    }
                }
        );
    }

    /**
     * Starts a one-time purchase for the item at position itemPosition in sellingIds. itemPosition
     * must parse as an int inside the array, or parseInt or the array access throws before
     * anything is launched; isCons decides whether the purchase is consumed or only acknowledged.
     */
    public void buyItem(String itemPosition, boolean isCons){

        currentItem = Integer.parseInt(itemPosition);
        productId = skuList[currentItem];
        // With isSubscribe and isPremium both false, a non-consumable item is acknowledged but
        // gets no ISelling notice, since the acknowledge path notifies only subscribe or premium
        // purchases.
        isConsumable = isCons;
        isSubscribe = false;
        isPremium = false;
        buy(productId,BillingClient.SkuType.INAPP);
    }

    /**
     * Maps a subscription choice from 0 to 3 onto two products with two offers each. Choice i buys
     * productIds entry i/2 at offer i%2; for example, 3 buys the second product's offer 1. Any
     * other number still sets the fields but launches nothing.
     */
    public void subscribe(String subsName){

        currentItem = Integer.parseInt(subsName);
        // This key is taken from skuSubsList at the raw choice index, while the product actually
        // bought comes from the table below, and the revenue lookup uses this key.
        productIdSubscribe = skuSubsList[Integer.parseInt(subsName)];
        isConsumable = false;
        isSubscribe = true;
        isPremium = false;

        if(currentItem == 0) {
            buySub(productIds.get(0), 0);
            Log.e("subscribeType","Prva cifra monthly");
        } else if(currentItem == 1) {
            buySub(productIds.get(0), 1);
            Log.e("subscribeType","Prva cifra weekly");
        } else if(currentItem == 2) {
            buySub(productIds.get(1), 0);
            Log.e("subscribeType","Druga cifra monthly");
        } else if(currentItem == 3) {
            buySub(productIds.get(1), 1);
            Log.e("subscribeType","Druga cifra weekly");
        }

    }

    /**
     * Every choice from 0 to 5 buys the first premium product at the offer with the same index;
     * any other number sets the fields but launches nothing.
     */
    public void subscribePremium(String subsName){
        Log.e("subscribe","subscribePremium: " + subsName);

        currentItemPremium = Integer.parseInt(subsName);
        // skuPremiumList must have an entry at the choice index, even though only the first id is
        // bought, or this access throws before any launch.
        productIdPremium = skuPremiumList[Integer.parseInt(subsName)];
        isConsumable = false;
        isSubscribe = false;
        isPremium = true;

        if(currentItemPremium == 0) {
            buyPremium(premiumIds.get(0), 0);
            Log.e("subscribeType","premium-pack-monthly");
        } else if(currentItemPremium == 1) {
            buyPremium(premiumIds.get(0), 1);
            Log.e("subscribeType","premium-pack-monthly-discount50");
        } else if(currentItemPremium == 2) {
            buyPremium(premiumIds.get(0), 2);
            Log.e("subscribeType","premium-pack-monthly-lowprice");
        } else if(currentItemPremium == 3) {
            buyPremium(premiumIds.get(0), 3);
            Log.e("subscribeType","premium-pack-weekly");
        } else if(currentItemPremium == 4) {
            buyPremium(premiumIds.get(0), 4);
            Log.e("subscribeType","premium-pack-weekly");
        } else if(currentItemPremium == 5) {
            buyPremium(premiumIds.get(0), 5);
            Log.e("subscribeType","premium-pack-weekly");
        }
    }

    /**
     * Opens the Play Store subscription-management page for the subscription at the given index in
     * skuSubsList, together with this app's package name; the user acts on that page, and nothing
     * here changes the subscription.
     */
    public void cancelSubscribe(String subsName){
        String url = "https://play.google.com/store/account/subscriptions?sku=" + skuSubsList[Integer.parseInt(subsName)] + "&package=" + mActivity.getApplicationContext().getPackageName();
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //Inapps details
    String allPricesList;
    /**
     * Accumulates one-time prices as segments of formatted price, '*', position and '_'; two items
     * give '<price0>*0_<price1>*1_'. Nothing here resets it, so each response appends to what
     * earlier ones left.
     */
    String allPrices = "";
    /**
     * Queries every sellingIds entry as an in-app product, caches each detail and sends the
     * accumulated string to setPrices. It runs from getDetails' response, not straight after
     * setup.
     */
    public void getDetailsForINN(){
        String[] skuProdList = mActivity.getResources().getStringArray(R.array.sellingIds);
        List<QueryProductDetailsParams.Product> permissibleItems = new ArrayList<>();
        for (String productId : skuProdList) {
            permissibleItems.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(permissibleItems).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult queryProductDetailsResult, List<ProductDetails> details) {
                        int responseCode = queryProductDetailsResult.getResponseCode();
                        if(responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                            // An empty list sends nothing to setPrices.
                            if (!details.isEmpty()) {
                                for (ProductDetails productDetails : details) {
                                    productDetailsMap.put(productDetails.getProductId(), productDetails);
                                    // The position is looked up by id rather than taken from the
                                    // loop counter, so the receiver can pair each price with its
                                    // sellingIds index whatever order the details arrive in.
                                    allPrices += productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + "*" + getItemPosition(productDetails.getProductId()) + "_";
                                }
                                iSelling.setPrices(allPrices);
                            }
                        } else {
                            // Failed or null responses only log; setPrices is not called.
                            Log.e("initSelling","No result code 14");
                        }
                    }
                }
        );
    }
    //Subs details
    String subPrices = "";
    /**
     * Queries every subsIds product, caches its details and sends setSubPrices each product's
     * first-offer price, '$', its second-offer price or -1, '*' and its position. Whatever the
     * outcome, it then starts the one-time and premium queries, so those two run only after this
     * response arrives.
     */
    public void getDetails(){
        String[] skuProdList = mActivity.getResources().getStringArray(R.array.subsIds);
        List<QueryProductDetailsParams.Product> permissibleItems = new ArrayList<>();

        for (String productIdSub : skuProdList) {
            permissibleItems.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIdSub).setProductType(BillingClient.ProductType.SUBS).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(permissibleItems).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult queryProductDetailsResult, List<ProductDetails> details) {
                        int responseCode = queryProductDetailsResult.getResponseCode();

                        if (responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                            if (!details.isEmpty()) {
                                for (ProductDetails productDetails : details) {
                                    productDetailsMapSubscribe.put(productDetails.getProductId(), productDetails);

                                    // first and second offer prices, "-1" when the second offer is missing
                                    subPrices += productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + "$";
                                    // Only this second read is guarded, so each product needs at
                                    // least one offer for the line above to succeed. A product
                                    // with a single offer priced P at position 0 yields 'P$-1*0'.
                                    try {
                                        subPrices += productDetails.getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    } catch (Throwable a) {
                                        subPrices += "-1";
                                    }

                                    // The position comes from getSubItemPosition; the second
                                    // subsIds entry, for example, gives '*1'.
                                    subPrices += "*" + getSubItemPosition(productDetails.getProductId());

                                }

                                iSelling.setSubPrices(subPrices);
                            }
                        }

                        // These calls sit outside the OK branch, so a failed subscription query
                        // still triggers the other two queries.
                        getDetailsForINN();
                        getPremiumDetails();
                    }
                }
        );
    }

    /**
     * Queries the premiumIDs products as subscriptions and appends six fields per product, one for
     * each offer from 0 to 5. A field is the base plan id, '###' and the first-phase formatted
     * price, '_' separates fields, and '-1' marks a missing offer; a product with two offers gives
     * 'planA###P0_planB###P1_-1_-1_-1_-1'.
     */
    public void getPremiumDetails(){
       String[] skuProdList = mActivity.getResources().getStringArray(R.array.premiumIDs);
        List<QueryProductDetailsParams.Product> permissibleItems = new ArrayList<>();

        for (String productIdSub : skuProdList) {
            permissibleItems.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productIdSub).setProductType(BillingClient.ProductType.SUBS).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(permissibleItems).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult queryProductDetailsResult, List<ProductDetails> details) {
                        int responseCode = queryProductDetailsResult.getResponseCode();

                        if (responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                            if (!details.isEmpty()) {
                                for (ProductDetails productDetails : details) {
                                    productDetailsMapPremium.put(productDetails.getProductId(), productDetails);
                                   // Offer 0 is read without a guard, so each premium product
                                   // needs at least one offer for the loop to finish.
                                   premiumPrices += productDetails.getSubscriptionOfferDetails().get(0).getBasePlanId() + "###" + productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + "_";
                                    // Offers 1 to 4 end with '_' in both branches, so a product
                                    // always contributes six fields.
                                    try {
                                        premiumPrices += productDetails.getSubscriptionOfferDetails().get(1).getBasePlanId() + "###" +productDetails.getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + "_";
                                    } catch (Throwable a) {
                                        premiumPrices += "-1" + "_";
                                    }
                                    try {
                                        premiumPrices += productDetails.getSubscriptionOfferDetails().get(2).getBasePlanId() + "###" +productDetails.getSubscriptionOfferDetails().get(2).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + "_";
                                    } catch (Throwable a) {
                                        premiumPrices += "-1" + "_";
                                    }

                                    try {
                                        premiumPrices += productDetails.getSubscriptionOfferDetails().get(3).getBasePlanId() + "###" +productDetails.getSubscriptionOfferDetails().get(3).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + "_";
                                    } catch (Throwable a) {
                                        premiumPrices += "-1" + "_";
                                    }

                                    try {
                                        premiumPrices += productDetails.getSubscriptionOfferDetails().get(4).getBasePlanId() + "###" +productDetails.getSubscriptionOfferDetails().get(4).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + "_";
                                    } catch (Throwable a) {
                                        premiumPrices += "-1" + "_";
                                    }

                                    // The last field ends without '_' in both branches, so the
                                    // string ends right after the sixth field.
                                    try {
                                        premiumPrices += productDetails.getSubscriptionOfferDetails().get(5).getBasePlanId() + "###" +productDetails.getSubscriptionOfferDetails().get(5).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    } catch (Throwable a) {
                                        premiumPrices += "-1";
                                    }

                                }

                                // Sent once after all products are appended; a failed or empty
                                // response sends nothing.
                                iSelling.setPremiumPrices(premiumPrices);
                            }
                        }
                    }
                }
        );
    }

  /**
   * Premium price accumulator, appended to by getPremiumDetails and not reset there.
   */
  String premiumPrices = "";

    /**
     * Linear search of sellingIds by exact match; an id that is not found yields 0, the same value
     * as the first entry.
     */
    public int getItemPosition(String sku){

        for (int i = 0 ; i < skuList.length; i++)
        {
            if(skuList[i].equals(sku)){

                return i;
            }
        }
        return 0;
    }
    /**
     * Same search over subsIds; a miss also yields 0.
     */
    public int getSubItemPosition(String sku){

        for (int i = 0 ; i < skuSubsList.length; i++)
        {
            if(skuSubsList[i].equals(sku)){
                return i;
            }
        }
        return 0;
    }
    /**
     * Same search over premiumIDs; a miss yields 0.
     */
    public int getPremiumItemPosition(String sku){
        for (int i = 0 ; i < skuPremiumList.length; i++)
        {
            if(skuPremiumList[i].equals(sku)){
                return i;
            }
        }
        return 0;
    }
    /**
     * PENDING and other non-purchased states return here with no consume, acknowledge or ISelling
     * call.
     */
    private void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // Decided by the flag of the most recent entry call, not by the purchase's own product
        // type.
        if(isConsumable){
            consumePurchase(purchase);
        } else {
            acknowledgePurchase(purchase);
        }
    }

    /**
     * Consumes the purchase token; on success it calls itemBuyed on the UI thread with currentItem
     * and then reports revenue from the cached one-time details.
     */
    void consumePurchase(Purchase purchase) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // itemBuyed runs before the revenue report, and any Throwable from the
                            // report is swallowed, so reporting problems never reach the caller.
                            iSelling.itemBuyed(currentItem + "");
                            try {
                                if (productDetailsMap.containsKey(productId)) {
                                    ProductDetails productDetails = productDetailsMap.get(productId);
                                    // Submit in-app product report using Singular SDK
                                    String currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    String productName = productDetails.getName();
                                    // Price micros are divided by 1,000,000; 990000 micros, for
                                    // example, reports 0.99 in the product's currency code.
                                    Singular.revenue(currencyCode
                                            , productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0
                                            , purchase
                                    );
                                    Log.e("SingularBilling", "Poslat info za: " + productName);
                                } else {
                                    Log.e("SingularBilling", "ProductDetails nije pronađen za: " + currentItem);
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    });

                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }
    /**
     * Acknowledges a purchased token that is not yet acknowledged, then notifies subscribeBuyed or
     * premiumBuyed according to the mode flags. An already acknowledged purchase, or a
     * non-consumable item with both flags false, gets no ISelling call.
     */
    void acknowledgePurchase(Purchase purchase) {

        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()){

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK) {

                            // isSubscribe is checked first; no entry method sets it and isPremium
                            // together.
                            if(isSubscribe){

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends currentItem, the choice number given to subscribe
                                        // (0 to 3), not the offer index.
                                        iSelling.subscribeBuyed(currentItem + "");
                                        try {
                                            if (productDetailsMapSubscribe.containsKey(productIdSubscribe)) {
                                                ProductDetails productDetails = productDetailsMapSubscribe.get(productIdSubscribe);
                                                // Submit subscription report using Singular SDK
                                                String currencyCode = productDetails.getSubscriptionOfferDetails().get(currentItemSub).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                                String productName = productDetails.getName();
                                                // Revenue uses the offer at currentItemSub in the
                                                // cached details, taking its first pricing phase's
                                                // micros divided by 1,000,000; the first argument
                                                // names the event as a subscription.
                                                Singular.customRevenue("sng_subscribe",currencyCode
                                                        , productDetails.getSubscriptionOfferDetails().get(currentItemSub).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0
                                                        , purchase
                                                );
                                                Log.e("SingularBilling", "Poslat info za: " + productName);
                                            } else {
                                                Log.e("SingularBilling", "ProductDetails nije pronađen za: " + currentItem);
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                });

                            } else if(isPremium){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends the premium choice number, which is also the offer
                                        // index bought.
                                        iSelling.premiumBuyed(currentItemPremium + "");
                                        try {
                                            if (productDetailsMapPremium.containsKey(productIdPremium)) {
                                                ProductDetails productDetails = productDetailsMapPremium.get(productIdPremium);
                                                // Submit subscription report using Singular SDK
                                                String currencyCode = productDetails.getSubscriptionOfferDetails().get(currentItemPremium).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                                String productName = productDetails.getName();
                                                Singular.customRevenue("sng_subscribe",currencyCode
                                                        , productDetails.getSubscriptionOfferDetails().get(currentItemPremium).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000.0
                                                        , purchase
                                                );
                                                Log.e("SingularBilling", "Poslat info za: " + productName);
                                            } else {
                                                Log.e("SingularBilling", "ProductDetails nije pronađen za: " + currentItem);
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                });
                                Log.e("whatsubtype","premium");
                            }

                        }
                    }
                });
            }
        }
    }

    //SUBSCRIBE DETECTOR

    void whatIsPurchased(){

       // Each query sits in its own try, so an exception thrown while starting the first query
       // does not stop the second.
       try{
           billingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP, new PurchaseHistoryResponseListener() {
               @Override
               public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
               }
           });
       } catch (Exception e){
           Log.e("SellingManager","onPurchaseHistoryResponse: ");
       }

        try{
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                            // Any owned subscription counts, including premiumIDs products,
                            // because both groups are queried as SUBS type; subscribed always
                            // receives '0', whichever product is owned.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                if (list.size() > 0){
                                    //has active subscriptions
                                    iSelling.subscribed("0");
                                } else {
                                    iSelling.deactivateSub("");
                                }
                            } else {
                                // A failed query is reported the same way as having no
                                // subscription.
                                iSelling.deactivateSub("");
                            }
                        }
                    }
            );
        } catch (Exception e){
            Log.e("SellingManager","onPurchaseHistoryResponse: ");
        }

    }

}
