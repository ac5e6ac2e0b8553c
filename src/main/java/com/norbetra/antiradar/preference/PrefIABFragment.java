/*
 * Drives the premium-upgrade screen for a single in-app product. When
 * AppPreferences.isRussianSpeedcamsEnabled() is true, billing is skipped and the premium state is
 * shown. Otherwise onCreate shows a progress bar and connects IapBilling; on success it queries
 * existing purchases and then the product details. A found or completed purchase is saved through
 * GooglePurchaseFlow and switches the view to the premium state. Product details put the price on
 * the purchase button. Every view change is posted through BackgroundExecutor inside a try block,
 * with null checks on views that onViewCreated assigns, because billing starts in onCreate and its
 * callbacks can arrive before the views exist.
 */
package com.norbetra.antiradar.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.billing.BillingConnector;
import com.norbetra.antiradar.util.billing.IapBilling;
import com.norbetra.antiradar.util.billing.ProductInfo;
import com.norbetra.antiradar.util.billing.ProductQueryListener;
import com.norbetra.antiradar.util.billing.PurchaseInfo;
import com.norbetra.antiradar.util.billing.PurchaseQueryListener;
import com.norbetra.antiradar.util.billing.PurchaseStartListener;
import com.norbetra.antiradar.util.billing.internal.google.GooglePurchaseFlow;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class PrefIABFragment extends BaseLayoutFragment implements BackPressHandler {

    /**
     * The view fields stay null until onViewCreated assigns them, which is why the posted UI
     * runnables check them before use.
     */
    private TextView limitedVersionText;
    private TextView premiumTitle;
    private TextView premiumDescription;
    private Button purchaseButton;
    private Button restoreButton;
    private ProgressBar progressBar;
    /**
     * Set to true by restorePurchases and to false by a purchase click. It decides whether a
     * purchase query that finds nothing shows a dialog.
     */
    private boolean restoring;
    /**
     * Set in onCreate and read later in onViewCreated to pick the premium layout without going
     * through billing.
     */
    private boolean skipBilling;

    /**
     * A single listener instance, handed to IapBilling.purchase on each purchase-button click.
     */
    private BillingConnector purchaseListener = new BillingConnector() {
        @Override
        public void onPurchaseSuccess(PurchaseInfo purchase) {
            // A successful purchase takes the same path as a purchase found by queryPurchases.
            handlePurchase(purchase);
        }

        @Override
        public void onPurchaseCancel() {
            Toast.makeText(getActivity(), "Purchase is cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPurchaseFail() {
        }

        @Override
        public void onPurchaseOwned() {
            Toast.makeText(getActivity(), "You have already owned the product", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shared by purchase success and purchase-query success. A null purchase is ignored. Otherwise
     * the product id, order id and purchase time are saved before the screen switches to the
     * premium state.
     */
    private void handlePurchase(final PurchaseInfo purchase) {
        if (purchase == null) {
            return;
        }
        GooglePurchaseFlow.savePurchaseAndRefresh(this.getActivity(), purchase.getProductId(), purchase.getOrderId(), purchase.getPurchaseTime());
        this.setPremium(true);
    }

    /**
     * Undoes showProgress: both buttons return and the progress bar is removed.
     */
    private void showButtons() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (restoreButton != null)
                        UIHelper.show(restoreButton);
                    if (purchaseButton != null)
                        UIHelper.show(purchaseButton);
                    if (progressBar != null)
                        UIHelper.setGone(progressBar);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Every outcome calls showButtons first, so the progress bar shown by startPurchaseService is
     * always cleared. Only success goes on to update the price label.
     */
    private void queryProduct() {
        IapBilling.queryProduct("com.norbetra.antiradar.russiaspeedcams", new ProductQueryListener() {
            @Override
            public void onSuccess(ProductInfo details) {
                showButtons();
                showProductPrice(details);
            }

            @Override
            public void onNotFound() {
                showButtons();
                UIHelper.showMessageDialog(getActivity(), 0, "Product not found");
            }

            @Override
            public void onFail(Exception error) {
                showButtons();
                UIHelper.showMessageDialog(getActivity(), 0, "Error query products: " + error.getMessage());
            }
        });
    }

    /**
     * Runs both right after a successful connection and on each restore request. It queries the
     * same product id that queryProduct uses.
     */
    private void queryPurchases() {
        IapBilling.queryPurchase("com.norbetra.antiradar.russiaspeedcams", new PurchaseQueryListener() {
            @Override
            public void onFound(PurchaseInfo purchase) {
                handlePurchase(purchase);
            }

            @Override
            public void onNotFound() {
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // On the automatic query after connecting, restoring is false, so a
                            // missing purchase stays silent. Only a user-requested restore shows
                            // the restore explanation.
                            if (restoring)
                                UIHelper.showMessageDialog(getActivity(), R.string.iap_restore_desc, "");
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception error) {
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UIHelper.showMessageDialog(getActivity(), 0, "Error query purchases: " + error.getMessage());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Changes only the limited-version text and leaves the buttons as showButtons or showProgress
     * set them.
     */
    private void showLimitedVersion(){
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    limitedVersionText.setText(getResources().getText(R.string.iap_limited_version));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A null product is ignored, and a null price leaves the button label unchanged. For example,
     * a price of "2.99" makes the label the iap_purchase string followed by " 2.99".
     */
    private void showProductPrice(final ProductInfo product) {
        if (product == null) {
            return;
        }

        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UIHelper.show(restoreButton);
                    if (product.getPrice() != null && getActivity() != null)
                        purchaseButton.setText(getActivity().getText(R.string.iap_purchase) + " " + product.getPrice());
                } catch (Exception e) {
                   // Unlike the other posted runnables, this one reports the exception to the user
                   // as a long toast.
                   Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Hides both buttons while a billing request is pending, so neither can be pressed before the
     * connection and queries finish.
     */
    private void showProgress() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (restoreButton != null)
                        UIHelper.setGone(restoreButton);
                    if (purchaseButton != null)
                        UIHelper.setGone(purchaseButton);
                    if (progressBar != null)
                        UIHelper.show(progressBar);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Hides the limited text, the description and both buttons, and retitles the screen. The
     * progress bar is not touched here.
     */
    private void showPremiumPurchased(){
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (limitedVersionText != null)
                        UIHelper.setGone(limitedVersionText);
                    if (premiumDescription != null)
                        UIHelper.setGone(premiumDescription);
                    if (purchaseButton != null)
                        UIHelper.setGone(purchaseButton);
                    if (restoreButton != null)
                        UIHelper.setGone(restoreButton);
                    if (premiumTitle != null)
                        premiumTitle.setText(getResources().getText(R.string.iap_premium_purchased));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Order matters: the progress view is posted first, then the connection starts. queryPurchases
     * runs before queryProduct, and the product callbacks are what bring the buttons back.
     */
    private void startPurchaseService() {
        showProgress();
        IapBilling.connect(getActivity(), new PurchaseStartListener() {
            @Override
            public void onSuccess() {
                queryPurchases();
                queryProduct();
            }

            @Override
            public void onFail(Exception error) {
                // showButtons removes the progress bar. The runnable posted after it then hides
                // both buttons again, so the screen ends with no progress bar and no purchase
                // controls.
                showButtons();
                UIHelper.showMessageDialog(getActivity(), 0, "Sorry. Purchase in that area is not supported");
                UIHelper.showMessageDialog(getActivity(), 0, "Error start purchase service: " + error.getMessage());
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (restoreButton != null)
                                UIHelper.setGone(restoreButton);
                            if (purchaseButton != null)
                                UIHelper.setGone(purchaseButton);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onNotSupported() {
                // Same end state as onFail: no progress bar, no buttons, plus the
                // unsupported-region dialog.
                showButtons();
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UIHelper.showMessageDialog(getActivity(), 0, "Sorry. Purchase in that area is not supported");
                            if (restoreButton != null)
                                UIHelper.setGone(restoreButton);
                            if (purchaseButton != null)
                                UIHelper.setGone(purchaseButton);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * true shows the purchased state; false shows the limited-version text.
     */
    public void setPremium(boolean b) {
        if (b)
            showPremiumPurchased();
        else
            showLimitedVersion();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // When the flag is set, no billing connection is made during this fragment's life unless
        // onResume later finds test mode on.
        if (AppPreferences.isRussianSpeedcamsEnabled()) {
            this.skipBilling = true;
            return;
        }

        this.startPurchaseService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The IapBilling cache is cleared when the fragment is destroyed, so the next screen
        // instance queries afresh.
        IapBilling.clearCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Test mode is switched off before reconnecting, so each time test mode is turned on, only
        // one onResume restarts the billing flow.
        if (IapBilling.isTestMode()) {
            IapBilling.setTestMode(false);
            this.startPurchaseService();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.limitedVersionText = (TextView) view.findViewById(R.id.iap_limited_version);
        this.premiumTitle = (TextView) view.findViewById(R.id.iap_premium_title);
        this.premiumDescription = (TextView) view.findViewById(R.id.iap_premium_description);
        this.progressBar = (ProgressBar) view.findViewById(R.id.fetch_product_progress);
        // With billing skipped, no query callback will ever hide the progress bar, so it is hidden
        // here.
        if (AppPreferences.isRussianSpeedcamsEnabled()) {
            UIHelper.setGone(progressBar);
        }

        this.purchaseButton = (Button) view.findViewById(R.id.button_purchase);
        this.purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears a flag left over from an earlier restore, so a later purchase query that
                // finds nothing does not show the restore dialog.
                restoring = false;
                IapBilling.purchase(purchaseListener);
            }
        });

        this.restoreButton = (Button) view.findViewById(R.id.button_restore);
        this.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });
        // Returns early so the setPremium(false) call below does not overwrite the premium state.
        if (this.skipBilling) {
            this.setPremium(true);
            return;
        }
        this.setPremium(false);
    }

    /**
     * The flag must be set before the query starts so that onNotFound sees it and shows the
     * restore explanation.
     */
    public void restorePurchases() {
        restoring = true;
        queryPurchases();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_iab_product;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
