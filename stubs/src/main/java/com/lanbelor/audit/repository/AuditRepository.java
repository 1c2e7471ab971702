package com.lanbelor.audit.repository;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the audit record repository that receives the login audit (a server that can't be
 * had): it receives syslog messages over UDP on localhost, prints each one and keeps it for
 * whoever asks.
 */
public class AuditRepository extends Thread {

    private final DatagramSocket socket;
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    private AuditRepository(int port) throws IOException {
        super("AuditRepository");
        setDaemon(true);
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    /**
     * @param port the UDP port, 0 for a free one
     */
    public static AuditRepository start(int port) throws IOException {
        AuditRepository repository = new AuditRepository(port);
        repository.start();
        return repository;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * @return the next message received, or null when none came within the time
     */
    public String poll(long timeoutMillis) throws InterruptedException {
        return messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            System.out.println("audit repository received: " + message);
            messages.add(message);
        }
    }

    public static void main(String[] args) throws Exception {
        AuditRepository repository = start(Integer.parseInt(args[0]));
        System.out.println("audit repository listening on udp localhost:" + repository.getPort());
        repository.join();
    }
}
