/*
 * Wraps one socket to a server. Reads go through the buffered data stream that input() hands out,
 * and writes go through write one packet at a time. Two volatile flags record login and closing:
 * isAvailable is true only after setLoggedIn has run and before close has run. lastReadTime is set
 * at construction and moves forward only when touch is called.
 */
package com.wellara.conn.connection;

import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.Packet;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** One socket to a server; available once its user is logged in, until it closes. */
public class Connection {

    private final ConnAddress address;
    private final Socket socket;
    private final DataInputStream input;
    private final OutputStream output;
    private volatile boolean loggedIn;
    private volatile boolean closed;
    /**
     * Set at construction, so getLastReadTime has a value before the first touch.
     */
    private volatile long lastReadTime = System.currentTimeMillis();

    public Connection(ConnAddress address, Socket socket) throws IOException {
        this.address = address;
        this.socket = socket;
        this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.output = socket.getOutputStream();
    }

    public ConnAddress getAddress() {
        return address;
    }

    public boolean isAvailable() {
        return loggedIn && !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public DataInputStream input() {
        return input;
    }

    /**
     * Synchronized so that two threads' frames go out one after the other, not interleaved. Each
     * frame is encoded whole before it is written.
     */
    public synchronized void write(Packet packet) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        output.write(packet.encode());
        output.flush();
    }

    public void setLoggedIn() {
        loggedIn = true;
    }

    public void touch() {
        lastReadTime = System.currentTimeMillis();
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void close() {
        // The flag is set before the socket closes, so from then on write fails with its own
        // IOException.
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
