/*
 * Looks up Google Play in-app product details through IabHelper and keeps them in a static
 * synchronized map shared by all instances. queryProducts and queryProduct try the cache first and
 * call the listener at once when every requested SKU is cached. Otherwise they start IabHelper
 * setup and query asynchronously. queryProductsSync does the same on a new thread and uses the
 * blocking queryInventory in batches of ten. Found details are cached and passed to the listener;
 * setup or query failures show a toast with code "01" or "04" and pass null.
 */
package com.bradanix.xdsdk;

import android.app.Activity;
import android.util.Log;

import com.bradanix.billing.IabException;
import com.bradanix.billing.IabHelper;
import com.bradanix.billing.IabResult;
import com.bradanix.billing.Inventory;
import com.bradanix.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductQuery {

	/**
	 * Built in the constructor with the key from CometUtility.getIABPubkey and disposed when a
	 * query ends, so each instance serves one query.
	 */
	private IabHelper mIabHelper;
	private Activity mContext;
	
	// 缓存商品
	private static Map<String, SkuDetails> mSkuDetails = Collections.synchronizedMap(new HashMap<String, SkuDetails>());
	
	/**
	 * Gets the details found, which may be fewer than requested because unknown SKUs are skipped,
	 * or null on failure.
	 */
	public interface ProductQueryListener {
		void onQuery(List<SkuDetails> details);
	}
	
	public ProductQuery(Activity context) {
		mIabHelper = new IabHelper(context, CometUtility.getIABPubkey(context));
		mContext = context;
	}
	
	/**
	 * Returns at once, because the work runs on a new thread. On a cache miss querySync removes
	 * the entries from products as it goes, so the caller's list must be mutable and ends empty.
	 */
	public static void queryProductsSync(final Activity context,final List<String> products,final ProductQueryListener listener){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ProductQuery querier = new ProductQuery(context);
				List<SkuDetails> ret = querier.queryInCache(products);
				if (ret != null) {
					listener.onQuery(ret);
				} else {
					querier.querySync(products, listener);
				}
			}
		}).start();
		
	}
	
	/**
	 * On a cache hit the listener runs on the caller's thread before this returns; otherwise it is
	 * called later from IabHelper's callbacks.
	 */
	public static void queryProducts(Activity context, List<String> products, ProductQueryListener listener) {
		ProductQuery querier = new ProductQuery(context);
		List<SkuDetails> ret = querier.queryInCache(products);
		if (ret != null) {
			listener.onQuery(ret);
		} else {
			querier.query(products, listener);
		}
	}
	
	public static void queryProduct(Activity context, String productID, ProductQueryListener listener) {
		List<String> list = new ArrayList<String>(); 
		list.add(productID);
		queryProducts(context, list, listener);
	}
	
	private void query(final List<String> products, final ProductQueryListener listener) {
		//启动辅助类，连接谷歌服务器
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {
					//成功，查询本地商品信息
					Log.d("SDK", "Setup successful. Querying inventory.");
					//查询商品详细信息
					mIabHelper.queryInventoryAsync(true, products, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							// The helper is disposed before the listener is told, on both the
							// failure and the success path.
							if (result.isFailure()) {
								Log.d("SDK", "Query inventory failed: " + result);
								showFail("04");
								mIabHelper.dispose();
								listener.onQuery(null);
							} else {
								Log.d("SDK", "Query inventory success.");
								List<SkuDetails> ret = new ArrayList<SkuDetails>();
								// Details are returned in request order and SKUs without details
								// are skipped; for example, asking for [a, b] when only a exists
								// gives [a].
								for (String sku : products) {
									SkuDetails skuDetail = inventory.getSkuDetails(sku);
									if (skuDetail != null){
										Log.d("SDK", "Get sku details: " + skuDetail);
										//缓存到内存中
										mSkuDetails.put(sku, skuDetail);
										ret.add(skuDetail);
									}										
								}
								mIabHelper.dispose();
								listener.onQuery(ret);
							}
						}
					});
				} else {
					Log.d("SDK", "Problem setting up in-app billing: " + result);
					//连接谷歌服务失败
					showFail("01");
					mIabHelper.dispose();
					listener.onQuery(null);
				}
			}
		});
	}
	
	private void querySync(final List<String> products, final ProductQueryListener listener) {
		//启动辅助类，连接谷歌服务器
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {
					//成功，查询本地商品信息
					Log.d("SDK", "Setup successful. Querying inventory.");
					List<SkuDetails> ret = new ArrayList<SkuDetails>();
					// Each pass moves up to 10 SKUs from products into qList, so 23 SKUs are
					// queried as 10, 10 and 3.
					while(!products.isEmpty()){
						List<String> qList = new ArrayList<String>();
						for(int i=0;i<10;i++){
							qList.add(products.get(0));
							products.remove(0);
							if(products.isEmpty())break;
						}
						//查询商品详细信息
						try {
							// Blocking call; it throws IabException if the query fails.
							Inventory inventory = mIabHelper.queryInventory(true, qList);
							Log.d("SDK", "Query inventory success."+qList.toString());
							for (String sku : qList) {
								SkuDetails skuDetail = inventory.getSkuDetails(sku);
								if (skuDetail != null){
									Log.d("SDK", "Get sku details: " + skuDetail);
									//缓存到内存中
									mSkuDetails.put(sku, skuDetail);
									ret.add(skuDetail);
								}										
							}
						} catch (IabException e) {
							// The first failing batch ends the whole query: earlier batches stay
							// cached, but the listener gets null.
							e.printStackTrace();
							Log.d("SDK", "Query inventory failed: " + e.getLocalizedMessage());
							showFail("04");
							mIabHelper.dispose();
							listener.onQuery(null);
							return;
						}
						
					}
					
					mIabHelper.dispose();
					listener.onQuery(ret);				
					
				} else {
					Log.d("SDK", "Problem setting up in-app billing: " + result);
					//连接谷歌服务失败
					showFail("01");
					mIabHelper.dispose();
					listener.onQuery(null);
				}
			}
		});
	}
	
	//显示连接失败
	private void showFail(String code) {
		// The ERROR_INFO string is used as a format with the code as its one argument; "01" marks
		// a failed setup and "04" a failed inventory query.
		String info = mContext.getResources().getString(
				XDHelper.getIdentifier(mContext, "ERROR_INFO", "string"));
		XDHelper.showToast(mContext, String.format(info, code));
	}

	/**
	 * All or nothing: returns the cached details in request order only when every SKU is cached,
	 * otherwise null. An empty request gives an empty list, which callers treat as a cache hit.
	 */
	private List<SkuDetails> queryInCache(List<String> products) {
		List<SkuDetails> ret = new ArrayList<SkuDetails>();
		for (String k : products) {
			SkuDetails sku = mSkuDetails.get(k);
			if (sku == null) {
				ret = null;
				break;
			} else
				ret.add(sku);
		}
		return ret;
	}
	
}
