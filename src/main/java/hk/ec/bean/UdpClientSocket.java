/*
 * Keeps one shared client for a single java.net.Socket stream connection to a fixed host and port,
 * reached through getInstance with double-checked locking. startConnection opens the socket with a
 * 10-second connect timeout, sets its options, takes its streams and records success in
 * isConnection. send hands each write to a pool from ThreadManager. close shuts the socket on a
 * new thread, and isConnection() probes the peer with one urgent byte. socket, os and isConnection
 * are shared between caller threads and these background threads. A failed write or probe clears
 * the flag so that the next startConnection opens a new socket.
 */
package hk.ec.bean;

import hk.ec.net.okhttp.util.LogUtils;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpClientSocket {

    private static final String TAG = "UdpClientSocket";
    private static UdpClientSocket clientSocket;
    /**
     * 连接Server端的Socket对象
     */
    private Socket socket = null;
    /**
     * 向服务器端写入数据
     */
    private OutputStream os = null;
    /**
     * 接收服务器端的写回数据
     */
    private InputStream is = null;

    /**
     * socket连接的请求时间
     */
    private int connetctTime = 10000;
    /**
     * Socket缓存标识
     */
    private boolean isConnection = false;

    /**
     * MESSAGE_HOST copies this value when the instance is built, so changing ip afterwards does
     * not move the connection.
     */
    String ip = "172.16.80.210";

    private String MESSAGE_HOST = ip;
    private int MESSAGE_PORT = 9733;

    /**
     * 获取UdpClientSocket实例
     *
     * @return UdpClientSocket
     */
    public static UdpClientSocket getInstance() {
        if (clientSocket == null) {//如果socket为null时，表明当前没有已创建的UdpClientSocket
            // 进入同步代码块
            synchronized (UdpClientSocket.class) {
                // 再次检查clientSocket是否为null，如果Socket为null，则表明能进来的是第一次调用getInstance()方法的线程【即只有第一次的线程才能进来】
                if (clientSocket == null) {
                    // 创建UdpClientSocket实例
                    clientSocket = new UdpClientSocket();
                }
            }
        }
        return clientSocket;
    }

    /**
     * 连接服务器
     *
     * @return 连接结果
     * @throws IOException                  异常
     * @throws SocketTimeoutException       异常
     * @throws SocketException              异常
     */
    public boolean startConnection() throws SocketException, SocketTimeoutException, IOException {
        // isConnection caches a successful connect. close() or a failed write or probe clears it,
        // so later calls skip reconnecting until then.
        if (isConnection) {//如果是连接状态，直接返回
            return true;
        }
        // A new Socket is made on each attempt, because a java.net.Socket cannot connect again
        // after a failed connect or a close.
        socket = new Socket();
        try {
            // Blocks for up to connetctTime ms (10000). A failure returns false instead of
            // throwing, and socket keeps the unconnected object.
            socket.connect(new InetSocketAddress(MESSAGE_HOST, MESSAGE_PORT), connetctTime);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (null == socket) {
            return false;
        }
        // A timeout of 0 makes reads block with no limit until setSoTimeout changes it.
        socket.setSoTimeout(0);

        socket.setTcpNoDelay(true); //关闭Nagle算法

        // With linger on, closing can block for up to 30 seconds while unsent data drains. close()
        // runs the close off the caller's thread.
        socket.setSoLinger(true, 30);//设置在缓冲区如果还有数据，在close socket后的等待时间

        socket.setSendBufferSize(2048); //设置发送缓冲区大小
        socket.setReceiveBufferSize(2048); //设置接收缓冲区大小
        socket.setReuseAddress(true); // 允许重用处于TIME_WAIT状态的地址

        // The streams are taken once here and reused by every later send until the next reconnect.
        if (socket.isConnected()) {
            os = socket.getOutputStream();
            is = socket.getInputStream();
            isConnection = true;
            Nlog.show("连接成功");
            return true;
        } else {
            Nlog.show("连接失败");
            isConnection = false;
            return false;
        }
    }

    /**
     * 设置超时时间
     *
     * @param time 超时时间
     */
    public void setSoTimeout(int time) {
        // The value is in milliseconds and 0 means no limit. startConnection must have created
        // socket first.
        try {
            socket.setSoTimeout(time);//超时时间为毫秒
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取超时时间
     *
     * @return 超时时间
     * @throws Exception 异常
     */
    public int getSoTimeout() throws Exception {
        return socket.getSoTimeout();
    }

    /**
     * 获取socket
     *
     * @return socket
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * 输出流发送消息
     *
     * @param bytes String型的byte[]发送的socket数据
     */
    public final synchronized void send(final byte[] bytes) throws IOException {
        LogUtils.e(TAG, "--------------向服务端发送数据-----");
        // Does nothing when there is no socket or stream. The synchronized lock covers only
        // queuing the task, so this returns before any bytes are written.
        if (null != socket && null != os) {
            ThreadManager.getInstance().createSinglePool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (os == null) {
                            throw new IOException();
                        }
                        // A write failure here never reaches the caller of send; it only clears
                        // isConnection.
                        os.write(bytes);
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isConnection = false;
                    }
                }
            });

        }
    }

    /**
     * 关闭socket
     */
    public void close() {
        LogUtils.i(TAG, "close: 关闭了socket");
        try {
            // Captures the current socket so that the background thread closes this one even if
            // startConnection replaces the field in the meantime.
            final Socket closing = socket;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (null != closing) {
                            closing.close();
                            // Clears the field only if it still refers to the socket just closed,
                            // so a newer socket is not dropped.
                            if (socket == closing) {
                                socket = null;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is cleared at once, before the background close finishes, so
            // startConnection may open a new socket right away.
            isConnection = false;
        }
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * 判断socket是否Alive状态
     *
     * @return Alive状态
     */
    public boolean isAlive() {
        // Socket.isConnected stays true after close, so this reports that a connection was made
        // and that the field has not been cleared yet.
        return null != socket && socket.isConnected();
    }

    //判断socket是否正常
    public boolean isConnection() {
        // A socket that close() has already cleared is not connected.
        Socket socket = this.socket;
        if (socket == null) {
            return false;
        }
        try {
            // Probes the peer with one urgent byte. On failure the socket is closed and
            // isConnection is cleared.
            socket.sendUrgentData(0xFF);
        } catch (IOException e) {
            LogUtils.e(TAG,e+"socket");
            e.printStackTrace();
            isConnection = false;
            try {
                if (socket != null){
                    // The socket is closed on the calling thread, and unlike close() the socket
                    // field keeps its reference.
                    socket.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return false;
        }
        return true;
    }
}
