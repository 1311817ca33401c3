// Stand-in for ch.boye.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory (HttpClient for
// Android, not served): the TLS socket factory that Apache HttpClient 4.5 connects through (it plugs
// into org.apache.http.impl.client.HttpClientBuilder as its LayeredConnectionSocketFactory). It does
// not extend Apache's own SSLConnectionSocketFactory: under Robolectric the older
// org.apache.http.conn.ssl classes of android-all are loaded first, and that class then fails to
// initialise (NoSuchFieldError AllowAllHostnameVerifier.INSTANCE). For the same reason a timeout
// leaves here as an InterruptedIOException: HttpClient would turn a SocketTimeoutException into its
// ConnectTimeoutException, whose constructor android-all's older class lacks (NoSuchMethodError).
// Only the members the app calls.
package ch.boye.httpclientandroidlib.conn.ssl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.protocol.HttpContext;

/**
 * Opens TLS connections with the given SSLContext and checks the server's host name with the given
 * verifier after the handshake.
 */
public class SSLConnectionSocketFactory implements LayeredConnectionSocketFactory {

	/** Accepts any host name. */
	public static final HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = NoopHostnameVerifier.INSTANCE;

	private final SSLSocketFactory mSocketFactory;
	private final HostnameVerifier mHostnameVerifier;

	public SSLConnectionSocketFactory(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
		mSocketFactory = sslContext.getSocketFactory();
		mHostnameVerifier = hostnameVerifier;
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return SocketFactory.getDefault().createSocket();
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
			InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
			throws IOException {
		Socket sock = socket != null ? socket : createSocket(context);
		if (localAddress != null) {
			sock.bind(localAddress);
		}
		try {
			// The handshake below is bounded by the connect timeout too.
			if (connectTimeout > 0 && sock.getSoTimeout() == 0) {
				sock.setSoTimeout(connectTimeout);
			}
			sock.connect(remoteAddress, connectTimeout);
		} catch (IOException e) {
			sock.close();
			throw timeoutAsInterrupted(e, host);
		}
		try {
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		} catch (IOException e) {
			throw timeoutAsInterrupted(e, host);
		}
	}

	private static IOException timeoutAsInterrupted(IOException e, HttpHost host) {
		if (!(e instanceof SocketTimeoutException)) {
			return e;
		}
		InterruptedIOException timeout = new InterruptedIOException("Connect to " + host + " timed out");
		timeout.initCause(e);
		return timeout;
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
			throws IOException {
		SSLSocket sslSocket = (SSLSocket) mSocketFactory.createSocket(socket, target, port, true);
		try {
			sslSocket.startHandshake();
			if (!mHostnameVerifier.verify(target, sslSocket.getSession())) {
				throw new SSLPeerUnverifiedException("Certificate for <" + target + "> doesn't match");
			}
		} catch (IOException e) {
			sslSocket.close();
			throw e;
		}
		return sslSocket;
	}
}
