package com.example.littleGame.service.myWebSite;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * The local web server that serves an H5 game to the WebView (see myWebConfig).
 */
public class myAndServer {

    public interface myAndServerListerner {
        void onStarted();

        void onStopped();

        void onException(Exception e);
    }

    private Context mContext;
    private myAndServerListerner mListerner;
    private Server mServer;
    private Integer mPort;
    // A start is under way: AndServer starts on another thread and is not running until then.
    private boolean isStarting = false;
    // A stop is under way: a start asked for meanwhile runs when it is done.
    private boolean isStopping = false, startAgain = false;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListerner(myAndServerListerner listerner) {
        mListerner = listerner;
    }

    /**
     * Builds the server on a free loopback port; the context is the screen whose game it serves.
     */
    public void initServer() {
        try (ServerSocket socket = new ServerSocket(0)) {
            mPort = socket.getLocalPort();
        } catch (IOException e) {
            mListerner.onException(e);
            return;
        }
        mServer = AndServer.webServer(mContext)
                .inetAddress(InetAddress.getLoopbackAddress())
                .port(mPort)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        isStarting = false;
                        mListerner.onStarted();
                    }

                    @Override
                    public void onStopped() {
                        isStopping = false;
                        mListerner.onStopped();
                        if (startAgain) StartServer();
                    }

                    @Override
                    public void onException(Exception e) {
                        isStarting = false;
                        mListerner.onException(e);
                    }
                })
                .build();
    }

    public void StartServer() {
        startAgain = isStopping;
        if (mServer != null && !isStopping && !isStarting && !mServer.isRunning()) {
            isStarting = true;
            mServer.startup();
        }
    }

    public void StopServer() {
        startAgain = false;
        if (mServer != null && !isStopping && mServer.isRunning()) {
            isStopping = true;
            mServer.shutdown();
        }
    }

    public Integer GetCurPort() {
        return mPort;
    }
}
