/*
 * Shows up to three shops in a table layout, each with its logo, title, first category title and a
 * raffle countdown, and opens that shop's screen when its cell is tapped. newInstance stores the
 * three shops as arguments, and onCreate reads them back into shop1 to shop3. onCreateView looks
 * up every cell's views, then handles each non-null shop the same way. It registers the shop's
 * raffle id, end time and four countdown TextViews with the shared Raffles instance and fills in
 * the logo, title and description. A null shop only hides its cell.
 */
package ru.taltalio.altair.v200.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.taltalio.altair.R;
import ru.taltalio.altair.ui.activities.ShopActivity;
import ru.taltalio.altair.v200.model.Raffles;
import ru.taltalio.altair.v200.retrofit.model.Shop;

public class ShopsRaffleFragment extends Fragment {

    /**
     * Countdown fields, four per shop. This class never writes to them itself; it hands them to
     * Raffles.add together with that shop's raffle.
     */
    private TextView daysShop1;
    private TextView hoursShop1;
    private TextView minutesShop1;
    private TextView secondsShop1;
    private TextView daysShop2;
    private TextView hoursShop2;
    private TextView minutesShop2;
    private TextView secondsShop2;
    private TextView daysShop3;
    private TextView hoursShop3;
    private TextView minutesShop3;
    private TextView secondsShop3;
    /**
     * Logo, title and description views for each shop, filled directly in onCreateView.
     */
    private ImageView imageShop1;
    private TextView titleShop1;
    private TextView descriptionShop1;
    private ImageView imageShop2;
    private TextView titleShop2;
    private TextView descriptionShop2;
    private ImageView imageShop3;
    private TextView titleShop3;
    private TextView descriptionShop3;
    /**
     * The outer container of each shop's cell. It is the view that gets hidden when its shop is
     * null and the one that receives the click listener.
     */
    private LinearLayout layoutShop1;
    private LinearLayout layoutShop2;
    private LinearLayout layoutShop3;

    private TableLayout root;

    /**
     * Read from the arguments in onCreate. Any of them may be null when newInstance was called
     * with null.
     */
    private Shop shop1;
    private Shop shop2;
    private Shop shop3;

    private ArrayList<Shop> shops = new ArrayList<>();

    /**
     * Any of the three shops may be null. The keys must match the ones read in onCreate.
     */
    public static ShopsRaffleFragment newInstance(Shop shop1, Shop shop2, Shop shop3) {
        Bundle args = new Bundle();
        args.putParcelable("ShopRaffleFirst", shop1);
        args.putParcelable("ShopRaffleSecond", shop2);
        args.putParcelable("ShopRaffleThird", shop3);
        ShopsRaffleFragment fragment = new ShopsRaffleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shops are restored in onCreate, so they are set before onCreateView runs, including
        // after the system recreates the fragment.
        shop1 = getArguments().getParcelable("ShopRaffleFirst");
        shop2 = getArguments().getParcelable("ShopRaffleSecond");
        shop3 = getArguments().getParcelable("ShopRaffleThird");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (TableLayout) inflater.inflate(R.layout.fragment_shop_raffle_main_page, container, false);

        // Every lookup goes through root, so each id must exist in fragment_shop_raffle_main_page,
        // or the field is left null.
        layoutShop1 = (LinearLayout) root.findViewById(R.id.shop1);
        daysShop1 = (TextView) root.findViewById(R.id.daysShop1);
        hoursShop1 = (TextView) root.findViewById(R.id.hoursShop1);
        minutesShop1 = (TextView) root.findViewById(R.id.minutesShop1);
        secondsShop1 = (TextView) root.findViewById(R.id.secondsShop1);
        imageShop1 = (ImageView) root.findViewById(R.id.imageShop1);
        titleShop1 = (TextView) root.findViewById(R.id.titleShop1);
        descriptionShop1 = (TextView) root.findViewById(R.id.descriptionShop1);

        layoutShop2 = (LinearLayout) root.findViewById(R.id.shop2);
        layoutShop2 = (LinearLayout) root.findViewById(R.id.shop2);
        daysShop2 = (TextView) root.findViewById(R.id.daysShop2);
        hoursShop2 = (TextView) root.findViewById(R.id.hoursShop2);
        minutesShop2 = (TextView) root.findViewById(R.id.minutesShop2);
        secondsShop2 = (TextView) root.findViewById(R.id.secondsShop2);
        imageShop2 = (ImageView) root.findViewById(R.id.imageShop2);
        titleShop2 = (TextView) root.findViewById(R.id.titleShop2);
        descriptionShop2 = (TextView) root.findViewById(R.id.descriptionShop2);

        layoutShop3 = (LinearLayout) root.findViewById(R.id.shop3);
        layoutShop3 = (LinearLayout) root.findViewById(R.id.shop3);
        layoutShop3 = (LinearLayout) root.findViewById(R.id.shop3);
        daysShop3 = (TextView) root.findViewById(R.id.daysShop3);
        hoursShop3 = (TextView) root.findViewById(R.id.hoursShop3);
        minutesShop3 = (TextView) root.findViewById(R.id.minutesShop3);
        secondsShop3 = (TextView) root.findViewById(R.id.secondsShop3);
        imageShop3 = (ImageView) root.findViewById(R.id.imageShop3);
        titleShop3 = (TextView) root.findViewById(R.id.titleShop3);
        descriptionShop3 = (TextView) root.findViewById(R.id.descriptionShop3);

        // A single Raffles instance is shared, and each non-null shop adds one entry keyed by its
        // raffle id.
        Raffles raffles = Raffles.getInstance();
        // INVISIBLE rather than GONE keeps the empty cell's space, so the other shops stay in
        // their table positions.
        if (shop1 == null) {
            layoutShop1.setVisibility(View.INVISIBLE);
        } else {
            raffles.add(shop1.raffle.ruffleId, shop1.raffle.endTime, daysShop1, hoursShop1, minutesShop1, secondsShop1);
            ImageLoader.getInstance().displayImage(shop1.logo, imageShop1);
            titleShop1.setText(shop1.title);
            // The description line shows the title of the shop's first category.
            descriptionShop1.setText(shop1.categories.get(0).title);
        }

        if (shop2 == null) {
            layoutShop2.setVisibility(View.INVISIBLE);
        } else {
            raffles.add(shop2.raffle.ruffleId, shop2.raffle.endTime, daysShop2, hoursShop2, minutesShop2, secondsShop2);
            ImageLoader.getInstance().displayImage(shop2.logo, imageShop2);
            titleShop2.setText(shop2.title);
            descriptionShop2.setText(shop2.categories.get(0).title);
        }

        if (shop3 == null) {
            layoutShop3.setVisibility(View.INVISIBLE);
        } else {
            raffles.add(shop3.raffle.ruffleId, shop3.raffle.endTime, daysShop3, hoursShop3, minutesShop3, secondsShop3);
            ImageLoader.getInstance().displayImage(shop3.logo, imageShop3);
            titleShop3.setText(shop3.title);
            descriptionShop3.setText(shop3.categories.get(0).title);
        }

        // The listener reads the shop1 field when the click happens, not when the listener is
        // created.
        layoutShop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                intent.putExtra("login", shop1.shopLogin);
                startActivity(intent);
            }
        });

        layoutShop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                intent.putExtra("login", shop2.shopLogin);
                startActivity(intent);
            }
        });

        layoutShop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                intent.putExtra("login", shop3.shopLogin);
                startActivity(intent);
            }
        });

        return root;
    }
}
