/*
 * Shows one product, identified by the "idtw" intent extra, in three swipeable tabs (details,
 * stock and price lists, photos), with a custom action bar and a side drawer leading to the app's
 * other screens. onCreate stores the application context, the product id and the photo folder read
 * from sec_conf in static fields, because the nested fragments are static and read them directly.
 * DetailsFragment also writes productCode, which PhotosFragment appends to the photo folder, so
 * photos are looked up under the code the details page loaded. Back returns to the product list
 * and asks it to refresh.
 */
package pl.quanelio.towar;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import pl.quanelio.DatabaseHelper;
import pl.quanelio.Kontrahenci;
import pl.quanelio.O_aplikacji;
import pl.quanelio.PriceListAdapter;
import pl.quanelio.R;
import pl.quanelio.Rozrachunki;
import pl.quanelio.SynchronizacjaDialog;
import pl.quanelio.StockGroup;
import pl.quanelio.SyncUtils;
import pl.quanelio.Towary;
import pl.quanelio.Zamowienia;

public class Towar extends FragmentActivity {
    /**
     * Set in onCreate before setupNavigation, which needs it for the last sync date and the drawer
     * intents.
     */
    static Context appContext;
    /**
     * Static, so all fragments share it; onCreate and onResume read it from this screen's intent.
     */
    private static String productId;
    /**
     * Folder under external storage read from sec_conf; an empty string means no photos are looked
     * for.
     */
    private static String photoPath;
    /**
     * Written by SectionsPagerAdapter.getItem with the position of the page it last created.
     */
    private static int sectionIndex;
    private RelativeLayout syncButton;
    private DrawerLayout drawerLayout;
    private FrameLayout leftDrawer;
    /**
     * These four views are assigned by PricesFragment.onCreateView from its own layout.
     */
    static TextView codeView;
    static TextView nameView;
    static TextView priceView;
    static TextView deliveryView;
    /**
     * DetailsFragment and PricesFragment each open a new helper here and close it when they are
     * done.
     */
    static DatabaseHelper database;
    /**
     * Filled from column 1 of tw_details by DetailsFragment.onResume.
     */
    static String productCode;
    static ExpandableListView pricesList;

    /**
     * Replaces the standard action bar title with a custom view whose menu button toggles the left
     * drawer.
     */
    private void setupDrawer() throws IllegalAccessException, NoSuchFieldException {

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false); // disable the default title element
        ab.setDisplayShowTitleEnabled(false);

        ab.setDisplayShowCustomEnabled(true);
        // inflate your custom view
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_menu_details, null);
        // set the custom view
        ab.setCustomView(v);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        leftDrawer = (FrameLayout) findViewById(R.id.left_drawer);

        // widen the drawer's swipe edge via reflection (doubles mEdgeSize of the left dragger)
        try {
            Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper)mDragger.get(drawerLayout);
            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);
            mEdgeSize.setInt(draggerObj, edge*2);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // hide the favourites ImageButton from details layout
        ImageButton b = (ImageButton) v.findViewById(R.id.ac_favourites);
        b.setVisibility(View.GONE);

        ImageButton b2 = (ImageButton) v.findViewById(R.id.ac_menu);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer); // close drawer
                }else{
                    drawerLayout.openDrawer(leftDrawer); // open drawer
                }
            }
        });
    }

    /**
     * Fills the drawer: the last sync date, a condensed font on its labels, the add, edit and
     * delete entries and their separator hidden, and each remaining entry wired to open another
     * screen.
     */
    public void setupNavigation(){
        String date = "Ostatnia synchronizacja: " + SyncUtils.getLastSyncDate(appContext);
        TextView dateView = (TextView) findViewById(R.id.ac_lastupdate);
        dateView.setText(date);

        LinearLayout LLkh = (LinearLayout) findViewById(R.id.ac_kh);
        LinearLayout LLroz = (LinearLayout) findViewById(R.id.ac_roz);
        LinearLayout LLtow = (LinearLayout) findViewById(R.id.ac_tow);
        LinearLayout LLzam = (LinearLayout) findViewById(R.id.ac_zam);

        TextView tLLkh = (TextView) findViewById(R.id.ac_text_kh);
        TextView tLLroz = (TextView) findViewById(R.id.ac_text_roz);
        TextView tLLzam = (TextView) findViewById(R.id.ac_text_zam);
        TextView tLLtow = (TextView) findViewById(R.id.ac_text_tow);
        TextView tLLsyn = (TextView) findViewById(R.id.ac_synchro);

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensedLight.ttf");
        tLLkh.setTypeface(typeFace);
        tLLzam.setTypeface(typeFace);
        tLLtow.setTypeface(typeFace);
        tLLroz.setTypeface(typeFace);
        tLLsyn.setTypeface(typeFace);

        TextView tLLdok = (TextView) findViewById(R.id.ac_text_doksp);
        tLLdok.setTypeface(typeFace);

        RelativeLayout LLadd = (RelativeLayout) findViewById(R.id.ac_dodaj);
        RelativeLayout LLedit = (RelativeLayout) findViewById(R.id.ac_edytuj);
        RelativeLayout LLdelete = (RelativeLayout) findViewById(R.id.ac_usun);

        LinearLayout LLss = (LinearLayout) findViewById(R.id.ac_separator2);


        LLss.setVisibility(View.GONE);
        LLadd.setVisibility(View.GONE);
        LLedit.setVisibility(View.GONE);
        LLdelete.setVisibility(View.GONE);


        // One handler on the main thread shared by all drawer entries.
        final Handler handler = new Handler();

        TextView nameClick = (TextView) findViewById(R.id.ac_username);
        nameClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry closes the drawer first and starts its screen 250 ms later, so the
                // close has begun before the new screen appears.
                drawerLayout.closeDrawer(leftDrawer); // close drawer
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, O_aplikacji.class);
                        startActivity(intent);
                    }
                }, 250);
            }
        });

        LLkh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(leftDrawer); // close drawer
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, Kontrahenci.class);
                        startActivity(intent);
                    }
                }, 250);
            }
        });

        LLtow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(leftDrawer); // close drawer
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, Towary.class);
                        startActivity(intent);
                    }
                }, 250);
            }
        });

        LLroz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(leftDrawer); // close drawer
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, Rozrachunki.class);
                        startActivity(intent);
                    }
                }, 250);
            }
        });

        LLzam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(leftDrawer); // close drawer
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, Zamowienia.class);
                        startActivity(intent);
                    }
                }, 250);
            }
        });
        syncButton = (RelativeLayout) findViewById(R.id.ac_synchhh);
        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started from the application context, which Android only allows with
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(appContext, SynchronizacjaDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
    }


    /**
     * Inner, not static, because getPageTitle uses the activity's getString.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragment) {
            super(fragment);
        }

        /**
         * Builds a fresh fragment for position 0, 1 or 2. The section numbers come out as 1, 3 and
         * 5; position 2 gives 2 + 3. Other positions return null, and the pager never asks for
         * them because getCount is 3.
         */
        @Override
        public Fragment getItem(int position) {
            sectionIndex = position;
            switch(position) {
                case 0: {
                    DetailsFragment f = new DetailsFragment();
                    Bundle args = new Bundle();
                    args.putInt(DetailsFragment.ARG_SECTION_NUMBER, position + 1);
                    f.setArguments(args);
                    return f;
                }
                case 1: {
                    PricesFragment f = new PricesFragment();
                    Bundle args = new Bundle();
                    args.putInt(PricesFragment.ARG_SECTION_NUMBER, position + 2);
                    f.setArguments(args);
                    return f;
                }
                case 2: {
                    PhotosFragment f = new PhotosFragment();
                    Bundle args = new Bundle();
                    args.putInt(PhotosFragment.ARG_SECTION_NUMBER, position + 3);
                    f.setArguments(args);
                    return f;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.titlet_section_tw1).toUpperCase(l);
                case 1:
                    return getString(R.string.titlet_section_tw2).toUpperCase(l);
                case 2:
                    return getString(R.string.titlet_section_tw3).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * Shows the product's basic fields; they are queried again on every resume, so returning to
     * the tab shows fresh data.
     */
    public static class DetailsFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        public DetailsFragment() { }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_towar_fragment1, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();

            View rootView = getView();
            TextView tw_kod = (TextView) rootView.findViewById(R.id.tw_kod);
            TextView tw_nazwa = (TextView) rootView.findViewById(R.id.tw_nazwa);
            TextView tw_cena = (TextView) rootView.findViewById(R.id.tw_cena);
            TextView tw_dost = (TextView) rootView.findViewById(R.id.tw_dost);
            TextView tw_vat = (TextView) rootView.findViewById(R.id.tw_vat);
            TextView tw_jm = (TextView) rootView.findViewById(R.id.tw_jm);

            // Reads every column of tw_details for this product. Columns 1 to 6 fill tw_kod,
            // tw_nazwa, tw_cena, tw_dost, tw_vat and tw_jm in that order, and each is skipped when
            // null.
            String[] projection = new String[]{"*"};
            database = new DatabaseHelper(appContext, false);
            Cursor data = database.query("tw_details", projection, "idtw = " + productId);
            if (data != null) {
                data.moveToFirst();
                if (!data.isNull(1)) {
                    tw_kod.setText(data.getString(1));
                    // Kept for PhotosFragment, which uses it as the last part of the photo folder.
                    productCode = data.getString(1);
                }
                if (!data.isNull(2))
                    tw_nazwa.setText(data.getString(2));
                if (!data.isNull(3))
                    tw_cena.setText(data.getString(3));
                if (!data.isNull(4))
                    tw_dost.setText(data.getString(4));
                if (!data.isNull(5))
                    tw_vat.setText(data.getString(5));
                if (!data.isNull(6))
                    tw_jm.setText(data.getString(6));

                // Column 2 replaces the product id that onCreate put in the action bar header.
                TextView headerName = (TextView)getActivity().getActionBar().getCustomView().findViewById(R.id.ac_details);
                headerName.setText(data.getString(2));
                data.close();
            }
            database.close();
        }
    }

    /**
     * Builds its list once, when its view is created: three expandable groups of stock, trade
     * stock and price lines.
     */
    public static class PricesFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        View rootView;

        public PricesFragment(){
    }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater
                    .inflate(R.layout.activity_towar_fragment2, container, false);

            pricesList = (ExpandableListView) rootView
                    .findViewById(R.id.list_tow_OgolneCenniki);

            ArrayList<StockGroup> groupList = new ArrayList<StockGroup>();
            ArrayList<String> childList = new ArrayList<String>();

            StockGroup stockGroup;
            Cursor data;

            codeView = (TextView) rootView.findViewById(R.id.tw_kod);
            nameView = (TextView) rootView.findViewById(R.id.tw_nazwa);
            priceView = (TextView) rootView.findViewById(R.id.tw_cena);
            deliveryView = (TextView) rootView.findViewById(R.id.tw_dost);

            // Opened with true here, unlike the details tab, and closed after all three queries.
            database = new DatabaseHelper(appContext, true);

            stockGroup = new StockGroup();
            stockGroup.setTitle("STAN MAGAZYNOWY");
            childList = new ArrayList<String>();
            // Each sm_list4 row becomes "kod: value unit", with an empty unit when jm is null; a
            // row with kod M1, stan 12 and a null jm gives "M1: 12 " with a trailing space.
            String[] projection = new String[]{"idtw", "kod", "stan", "jm"};
            data = database.query("sm_list4", projection, "idtw = " + productId);
            if (data != null) {
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    String jm = "";
                    if (!data.isNull(3)) jm = data.getString(3);
                    childList.add(data.getString(1) + ": " + data.getString(2) + " " + jm);
                }
                data.close();
            }
            stockGroup.setItems(childList);
            groupList.add(stockGroup);

            stockGroup = new StockGroup();
            stockGroup.setTitle("STAN HANDLOWY");
            childList = new ArrayList<String>();
            // Same line format with stanHandl instead of stan, ordered by kod.
            String[] projection2 = new String[]{"idtw", "kod", "stanHandl", "jm"};
            data = database.query("sm_list4", projection2, "idtw = " + productId, "kod");
            if (data != null) {
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    String jm = "";
                    if (!data.isNull(3)) jm = data.getString(3);
                    childList.add(data.getString(1) + ": " + data.getString(2) + " " + jm);
                }
                data.close();
            }
            stockGroup.setItems(childList);
            groupList.add(stockGroup);

            stockGroup = new StockGroup();
            stockGroup.setTitle("CENNIKI:");
            childList = new ArrayList<String>();
            String[] projection3 = new String[]{"idck", "typ", "cena", "waluta"};
            // Price rows for this product from ses_cn, matched on idpm rather than idtw and
            // ordered by typ.
            data = database.query("ses_cn", projection3, "idpm = " + productId, "typ");
            if (data != null) {
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    String type = data.getString(1);
                    String currency = data.getString(3);
                    // A null or empty currency is shown as PLN.
                    if (currency == null || currency.equals("")) currency = "PLN";
                    // Two decimals in the default locale, so the separator follows the device:
                    // 12.5 becomes 12.50 with a point or 12,50 with a comma.
                    String value = String.format("%.2f", data.getFloat(2));

                    // Only typ 8 and 1 to 4 produce a line, labelled Bazowa and Cena A to D; other
                    // types are skipped. For example typ 2, cena 12.5 and no currency give "Cena
                    // B: 12.50 PLN".
                    if (type.equals("8")) childList.add("Bazowa: " + value + " " + currency);
                    if (type.equals("1")) childList.add("Cena A: " + value + " " + currency);
                    if (type.equals("2")) childList.add("Cena B: " + value + " " + currency);
                    if (type.equals("3")) childList.add("Cena C: " + value + " " + currency);
                    if (type.equals("4")) childList.add("Cena D: " + value + " " + currency);
                }
                stockGroup.setItems(childList);
                data.close();
            }
            groupList.add(stockGroup);

            PriceListAdapter priceListAdapter = new PriceListAdapter(getActivity(), groupList);
            pricesList.setAdapter(priceListAdapter);
            // Groups 0 and 1 open expanded; the price group starts collapsed.
            pricesList.expandGroup(0);
            pricesList.expandGroup(1);

            database.close();

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }


    }

    /**
     * Lists the image files from the product's photo folder in a grid; a tap opens
     * TowarDetailsActivity with the file name and full path.
     */
    public static class PhotosFragment extends Fragment {

        public static final String ARG_SECTION_NUMBER = "section_number";

        public PhotosFragment() { }

        private ArrayList<PhotoItem> loadPhotos() {
            ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
            // With no folder configured in sec_conf the grid stays empty and storage is never
            // read.
            if (photoPath.equals(""))
                return photoItems;
            File root = Environment.getExternalStorageDirectory();
            // Joined as plain strings with no separators added, so photoPath must start and end
            // with a slash. For example, a photoPath of "/foto/" and the code AB1 give
            // root/foto/AB1.
            File path = new File(root.toString() + photoPath + productCode);
            File[] files = path.listFiles();

            // listFiles gives null when the folder is missing or is not a directory, which leaves
            // the list empty; subfolders are skipped.
            if(files!=null) {
                for(File file : files) {
                    if(file.isFile()) {
                        File imgFile = new File(root + photoPath + productCode,file.getName());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A thumbnail needs no full camera photo: the size is read first and the
                        // photo decoded at about 256 px on its longer side.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
                        // The factory is the longer side divided by 256, and at least 1. A 4000 by
                        // 3000 photo gives 15, while anything under 512 px on its longer side is
                        // decoded at full size.
                        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
                        // Each item keeps the decoded thumbnail, the file name and a full path
                        // built with a slash.
                        photoItems.add(new PhotoItem(bitmap, file.getName(),root + photoPath + productCode + "/" + file.getName()));
                    }
                }
            }
            return photoItems;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_towar_fragment3, container, false);

            GridView gridView = (GridView) rootView.findViewById(R.id.TowarGridView);
            // All photos are decoded synchronously here, while the view is created.
            gridView.setAdapter(new PhotoAdapter(getActivity(), R.layout.activity_towar_fragment3_item, loadPhotos()));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    PhotoItem item = (PhotoItem) parent.getItemAtPosition(position);
                    Intent intent = new Intent(view.getContext(),TowarDetailsActivity.class);
                    intent.putExtra("title", item.getName());
                    intent.putExtra("path", item.getPath());
                    startActivity(intent);

                }
            });
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

    }


    /**
     * The default handling finishes this screen; then the product list is started and told to
     * reload through its static refresh method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(appContext, Towary.class);
        startActivity(intent);
        finish();
        Towary.refresh();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_towar);

        // Must be set before setupDrawer and setupNavigation, which read it.
        appContext = getApplicationContext();

        try
        {
            setupDrawer();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        setupNavigation();

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras with idtw; the id stays a string and is placed
        // straight into later queries.
        productId = extras.getString("idtw");

        // photos
        photoPath = "";
        // photoPath stays empty when sec_conf has no 'zdjecia' row or its value is null, and that
        // turns photos off.
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        Cursor cursor = db.query("sec_conf", new String[]{"wartosc"}, "klucz = 'zdjecia'");
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (!cursor.isNull(0))
                photoPath = cursor.getString(0);
        }
        cursor.close();
        db.close();

        TextView headerName = (TextView)findViewById(R.id.ac_details);
        // Shows the id until DetailsFragment replaces it with the product name.
        headerName.setText(productId);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.kontrahent_viewpager);

        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs
        // only for pages not yet created.
        SectionsPagerAdapter adapter= new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);


        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.khtabs);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());

    }

    @Override
    protected void onResume() {
        // productId is static and another instance of this screen may have replaced it, so it is
        // restored from this screen's own intent before the fragments resume after the activity
        // and query with it.
        productId = getIntent().getExtras().getString("idtw");
        super.onResume();
        // When lastUpdate is missing the default "0" comes back and nothing changes. Otherwise the
        // stored date overrides the one set by setupNavigation, and the whole synchro file is then
        // cleared so that date is shown only once.
        SharedPreferences sharedpreferences = getSharedPreferences("synchro", Context.MODE_PRIVATE);
        String date = sharedpreferences.getString("lastUpdate","0");

        if(date != "0") {
            TextView dateView = (TextView) findViewById(R.id.ac_lastupdate);
            dateView.setText("Ostatnia synchronizacja: " + date);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.clear();
            editor.apply();
        }
    }

}
