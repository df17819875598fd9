/*
 * Builds every socket through a factory taken from a freshly initialised TLS SSLContext and passes
 * each one through enableTLSOnSocket before handing it out. All six createSocket overloads follow
 * that same pattern, so any socket the factory returns has had the protocol step applied. The
 * cipher suite queries pass through to the delegate unchanged. The class keeps no state beyond
 * that delegate.
 */
package org.ixratec.app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default TLS socket factory and turns on TLS 1.1 and 1.2 on every socket it creates,
 * since older devices (API 16-19) support them but do not enable them by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Protocols are added in this order after whatever the socket already has enabled.
     */
    private static final String[] ENABLED_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Null key managers, trust managers and random source make the context use the platform
        // defaults for each.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is not connected yet, and its protocols are set before any handshake, so they
        // apply once it connects.
        return enableTLSOnSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // returned socket also closes s.
        return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds TLS 1.1 and 1.2 to the protocols already enabled on the socket (so a newer default such
     * as TLS 1.3 stays on), skipping any the platform does not support.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // The LinkedHashSet keeps the current enabled order and drops duplicates, so adding a
            // protocol that is already on changes nothing; e.g. enabled {TLSv1} with both
            // supported gives {TLSv1, TLSv1.1, TLSv1.2}.
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : ENABLED_PROTOCOLS) {
                // setEnabledProtocols throws IllegalArgumentException on a name the socket does
                // not support, so only supported names are added.
                if (supported.contains(protocol)) protocols.add(protocol);
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
