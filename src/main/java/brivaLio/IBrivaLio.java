/*
 * Callback contract for item, subscription, refund, price and ad-removal events, keyed by product
 * strings.
 */
package brivaLio;

public interface IBrivaLio {

    public void Refund(String sku);
    public void itemBuyed(String sku);

    public void subscribeBuyed(String sku);
    public void subscribed(String sub);

    public void setPrices(String item);

    public void noAdsBuyed(boolean noAds);

}
