// Stand-in for the public DNS server the SDK's protected resolver asks, which can't be had here.
package app.stub.dns;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A DNS server on 127.0.0.1 over UDP: it answers A queries for the names it was given, and for
 * names that are IPv4 addresses with the address itself; other queries get no answer records.
 */
public class DnsServer {
    public final DatagramSocket socket;
    /** Host name (without the trailing dot) to its IPv4 address. */
    public final Map<String, String> hosts = new ConcurrentHashMap<>();
    /** How many queries were answered. */
    public volatile int answered;

    public DnsServer() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "dns-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = answer(new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength())));
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                answered++;
            } catch (IOException e) {
                // a closed socket ends the loop; a bad query is dropped
            }
        }
    }

    private byte[] answer(Message query) throws IOException {
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.RA);
        Record question = query.getQuestion();
        reply.addRecord(question, Section.QUESTION);
        String name = question.getName().toString(true);
        String address = hosts.containsKey(name) ? hosts.get(name)
                : name.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") ? name : null;
        if (question.getType() == Type.A && address != null) {
            // Every answer carries a fixed 60-second TTL, whatever TTL a real server would give
            // for that name.
            reply.addRecord(new ARecord(question.getName(), DClass.IN, 60, InetAddress.getByName(address)), Section.ANSWER);
        } else if (address == null) {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        }
        return reply.toWire();
    }
}
