/*
 * Wraps another SSL socket factory and restricts every socket it creates to TLS 1.1 and TLS 1.2.
 * Each createSocket overload and both cipher-suite queries pass straight to the wrapped factory.
 * Every created socket then goes through patch before it is returned.
 */
package online.calvinix.app.helper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

	public static final String[] TLS_V1X_ONLY = { "TLSv1.1", "TLSv1.2" };

	public final SSLSocketFactory delegate;

	public Tls12SocketFactory(SSLSocketFactory base) {
		this.delegate = base;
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
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return patch(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return patch(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return patch(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return patch(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return patch(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Only SSL sockets are changed. setEnabledProtocols replaces the whole enabled list, so older
	 * protocols such as TLS 1.0 are turned off on that socket; any other socket passes through
	 * unchanged.
	 */
	private Socket patch(Socket s) {
		if (s instanceof SSLSocket) {
			((SSLSocket) s).setEnabledProtocols(TLS_V1X_ONLY);
		}
		return s;
	}
}
