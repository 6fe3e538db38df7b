/*
 * Owns the Bluetooth SPP link to one device and serves it as the byte Transport for the BCSP
 * engine. start() launches ConnectionStateThread. A link is then asked for with requestConnect
 * (three tries), autoConnect (unlimited tries) or reconnect (forced teardown and retry), and ended
 * with disconnect and stop. The state machine works on the package-private fields here, while
 * ConnectThread opens the socket through connectDevice and closeSocket tears it down under a close
 * watchdog. read and write touch the streams only in states 1 and 2, and a stream failure while in
 * those states moves the machine to state 5.
 */
package com.prinelor.spp.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;

import com.prinelor.spp.packet.ConnectChangeEvent;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.service.bcsp.BcspLink;
import com.prinelor.spp.service.bcsp.BcspState;
import com.prinelor.spp.service.bcsp.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.UUID;

public final class SppConnection implements Transport {
    /**
     * Shared across instances; ConnectThread sets it after a successful connect, and closeSocket
     * stops and clears it.
     */
    static BcspLink engine = null;
    int disconnectToIdleCount;
    int stateDisconnectCount;
    private final String sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
    BluetoothAdapter bluetoothAdapter = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private BluetoothSocket socket = null;
    private Timer closeTimer = null;
    /**
     * Attempts left before idle restarts the adapter; reset to 30 after each restart.
     */
    int retryCountdown = 0;
    private final int maxRetry = 3;
    // 0 idle, 1 connecting, 2 connected, 3 disconnect, 4 failure, 5 error
    int state = 0;
    private int previousState = 0;
    int retryCount = 0;
    /**
     * Set by requestConnect and autoConnect and cleared by disconnect; idle starts attempts only
     * while it is true.
     */
    boolean connectRequested = false;
    String macAddress = null;
    private Thread stateMachineThread = null;
    boolean keepRunning = false;
    ConnectionCallback callback = null;
    ConnectedListener connectCallback = null;
    StatusListener statusCallback = null;
    long waitMillis = 0;
    /**
     * When true, failed attempts wait 5 s before the next try; set by autoConnect and on entering
     * error state.
     */
    boolean reconnecting = false;
    private Socket clientSocket = null;
    private ServerSocket serverSocket = null;
    Thread connectThread = null;
    private BroadcastReceiver adapterStateReceiver = new AdapterStateReceiver(this);
    int stateIdleCount = 0;
    int restartAdapterCount = 0;
    int connectedCount = 0;
    int connectedEventCount = 0;
    int disconnectedCount = 0;
    int failureCount = 0;
    int errorCount = 0;
    boolean connectedFlag = false;
    /**
     * Result of the latest connect attempt: 0 success, 2 bad address, 3 timeout, 5 refused or
     * busy, 7 other failures or an interrupted join.
     */
    byte connectResult = 0;
    int connectFailureCount = 0;
    int reconnectCount = 0;
    int readErrorCount = 0;
    int stateCounter = 0;
    int tickCounter = 0;
    int sendErrorCount = 0;
    final int CHUNK_SIZE = 70;
    int chunkOffset = 0;
    Context context = null;

    public SppConnection(Context context, ConnectionCallback callback, ConnectedListener connectCallback, StatusListener statusCallback) {
        super();
        this.callback = callback;
        this.connectCallback = connectCallback;
        this.statusCallback = statusCallback;
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Builds an RFCOMM socket to the SPP UUID only when the SDP fetch call succeeds and the
     * device's UUID list contains it. When the fetch fails, the list lacks it or any call throws,
     * it returns null, which connectDevice turns into code 7.
     */
    private static BluetoothSocket createSocket(BluetoothDevice bluetoothDevice) {
        BluetoothSocket localBluetoothSocket = null;
        try {
            boolean hasSerialPort = false;
            Logger.logDebug("Norvik msg, is_bonded " + bluetoothDevice.getBondState());
            if (bluetoothDevice.fetchUuidsWithSdp()) {
                ParcelUuid[] uuids = bluetoothDevice.getUuids();
                for (int i = 0; i < uuids.length; i++) {
                    Logger.logDebug("dst_uuids: " + i + " -> " + uuids[i].toString());
                    if (uuids[i].toString().equalsIgnoreCase("00001101-0000-1000-8000-00805F9B34FB")) {
                        hasSerialPort = true;
                    }
                }
            } else {
                Logger.logDebug("get dst uuids failed");
            }
            // only create a socket when the device offers the serial port profile
            if (hasSerialPort) {
                localBluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                Logger.logDebug("Norvik msg, createRfcommSocketToServiceRecord: " + localBluetoothSocket);
            }
        } catch (Exception e) {
            Logger.logException(e);
            localBluetoothSocket = null;
        }
        return localBluetoothSocket;
    }

    void setState(int state) {
        previousState = this.state;
        this.state = state;
    }

    /**
     * Disables the adapter, then polls every 2 ms for up to 9999 rounds (about 20 s plus call
     * time), enabling it again once it reads OFF and waiting until it is back ON. An interrupt
     * ends the wait early. Returns the last adapter state, which is not always STATE_ON.
     */
    final int restartAdapter() {
        int rounds = 10000;
        Logger.logDebug("   Soc msg, restart bluetooth adapter.");
        // disable() only starts turning the adapter off, so it can still read ON at first; when it
        // fails at once, there is no turning off to wait for.
        boolean turnedOff = !bluetoothAdapter.disable();
        try {
            // Example: disable() returns true, so turnedOff starts false; polls read ON, then
            // TURNING_OFF, then OFF, which sets turnedOff and calls enable(); the loop then runs
            // until getState reads ON.
            while ((--rounds > 0) && (!turnedOff || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    turnedOff = true;
                    bluetoothAdapter.enable();
                }
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
        }
        return bluetoothAdapter.getState();
    }

    /**
     * Marks later attempts as reconnects with a 5 s pause, broadcasts code 5 and moves to state 5,
     * where the machine grants unlimited tries and tears the link down.
     */
    private void enterErrorState() {
        reconnecting = true;

        context.sendBroadcast(ConnectChangeEvent.buildErrorIntent(5));

        setState(5);
    }

    /**
     * Runs on ConnectThread: it looks up the device, builds the socket and blocks in connect(),
     * then stores both streams for read and write. The code starts at 7 and changes only on
     * success or a recognised exception, so a null socket from createSocket keeps 7.
     */
    final byte connectDevice(String macAddress) {
        BluetoothDevice btDevice = null;
        byte connectStatus = 7;
        try {
            btDevice = bluetoothAdapter.getRemoteDevice(macAddress);
            socket = createSocket(btDevice);
            if (socket != null) {
                socket.connect();
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                Logger.logDebug("   Soc msg , spp connect success.");
                connectStatus = 0;
            }

        } catch (IllegalArgumentException e) {
            // Mainly happens when mac address is wrong.
            Logger.logException(e);
            connectStatus = 2;
        } catch (NullPointerException e) {
            Logger.logDebug("   Soc msg , spp connect NullPointerException.");
        } catch (Exception e) {
            Logger.logException(e);
            // String.valueOf turns a null message into the text "null", so the equals checks never
            // dereference null and such errors keep code 7.
            String errMsg = String.valueOf(e.getMessage());
            Logger.logDebug("   Soc error, connect failure." + errMsg);
            if (errMsg.equals("Connection timed out")) {
                connectStatus = 3;
            }
            else if( errMsg.equals("Connection refused") 
                    || errMsg.equals("Device or resource busy")) {
                connectStatus = 5;
            }
            else if( errMsg.equals("Unable to start Service Discovery")){
                connectStatus = 7;
            }
        }
        return connectStatus;
    }

    /**
     * Synchronized so the state machine and stop() cannot tear down at the same time. It stops and
     * clears the shared engine first, then interrupts any connect worker, closes both streams and
     * finally the sockets. Streams and sockets are closed only when a Bluetooth socket exists.
     */
    final synchronized void closeSocket() {
        if (engine != null) {
            engine.stop();
            BcspState.setStopped(true);
            engine = null;
        }
        if (connectThread != null) {
            System.out.println(" mConnectThread interrupt!");
            connectThread.interrupt();
            connectThread = null;
        }
        if (socket != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                outputStream = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
                inputStream = null;
            }
            // restarts the adapter if closing does not finish in time
            closeTimer = CloseTimeoutTask.scheduleTimeout(SppConnection.this);
            try {
                if (socket != null) { Logger.logDebug("   Soc msg, start close."); socket.close(); }
                if (clientSocket != null) clientSocket.close();
                if (serverSocket != null) { Logger.logDebug("   ServerScoket start close."); serverSocket.close(); }
            } catch (IOException e) {
                Logger.logException(e);
            }
            // Cancelling only after close returns means the adapter restart happens only when
            // close blocks past 10 s; an IOException from close still reaches this cancel.
            closeTimer.cancel();
            clientSocket = null;
            socket = null;
            serverSocket = null;
        }
    }

    /**
     * Resets the request and state fields, launches the state machine thread and registers the
     * adapter state receiver; stop() undoes both.
     */
    public final void start() {
        keepRunning = true;
        state = 0;
        previousState = 0;
        retryCount = 0;
        connectRequested = false;
        waitMillis = 0;
        macAddress = null;
        stateMachineThread = null;
        reconnecting = false;
        Logger.logDebug("SocConnection init");
        stateMachineThread = new ConnectionStateThread(this, "connection state machine");
        stateMachineThread.start();
        this.context.registerReceiver(adapterStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * keepRunning is cleared before the interrupt, so the loop's while test fails even if the
     * interrupt lands outside a sleep; the join then waits up to 10 s.
     */
    public final void stop() {
        keepRunning = false;
        reconnecting = false;
        closeSocket();
        stateMachineThread.interrupt();
        try {
            stateMachineThread.join(10000);
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
        this.context.unregisterReceiver(adapterStateReceiver);
    }

    /**
     * Only clears the request and the retry count; the state machine does the teardown, seeing
     * retryCount 0 in connected state or no request in idle.
     */
    public final int disconnect() {
        Logger.logDebug("   Soc msg, connection disconnect");
        connectRequested = false;
        retryCount = 0;
        reconnecting = false;

        context.sendBroadcast(ConnectChangeEvent.buildErrorIntent(3));

        return  0;
    }

    /**
     * Ignored unless the machine is idle, returning 0 either way. Grants maxRetry (3) tries with
     * retryCountdown 2, so the adapter restart comes before the second try.
     */
    public final int requestConnect(String macAddress) {
        if (state == 0) {
            connectRequested = true;
            reconnecting = false;
            retryCount = maxRetry;
            this.macAddress = macAddress;
            retryCountdown = retryCount - 1;
            Logger.logDebug("   Soc msg, connection connect");
        }
        return 0;
    }

    /**
     * Like requestConnect but with unlimited tries and 5 s pauses between failures; the log line
     * and the 0 return happen even when not idle.
     */
    final int autoConnect(String macAddress) {
        if (state == 0) {
            connectRequested = true;
            reconnecting = true;
            retryCount = Integer.MAX_VALUE;
            this.macAddress = macAddress;
            retryCountdown = retryCount - 1;
            Logger.logDebug("   Soc msg, auto connection connect");
        }
        Log.i("wts", "auto connecting");
        return 0;
    }

    /**
     * Works in any state: it records the address and forces state 5, whose teardown leads back to
     * idle with unlimited tries.
     */
    final int reconnect(String macAddress) {
        Logger.logDebug("   Soc msg, reconnect");
        this.macAddress = macAddress;
        reconnectCount++;
        Log.i("t7", "557 reconnect to STATE_ERROR");
        enterErrorState();
        return  0;
    }

    /**
     * Returns the number of bytes read, or 0 when the stream reports end of input. It returns -1
     * when the state is neither connecting nor connected, when no stream is open yet, or after a
     * read error.
     */
    @Override
    public final int read(byte[] readBuffer) {
        int readByte = -1;
        // reading is only allowed while connecting or connected
        if ((state == 1) || (state == 2)) {
            try {
                if (inputStream != null) {
                    readByte = inputStream.read(readBuffer);
                    if (readByte < 0) {
                        readByte = 0;
                    }
                }
            } catch (Exception e) {
                readErrorCount++;
                Log.i("t7", "618 readByte err to STATE_ERROR" + e.getMessage());
                // A read cut off by closeSocket, once the state has left connected, is no link error.
                if ((state == 1) || (state == 2)) {
                    enterErrorState();
                }
                Logger.logDebug("   Soc err, btengine read data error.");
                Logger.logException(e);
            }
        } else {
            Logger.logDebug("   Soc err, error accour, won't read anything. stop network cmd had send.");
            readByte = -1;
        }
        return readByte;
    }

    @Override
    public final int write(final byte[] data, final int totalSize) {
        // writing is only allowed while connecting or connected
        if ((state == 1) || (state == 2)) {
            try {
                // A totalSize larger than the array is logged and dropped with result 0.
                if (totalSize > data.length) {
                    Logger.logDebug("   Soc err, param error, ignore the sending data. len:" + totalSize
                            + " offset: " + 0 + " total: " + data.length);
                    return 0;
                }
                if ((totalSize + 0) > data.length) {
                    Logger.logDebug("   Soc err, param error, ignore the sending data. len:" + totalSize
                            + " offset: " + 0 + " total: " + data.length);
                    return 0;
                }

                /* send in chunks of CHUNK_SIZE bytes */
                chunkOffset = 0;
                // Sends all but the last piece in CHUNK_SIZE (70) pieces, flushing each one.
                // Example: 150 bytes go out as 70, 70, then 10; exactly 70 bytes skip the loop and
                // go out as a single write.
                while ((totalSize - chunkOffset) > CHUNK_SIZE) {
                    outputStream.write(data, 0 + chunkOffset, CHUNK_SIZE);
                    outputStream.flush();
                    chunkOffset += CHUNK_SIZE;
                }
                outputStream.write(data, 0 + chunkOffset, totalSize - chunkOffset);
                outputStream.flush();
            } catch (Exception e) {
                sendErrorCount++;
                Log.i("t7", "657 sendByte err to STATE_ERROR" + e.getMessage());
                Logger.logException(e);
                enterErrorState();
                Logger.logDebug("   Soc err, btengine write data error.");
                return -1;
            }
        } else {
            Logger.logDebug("   Soc err, error accour, won't send anything. stop network cmd had send.");
            return -1;
        }
        return 0;
    }

}
