/*
 * Binds each shop from a list into a reusable card row for a ListView: banner, logo, up to three
 * recent product photos, counters, an optional raffle countdown, up to two addresses with an
 * expand link, a button that opens the shop and a subscribe toggle. The adapter's getView reuses
 * recycled rows through a ViewHolder kept as a keyed tag, and stores small per-row state objects
 * (raffle timer, address info, subscribe views) as further view tags so click listeners and async
 * callbacks reach the right views without capturing loop variables. Subscribing runs a
 * SubscribeTask that calls HttpHelper off the UI thread and then updates both the row and the
 * shared list entry. The raffle countdown ticks once per second by reposting a Runnable and writes
 * the remaining time back into the list, so a rebound row resumes from the elapsed value.
 */
package ru.taltalio.altair.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.db.model.Shop;
import ru.taltalio.altair.db.model.ShopAddresses;
import ru.taltalio.altair.db.model.Shops;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.ui.activities.AllShopsActivity;
import ru.taltalio.altair.ui.activities.RaffleActivity;
import ru.taltalio.altair.ui.activities.ShopActivity;

/**
 * Rows come from serviceList by position; the adapter exposes no item objects or stable ids, so it
 * only drives getCount and getView.
 */
public class ShopsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load resources and start activities; the subscribe click casts it to
     * AllShopsActivity when no user is logged in, so that path needs this context to be that
     * activity.
     */
    private Context           mContext;
    /**
     * Shared with every RaffleViewInfo and SubscribeTask, which write countdown values and
     * subscriber counts straight into these entries.
     */
    private ArrayList<Shops> serviceList;

    /**
     * Overwritten on every getView call, so it holds whichever row was bound last; listeners
     * therefore read their shop from view tags instead of from this field.
     */
    private Shops shop;

    public ShopsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Caches the row's child views, found once per inflated row and reused when the row is
     * recycled; image-loading callbacks also get it back through the image view's plain tag.
     */
    static class ViewHolder {
        public TextView             title;
        public FrameLayout layoutTopBanner;
        public ImageView            banner;
        public ProgressBar progressTopBanner;
        public TextView             subscribersLabel;
        public FrameLayout layoutShopLogo;
        public ImageView            logo;
        public ProgressBar progressShopLogo;
        public TextView             subscribersCount;
        public TextView             feedbackCountGood;
        public TextView             feedbackCountNeutral;
        public TextView             feedbackCountBad;

        public RelativeLayout       layoutRaffle;
        public TextView             raffleEndTime;
        public ImageView            raffleInfo;

        public TextView             addr;

        LinearLayout layoutLastProductPhotos;
        public        FrameLayout        layoutLastProduct0;
        public ImageView            photoLastProduct0;
        public ProgressBar progressLastProduct0;
        public        FrameLayout        layoutLastProduct1;
        public ImageView            photoLastProduct1;
        public ProgressBar progressLastProduct1;
        public        FrameLayout        layoutLastProduct2;
        public ImageView            photoLastProduct2;
        public ProgressBar progressLastProduct2;


        /**
         * Holds the same three product image views as photoLastProduct0..2, in that order.
         */
        public ArrayList<ImageView> lastProductPhotos = new ArrayList<>();

        public TextView             description;

        public LinearLayout shopAddresses;
        public ImageView            shopAddressesBottomDivider;
        public TextView             shopAddressesExpand;
        public TextView             addressesExpandCount;
        public TextView             addressesExpandEnding;

        public RelativeLayout       buttonGotoShop;

        public RelativeLayout       buttonSubscribe;
        public ImageView            iconSubscribe;
        public TextView             textSubscribeTop;
        public TextView             textSubscribeBottom;
    }

    /**
     * The only shown place that sets serviceList; an adapter built with the bare constructor has a
     * null list and getCount would throw a NullPointerException.
     */
    public static ShopsAdapter createServicesListAdapter(ArrayList<Shops> servList, Context context) {
        ShopsAdapter adapter = new ShopsAdapter(context);
        adapter.serviceList = servList;
        return adapter;
    }

    @Override
    public int getCount() {
        // Row count comes straight from the list, so adding or removing shops needs
        // notifyDataSetChanged on this adapter to take effect.
        return serviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so nothing can fetch a shop through the adapter; shops
        // are reached through serviceList and view tags instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which is fine as long as the list does not ask for stable ids.
        return 0;
    }

    /**
     * Fills one row in a fixed order: images, counters, raffle, product photos, description,
     * addresses, the shop button and the subscribe button; each section resets the visibility it
     * may have changed on an earlier binding, because the row may be recycled from another shop.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        View rowView = convertView;
        // A null convertView means there is no recycled row, so a new one is inflated and all
        // child views are looked up once into a fresh holder.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_shop, null);

            holder = new ViewHolder();

            // configure view holder
            holder.title = (TextView) rowView.findViewById(R.id.textViewShopTitle);
            holder.layoutTopBanner = (FrameLayout) rowView.findViewById(R.id.layoutTopBanner);
            holder.banner = (ImageView) rowView.findViewById(R.id.imageViewBanner);
            holder.progressTopBanner = (ProgressBar) rowView.findViewById(R.id.progressTopBanner);
            holder.subscribersLabel = (TextView) rowView.findViewById(R.id.textView65);
            holder.layoutShopLogo = (FrameLayout) rowView.findViewById(R.id.layoutShopLogo);
            holder.logo = (ImageView) rowView.findViewById(R.id.imageViewShopLogo);
            holder.progressShopLogo = (ProgressBar) rowView.findViewById(R.id.progressShopLogo);
            holder.subscribersCount = (TextView) rowView.findViewById(R.id.subscribersCount);
            holder.feedbackCountGood = (TextView) rowView.findViewById(R.id.textViewShopFeedbackGood);
            holder.feedbackCountNeutral = (TextView) rowView.findViewById(R.id.textViewShopFeedbackNeutral);
            holder.feedbackCountBad = (TextView) rowView.findViewById(R.id.textViewShopFeedbackBad);
            holder.layoutRaffle = (RelativeLayout) rowView.findViewById(R.id.layoutRaffle);
            holder.raffleEndTime = (TextView) rowView.findViewById(R.id.textViewShopRaffleTime);
            holder.raffleInfo = (ImageView) rowView.findViewById(R.id.imageViewShopRaffleInfo);

            holder.layoutLastProductPhotos = (LinearLayout) rowView.findViewById(R.id.layoutLastProductPhotos);
            holder.layoutLastProduct0 = (FrameLayout) rowView.findViewById(R.id.layoutLastProduct0);
            holder.photoLastProduct0 = (ImageView) rowView.findViewById(R.id.imageViewLastProduct0);
            holder.progressLastProduct0 = (ProgressBar) rowView.findViewById(R.id.progressLastProduct0);
            holder.layoutLastProduct1 = (FrameLayout) rowView.findViewById(R.id.layoutLastProduct1);
            holder.photoLastProduct1 = (ImageView) rowView.findViewById(R.id.imageViewLastProduct1);
            holder.progressLastProduct1 = (ProgressBar) rowView.findViewById(R.id.progressLastProduct1);
            holder.layoutLastProduct2 = (FrameLayout) rowView.findViewById(R.id.layoutLastProduct2);
            holder.photoLastProduct2 = (ImageView) rowView.findViewById(R.id.imageViewLastProduct2);
            holder.progressLastProduct2 = (ProgressBar) rowView.findViewById(R.id.progressLastProduct2);
            holder.lastProductPhotos.add((ImageView) rowView.findViewById(R.id.imageViewLastProduct0));
            holder.lastProductPhotos.add((ImageView) rowView.findViewById(R.id.imageViewLastProduct1));
            holder.lastProductPhotos.add((ImageView) rowView.findViewById(R.id.imageViewLastProduct2));

            holder.description = (TextView) rowView.findViewById(R.id.textViewShopDescription);
            holder.shopAddresses = (LinearLayout) rowView.findViewById(R.id.layoutAddresses);
            holder.shopAddressesBottomDivider = (ImageView) rowView.findViewById(R.id.imageViewAddressesBottomDivider);
            holder.shopAddressesExpand = (TextView) rowView.findViewById(R.id.textViewAddressesExpand);
            holder.addressesExpandCount = (TextView) rowView.findViewById(R.id.textViewAddressesExpandCount);
            holder.addressesExpandEnding = (TextView) rowView.findViewById(R.id.textViewAddressesExpandEnding);

            holder.buttonGotoShop = (RelativeLayout) rowView.findViewById(R.id.relativeLayoutGotoShop);

            holder.buttonSubscribe = (RelativeLayout) rowView.findViewById(R.id.relativeLayoutSubscribe);
            holder.iconSubscribe = (ImageView) rowView.findViewById(R.id.imageViewIconSubscribe);
            holder.textSubscribeTop = (TextView) rowView.findViewById(R.id.textViewSubscribeTop);
            holder.textSubscribeBottom = (TextView) rowView.findViewById(R.id.textViewSubscribeBottom);

            // Stored under a keyed tag so the row's plain tag stays free; image views use their
            // own plain tag for the holder.
            rowView.setTag(R.id.tagViewHolder, holder);
        }
        else {
            // A recycled row already carries its holder from the branch above, so no findViewById
            // lookups are repeated.
            holder = (ViewHolder) rowView.getTag(R.id.tagViewHolder);
        }

        // The element type is already Shops, so the cast changes nothing; the value also goes into
        // the shop field described above.
        shop = (Shops) serviceList.get(position);

        // Options for the logo and product photos: resetViewBeforeLoading clears an image left by
        // the recycled row, RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888,
        // IN_SAMPLE_POWER_OF_2 decodes at a size reduced by powers of two, and the Handler created
        // here on the UI thread delivers the listener callbacks.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // Same settings as options, kept separate for the banner.
        DisplayImageOptions optionsBanner = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        //
        // Banner
        //
        holder.layoutTopBanner.setVisibility(View.GONE);
        // The string "false" marks a shop with no banner; the layout was hidden just above, so it
        // stays hidden in that case and shows otherwise, a rule that needs banner to be non-null.
        if (!shop.banner.equals("false")) {
            holder.layoutTopBanner.setVisibility(View.VISIBLE);
            holder.banner.setVisibility(View.VISIBLE);
            holder.progressTopBanner.setVisibility(View.VISIBLE);

            // The holder goes into the plain tag so the anonymous listener can find the progress
            // bar and layout of whichever row the loader reports on, instead of capturing this
            // call's holder.
            holder.banner.setTag(holder);
            ImageLoader.getInstance().displayImage(shop.banner, holder.banner, optionsBanner,
                                                   new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load hides the whole banner frame, not just the spinner, so the row
                    // does not keep an empty gap.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.progressTopBanner.setVisibility(View.GONE);
                    holder.layoutTopBanner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.progressTopBanner.setVisibility(View.GONE);

                    // Scale the banner to the view width, keeping the aspect ratio
                    int width = view.getWidth();
                    int loadedImageHeight = loadedImage.getHeight();
                    int loadedImageWidth = loadedImage.getWidth();
                    // Height keeps the bitmap's aspect ratio at the view's width: a 1440x480
                    // bitmap in a 720 px wide view gives 720 / 1440 * 480 = 240; the 1.0 factor
                    // makes the division floating point, since integer division would give 0 here.
                    int height = (int) (width * 1.0 / loadedImageWidth * loadedImageHeight);

                    // Before the view is laid out its width is 0, giving a height of 0, and
                    // createScaledBitmap rejects zero sizes; in that case the loader's own bitmap
                    // stays on screen.
                    if ((width > 0) && (height > 0)) {
                        Bitmap cut = Bitmap.createScaledBitmap(loadedImage, width, height, false);
                        ((ImageView) view).setImageBitmap(cut);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.progressTopBanner.setVisibility(View.GONE);
                }
            });
            holder.banner.setVisibility(View.VISIBLE);
        }

        // The logo frame is made visible again on every binding because a failed load on a
        // recycled row may have hidden it.
        holder.layoutShopLogo.setVisibility(View.VISIBLE);
        holder.logo.setVisibility(View.VISIBLE);
        holder.progressShopLogo.setVisibility(View.VISIBLE);
        // Same plain-tag holder lookup as the banner, used by this listener's callbacks.
        holder.logo.setTag(holder);
        ImageLoader.getInstance().displayImage(shop.logo, holder.logo, options,
                                               new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.progressShopLogo.setVisibility(View.GONE);
                // As with the banner, a failed logo load removes the whole logo frame from the
                // row.
                holder.layoutShopLogo.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.progressShopLogo.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.progressShopLogo.setVisibility(View.GONE);
            }
        });

        holder.title.setText(shop.title);
        holder.subscribersCount.setText(String.valueOf(shop.subscribers));
        // Good and bad counts carry an explicit + and - sign; the neutral count is shown as a bare
        // number.
        holder.feedbackCountGood.setText("+" + shop.feedbackCountGood);
        holder.feedbackCountNeutral.setText("" + shop.feedbackCountNeutral);
        holder.feedbackCountBad.setText("-" + shop.feedbackCountBad);

        // A positive endTime marks an active raffle; the countdown decrements the list entry's
        // endTime, so once it reaches zero later bindings take the else branch and hide the
        // raffle.
        if (shop.raffle.endTime > 0) {
            holder.layoutRaffle.setVisibility(View.VISIBLE);
            // Timer state lives on the raffle layout's keyed tag, so a recycled row finds the
            // countdown it was already running.
            RaffleViewInfo raffle = (RaffleViewInfo) holder.layoutRaffle.getTag(R.id.tagRaffleViewInfo);
            // First raffle on this row: the timer is wired to this row's four timer text views and
            // starts ticking at once.
            if (raffle == null) {
                raffle = new RaffleViewInfo();
                raffle.itemId = position;
                raffle.endTime = shop.raffle.endTime;
                raffle.servList = this.serviceList;

                raffle.days = (TextView) rowView.findViewById(R.id.textViewTimerDay);
                raffle.hours = (TextView) rowView.findViewById(R.id.textViewTimerHour);
                raffle.minutes = (TextView) rowView.findViewById(R.id.textViewTimerMinutes);
                raffle.seconds = (TextView) rowView.findViewById(R.id.textViewTimerSeconds);

                raffle.startTimer();
            }
            else if (raffle.itemId != position) {
                raffle.itemId = position;
                raffle.endTime = shop.raffle.endTime;
                raffle.stopTimer();
                raffle.startTimer();
            }
            // Stores the possibly new RaffleViewInfo back on the layout so the next binding of
            // this row finds it.
            holder.layoutRaffle.setTag(R.id.tagRaffleViewInfo, raffle);

            // The info icon carries its own shop and timer tags so the click handler reads this
            // row's current values, including the time left at click time.
            holder.raffleInfo.setTag(R.id.tagShops, shop);
            holder.raffleInfo.setTag(R.id.tagRaffleViewInfo, raffle);
            holder.raffleInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values come from the clicked view's tags, set during the most recent
                    // binding of this row.
                    Shops currentShop = (Shops) v.getTag(R.id.tagShops);
                    RaffleViewInfo raffleViewInfo = (RaffleViewInfo) v.getTag(R.id.tagRaffleViewInfo);

                    // Copies only login, subscriber count and title into a Shop model for the
                    // raffle screen, which also gets the remaining time, the raffle object, action
                    // "info" and product 0.
                    Shop shop = new Shop();
                    shop.setShop_login(currentShop.login);
                    shop.setSubscribers(currentShop.subscribers);
                    shop.setTitle(currentShop.title);

                    Intent raffle = new Intent(v.getContext(), RaffleActivity.class);
                    raffle.putExtra("time",    raffleViewInfo.endTime);
                    raffle.putExtra("raffle",  currentShop.raffle);
                    raffle.putExtra("shop",    shop);
                    raffle.putExtra("action",  "info");
                    raffle.putExtra("product", 0);
                    v.getContext().startActivity(raffle);
                }
            });
        }
        else {
            // No raffle for this shop, so the raffle section is hidden.
            holder.layoutRaffle.setVisibility(View.GONE);
            // A row recycled from a shop with a raffle stops that shop's countdown, and a later
            // raffle on this row starts a new one.
            RaffleViewInfo raffle = (RaffleViewInfo) holder.layoutRaffle.getTag(R.id.tagRaffleViewInfo);
            if (raffle != null) {
                raffle.stopTimer();
                holder.layoutRaffle.setTag(R.id.tagRaffleViewInfo, null);
            }
        }

        // Photos fill the three product slots in order; slot 0 is handled whenever the list is
        // non-empty, and slots 1 and 2 are only touched when the shop has that many photos.
        if (shop.lastProductPhotos.size() > 0) {
            holder.layoutLastProductPhotos.setVisibility(View.VISIBLE);

            holder.layoutLastProduct0.setVisibility(View.VISIBLE);
            holder.photoLastProduct0.setVisibility(View.VISIBLE);
            holder.progressLastProduct0.setVisibility(View.VISIBLE);
            holder.photoLastProduct0.setTag(holder);
            ImageLoader.getInstance().displayImage(shop.lastProductPhotos.get(0), holder.photoLastProduct0,
                                                   options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.progressLastProduct0.setVisibility(View.GONE);
                    holder.layoutLastProduct0.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.progressLastProduct0.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.progressLastProduct0.setVisibility(View.GONE);
                }
            });

            // Second slot, shown when the shop has at least two photos; it follows the same load,
            // spinner and failure rules as slot 0.
            if (shop.lastProductPhotos.size() > 1) {
                holder.layoutLastProduct1.setVisibility(View.VISIBLE);
                holder.photoLastProduct1.setVisibility(View.VISIBLE);
                holder.progressLastProduct1.setVisibility(View.VISIBLE);
                holder.photoLastProduct1.setTag(holder);
                ImageLoader.getInstance().displayImage(shop.lastProductPhotos.get(1), holder.photoLastProduct1,
                                                       options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressLastProduct1.setVisibility(View.GONE);
                        holder.layoutLastProduct1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressLastProduct1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressLastProduct1.setVisibility(View.GONE);
                    }
                });
            }

            // Third slot, shown when the shop has at least three photos; photos beyond index 2 are
            // never displayed.
            if (shop.lastProductPhotos.size() > 2) {
                holder.layoutLastProduct2.setVisibility(View.VISIBLE);
                holder.photoLastProduct2.setVisibility(View.VISIBLE);
                holder.progressLastProduct2.setVisibility(View.VISIBLE);
                holder.photoLastProduct2.setTag(holder);
                ImageLoader.getInstance().displayImage(shop.lastProductPhotos.get(2), holder.photoLastProduct2,
                                                       options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressLastProduct2.setVisibility(View.GONE);
                        holder.layoutLastProduct2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressLastProduct2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        holder.progressLastProduct2.setVisibility(View.GONE);
                    }
                });
            }
        }
        else {
            // A shop with no photos hides the whole strip, including all three slots.
            holder.layoutLastProductPhotos.setVisibility(View.GONE);
        }

        // Both an empty string and the literal text "null" count as no description; description
        // itself must be non-null for equals to work.
        if ((shop.description.equals("")) || (shop.description.equals("null"))) {
            holder.description.setVisibility(View.GONE);
        }
        else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(shop.description);
        }

        // Process with addresses
        ShopAddresses addresses = ShopAddresses.createModel(shop.addr);
        // ShopAddresses.createModel parses the shop's addr value into a list; this count drives
        // both how many rows are shown and whether the expand link appears.
        int ACount = addresses.addresses.size();

        // Address state is kept per row on the address layout's keyed tag, like the raffle timer.
        AddressViewInfo addrInfo = (AddressViewInfo) holder.shopAddresses.getTag(R.id.tagAddressViewInfo);

        if (addrInfo == null) {
            addrInfo = new AddressViewInfo();
            addrInfo.addresses = addresses;
            addrInfo.itemIndex = position;
            addrInfo.isInited = true;
        }
        else {
            // A row recycled from another position takes the new shop's addresses; for the same
            // position the stored addresses are kept.
            if (addrInfo.itemIndex != position) {
                addrInfo.addresses = addresses;
                addrInfo.itemIndex = position;
            }
        }

        // At most two addresses are shown up front, so only shops with three or more start
        // collapsed; this is recomputed on every binding, so a row expanded earlier shows
        // collapsed again when rebound.
        if (ACount > 2) {
            addrInfo.isExpanded = false;
        }
        else {
            addrInfo.isExpanded = true;
        }

        // The expand click handler reads the address list from this object through the expand
        // view's tag.
        holder.shopAddresses.setTag(R.id.tagAddressViewInfo, addrInfo);

        // Removes children at index 1, where address rows are inserted, until three children
        // remain, dropping rows that an earlier binding of this recycled row added.
        while (holder.shopAddresses.getChildCount() > 3) {
            holder.shopAddresses.removeViewAt(1);
        }

        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Adds at most two addresses at indices 1 and 2; the break after index 1 stops the loop,
        // so a shop with 5 addresses shows two here and the rest only after expanding.
        for (int i = 0; i < ACount; ++i) {
            View item = inflater.inflate(R.layout.item_shop_address, null);
            TextView address = (TextView) item.findViewById(R.id.textViewShopAddress);
            address.setText(addresses.addresses.get(i).address);
            holder.shopAddresses.addView(item, i + 1);

            // Stops after the second address; the remaining ones are added by the expand click
            // handler.
            if (i >= 1) {
                break;
            }
        }

        // With two or fewer addresses everything is already shown, so the divider and expand link
        // are hidden.
        if (addrInfo.isExpanded) {
            holder.shopAddressesBottomDivider.setVisibility(View.GONE);
            holder.shopAddressesExpand.setVisibility(View.GONE);
        }
        else {
            holder.shopAddressesBottomDivider.setVisibility(View.VISIBLE);
            holder.shopAddressesExpand.setVisibility(View.VISIBLE);

            // Builds "И еще N" plus the Russian plural form for N hidden addresses, where N is the
            // count minus the two shown.
            String str = "И еще " + (ACount - 2);
            // Numbers from 10 to 20 always take the genitive plural: 14 addresses leave 12 hidden,
            // giving "адресов".
            if ((ACount - 2 >= 10) && (ACount - 2 <= 20)) {
                str += " адресов";
            }
            else {
                // Otherwise the last digit decides: 1 gives the singular, so 3 addresses leave 1
                // and 23 leave 21, both "адрес".
                if ((ACount - 2) % 10 == 1) {
                    str += " адрес";
                }
                else {
                    // A last digit of 2 to 4 gives "адреса", as for 5 addresses leaving 3; any
                    // other digit, such as 0 or 5 to 9, gives "адресов".
                    if (((ACount - 2) % 10 >= 2) && ((ACount - 2) % 10 <= 4)) {
                        str += " адреса";
                    }
                    else {
                        str += " адресов";
                    }
                }
            }
            holder.shopAddressesExpand.setText(str);


            // Bundles only the views the click handler changes, so the handler gets them from the
            // clicked view's tag instead of from this call's holder.
            ViewHolderAddresses viewHolderAddresses = new ViewHolderAddresses();
            viewHolderAddresses.shopAddresses = holder.shopAddresses;
            viewHolderAddresses.shopAddressesBottomDivider = holder.shopAddressesBottomDivider;

            // A fresh listener and tags are set on every collapsed binding, so a click always
            // works on the addresses of the shop last bound to this row.
            holder.shopAddressesExpand.setTag(R.id.tagViewHolderAddresses, viewHolderAddresses);
            holder.shopAddressesExpand.setTag(R.id.tagAddressViewInfo, addrInfo);
            holder.shopAddressesExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolderAddresses viewHolderAddresses =
                            (ViewHolderAddresses) v.getTag(R.id.tagViewHolderAddresses);
                    AddressViewInfo addrInfo = (AddressViewInfo) v.getTag(R.id.tagAddressViewInfo);

                    final LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Adds addresses from index 2 on at positions 3, 4 and so on, right after the
                    // two rows added during binding; with 5 addresses this adds three rows.
                    for (int i = 2; i < addrInfo.addresses.addresses.size(); ++i) {
                        View item = inflater.inflate(R.layout.item_shop_address, null);
                        TextView address = (TextView) item.findViewById(R.id.textViewShopAddress);
                        address.setText(addrInfo.addresses.addresses.get(i).address);
                        viewHolderAddresses.shopAddresses.addView(item, i + 1);
                    }

                    // After expanding, the divider and the link itself are hidden, so a second
                    // click is not possible until the row is rebound.
                    viewHolderAddresses.shopAddressesBottomDivider.setVisibility(View.GONE);
                    v.setVisibility(View.GONE);
                }
            });
        }

        // The shop is stored as the plain tag so the click handler opens the shop currently bound
        // to this row.
        holder.buttonGotoShop.setTag(shop);
        holder.buttonGotoShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shops currentShop = (Shops) v.getTag();

                // Passes the list's known values to the shop screen with isLoadPreData true, so it
                // has the header data from this row.
                Intent shopIntent = new Intent(mContext, ShopActivity.class);
                shopIntent.putExtra("login", currentShop.login);
                shopIntent.putExtra("title", currentShop.title);
                shopIntent.putExtra("logo", currentShop.logo);
                shopIntent.putExtra("subscribers", currentShop.subscribers);
                shopIntent.putExtra("reviewsGood", currentShop.feedbackCountGood);
                shopIntent.putExtra("reviewsNeutral", currentShop.feedbackCountNeutral);
                shopIntent.putExtra("reviewsBad", currentShop.feedbackCountBad);
                shopIntent.putExtra("isSubscribed", currentShop.isSubscribed);
                shopIntent.putExtra("isLoadPreData", true);
                mContext.startActivity(shopIntent);
            }
        });

        // A new bundle of subscribe views is made each binding and handed to the SubscribeTask,
        // which updates these views when the request finishes.
        ViewHolderSubscribe viewHolderSubscribe = new ViewHolderSubscribe();
        viewHolderSubscribe.buttonSubscribe = holder.buttonSubscribe;
        viewHolderSubscribe.iconSubscribe = holder.iconSubscribe;
        viewHolderSubscribe.textSubscribeTop = holder.textSubscribeTop;
        viewHolderSubscribe.textSubscribeBottom = holder.textSubscribeBottom;
        viewHolderSubscribe.subscribersCount = holder.subscribersCount;

        // Position, shop and view bundle are tagged on the button so one listener serves whatever
        // shop the row currently shows.
        holder.buttonSubscribe.setTag(R.id.tagShopIndex, Integer.valueOf(position));
        holder.buttonSubscribe.setTag(R.id.tagShops, shop);
        holder.buttonSubscribe.setTag(R.id.tagViewHolderSubscribe, viewHolderSubscribe);
        holder.buttonSubscribe.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int id = (Integer) v.getTag(R.id.tagShopIndex);
                        Shops currentShop = (Shops) v.getTag(R.id.tagShops);
                        ViewHolderSubscribe viewHolderSubscribe =
                                (ViewHolderSubscribe) v.getTag(R.id.tagViewHolderSubscribe);

                        // A null user means nobody is logged in, and the click only opens the auth
                        // dialog without sending any request.
                        TaltalioUser taltalioUser = TaltalioUser.loadCurrentUser();

                        // The cast needs mContext to be an AllShopsActivity; any other context
                        // throws ClassCastException here.
                        if (taltalioUser == null) {
                            ((AllShopsActivity) mContext).showCheckAuthDialog();
                            return;
                        }

                        // Already subscribed: unsubscribe from the shop
                        if (currentShop.isSubscribed) {
                            SubscribeTask task =
                                    new SubscribeTask(mContext, id, currentShop, taltalioUser.getTaltalioId(),
                                                      false, viewHolderSubscribe);
                            task.execute();
                        }
                        else {
                            SubscribeTask task =
                                    new SubscribeTask(mContext, id, currentShop, taltalioUser.getTaltalioId(),
                                                      true, viewHolderSubscribe);
                            task.execute();
                        }
                    }
                }
        );

        // Without a user every shop shows the subscribe state, whatever isSubscribed holds; with a
        // user the button follows the shop's isSubscribed flag.
        if (!TaltalioUser.isHaveUser()) {
            holder.iconSubscribe.setImageDrawable(mContext.getResources()
                                                          .getDrawable(R.drawable.subscribe));
            holder.buttonSubscribe.setBackgroundDrawable(mContext.getResources()
                                                                 .getDrawable(R.drawable.bg_shop_follow));
            holder.textSubscribeTop.setText("Подписаться");
            holder.textSubscribeBottom.setText("на магазин");
        }
        else {
            // Subscribed shops show the unsubscribe icon, background and text; the SubscribeTask
            // switches these same views after a request succeeds.
            if (shop.isSubscribed) {
                holder.iconSubscribe.setImageDrawable(mContext.getResources()
                                                              .getDrawable(R.drawable.unsubscribe));
                holder.buttonSubscribe.setBackgroundDrawable(mContext.getResources()
                                                                     .getDrawable(R.drawable.bg_shop_unfollow));
                holder.textSubscribeTop.setText("Отписаться");
                holder.textSubscribeBottom.setText("от магазина");
            }
            else {
                holder.iconSubscribe.setImageDrawable(mContext.getResources()
                                                              .getDrawable(R.drawable.subscribe));
                holder.buttonSubscribe.setBackgroundDrawable(mContext.getResources()
                                                                     .getDrawable(R.drawable.bg_shop_follow));
                holder.textSubscribeTop.setText("Подписаться");
                holder.textSubscribeBottom.setText("на магазин");
            }
        }

        return rowView;
    }

    /**
     * Sends one subscribe or unsubscribe request in the background, keeping the button unclickable
     * until it finishes, then on success flips the button, updates the shared list entry and shows
     * a toast.
     */
    public class SubscribeTask extends AsyncTask<Void, Void, Void> {

        /**
         * True sends a subscribe request, false an unsubscribe request; chosen by the click
         * handler from the shop's isSubscribed.
         */
        private boolean                   isSubscribe;
        private Shops currentShop;
        /**
         * Position in serviceList whose entry is updated after a successful request.
         */
        private int                       itemId;
        private int                       userId;
        Context context;
        private ViewHolderSubscribe viewHolderSubscribe;
        /**
         * Set only when the HTTP helper throws ExecutionException or InterruptedException; then
         * the row and list stay unchanged.
         */
        private boolean requestFailed;

        /**
         * All values come from the button's tags at click time, so the task works on the row's
         * shop and views as they were then.
         */
        SubscribeTask(Context context, int itemId, Shops currentShop, int userId,
                      boolean isSubscribe, ViewHolderSubscribe viewHolderSubscribe) {
            this.context = context;
            this.itemId = itemId;
            this.currentShop = currentShop;
            this.userId = userId;
            this.isSubscribe = isSubscribe;
            this.viewHolderSubscribe = viewHolderSubscribe;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Exactly one request is sent, to subscribe or unsubscribe, with the shop login and
            // the current user's id.
            try {
                if (isSubscribe) {
                    // Subscribe
                    HttpHelper.subscribeToShop(context, currentShop.login, userId);
                }
                else {
                    // Unsubscribe
                    HttpHelper.unsubscribeFromShop(context, currentShop.login, userId);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                requestFailed = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
                requestFailed = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so repeated taps cannot start a second
            // task for this button while one is running.
            viewHolderSubscribe.buttonSubscribe.setClickable(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure the button becomes clickable again and nothing else changes, so the user
            // can retry.
            if (requestFailed) {
                viewHolderSubscribe.buttonSubscribe.setClickable(true);
                return;
            }

            if (isSubscribe) {
                // Update subscribe view
                viewHolderSubscribe.iconSubscribe.setImageDrawable(mContext.getResources()
                                                                           .getDrawable(R.drawable.unsubscribe));
                viewHolderSubscribe.buttonSubscribe.setBackgroundDrawable(
                        mContext.getResources().getDrawable(R.drawable.bg_shop_unfollow));
                viewHolderSubscribe.textSubscribeTop.setText("Отписаться");
                viewHolderSubscribe.textSubscribeBottom.setText("от магазина");

                // Update item in list shop
                Shops shop = serviceList.get(itemId);
                // The shared list entry is changed so the new count and flag survive rebinding: a
                // shop with 41 subscribers shows 42 after subscribing.
                shop.subscribers++;
                shop.isSubscribed = true;
                // The list already holds this same object, so set only rewrites the same
                // reference.
                serviceList.set(itemId, shop);
                viewHolderSubscribe.subscribersCount.setText("" + shop.subscribers);

                // Show toast
                Toast.makeText(context, "Вы подписались на магазин " + shop.title,
                               Toast.LENGTH_SHORT).show();
            }
            else {
                // Update subscribe view
                viewHolderSubscribe.iconSubscribe.setImageDrawable(mContext.getResources()
                                                                           .getDrawable(R.drawable.subscribe));
                viewHolderSubscribe.buttonSubscribe.setBackgroundDrawable(
                        mContext.getResources().getDrawable(R.drawable.bg_shop_follow));
                viewHolderSubscribe.textSubscribeTop.setText("Подписаться");
                viewHolderSubscribe.textSubscribeBottom.setText("на магазин");

                // Update item in list shop
                Shops shop = serviceList.get(itemId);
                // Mirror of the subscribe path: 42 subscribers become 41 and isSubscribed becomes
                // false.
                shop.subscribers--;
                shop.isSubscribed = false;
                serviceList.set(itemId, shop);
                viewHolderSubscribe.subscribersCount.setText("" + shop.subscribers);

                // Show toast
                Toast.makeText(context, "Вы вы отписались от магазина " + shop.title,
                               Toast.LENGTH_SHORT).show();
            }

            // Re-enables the button only after the views and list entry are updated, so the next
            // tap sees the new state.
            viewHolderSubscribe.buttonSubscribe.setClickable(true);
        }
    }

    /**
     * Address state of one row, kept on the address layout's tag; isExpanded is recomputed from
     * the address count on each binding.
     */
    public class AddressViewInfo {
        /**
         * Set to true when the object is created; no shown code reads it.
         */
        public boolean            isInited;
        public int                itemIndex;
        /**
         * False when more than two addresses exist, which shows the expand link.
         */
        public boolean            isExpanded;
        public String             textExpandEnd;
        ShopAddresses addresses;
    }

    /**
     * The two views the expand click changes: the address layout that receives rows and the
     * divider it hides.
     */
    static class ViewHolderAddresses {
        public LinearLayout shopAddresses;
        public ImageView    shopAddressesBottomDivider;
    }

    /**
     * The subscribe views a SubscribeTask updates after its request, including the subscriber
     * count text.
     */
    static class ViewHolderSubscribe {
        public RelativeLayout   buttonSubscribe;
        public ImageView        iconSubscribe;
        public TextView         textSubscribeTop;
        public TextView         textSubscribeBottom;
        public TextView         subscribersCount;
    }

    /**
     * Countdown state for one row's raffle section: remaining seconds, the list position it
     * belongs to and the four timer text views.
     */
    static class RaffleViewInfo {
        ArrayList<Shops> servList;
        public  int         itemId;
        public  TextView    days;
        public  TextView    hours;
        public  TextView    minutes;
        public  TextView    seconds;
        public  long        endTime;

        /**
         * Splits diff seconds into days, hours, minutes and seconds: 90060 gives 1 day (86400),
         * 3660 left gives 1 hour, 60 left gives 1 minute and 0 seconds, shown as "1", "1", "1",
         * "0".
         */
        private void setRaffleTime(long diff){
            // Once the countdown passes zero all four fields show "00"; the runnable keeps
            // reposting until stopTimer removes it.
            if(diff < 0){
                days.setText("00");
                hours.setText("00");
                minutes.setText("00");
                seconds.setText("00");
            }
            else {
                String sDay, sHour, sMins, sSecs;
                // Each step takes whole units and subtracts them from diff, so the next unit only
                // sees the remainder.
                long day = TimeUnit.SECONDS.toDays(diff);
                diff -= TimeUnit.DAYS.toSeconds(day);
                long hour = TimeUnit.SECONDS.toHours(diff);
                diff -= TimeUnit.HOURS.toSeconds(hour);
                long mins = TimeUnit.SECONDS.toMinutes(diff);
                diff -= TimeUnit.MINUTES.toSeconds(mins);
                long secs = TimeUnit.SECONDS.toSeconds(diff);

                if (day < 10) {
                    sDay = "" + day;
                } else {
                    sDay = "" + day;
                }

                if (hour < 10) {
                    sHour = "" + hour;
                } else {
                    sHour = "" + hour;
                }

                if (mins < 10) {
                    sMins = "" + mins;
                } else {
                    sMins = "" + mins;
                }

                if (secs < 10) {
                    sSecs = "" + secs;
                } else {
                    sSecs = "" + secs;
                }

                days.setText(sDay);
                hours.setText(sHour);
                minutes.setText(sMins);
                seconds.setText(sSecs);
            }
        }

        /**
         * Each tick lowers both this object's endTime and the list entry's raffle.endTime by one
         * second, then redraws the fields.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                endTime -= 1;
                Shops shop = servList.get(itemId);
                // Keeps the list value in step, so a later binding of this shop starts from the
                // time left and hides the raffle once it is no longer positive.
                shop.raffle.endTime -= 1;
                servList.set(itemId, shop);
                setRaffleTime(endTime);

                // The runnable reposts itself through the row's view, so the countdown keeps
                // ticking every 1000 ms until stopTimer removes it or the row leaves the window
                // with its screen.
                days.postDelayed(this, 1000);
            }
        };

        /**
         * Runs the first tick at once, which already takes one second off and shows the time,
         * instead of waiting a second for the first update.
         */
        public void startTimer(){
            runnable.run();
        }

        /**
         * Removes a pending tick posted through days; this stops the countdown only while days is
         * the view the runnable was posted on.
         */
        public void stopTimer(){
            days.removeCallbacks(runnable);
        }
    }
}
