/*
 * Pairs an account with a device over a plain TCP socket on a background thread. startConfig
 * builds or takes a message, stores the device and listener, and starts one worker. The worker
 * connects through connectSocket, then up to five times encrypts the message with AES, writes it
 * and decrypts the reply. A reply of 10000 reports success and 10001 reports pair failure;
 * anything else, or an exception, retries. The running flag shared by caller and worker keeps a
 * second startConfig from launching another thread, and stopConfig clears it.
 */
package com.baidu.duer.smartmate.duerlink.account;

import android.content.Context;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.utils.CryptoUtils;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;
import com.baidu.duer.smartmate.duerlink.utils.SocketUtils;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.statistic.StatisticHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DuerlinkAccountManagerV2 implements IDuerlinkAccountManager {

    private Context context = null;
    private DuerDevice device = null;
    private Thread worker = null;
    /**
     * Volatile because the worker thread clears it while the calling thread reads it in
     * startConfig.
     */
    private volatile boolean running = false;
    private IDuerlinkAccountListener listener = null;

    public DuerlinkAccountManagerV2(Context context) {
        // Keeps the application context, so a passed-in Activity is not held by the manager.
        this.context = context.getApplicationContext();
    }

    @Override
    public void startConfig(DuerDevice device, String baiduId, String bduss,
            IDuerlinkAccountListener listener) {
        byte[] message = DuerlinkMsgUtils.buildBaiduIdMessage(baiduId, bduss);
        startConfig(device, message, listener);
    }

    @Override
    public void startConfig(final DuerDevice device, final byte[] message,
            IDuerlinkAccountListener listener) {
        if (device == null) {
            return;
        }

        // These fields are stored before the running check. A call made while a worker runs swaps
        // the device and listener that the worker's notifications report, yet the worker still
        // talks to the first device's address.
        this.device = device;
        this.listener = listener;
        if (worker != null && running) {
            return;
        }

        worker = new Thread(new Runnable() {

            @Override
            public void run() {
                ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class,
                        "config " + device.getDeviceId());
                String ip = device.getIp();
                int port = device.getPort();
                // Retries the connect for up to 10000 ms; null means the window ran out or the
                // thread was interrupted.
                Socket socket = connectSocket(ip, port, 10000);
                if (socket == null) {
                    ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class,
                            "无法连接至socket server, ip=" + ip + " port=" + port);
                    notifyError(DuerlinkError.V2_CONNECT_FAIL);
                } else {
                    // All five attempts share one socket, and a reply that matches neither code
                    // also uses up an attempt. After the fifth, the socket is closed and pair
                    // failure is reported.
                    for (int i = 0; i < 5; i++) {
                        try {
                            byte[] content = CryptoUtils
                                    .encryptAes(message, getPairKey(), getPairIv()).getBytes();
                            SocketUtils.writeBytes(socket, content);
                            String result = SocketUtils
                                    .readStringFromSocket(socket, 100);
                            result = new String(
                                    CryptoUtils.decryptAes(result, getPairKey(), getPairIv()));
                            if (result.equals("10000")) {
                                socket.close();
                                notifySuccess();
                                // Cleared only after notifying, so a listener that calls
                                // startConfig from its callback still sees the worker as running
                                // and is ignored.
                                running = false;
                                return;
                            } else if (result.equals("10001")) {
                                socket.close();
                                notifyError(DuerlinkError.V2_PASSPORT_PAIR_FAIL);
                                running = false;
                                return;
                            }
                        } catch (Exception e) {
                            ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class,
                                    "config error:" + e.getMessage() + ", the " + i + " times attempt");
                        }
                    }

                    try {
                        socket.close();
                    } catch (IOException e) {
                        // nothing to do.
                    }
                    notifyError(DuerlinkError.V2_PASSPORT_PAIR_FAIL);
                }
                running = false;
            }
        });
        ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class, "mTokenThread started");
        // Set before start, so the flag is already true if startConfig runs again before the
        // thread is scheduled.
        running = true;
        worker.start();
    }

    @Override
    public void stopConfig() {
        // Only the sleep inside connectSocket reacts to the interrupt; the socket reads and writes
        // do not. Nulling worker and running lets the next startConfig start a fresh thread even
        // while the old one is finishing.
        if (worker != null) {
            worker.interrupt();
            this.running = false;
            worker = null;
        }
        // Notifications from a worker that is still running afterwards report a null device.
        device = null;
    }

    /**
     * Key and IV are fixed 16-byte values, used by both encryptAes and decryptAes on every
     * attempt.
     */
    private byte[] getPairKey() {
        return "1111111111111111".getBytes();
    }

    private byte[] getPairIv() {
        return "2222222222222222".getBytes();
    }


    private Socket connectSocket(String ip, int port, int duration) {

        // Records statistic RD_PAIRING_4 on entry, RD_PAIRING_5 on connect and RD_PAIRING_6 when
        // giving up.
        String eventName = DuerApp.getInstance().getText("RD_PAIRING_4");
        StatisticHelper.onEvent(context, "RD_PAIRING_4", eventName, 1);

        ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class, "Connecting to server socket...");
		long startTime = System.currentTimeMillis();
		// duration only limits when a new attempt may start, because connect is called without a
		// timeout and one attempt can run past it. With instant failures and the 100 ms sleep,
		// 10000 ms allows roughly 100 attempts.
		while(System.currentTimeMillis() - startTime < duration) {
			// A failed connect closes the socket, so each attempt needs a new one.
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(ip, port));
				if(socket.isConnected()) {

				    eventName = DuerApp.getInstance().getText("RD_PAIRING_5");
                    StatisticHelper.onEvent(context, "RD_PAIRING_5", eventName, 1);

                    ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class, "Connected to server socket");
					return socket;
				}
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and stops retrying, falling through to the
					// timeout statistic and a null result.
					Thread.currentThread().interrupt();
					break;

				}
			}
		}

		eventName = DuerApp.getInstance().getText("RD_PAIRING_6");
        StatisticHelper.onEvent(context, "RD_PAIRING_6", eventName, 1);

        ConsoleLogger.logDebug(DuerlinkAccountManagerV2.class, "Connecting to server socket timeout");
		return null;
	}

    /**
     * Both notifiers run on the worker thread; DuerlinkAccountWrapper reposts their results to the
     * main thread.
     */
    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess(device);
        }
    }

    private void notifyError(DuerlinkError error) {
        if(listener != null) {
            listener.onError(device, error);
        }
    }

}
