/*
 * Performs blocking HTTP GET requests through one shared OkHttp client and returns response bodies
 * as strings. The constructor builds that client once. It reads the user agent from a WebView when
 * a context is given, builds trust managers from the Android system CA store, and picks a TLS
 * socket factory by API level. When no factory can be made, it falls back to OkHttp's default TLS
 * setup. Each get variant derives a per-call client with its own timeouts, queues extra headers
 * through addHeader and drains them in getHeaders while building the request. A successful
 * response yields the body text; any other status closes the body and yields an empty string.
 */
package online.calvinix.app.helper;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Navigator {

	public OkHttpClient httpClient;
	/**
	 * Pending extra headers for the next request only. getHeaders copies and clears them, so a
	 * header added here must be consumed by the same get call that added it; the list is shared by
	 * every caller of the instance.
	 */
	public ArrayList<Parameter> headers = new ArrayList<Parameter>();
	/**
	 * Default per-request timeouts in seconds used by most get variants, overriding the 60-second
	 * values set in initClient; being static, a change affects every instance.
	 */
	public static int connectionTimeout = 10;
	public static int writeTimeout = 10;
	public static int readTimeout = 30;
	public static Navigator instance;
	/**
	 * Fallback user agent. The constructor replaces it with the WebView's string when one can be
	 * read, and getHeaders reads it on each request.
	 */
	public static String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";

	private void addHeader(String name, String value) {
		headers.add(new Parameter(name, value));
	}

	/**
	 * Adds fixed browser-like defaults first, then the queued extra headers in insertion order.
	 * Headers.Builder.add appends rather than replaces, so a queued name that matches a default is
	 * sent twice.
	 */
	private Headers getHeaders() {
		Headers.Builder b = new Headers.Builder();
		b.add("User-Agent", USER_AGENT);
		b.add("Accept-Language", "ru,en;q=0.9");
		b.add("Connection", "keep-alive");
		b.add("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
		b.add("Content-Encoding", "gzip, deflate, br");
		for (Parameter p : headers) {
			b.add(p.getKey(), p.getValue());
		}
		// Clearing here makes queued headers one-shot: a Referer added for one call is not sent
		// with the next.
		headers.clear();
		return b.build();
	}

	/**
	 * The Play Services check's result is discarded and any exception from it swallowed, so
	 * construction continues either way.
	 */
	public Navigator(Context context) {
		try {
			Util.getInstance().isGPServicesAvailable(context);
		} catch (Exception e) {
		}
		if(httpClient == null) {
			try {
				if(context != null) {
					// The WebView is created only to read the device's default user agent. An
					// empty result or any failure restores the fixed fallback; with a null context
					// the current value is kept.
					USER_AGENT = new WebView(context).getSettings().getUserAgentString();
					if(USER_AGENT.isEmpty()) {
						USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
					}
				}
			} catch (Exception ex) {
				USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
			}
			initClient();
		}
	}

	/**
	 * Lazily creates the single shared instance on first call; later calls ignore their context.
	 * If construction throws, null is returned and the next call tries again.
	 */
	public static Navigator getInstance(Context context) {
		if(instance == null) {
			try {
				instance = new Navigator(context);
			} catch (Exception e) {
				instance = null;
			}
		}
		return instance;
	}

	/**
	 * Opens the Android CA key store, which load(null, null) initialises from the device's
	 * installed certificates. Returns null if the store type is unavailable or loading fails.
	 */
	public static KeyStore getSystemCAKeyStore() {
		KeyStore ret = null;
		try {
			ret = KeyStore.getInstance("AndroidCAStore");

			if ( ret != null )
				ret.load(null, null);
		}
		catch ( Exception err ) {
		}

		return ret;
	}

	/**
	 * Copies every readable certificate from the system CA store into a new empty key store of the
	 * default type, then builds trust managers from that copy with the default algorithm. Entries
	 * with a null or empty alias, or whose certificate cannot be cast to X509Certificate, are
	 * skipped. Returns null when the empty store cannot be initialised or trust managers cannot be
	 * obtained. If the system store is missing, the factory is built over the empty store.
	 */
	private TrustManager[] getTrustManagers() {
		TrustManager[] trManagers = null;
		try{
			KeyStore sysCAStore = getSystemCAKeyStore();
			// Creating an empty KeyStore
			KeyStore newCAStore = null;
			try {
				newCAStore = KeyStore.getInstance(KeyStore.getDefaultType());
			}catch (Exception e){
				newCAStore = null;
			}
			try {
				if(newCAStore !=null)
					newCAStore.load(null, null);
			} catch (Exception e){
				return null;
			}
			// Fill it with certificates from System Store
			if ( sysCAStore != null ) {

				Enumeration<String> alliases = null;
				try {
					alliases = sysCAStore.aliases();
				}catch (Exception e){
					alliases = null;
				}

				if ( alliases != null ) {
					// A failure in hasMoreElements ends the loop, while a failure reading an alias
					// or certificate only skips that entry.
					while ( true ) {
						try {
							if (!alliases.hasMoreElements())
								break;
						}
						catch ( Exception err ){
							break;
						}

						String curKey = null;
						try {
							curKey = "";
							curKey = (String) alliases.nextElement();
						}
						catch ( Exception err ) {
							curKey = null;
						}

						X509Certificate cert = null;
						try {
							if ( curKey != null && curKey.isEmpty() == false )
								cert = (X509Certificate) sysCAStore.getCertificate(curKey);
							else
								cert = null;
						}
						catch ( Exception err ) {
							cert = null;
						}

						try {
							if ( newCAStore != null && cert != null )
								newCAStore.setCertificateEntry(curKey, cert);
						}
						catch ( Exception err ) {
						}
					}
				}
			}

			// Create a TrustManager that trusts the CAs in our KeyStore
			TrustManagerFactory tmf = null;
			try {
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			}catch (Exception e){
				tmf = null;
			}
			if ( tmf != null && newCAStore != null ) {
				try {
					tmf.init(newCAStore);
				}catch (Exception e){
				}
				try {
					trManagers = tmf.getTrustManagers();
				}catch (Exception e){
					return null;
				}
			}

		} catch ( Exception err ) {
			return null;
		}

		return trManagers;
	}

	/**
	 * The TLS context is initialised with the copied trust managers only when both exist. Passing
	 * null key managers and a null random source leaves those to the platform defaults.
	 */
	private void initClient() {
		TrustManager[] trManagers = null;
		try {
			trManagers = getTrustManagers();
		}catch (Exception e){
			trManagers = null;
		}
		SSLContext sslContext = null;
		try {
			sslContext =SSLContext.getInstance("TLS");
		} catch (Exception e2) {
			sslContext = null;
		}
		if(sslContext != null && trManagers != null) {
			try {
				sslContext.init(null, trManagers, null);
			} catch (Exception e) {
			}
		}
		SSLSocketFactory socketFactory = null;
		// Covers API levels 16 to 21, where sockets are wrapped so TLS 1.1 and 1.2 are enabled on
		// each connection; later levels use the context's factory directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (sslContext != null) {
				socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
			}
		} else {
			if (sslContext != null) {
				socketFactory = sslContext.getSocketFactory();
			}
		}
		// Both branches share retry, redirects, 60-second timeouts and EasyDns. A pool allowing
		// zero idle connections with a one-nanosecond keep-alive means finished connections are
		// not kept for reuse. This branch also passes the first trust manager alongside the socket
		// factory.
		if(socketFactory != null) {
			httpClient = new OkHttpClient.Builder()
					.sslSocketFactory(socketFactory, (X509TrustManager) trManagers[0])
					.retryOnConnectionFailure(true)
					.followRedirects(true)
					.followSslRedirects(true)
					.connectTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.dns(new EasyDns())
					.connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
					.build();
		} else {
			httpClient = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.retryOnConnectionFailure(true)
					.followRedirects(true)
					.followSslRedirects(true)
					.writeTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.dns(new EasyDns())
					.connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
					.build();
		}
	}

	/**
	 * With the static defaults, a call waits up to 10 s to connect, 10 s to write and 30 s to
	 * read.
	 */
	public String get(String url) throws Exception {
		return get(url, connectionTimeout, writeTimeout, readTimeout);
	}

	/**
	 * Derives a client with the given timeouts in seconds; newBuilder keeps the shared client's
	 * pool, DNS and TLS settings. Network errors propagate as exceptions.
	 */
	public String get(String url, int ct, int wt, int rt) throws Exception {
		OkHttpClient client = httpClient.newBuilder()
				.connectTimeout(ct, TimeUnit.SECONDS)
				.writeTimeout(wt, TimeUnit.SECONDS)
				.readTimeout(rt, TimeUnit.SECONDS)
				.build();

            Request request = new Request.Builder()
                    .url(url)
                    .headers(this.getHeaders())
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                return response.body().string();
            } else {
                response.body().close();
            }
        return "";
    }


	public String get(String url, String referer) throws Exception {
		OkHttpClient client = httpClient.newBuilder()
				.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
				.writeTimeout(writeTimeout, TimeUnit.SECONDS)
				.readTimeout(readTimeout, TimeUnit.SECONDS)
				.build();
			// Queued before getHeaders runs, so the Referer is included in this request and then
			// cleared.
			this.addHeader("Referer", referer);
			Request request = new Request.Builder()
					.url(url)
					.headers(this.getHeaders())
					.build();
			Response response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				return response.body().string();
			} else {
				response.body().close();
			}
			return "";
	}
	@Deprecated
	public String get(String ipAddr, String url, String referer) throws Exception {
        OkHttpClient client = httpClient.newBuilder()
                .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
		    this.addHeader("Host", referer);
            Request request = new Request.Builder()
					.url("http://"+ipAddr+url)
                    .headers(this.getHeaders())
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                response.body().close();
            }
        return "";
    }

	/**
	 * Like get(url, referer), but the interceptor is added only to the derived client, so the
	 * shared client is unaffected.
	 */
	public String get(String url, String referer, Interceptor interceptor) throws Exception {
		OkHttpClient client = httpClient.newBuilder()
				.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
				.writeTimeout(writeTimeout, TimeUnit.SECONDS)
				.readTimeout(readTimeout, TimeUnit.SECONDS)
				.addInterceptor(interceptor)
				.build();
		this.addHeader("Referer", referer);
		Request request = new Request.Builder()
				.url(url)
				.headers(this.getHeaders())
				.build();
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			return response.body().string();
		} else {
			response.body().close();
		}
		return "";
	}

	/**
	 * No write timeout is set here, so the shared client's 60-second write timeout applies while
	 * connect and read use the static defaults. No Referer is added, but any headers queued
	 * earlier are still sent and cleared.
	 */
	public String get(String url, Interceptor interceptor) throws Exception {
		String response = "";
			OkHttpClient client = httpClient.newBuilder()
					.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
					.readTimeout(readTimeout, TimeUnit.SECONDS)
					.addInterceptor(interceptor)
					.build();

			Request request = new Request.Builder()
					.url(url)
					.headers(this.getHeaders())
					.build();
			Response resp = client.newCall(request).execute();
			if (resp.isSuccessful()) {
				response = resp.body().string();
			} else {
				resp.body().close();
			}
		return response;
	}

}
