/*
 * Background loop that drives SppConnection through its numbered states until keepRunning goes
 * false or a sleep is interrupted. It reads and writes the connection's package-private fields
 * directly. Idle waits for a request with tries left, connecting runs one ConnectThread attempt,
 * and success leads to connected. Failure, error and disconnect all pass through closeSocket back
 * to idle, with listeners and broadcasts fired along the way.
 */
package com.prinelor.spp.service;

import android.util.Log;

import com.prinelor.spp.packet.ConnectChangeEvent;
import com.prinelor.spp.packet.Logger;

final class ConnectionStateThread extends Thread {
    final SppConnection connection;

    ConnectionStateThread(SppConnection connection, String name) {
        super(name);
        this.connection = connection;
    }

    @Override
    public final void run() {
        long restartStart = 0;
        while (connection.keepRunning) {
            switch (connection.state) {
                case 0: // idle
                    // Nothing happens until a request is active with tries left; disconnect()
                    // zeroes retryCount, so it also parks the loop here.
                    if ((connection.retryCount <= 0) || (connection.connectRequested == false)) {
                        break;
                    }
                    // enable() only starts turning the adapter on, so the ON check below normally
                    // succeeds on a later pass, after the 1 s idle sleep.
                    if (connection.bluetoothAdapter.getState() == android.bluetooth.BluetoothAdapter.STATE_OFF) {
                        connection.bluetoothAdapter.enable();
                    }
                    if (connection.bluetoothAdapter.getState() == android.bluetooth.BluetoothAdapter.STATE_ON) {
                        // With requestConnect's values (retryCount 3, retryCountdown 2), the
                        // countdown goes 2→1 on the first try and 1→0 on the second, so the
                        // adapter restart comes before the second try and the countdown then
                        // resets to 30.
                        if (--connection.retryCountdown <= 0) {
                            restartStart = System.currentTimeMillis();
                            connection.restartAdapter();
                            connection.stateIdleCount++;
                            Logger.logDebug("############### Soc msg, restart use: " + (System.currentTimeMillis() - restartStart) + "s");
                            connection.retryCountdown = 30;
                        }
                        connection.retryCount--;
                        connection.statusCallback.onConnecting();
                        connection.setState(1);

                        connection.context.sendBroadcast(ConnectChangeEvent.buildErrorIntent(1));

                    }
                    break;
                case 1: // connecting
                    String macAddress = connection.macAddress;
                    // Only one connect worker runs at a time: any leftover one is interrupted and
                    // dropped first.
                    if (connection.connectThread != null) {
                        connection.connectThread.interrupt();
                        connection.connectThread = null;
                    }

                    connection.connectThread = new ConnectThread(connection, macAddress);
                    connection.connectThread.start();

                    try {
                        long joinStart = System.currentTimeMillis();
                        connection.connectThread.join(30 * 1000);
                        long joinEnd = System.currentTimeMillis();
                        // join returns either when the worker ends or when 30 s pass; measuring
                        // the elapsed time tells these apart, and a timed-out attempt is reported
                        // as result 3.
                        if ((joinEnd - joinStart) >= (30 * 1000)) {
                            Logger.logDebug("   Soc err, connect timeout.");
                            connection.connectThread.interrupt();
                            connection.connectResult = 3;
                        }
                        // Success leaves the switch here, skipping the failure accounting below;
                        // any other result counts as a failed attempt.
                        if (connection.connectResult == 0) {
                            connection.connectCallback.onConnected(SppConnection.engine);
                            connection.context.sendBroadcast(ConnectChangeEvent.buildIntent
                                (2, (byte) 0, connection.reconnecting));
                            connection.setState(2);
                            connection.reconnecting = false;
                            break;
                        }
                    } catch (InterruptedException e2) {
                        connection.connectResult = 7;
                        Logger.logException(e2);
                    }
                    connection.connectFailureCount++;
                    byte result = connection.connectResult;
                    // The final failure broadcast goes out only when no tries remain; earlier
                    // failures retry silently through failure, disconnect and idle.
                    if(connection.retryCount <= 0) {
                        connection.context.sendBroadcast(ConnectChangeEvent.buildIntent
                                (4, result, false));
                    }

                    connection.setState(4);
                    break;
                case 4: // failure
                    connection.failureCount++;
                    connection.setState(3);

                    // Auto and forced reconnects pause 5 s between attempts; an interrupt just
                    // cuts the pause short.
                    if (connection.reconnecting) {
                        try {
                            connection.waitMillis = 5000;
                            sleep(connection.waitMillis);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
                case 2: // connected
                    if (connection.connectedFlag == false) {
                        connection.connectedFlag = true;
                        connection.connectedEventCount++;
                        Log.i("wts", "connetedCout = " + connection.connectedEventCount);
                    }
                    // The link is held while retryCount stays positive; dropping it to 0 or below,
                    // as disconnect() does, starts teardown.
                    if (connection.retryCount <= 0) {
                        connection.connectedCount++;
                        Log.i("wts", "connected to disconnect mRetryCount = " + connection.retryCount);
                        connection.retryCount = 0;
                        connection.setState(3);
                    }
                    break;
                case 3: // disconnect
                    if (connection.connectedFlag == true) {
                        connection.connectedFlag = false;
                        connection.disconnectedCount++;
                        Log.i("wts", "disConetedCount = " + connection.disconnectedCount);
                    }
                    connection.stateDisconnectCount++;
                    // Teardown shared by the connected, failure and error paths, done before
                    // listeners hear of the disconnect.
                    connection.closeSocket();
                    connection.disconnectToIdleCount++;

                    connection.callback.onDisconnected();

                    connection.setState(0);
                    break;
                case 5: // error
                    connection.errorCount++;
                    // Unlimited tries make idle keep reconnecting while a connect request is still
                    // active.
                    connection.retryCount = Integer.MAX_VALUE;
                    connection.setState(3);
                    break;
                default:
            }

            try {
                // Only idle and connected poll once per second; the other states block in join,
                // sleep themselves or move on at once. An interrupt here, as sent by stop(), ends
                // the loop.
                if ((connection.state == 0)
                    || (connection.state == 2)) {
                    sleep(1000);
                }
            } catch (InterruptedException e2) {
                break;
            }
        }
        Logger.logDebug("  startStateMachine mKeepRun=" + connection.keepRunning);
    }
}
