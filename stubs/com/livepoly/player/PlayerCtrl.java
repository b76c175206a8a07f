// Stand-in for the vendor player control: no renderer is rebuilt; it opens the RTSP connection, sends PLAY and keeps the socket for PTZ.
package com.livepoly.player;

import com.zentalix.rock.utils.CallBack;
import com.zentalix.zb.defaulted.vo.DataSource;
import com.zentalix.zb.util.Base64Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class PlayerCtrl {
    private final LivepolyPlayer player;
    private final CallBack callBack;
    private volatile Socket rtspSocket;
    private volatile boolean stopped;

    public PlayerCtrl(LivepolyPlayer player, CallBack callBack) {
        this.player = player;
        this.callBack = callBack;
    }

    public void initsVedioLoadProgress(boolean show) {
        player.setText(show ? "正在加载视频..." : "");
    }

    /** Connects to the host:port of ds.getRtspUrl() on a worker thread and sends PLAY. */
    public void startPlay(final DataSource ds, Object unused) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    URI uri = URI.create(ds.getRtspUrl());
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), 10000);
                    socket.getOutputStream().write(("PLAY " + ds.getRtspUrl() + " RTSP/1.0\r\nCSeq: 1\r\n"
                            + "Auth: " + Base64Util.getBASE64(ds.getUsername() + ":" + ds.getPassword()) + "\r\n"
                            + "Transport: " + (ds.isStreamUsingTCP() ? "RTP/AVP/TCP;interleaved=0-1" : "RTP/AVP;unicast;client_port=5000-5001") + "\r\n\r\n").getBytes("UTF-8"));
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String status = in.readLine();
                    if (status == null || !status.contains(" 200")) {
                        throw new IOException("PLAY refused: " + status);
                    }
                    rtspSocket = socket;
                    if (stopped) {
                        socket.close();
                        return;
                    }
                    player.setText("正在播放 " + ds.getDeviceName() + " (无画面)");
                    while (in.readLine() != null) {
                        // replies to the PTZ commands are read and dropped
                    }
                    if (!stopped) {
                        player.setText("连接已断开");
                    }
                } catch (Exception e) {
                    if (!stopped) {
                        player.setText("连接失败");
                    }
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
            }
        }, "player").start();
    }

    /** Null until the PLAY request is accepted. */
    public Socket getRtspSocket() {
        return rtspSocket;
    }

    /** Closes the connection and reports what 200 through the CallBack. */
    public void stopVideo() {
        stopped = true;
        Socket socket = rtspSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        player.setText("已停止");
        callBack.sendEmptyMessage(200);
    }
}
