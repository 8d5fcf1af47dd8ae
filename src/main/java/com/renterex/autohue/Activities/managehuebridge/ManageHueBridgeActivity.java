/*
 * Screen for listing, discovering, adding and deleting Hue bridges, acting as the view for a
 * presenter. User actions call into the presenter: the empty view, the add button, the add menu
 * item and the dialogs. The presenter answers through the ManageBridgeView callbacks, which switch
 * between the list, the empty state, progress dialogs, other dialogs and toasts. Scanning and
 * connecting share one progress dialog field, and every callback except showEmptyView dismisses it
 * first. The presenter is created in onCreate, asked for the stored bridges on every onStart, and
 * destroyed in onDestroy.
 */
package com.renterex.autohue.Activities.managehuebridge;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renterex.autohue.Activities.managehuebridge.presenter.ManageBridgePresenter;
import com.renterex.autohue.Activities.managehuebridge.presenter.ManageBridgePresenterImpl;
import com.renterex.autohue.R;
import com.renterex.autohue.db.Bridge;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ManageHueBridgeActivity extends AppCompatActivity implements BridgeAdapter.BridgeSelectListener, ManageBridgeView {

    private BridgeViews views;
    /**
     * Created in onCreate with this activity as its view and destroyed in onDestroy; all bridge
     * work goes through it.
     */
    private ManageBridgePresenter discoveryPresenter;
    /**
     * Shared by scanning and connecting. It stays null until the first of them and is set back to
     * null in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first showBridges call and reused afterwards.
     */
    private BridgeAdapter bridgeAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageHueBridgeActivity.class));
    }

    /**
     * The empty view and the floating add button both start discovery, just like the add menu
     * item.
     */
    private void initListeners() {
        views.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discoveryPresenter.discoverBridges();
            }
        });
        views.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discoveryPresenter.discoverBridges();
            }
        });
    }

    /**
     * Lets the user type an address after discovery fails or when none of the listed bridges is
     * wanted. The input is trimmed before it goes to the presenter, and cancel only closes the
     * dialog.
     */
    private void showManualEntryDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle("Bridge address");
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alert.setView(input);
        alert.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final String address = input.getText().toString().trim();
                discoveryPresenter.connectBridge(address);
            }
        });
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.create().show();
    }

    private void showHelpDialog() {
        new AlertDialog.Builder(this).setTitle("Info")
                .setMessage("In this screen you can connect to your bridge(s). Once they are setup you can select and use them them in the Hue 2.0 config screen.\n\nTip: Using the official Hue app go to\n-> Config\n-> Hue Bridge\n-> Bridge info\n-> Network Settings\nand disable DHCP on this page to make sure the bridge's IP address will not change.")
                .show();
    }

    @Override
    public void showScanning() {
        // The earlier progress dialog is dismissed before the field is replaced, so two never
        // stack and the old one is not left showing with no reference to it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, "Scanning", "Discovering bridges...");
    }

    @Override
    public void onBridgeSelected(final Bridge bridge) {
        new AlertDialog.Builder(this).setTitle("Delete bridge")
                .setMessage("Are you sure you want to delete bridge " + bridge.getIpAddress() + "?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        discoveryPresenter.deleteBridge(bridge);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public void showBridges(List<Bridge> data) {
        views.recyclerView.setVisibility(View.VISIBLE);
        views.emptyView.setVisibility(View.GONE);
        views.addButton.show();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Adapter, layout manager and divider are set up on the first call only. Later calls swap
        // the list and notify, because adding the decoration again would draw extra dividers.
        if (bridgeAdapter == null) {
            bridgeAdapter = new BridgeAdapter(data);
            views.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            views.recyclerView.setAdapter(bridgeAdapter);
            views.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            bridgeAdapter.setListener(this);
        } else {
            bridgeAdapter.setBridges(data);
            bridgeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showConnecting() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The last two arguments make the dialog indeterminate and cancelable, so the user can
        // back out. The title starts the count at 30.
        progressDialog = ProgressDialog.show(this, "Connecting (30)", "Press the link button on the bridge...", true, true);
        // Any dismissal, including a user cancel, tells the presenter to cancel the connection.
        // That also happens when a later callback such as showBridges or showAuthError closes this
        // dialog.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                progressDialog.dismiss();
                discoveryPresenter.cancelConnection();
            }
        });

        // Count down the dialog title once per second while the dialog is showing
        Observable.interval(1L, TimeUnit.SECONDS).timeInterval().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .takeWhile(new Predicate<io.reactivex.schedulers.Timed<Long>>() {
                    @Override
                    public boolean test(io.reactivex.schedulers.Timed<Long> timeIntervalLong) throws Exception {
                        // Ends the countdown at the first tick after the dialog stops showing or
                        // the field has been cleared. observeOn keeps this check and the title
                        // update on the main thread.
                        return progressDialog != null && progressDialog.isShowing();
                    }
                }).subscribe(new Consumer<io.reactivex.schedulers.Timed<Long>>() {
            @Override
            public void accept(io.reactivex.schedulers.Timed<Long> timeIntervalLong) throws Exception {
                // interval counts from 0 and first fires one second in, so the titles run 29, 28
                // and so on. At the thirty-second tick the value is 29 and the title reads 0.
                progressDialog.setTitle("Connecting ("+(29L - timeIntervalLong.value().longValue())+")");
            }
        });
    }

    @Override
    public void showBridgeChooser(final List<Bridge> bridges) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Has one slot more than there are bridges, for manual entry. For example, two bridges
        // fill items 0 and 1 with their addresses and item 2 with Manual entry.
        CharSequence[] items = new CharSequence[bridges.size() + 1];
        for (int i = 0; i < bridges.size(); i++) {
            items[i] = bridges.get(i).getIpAddress();
        }
        items[bridges.size()] = "Manual entry";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Bridge");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // if manual entry chosen
                if (which == bridges.size()) {
                    showManualEntryDialog();
                } else {
                    // Picking a discovered bridge closes the chooser and asks the presenter to
                    // connect to that bridge's address.
                    dialog.dismiss();
                    discoveryPresenter.connectBridge(bridges.get(which).getIpAddress());
                }
            }
        });
        builder.show();

    }

    @Override
    public void showEmptyView() {
        // Leaves the progress dialog alone, unlike the other callbacks.
        views.recyclerView.setVisibility(View.GONE);
        views.emptyView.setVisibility(View.VISIBLE);
        views.addButton.hide();
    }

    @Override
    public void showDiscoveryError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Offers manual entry as the alternative after discovery fails; Ok only closes the dialog.
        new AlertDialog.Builder(this).setTitle("AuthorizationError").setMessage("No bridges could be discovered")
                .setPositiveButton("Ok", null)
                .setNegativeButton("Manual entry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showManualEntryDialog();
                    }
                }).show();
    }

    @Override
    public void showInvalidAddress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Enter bridge address is invalid", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showAuthError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Failed to authorize with bridge", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_hue_bridge);
        // BridgeViews must be built after setContentView because it looks the views up in the
        // inflated layout. initListeners comes last because it needs both the views and the
        // presenter.
        views = new BridgeViews(findViewById(R.id.root));

        setSupportActionBar(views.toolbar);
        setTitle("Bridge Manager");

        discoveryPresenter = new ManageBridgePresenterImpl(this);
        initListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_add_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before the progress dialog is taken down.
        discoveryPresenter.destroy();
        // Dismissed without its listener, which would run after the field is cleared
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here; any other item goes to the superclass.
        boolean result = true;
        if (item.getItemId() == R.id.menu_add) {
            discoveryPresenter.discoverBridges();
        } else if (item.getItemId() == R.id.menu_help) {
            showHelpDialog();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the stored bridges each time the screen becomes visible, so coming back to it
        // reloads the list.
        discoveryPresenter.loadBridges();
    }
}
