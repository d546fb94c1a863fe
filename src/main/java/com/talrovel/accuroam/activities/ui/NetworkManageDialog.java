/*
 * A dialog with no title and a transparent window that lists actions for one scanned network:
 * connect, edit password and forget. The constructor builds the three options once, binds them to
 * an ArrayAdapter and calls populateOptions. That method stores the ScanResult from the bundle and
 * refills the adapter with the options that suit the network's state. The options read the network
 * through the package-visible scanResult field, and list clicks go to a MenuItemClickListener.
 */
package com.talrovel.accuroam.activities.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dialog offering the options for managing a selected network.
 */
public final class NetworkManageDialog extends Dialog {

    /**
     * Set by populateOptions and read by ConnectOption and EditPasswordOption when they run.
     */
    ScanResult scanResult;
    
    private MenuOption connectOption;
    
    private MenuOption editOption;

    private MenuOption forgetOption;
    
    /**
     * Holds only the options that populateOptions chose for the current network.
     */
    ArrayAdapter optionsAdapter;
    
    /**
     * Constructor.
     * 
     * @param context The context of the application that owns the dialog.
     * @param arguments the arguments encapsulating the ScanResult of the network 
     * to be managed. 
     */
    public NetworkManageDialog(Context context, Bundle arguments) {
        super(context);

        // The feature request has to come before setContentView, which is why it runs first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own background shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.network_manage);
        

        ListView optionsView = (ListView)findViewById(R.id.network_manage_option);
        optionsView.setClickable(true);

        connectOption = new ConnectOption(this);
        editOption = new EditPasswordOption(this);
        forgetOption = new DeleteNetworkOption(this);

        // Setup the list options adapter
        
        
        optionsAdapter =
                new ArrayAdapter(
                        context,
                        R.layout.settings_one_line_list_item,
                        R.id.list_caption,
                        new ArrayList(Arrays.asList(
                                new MenuOption[] {connectOption, editOption, forgetOption })));
        // With notify-on-change on, each clear and add in populateOptions refreshes the list view
        // at once.
        optionsAdapter.setNotifyOnChange(true);

        // Replaces the three initial entries with the filtered set before the adapter is attached.
        populateOptions(arguments);
        optionsView.setAdapter(optionsAdapter);
        optionsView.setOnItemClickListener(new MenuItemClickListener(this));
    }

    /**
     * 
     * @param arguments the arguments containing the scan result of the network
     * to be managed
     */
    public final void populateOptions(Bundle arguments) {
        // The bundle must hold a ScanResult under the key scanResult.
        scanResult = (ScanResult)arguments.getParcelable("scanResult");

        ((TextView)findViewById(R.id.list_header)).setText(scanResult.SSID);
        optionsAdapter.clear();
        
        WifiManager wifiManager = (WifiManager)getContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = WifiUtils.getWifiConnectionInfo(getContext());
        // Its networkId is compared below with the id of the active connection.
        WifiConfiguration config = WifiUtils.findMatchingConfiguration(scanResult,
                wifiManager.getConfiguredNetworks());
        // There are three cases. The network the device is connected to offers only forget. An
        // open network offers connect and forget, with no password to edit. Any other network
        // offers all three.
        if(wifiInfo != null && wifiInfo.getNetworkId() == config.networkId) {
            optionsAdapter.add(forgetOption);
        } else if(WifiUtils.isOpenScanResult(scanResult)) {
            optionsAdapter.add(connectOption);
            optionsAdapter.add(forgetOption);
        } else {
            optionsAdapter.add(connectOption);
            optionsAdapter.add(editOption);
            optionsAdapter.add(forgetOption);
        }
    }
}
