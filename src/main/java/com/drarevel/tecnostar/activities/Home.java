/*
 * Runs the agent's main screen: a two-column grid of service categories, a drawer with report,
 * seller, setting and other entries, and the agent's current credit. On creation it applies the
 * saved language, binds the views and reads the session from the userinfo preferences. It builds
 * the grid from privileges cached in pref_privilage and then, when online, sends four requests:
 * version check, credit, company contact data and privileges. The privileges reply rewrites that
 * cache and rebuilds the grid from it, so the cache is the state the two passes share. Replies
 * that reject the session overwrite the stored token and id and open Login, and updates are
 * downloaded by an inner AsyncTask behind a progress dialog.
 */
package com.drarevel.tecnostar.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.drarevel.tecnostar.Network.SecureConnection;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Advertisment.Broker;
import com.drarevel.tecnostar.activities.AirCharge.category_airCharge;
import com.drarevel.tecnostar.activities.BuyLines.CategoryBuyLines;
import com.drarevel.tecnostar.activities.Channels.ChanelCategory;
import com.drarevel.tecnostar.activities.ChargeCards.category_chargeCard;
import com.drarevel.tecnostar.activities.CompanyInvoices.CompanyInvoice;
import com.drarevel.tecnostar.activities.Deposits.UploadReceipt;
import com.drarevel.tecnostar.activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.tecnostar.activities.FinancialTransaction.OneCardInquiry;
import com.drarevel.tecnostar.activities.GeneralFacilities.GeneralFacilitesCategory;
import com.drarevel.tecnostar.activities.Gigat.AddGigatEnquiry;
import com.drarevel.tecnostar.activities.Insurances.CategoryInsurances;
import com.drarevel.tecnostar.activities.InternetBills.Internet_bills_categories;
import com.drarevel.tecnostar.activities.LandPhone.CategoryLandPhone;
import com.drarevel.tecnostar.activities.Notification.NotificationList;
import com.drarevel.tecnostar.activities.Offers.Offers;
import com.drarevel.tecnostar.activities.Performa.PerformaInquiry;
import com.drarevel.tecnostar.activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.tecnostar.activities.SellerService.CreateNewCenter;
import com.drarevel.tecnostar.activities.SellerService.CreditAgents;
import com.drarevel.tecnostar.activities.SellerService.CreditTransfer;
import com.drarevel.tecnostar.activities.Setting.ChangeLanguage;
import com.drarevel.tecnostar.activities.Setting.ChangePrinter;
import com.drarevel.tecnostar.activities.Setting.ProfileUser;
import com.drarevel.tecnostar.adapter.ExpandableListAdapter;
import com.drarevel.tecnostar.adapter.adapter_recycle_home;
import com.drarevel.tecnostar.model.AppStatus;
import com.drarevel.tecnostar.model.HomeModel;
import com.drarevel.tecnostar.model.Info;
import com.drarevel.tecnostar.model.MenuModel;
import com.drarevel.tecnostar.model.privilage;
import com.drarevel.tecnostar.model.progressDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives grid taps through the adapter's Click_Item callback, which getData registers, and
 * routes each tapped title to its category screen in click.
 */
public class Home extends AppCompatActivity implements adapter_recycle_home.Click_Item {


    RecyclerView recycle_home;
    adapter_recycle_home adapter;
    /**
     * The list object installed in the grid adapter. The privileges reply refills it in place, so
     * reassigning it after getData would leave the adapter showing a stale list.
     */
    ArrayList<HomeModel> homeModel;
    /**
     * getAllItemList calls getString and getInt on p for each cached privilege entry, so p has to
     * be created before getData runs.
     */
    progressDialog p;
    /**
     * Scratch value reused across loop iterations in getAllItemList: the turn text read for the
     * current privilege entry, compared against the text false.
     */
    String Turn;
    SharedPreferences preferences;
    String token, userID, userName;
    /**
     * Filled only by the privileges reply, holding one privilage object per returned entry, in
     * reply order.
     */
    ArrayList<privilage> arr_privilage;
    SharedPreferences sharedPreferences_pref;
    /**
     * The cache keys built from the same reply, one per entry and in the same order as
     * arr_privilage, before they are written to pref_privilage as a set.
     */
    ArrayList<String> string_arr_privilage;
    /**
     * Scratch value for the current entry's service id as text, matched against the id strings of
     * each category in getAllItemList.
     */
    String serviceID;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ExpandableListView expandableListView;

    ExpandableListAdapter expandableListAdapter;
    /**
     * Drawer model: the four group headers in display order. prepareMenuData fills it once, and
     * onChildClick relies on groups 0 to 3 keeping that order.
     */
    List<MenuModel> headerList = new ArrayList<>();
    /**
     * Maps each header object to its children. The header instances themselves are the keys, so a
     * lookup only works with the object that was put in.
     */
    HashMap<MenuModel, List<MenuModel>> childList = new HashMap<>();
    /**
     * Blocking dialog used only for a manual credit refresh. Both getPoints callbacks hide it when
     * check is 1.
     */
    progressDialog progess;
    LinearLayout linlogout;
    /**
     * ponits and creditHome both receive the same credit text from getPoints.
     */
    TextView name, ponits, creditHome, centerNum, versionNum;
    ImageView img_userProfile, imgNotfy, imgMenu, refresh;
    Locale locale;
    String updateStatus;
    /**
     * Shared between the upgrade code and DownloadTask. It must be assigned before a task is
     * executed, because onPreExecute shows it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Created on the first credit request and reused by every later refresh until onDestroy stops
     * it. Every other request builds a one-off queue.
     */
    private RequestQueue pointsQueue;

    // counters of turned-off services per category
    int checkAirCharge = 0, checkChargeCards = 0, checkLandPhone = 0, checkInternetBills = 0, checkMobileBills = 0,
            checkDonations = 0, checkAdministrative = 0, checkAdvertisement = 0, checkFinancial = 0, checkChannels = 0,
            checkDonations2s = 0, checkElect = 0, checkBuyLines = 0, checkExpense = 0, checkInsurances = 0,
            checkPerforma = 0, checkGigat = 0, checkOneCard = 0, checkCompanyInvoice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. loadLanguage must run before setContentView so the layout and every
        // getString use the saved locale. init must run before onClick because the listeners
        // attach to views that init looks up.
        loadLanguage();
        setContentView(R.layout.activity_home);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // Only the credit queue is kept across requests, so it is the one stopped here. The
        // per-request queues stop themselves inside their own callbacks.
        if (pointsQueue != null) {
            pointsQueue.stop();
        }
        super.onDestroy();
    }

    private void onClick() {

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // Opens the drawer from the start edge, which Android resolves to the right-hand
                // side under a right-to-left locale such as the default ar.
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh shows the blocking dialog and passes check 1, which tells both
                // getPoints callbacks to hide it again. The automatic call in getData passes 0 and
                // shows no dialog.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(true);
                    getPoints(userID, token, 1);
                } else {
                    Toast.makeText(Home.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgNotfy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Home.this, NotificationList.class);
                startActivity(i);
            }
        });

        linlogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout overwrites the session values with x and a zero credit instead of
                // removing them. Because only a missing key falls back to 0 in assign, a later
                // read gets x. The same three writes recur in getPoints, createDiaolg and
                // privilage.
                preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                preferences.edit().putString("usertoken", "x").apply();
                preferences.edit().putString("userid", "x").apply();
                preferences.edit().putString("credit", "0").apply();
                Intent intent1 = new Intent(Home.this, Login.class);
                // Clearing the task drops Home and everything beneath it, so Back from Login
                // cannot come back to this screen.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
            }
        });

        img_userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The k extra tells Navigation_List what to show. The drawer's report and other
                // entries reuse the same screen with different keys.
                Intent i = new Intent(Home.this, Navigation_List.class);
                i.putExtra("k", "profileUser");
                startActivity(i);
            }
        });
    }

    /**
     * Binds the views of activity_home and then calls assign, which writes into name and centerNum
     * and so needs them bound first.
     */
    private void init() {
        // home
        refresh = findViewById(R.id.refreshCredit);
        creditHome = findViewById(R.id.creditHome);
        recycle_home = findViewById(R.id.recycle_home);
        // drawer
        navigationView = findViewById(R.id.arcNavigationView);
        drawerLayout = findViewById(R.id.drawerLayout);
        linlogout = findViewById(R.id.logout);
        name = findViewById(R.id.userNameHeader);
        ponits = findViewById(R.id.points);
        img_userProfile = findViewById(R.id.imgUserHeader);
        expandableListView = findViewById(R.id.expandableListView);
        centerNum = findViewById(R.id.centerNum);
        versionNum = findViewById(R.id.versionNum);
        imgNotfy = findViewById(R.id.notfy);
        imgMenu = findViewById(R.id.menu);
        assign();
    }

    /**
     * Both dialogs are created before getData, because getAllItemList inside it calls p. Missing
     * session keys default to 0, and update_status defaults to false.
     */
    private void assign() {
        progess = new progressDialog(this);
        p = new progressDialog(this);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        userName = preferences.getString("userName", "0");
        updateStatus = preferences.getString("update_status", "false");
        name.setText(userName);
        centerNum.setText(userID);
        versionNum.setText("2");
        // getData comes before the drawer setup, so the grid and its network requests start first.
        // The replies arrive later on the main thread, after the drawer has been filled.
        getData();
        prepareMenuData();
        populateExpandableList();

    }

    /**
     * Builds four groups in this order: reports with nine children, seller services with four,
     * settings with three and other with three. onChildClick's id branches assume exactly these
     * positions, so adding, removing or reordering a child here means updating the matching branch
     * there.
     */
    private void prepareMenuData() {

        MenuModel menuModel = new MenuModel(getResources().getString(R.string.reports), true, true, R.drawable.services);
        headerList.add(menuModel);
        List<MenuModel> childModelsList = new ArrayList<>();

        MenuModel childModel = new MenuModel(getResources().getString(R.string.new_report), false, false, R.drawable.reports);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.report_day), false, false, R.drawable.search);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.view_receipts), false, false, R.drawable.view);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.showTicket), false, false, R.drawable.view_ticket);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.collected_commission), false, false, R.drawable.commission);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.dailyCredit), false, false, R.drawable.credit);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.returnedReport), false, false, R.drawable.reports);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.processes_report), false, false, R.drawable.search);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.open_ticket), false, false, R.drawable.view_ticket);
        childModelsList.add(childModel);

        // Only a header whose hasChildren flag is set gets a child list in the map. A header
        // without one would have no entry for the adapter to look up.
        if (menuModel.hasChildren) {
            childList.put(menuModel, childModelsList);
        }

        // 2
        menuModel = new MenuModel(getResources().getString(R.string.serviceSeller), true, true, R.drawable.services);
        headerList.add(menuModel);
        childModelsList = new ArrayList<>();

        childModel = new MenuModel(getResources().getString(R.string.Credit_transfer), false, false, R.drawable.transfer_money);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.credit_agent), false, false, R.drawable.search);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.createCenter), false, false, R.drawable.add);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.upload_receipts), false, false, R.drawable.upload_gray);
        childModelsList.add(childModel);

        // Same registration for the seller group. Each group builds a fresh child list, so groups
        // never share a list instance.
        if (menuModel.hasChildren) {
            childList.put(menuModel, childModelsList);
        }

        // 3
        menuModel = new MenuModel(getResources().getString(R.string.settings), true, true, R.drawable.services);
        headerList.add(menuModel);
        childModelsList = new ArrayList<>();

        childModel = new MenuModel(getResources().getString(R.string.change_password), false, false, R.drawable.key);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.change_language), false, false, R.drawable.change_lan);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.change_type), false, false, R.drawable.print);
        childModelsList.add(childModel);

        if (menuModel.hasChildren) {
            childList.put(menuModel, childModelsList);
        }

        // 4
        menuModel = new MenuModel(getResources().getString(R.string.other), true, true, R.drawable.services);
        headerList.add(menuModel);
        childModelsList = new ArrayList<>();

        childModel = new MenuModel(getResources().getString(R.string.send_myPlace), false, false, R.drawable.send);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.nearest_points_sale), false, false, R.drawable.placeholder);
        childModelsList.add(childModel);

        childModel = new MenuModel(getResources().getString(R.string.uploadApp), false, false, R.drawable.download);
        childModelsList.add(childModel);

        if (menuModel.hasChildren) {
            childList.put(menuModel, childModelsList);
        }

    }

    /**
     * Must run after prepareMenuData, since the adapter receives headerList and childList as they
     * stand at this point.
     */
    private void populateExpandableList() {

        expandableListAdapter = new ExpandableListAdapter(this, headerList, childList);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (headerList.get(groupPosition).isGroup) {
                    if (!headerList.get(groupPosition).hasChildren) {
                    }

                }
                // Returning false leaves the group click unconsumed, so the list still expands or
                // collapses the group by itself.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                //   0
                if (groupPosition == 0) {
                    if (id == 0) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "newReports");
                        startActivity(i);
                    } else if (id == 1) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "reportDay");
                        startActivity(i);
                    } else if (id == 2) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "viewReceipts");
                        startActivity(i);
                    } else if (id == 3) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "showTicket");
                        startActivity(i);
                    } else if (id == 4) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "collectedCom");
                        startActivity(i);
                    } else if (id == 5) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "dailyCredit");
                        startActivity(i);
                    } else if (id == 6) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "returnedReports");
                        startActivity(i);
                    } else if (id == 7) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "processes");
                        startActivity(i);
                    } else if (id == 8) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "openTicket");
                        startActivity(i);
                    }

                    // 1
                } else if (groupPosition == 1) {

                    // Seller group: ids 0 to 3 match credit transfer, credit agents, create center
                    // and upload receipts, in the order they were added.
                    if (id == 0) {
                        Intent intent = new Intent(Home.this, CreditTransfer.class);
                        startActivity(intent);
                    } else if (id == 1) {
                        Intent intent = new Intent(Home.this, CreditAgents.class);
                        startActivity(intent);
                    } else if (id == 2) {
                        // This launch carries a typeOp extra set to inSystem for CreateNewCenter;
                        // the other seller entries pass no extras.
                        Intent i = new Intent(Home.this, CreateNewCenter.class);
                        i.putExtra("typeOp", "inSystem");
                        startActivity(i);
                    } else if (id == 3) {
                        Intent i = new Intent(Home.this, UploadReceipt.class);
                        startActivity(i);
                    }

                    // 2
                } else if (groupPosition == 2) {

                    // Settings group: id 0 is the change_password entry, and it opens ProfileUser.
                    if (id == 0) {
                        Intent intent = new Intent(Home.this, ProfileUser.class);
                        startActivity(intent);
                    } else if (id == 1) {
                        Intent intent = new Intent(Home.this, ChangeLanguage.class);
                        startActivity(intent);
                    } else if (id == 2) {
                        Intent intent = new Intent(Home.this, ChangePrinter.class);
                        startActivity(intent);
                    }

                    // 3
                } else if (groupPosition == 3) {

                    // Other group: the first two entries reuse Navigation_List with the keys
                    // sendPlace and nearPosition.
                    if (id == 0) {
                        Intent intent = new Intent(Home.this, Navigation_List.class);
                        intent.putExtra("k", "sendPlace");
                        startActivity(intent);

                    } else if (id == 1) {
                        Intent i = new Intent(Home.this, Navigation_List.class);
                        i.putExtra("k", "nearPosition");
                        startActivity(i);
                    } else if (id == 2) {
                        // The download entry goes straight to upgradeNewVersion, the same path the
                        // update dialog's positive button takes, so it also checks storage
                        // permission first.
                        upgradeNewVersion();
                        
                    }

                }


                if (childList.get(headerList.get(groupPosition)) != null) {
                    MenuModel model = childList.get(headerList.get(groupPosition)).get(childPosition);
                }


                // Returning false reports the child click as not consumed. Any activity chosen
                // above has already been started either way.
                return false;
            }
        });
    }

    /**
     * Builds the grid from cached privileges at once, so the screen works offline. Only when
     * AppStatus reports a connection does it send the four requests. Their replies may arrive in
     * any order, and only the privileges reply changes the grid.
     */
    private void getData() {
        homeModel = getAllItemList();

        // Two equal columns, filled row by row in the order getAllItemList adds items.
        GridLayoutManager llm = new GridLayoutManager(getApplicationContext(), 2);
        llm.setOrientation(RecyclerView.VERTICAL);
        recycle_home.setLayoutManager(llm);

        // The adapter keeps a reference to homeModel, which the privileges reply later mutates and
        // then notifies.
        adapter = new adapter_recycle_home(this, homeModel);
        recycle_home.setAdapter(adapter);
        // define an listener to communicate between activity and adapter
        adapter.setlistner(this);

        // When offline, only a toast is shown. No request is queued or retried, and the grid built
        // from the cache stays as it is.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            checkVersion();
            getPoints(userID, token, 0);
            GetCompanyData(token, userID);
            privilage();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * For each category, counts how many of its service ids are cached with turn text false, and
     * adds the tile only when that count differs from the number of ids listed for it. For
     * example, Air charging lists seven ids: all seven off gives 7 and the tile is left out, while
     * six off gives 6 and it stays. With an empty cache every count is 0 and every tile appears.
     */
    private ArrayList<HomeModel> getAllItemList() {

        // reset flags
        checkAirCharge = 0;
        // The counters are fields, so they must be zeroed here. Without this, the second pass
        // triggered by the privileges reply would add onto the first pass's totals and could hide
        // or show tiles wrongly.
        checkChargeCards = 0;
        checkLandPhone = 0;
        checkInternetBills = 0;
        checkMobileBills = 0;
        checkDonations = 0;
        checkAdministrative = 0;
        checkAdvertisement = 0;
        checkFinancial = 0;
        checkChannels = 0;
        checkDonations2s = 0;
        checkElect = 0;
        checkExpense = 0;
        checkInsurances = 0;
        checkPerforma = 0;
        checkGigat = 0;
        checkCompanyInvoice = 0;
        checkOneCard = 0;
        checkBuyLines = 0;

        // A fresh list on every call. getData installs it as homeModel, and the privileges reply
        // copies it into the existing one.
        ArrayList<HomeModel> allItems = new ArrayList<>();
        //get privilage and ids from preference
        ArrayList<String> arrPrivilege = getListFromPreference();

        // Entry order is irrelevant, because each entry only increments counters. No id appears in
        // two category lists, so an entry raises at most one counter.
        for (int i = 0; i < arrPrivilege.size(); i++) {
            // Each cached entry yields a turn text and an id text through p. Only entries whose
            // turn text is exactly false count toward any category, so on entries never increment
            // anything.
            Turn = p.getString(arrPrivilege.get(i));
            serviceID = p.getInt(arrPrivilege.get(i));
            // increment flag
            if ((serviceID.equals("7") || serviceID.equals("37") || serviceID.equals("39") || serviceID.equals("38") ||
                    serviceID.equals("26") || serviceID.equals("40") || serviceID.equals("41")) && Turn.equals("false")) {
                checkAirCharge++;
            }
            if ((serviceID.equals("10") || serviceID.equals("42") || serviceID.equals("43") || serviceID.equals("44")) && Turn.equals("false")) {
                checkChargeCards++;
            }

            if ((serviceID.equals("1") || serviceID.equals("78")) && Turn.equals("false")) {
                checkLandPhone++;
            }
            if ((serviceID.equals("36") || serviceID.equals("8") || serviceID.equals("3") || serviceID.equals("2") ||
                    serviceID.equals("33") || serviceID.equals("31") || serviceID.equals("125") || serviceID.equals("126")
                    || serviceID.equals("129") || serviceID.equals("34") || serviceID.equals("195") || serviceID.equals("211"))
                    && Turn.equals("false")) {
                // Internet bills lists twelve ids, which matches the threshold of 12 applied when
                // the tile is added below.
                checkInternetBills++;
            }
            if ((serviceID.equals("4") || serviceID.equals("5") || serviceID.equals("6") || serviceID.equals("71") || serviceID.equals("109"))
                    && Turn.equals("false")) {
                checkMobileBills++;
            }
            if ((serviceID.equals("28") || serviceID.equals("29") || serviceID.equals("30") || serviceID.equals("169") || serviceID.equals("170")
                    || serviceID.equals("171") || serviceID.equals("172") || serviceID.equals("173") || serviceID.equals("174") || serviceID.equals("175") ||
                    serviceID.equals("176") || serviceID.equals("177") || serviceID.equals("178") || serviceID.equals("179") ||
                    serviceID.equals("180") || serviceID.equals("181") || serviceID.equals("182")) && Turn.equals("false")) {
                // Donations lists seventeen ids: 28 to 30 plus 169 to 182. This matches its
                // threshold of 17.
                checkDonations++;
            }
            if ((serviceID.equals("127") || serviceID.equals("216")) && Turn.equals("false")) {
                checkChannels++;
            }
            if ((serviceID.equals("73") || serviceID.equals("74") || serviceID.equals("75") || serviceID.equals("79") ||
                    serviceID.equals("77") || serviceID.equals("164") || serviceID.equals("204") || serviceID.equals("236")) && Turn.equals("false")) {
                checkFinancial++;
            }
            if ((serviceID.equals("25") || serviceID.equals("232") || serviceID.equals("234")) && Turn.equals("false")) {
                checkElect++;
            }
            // Single-id categories, from company invoices down to buying lines, hide their tile as
            // soon as that one id is cached as off, since their threshold is 1.
            if (serviceID.equals("76") && Turn.equals("false")) {
                checkCompanyInvoice++;
            }
            if (serviceID.equals("35") && Turn.equals("false")) {
                checkGigat++;
            }
            if (serviceID.equals("60") && Turn.equals("false")) {
                checkPerforma++;
            }
            if (serviceID.equals("217") && Turn.equals("false")) {
                checkExpense++;
            }
            if (serviceID.equals("220") && Turn.equals("false")) {
                checkInsurances++;
            }
            if (serviceID.equals("27") && Turn.equals("false")) {
                checkOneCard++;
            }
            if (serviceID.equals("191") && Turn.equals("false")) {
                checkBuyLines++;
            }
            if ((serviceID.equals("11") || serviceID.equals("12") || serviceID.equals("13") || serviceID.equals("14") ||
                    serviceID.equals("15") || serviceID.equals("16") || serviceID.equals("18") || serviceID.equals("19") ||
                    serviceID.equals("20") || serviceID.equals("21") || serviceID.equals("22")) && Turn.equals("false")) {
                // Administrative services lists eleven ids, 11 to 16 and 18 to 22, which matches
                // its threshold of 11.
                checkAdministrative++;
            }
            if ((serviceID.equals("23") || serviceID.equals("24")) && Turn.equals("false")) {
                checkAdvertisement++;
            }

        }

        // home: a category is shown unless all of its services are turned off
        if (checkAirCharge != 7)
            allItems.add(new HomeModel(getResources().getString(R.string.Air_charging), R.drawable.white_charge));
        // Every threshold in this block equals the number of ids in that category's test above,
        // for example four for charge cards and eight for financial transactions. A category's id
        // list and its threshold must always change together.
        if (checkChargeCards != 4)
            allItems.add(new HomeModel(getResources().getString(R.string.Shipping_Cards), R.drawable.white_cards));
        if (checkLandPhone != 2)
            allItems.add(new HomeModel(getResources().getString(R.string.billMisrEtislat), R.drawable.white_telephone));
        if (checkInternetBills != 12)
            allItems.add(new HomeModel(getResources().getString(R.string.internet_bills), R.drawable.white_internet));
        if (checkMobileBills != 5)
            allItems.add(new HomeModel(getResources().getString(R.string.mobile_bills), R.drawable.white_phone));
        // Subscription, offers and product requests have no ids in the counting loop, so they are
        // added whatever the cache holds.
        allItems.add(new HomeModel(getResources().getString(R.string.add_subscription), R.drawable.white_sub));
        if (checkChannels != 2)
            allItems.add(new HomeModel(getResources().getString(R.string.channels), R.drawable.satellite));
        if (checkDonations != 17)
            allItems.add(new HomeModel(getResources().getString(R.string.Donations), R.drawable.white_donation));
        if (checkGigat != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.add_gigat), R.drawable.white_gigat));
        if (checkPerforma != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.performa), R.drawable.performa));
        if (checkFinancial != 8)
            allItems.add(new HomeModel(getResources().getString(R.string.Financial_transactions), R.drawable.white_finance));
        if (checkElect != 3)
            allItems.add(new HomeModel(getResources().getString(R.string.generalFacilites), R.drawable.white_lamp));
        allItems.add(new HomeModel(getResources().getString(R.string.offer), R.drawable.offer));
        allItems.add(new HomeModel(getResources().getString(R.string.reqProduct), R.drawable.cart));
        if (checkCompanyInvoice != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.companyInvoices), R.drawable.company_white));
        if (checkOneCard != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.OneCard), R.drawable.white_finance));
        if (checkExpense != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.ScholasticExpenses), R.drawable.expenses));
        if (checkInsurances != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.Insurances), R.drawable.life_insurance));
        // new lines
        if (checkBuyLines != 1)
            allItems.add(new HomeModel(getResources().getString(R.string.buyNewLine), R.drawable.sim));
        if (checkAdministrative != 11)
            allItems.add(new HomeModel(getResources().getString(R.string.admin_services_title), R.drawable.white_admin));
        if (checkAdvertisement != 2)
            allItems.add(new HomeModel(getResources().getString(R.string.broker_title), R.drawable.white_ads));


        // The order of additions here is the grid order, and click matches taps by title, not by
        // position.
        return allItems;
    }

    /**
     * Returns the cached privilege keys as a new list, or an empty list when nothing has been
     * stored yet, as on a first launch before any privileges reply. The stored set has no defined
     * order, which getAllItemList does not depend on.
     */
    public ArrayList<String> getListFromPreference() {
        Set<String> priv;
        ArrayList<String> tempArr;
        priv = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).getStringSet("arr_priviliage", null);
        tempArr = new ArrayList<String>();
        if (priv != null) {
            return new ArrayList<String>(priv);
        } else {
            return tempArr;
        }
    }

    /**
     * Maps a tapped title back to its screen by comparing it with the same string resources the
     * grid was built from. Both are resolved in the locale set by loadLanguage, so they match as
     * long as the adapter passes the title through unchanged. Each launch clears the task, so Home
     * is not left behind the opened screen.
     */
    @Override
    public void click(String value) {
        if (value.equals(getResources().getString(R.string.Air_charging))) {
            Intent intent = new Intent(Home.this, category_airCharge.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.Shipping_Cards))) {
            Intent intent = new Intent(Home.this, category_chargeCard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.billMisrEtislat))) {
            Intent intent = new Intent(Home.this, CategoryLandPhone.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.internet_bills))) {
            Intent intent = new Intent(Home.this, Internet_bills_categories.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.mobile_bills))) {
            Intent intent = new Intent(Home.this, Mobile_bills.class);
            // Mobile bills is the only grid entry that passes an extra, keyCheck set to false.
            intent.putExtra("keyCheck", "false");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (value.equals(getResources().getString(R.string.add_subscription))) {
            Intent intent = new Intent(Home.this, AddSupscription.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (value.equals(getResources().getString(R.string.channels))){
            Intent intent = new Intent(Home.this, ChanelCategory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (value.equals(getResources().getString(R.string.OneCard))) {
            Intent intent = new Intent(Home.this, OneCardInquiry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.Donations))) {
            Intent intent = new Intent(Home.this, Donations.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.add_gigat))) {
            Intent intent = new Intent(Home.this, AddGigatEnquiry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.Financial_transactions))) {
            Intent intent = new Intent(Home.this, Financial_transactions_category.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.generalFacilites))) {
            Intent intent = new Intent(Home.this, GeneralFacilitesCategory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.offer))) {
            Intent intent = new Intent(Home.this, Offers.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.reqProduct))) {
            Intent intent = new Intent(Home.this, RequestProducts.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.companyInvoices))) {
            Intent intent = new Intent(Home.this, CompanyInvoice.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.Insurances))) {
            Intent intent = new Intent(Home.this, CategoryInsurances.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.ScholasticExpenses))) {
            Intent intent = new Intent(Home.this, CategoryScholasticExpenses.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.performa))) {
            Intent intent = new Intent(Home.this, PerformaInquiry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.buyNewLine))) {
            Intent intent = new Intent(Home.this, CategoryBuyLines.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.admin_services_title))) {
            Intent intent = new Intent(Home.this, administrative_services.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (value.equals(getResources().getString(R.string.broker_title))) {
            Intent intent = new Intent(Home.this, Broker.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Applies the saved language to this activity's resources before any view is inflated. It also
     * changes the process-wide default Locale, which every later locale-dependent call in the
     * process picks up.
     */
    private void loadLanguage() {

        //get saved language from sharedPreference
        String lang = getLangCode();

        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to ar when no language has been saved under key_lang.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");

    }

    /**
     * Posts the user id and token and shows the returned credit. The reply is read in two ways: if
     * it carries a status field it is treated as a failure, and if reading status throws because
     * the field is absent, the credit is read from cridet1 instead. check is 1 only for a manual
     * refresh, and only then is progess hidden afterwards.
     */
    private void getPoints(final String userID, final String token, final int check) {
        if (pointsQueue == null)
            pointsQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service-host.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // in case tookeen not found
                    if (response.getString("status").equals("tookeen not found")) {
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent1 = new Intent(Home.this, Login.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } else {
                        // Any other status, with the field present, only shows a generic toast and
                        // leaves the displayed and cached credit untouched.
                        Toast.makeText(Home.this, "there exists error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Reached when the reply has no status field, which is the success path.
                    // getDouble formats the value as a Java double, so a credit of 150 shows as
                    // 150.0 in both labels and is cached under credit.
                    try {
                        String money = String.valueOf(response.getDouble("cridet1"));
                        creditHome.setText(money);
                        ponits.setText(money);
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", money).apply();
                        Log.e("**credit**", money);
                    } catch (JSONException e1) {
                        Log.e("**credit", e.toString());
                        e.printStackTrace();
                    }
                }

                // for getting Point we show progressDialog
                if (check == 1) {
                    progess.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**credit", error.toString());
                // The error class is compared exactly, so any subclass of TimeoutError or
                // ServerError falls through to the generic try-again toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Home.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

                // for getting Point we show progressDialog
                if (check == 1) {
                    progess.HideProgressDialog();
                }
            }
        });

        // Caching is turned off, so a refresh always reaches the server instead of replaying an
        // earlier credit reply from Volley's cache.
        request.setShouldCache(false);

        // Sets a ten-second timeout. With DefaultRetryPolicy, a negative retry count leaves no
        // attempt after the first, so a slow server surfaces at once as TimeoutError, and the zero
        // backoff multiplier never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
        pointsQueue.add(request);
    }

    /**
     * Asks the server for its latest version with no request body. A Done reply whose Version
     * differs from 1 opens the update dialog and records update_status true, and exactly 1 records
     * false. For example, Done with Version 2 shows the dialog. An Error reply is only logged.
     */
    private void checkVersion() {
        // One queue per call, stopped first thing in both callbacks, so it lives for this single
        // request.
        final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service-host.example//api/AndrowidVersion/Last", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    String res = response.getString("Response");
                    // success
                    if (res.equals("Done")) {
                        int version = Integer.parseInt(response.getString("Version"));
                        // a different version on the server means an update is required
                        if (1 != version) {
                            createDiaolg();
                            // preferences was assigned in assign before getData sent this request,
                            // so it is set by the time the reply arrives.
                            preferences.edit().putString("update_status", "true").apply();

                            //else if app is ready to use
                        } else if (1 == version) {
                            preferences.edit().putString("update_status", "false").apply();
                        }

                        // error
                    } else if (res.equals("Error")) {
                        Log.e("** error version", response.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json version", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err api version", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Home.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always asks for confirmation first.
        diaolgExit();
    }

    /**
     * Forces a decision about updating. The positive button starts upgradeNewVersion. The negative
     * button resets the session and opens Login with keyVersion set to update, so the user cannot
     * stay on Home with an outdated version.
     */
    private void createDiaolg() {
        final AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setMessage(getResources().getString(R.string.update_now))
                .setPositiveButton(getResources().getString(R.string.update_diaolg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        upgradeNewVersion();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(Home.this, getResources().getString(R.string.update_now), Toast.LENGTH_SHORT).show();
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent1 = new Intent(Home.this, Login.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.putExtra("keyVersion", "update");
                        startActivity(intent1);
                    }
                })
                .show();
        // getButton only returns the buttons once the dialog has been shown, which is why all the
        // styling comes after show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(180);
        // Applied after show() and still effective on the visible dialog: neither Back nor a touch
        // outside can dismiss it, so one of the two buttons must be chosen.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Yes brings up the launcher home screen and then finishes this activity. No has a null
     * listener, so it only closes the dialog.
     */
    private void diaolgExit() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.exit))
                .setMessage(getResources().getString(R.string.are_sure))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The main action with the home category targets the device launcher, so
                        // the app goes to the background before finish removes this screen.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }

                })
                .setNegativeButton(getResources().getString(R.string.no), null)
                .show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white2));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 0, 0);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(layoutParams);

    }

    /**
     * Fetches the agent's on or off state for each service, caches it and rebuilds the grid. On
     * Error, only the two listed messages reset the session and open Login, and other errors are
     * ignored. Any malformed entry throws inside the loop and lands in the JSONException handler,
     * so nothing is cached for that reply.
     */
    private void privilage() {
        final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://service-host.example//api/ApplicationPrivilages/new", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    String res = response.getString("Response");
                    String msg = response.getString("Message");
                    if (res.equals("Success")) {

                        JSONArray privilageID = new JSONArray();
                        privilageID = response.getJSONArray("Privilages");

                        // Both lists are sized to the reply, and both are replaced on every
                        // successful reply rather than appended to.
                        arr_privilage = new ArrayList<privilage>(privilageID.length());
                        string_arr_privilage = new ArrayList<String>(privilageID.length());

                        for (int i = 0; i < privilageID.length(); i++) {
                            JSONObject obj = (JSONObject) privilageID.get(i);
                            privilage pri = new privilage();
                            pri.setServiceID(obj.getInt("ServiceId"));
                            pri.setServiceName(obj.getString("ServiceName"));
                            pri.setTurn(obj.getBoolean("TurnOn"));
                            arr_privilage.add(pri);

                            // The key joins ServiceId and TurnOn with no separator. For example,
                            // ServiceId 7 with TurnOn false gives 7false, and 220 with true gives
                            // 220true.
                            String key = "" + obj.getInt("ServiceId") + obj.getBoolean("TurnOn");
                            string_arr_privilage.add(key);
                        }

                        // Replaces the whole cached set, so a service missing from this reply also
                        // disappears from the cache.
                        addToPreference(string_arr_privilage);
                        // the grid was built from the privileges stored before this reply
                        homeModel.clear();
                        // Refills the list the adapter already holds instead of assigning a new
                        // one, so notifyDataSetChanged redraws the grid from the fresh counts.
                        homeModel.addAll(getAllItemList());
                        adapter.notifyDataSetChanged();

                    } else if (res.equals("Error")) {
                        // in case agent not found or you reentered wrong secret key
                        if (msg.equals("Agent Not Found") || msg.equals("Invalied SecretKey")) {

                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent1 = new Intent(Home.this, Login.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err2", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err api privilage", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Home.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }


            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    // add arrey of Privilage to Preference
    public void addToPreference(ArrayList<String> arr_String_privilage) {
        // Duplicate keys collapse into one set entry. putStringSet replaces whatever set was
        // stored before, and apply writes it asynchronously while the in-memory value updates at
        // once.
        Set<String> set = new HashSet<>();
        set.addAll(arr_String_privilage);
        sharedPreferences_pref = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        sharedPreferences_pref.edit().putStringSet("arr_priviliage", set).apply();
    }

    // get the company's customer service phone number

    private void GetCompanyData(String token, String agentID) {

        // One queue for this single GET, stopped in both callbacks. The agent id and token travel
        // in the URL path, not in a body.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        String url = "https://service-host.example//api/GetCommunicationData/" + agentID + "/" + token;
        queue.add(new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();

                try {
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        JSONArray array = response.getJSONArray("CommunicationData");
                        // Only the first CommunicationData entry is read, and its number goes into
                        // the static Info.Phone field, which is shared across the process. An
                        // empty array throws JSONException, which is caught and leaves Info.Phone
                        // unchanged.
                        Info.Phone = array.getJSONObject(0).getString("CustomerServiceNumber");

                    } else if (res.equals("Error")) {
                        // The server's Message text is shown to the user as-is.
                        Toast.makeText(Home.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Log.e("** err phone", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Home.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Home.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }));

    }

    // go to download new version ot App
    private void upgradeNewVersion() {

        // Without storage permission, both branches make the same request with code 600 and
        // return. The download then starts from onRequestPermissionsResult once the permission is
        // granted. If the permission is already held, the download starts here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        600);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        600);
            }
        } else {

            // mProgressDialog must be assigned before execute, because execute runs onPreExecute
            // at once on this thread, and onPreExecute shows this dialog.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("\u0627\u0646\u062a\u0638\u0631 \u062d\u062a\u0649 \u064a\u062a\u0645 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0628\u0627\u0644\u0643\u0627\u0645\u0644");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable on this path, so Back or an outside touch does not fire the cancel
            // listener below, and the download keeps running until doInBackground returns.
            mProgressDialog.setCancelable(false);

            // cancel the download when the dialog is canceled
            final DownloadTask downloadTask = new DownloadTask(Home.this);
            // Progress and the final outcome come back to this activity through DownloadTask's
            // main-thread callbacks.
            downloadTask.execute("https://service-host.example//api/AndrowidVersion/Apk");

            // Attached right after execute. The dialog is already showing, but this runs before
            // control returns to the main looper, so no user event can reach the dialog first.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 600, the one upgradeNewVersion uses, is handled. Any other code leaves the
        // switch without effect.
        switch (requestCode) {
            case 600:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setMessage("\u0627\u0646\u062a\u0638\u0631 \u062d\u062a\u0649 \u064a\u062a\u0645 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0628\u0627\u0644\u0643\u0627\u0645\u0644");
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Unlike the path in upgradeNewVersion, this dialog is cancelable, so Back
                    // cancels the task through the listener below.
                    mProgressDialog.setCancelable(true);

                    // cancel the download when the dialog is canceled
                    final DownloadTask downloadTask = new DownloadTask(Home.this);
                    downloadTask.execute("https://service-host.example//api/AndrowidVersion/Apk");

                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            downloadTask.cancel(true);
                        }
                    });

                } else {
                    // A denial is only logged. The user has to pick the update entry again to be
                    // asked once more.
                    Log.e("** permision", "can't take it");
                }
        }

    }

    // this class is responsible for download app
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Used to reach the power service and to show the final toast.
         */
        private Context context;
        /**
         * Taken in onPreExecute and released by whichever of onPostExecute or onCancelled runs.
         * AsyncTask calls exactly one of the two for each task.
         */
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // Returns null on success and an error text on failure, and onPostExecute turns that
            // into the matching toast.
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    // A non-OK status returns before anything is written. For example, a 404
                    // returns Server returned HTTP 404 followed by the server's reason text.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Writes to a fixed path on external storage and overwrites any earlier download
                // there. This is why WRITE_EXTERNAL_STORAGE is checked before the task starts.
                output = new FileOutputStream("/sdcard/tecno.apk");

                // Reads in 4 KB chunks, and each read returns the number of bytes actually filled,
                // which may be fewer.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task is canceled
                    if (isCancelled()) {
                        // Cancelling comes from the dialog's cancel listener, which has already
                        // closed the dialog. After the break the task returns null, but AsyncTask
                        // then calls onCancelled instead of onPostExecute, so no toast appears.
                        input.close();
                        break;
                    }
                    // total is a long, so total * 100 cannot overflow for large files. For
                    // example, 2048 of 8192 bytes publishes 25. When the length is unknown, -1, or
                    // 0, nothing is published and the bar stays indeterminate.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure mid-stream, becomes the
                // returned text. The finally block still closes whatever was opened.
                return e.toString();
            } finally {

                // Close failures are swallowed so the disconnect below still runs.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();

            }
            // Reached after a full copy, or after a cancel break; in the cancel case AsyncTask
            // routes the result to onCancelled.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread from execute. A partial wake lock keeps the CPU running even
            // if the screen turns off during the download, and then the dialog is shown.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first published percentage switches the dialog from indeterminate to a bar
            // running from 0 to 100.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled(String result) {
            // Only the wake lock is released here, because the cancel listener has already dealt
            // with the dialog.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {

            // Releases the wake lock taken in onPreExecute and closes the dialog before reporting.
            // A non-null result is the error text from doInBackground, and null means the file was
            // fully written.
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, getResources().getString(R.string.doneDownload), Toast.LENGTH_LONG).show();
        }
    }
}
