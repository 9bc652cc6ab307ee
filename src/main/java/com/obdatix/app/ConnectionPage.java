/*
 * A page showing whether ConnectionManager has a live link right now. Nothing here is notified of
 * changes, so the state is only read again on each refresh.
 */
package com.obdatix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatix.comm.connection.ConnectionManager;

/**
 * Whether the adapter link is up.
 */
public class ConnectionPage extends PageFragment {
    private TextView statusText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_connection, container, false);
        // Kept for refresh. It stays null until the view is made, and until then refresh does
        // nothing.
        statusText = view.findViewById(R.id.connection_status);
        return view;
    }

    @Override
    public void refresh() {
        if (statusText != null) {
            // Picks connected or not_connected from the link state at the moment of the call.
            statusText.setText(ConnectionManager.getInstance().isConnected()
                    ? R.string.connected : R.string.not_connected);
        }
    }
}
