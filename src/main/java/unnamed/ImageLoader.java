package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Loads the application's images by name from the table given at start-up, keeping the loaded
 * ones in a small cache, and downloads raw bytes over HTTP.
 */
public final class ImageLoader {
	/**
	 * These tables are shared by the whole application. init replaces the table and starts an
	 * empty cache.
	 */
	private static Hashtable paths = new Hashtable();
	private static Hashtable cache = new Hashtable();
	private static int cacheSize = 10;
	private static Class resourceClass = ImageLoader.class;

	/**
	 * names maps image names to resource paths; at most cacheSize images stay cached; the
	 * resources are looked up through owner's class when owner is not null.
	 */
	public static void init(Hashtable names, int cacheSize, Object owner) {
		paths = names;
		cache = new Hashtable();
		ImageLoader.cacheSize = cacheSize;
		if (owner != null) {
			resourceClass = owner.getClass();
		}
	}

	/**
	 * Returns the image for the name, or null when the name is not in the table or its resource
	 * cannot be read.
	 */
	public static synchronized Image load(String name) {
		Image image = (Image) cache.get(name);
		String path = (String) paths.get(name);
		// A cache hit is returned at once. A name neither cached nor in the table gives null
		// without any lookup.
		if (image != null || path == null) {
			return image;
		}
		// Class.getResourceAsStream treats a path without a leading slash as relative to the
		// class's package, so the slash makes it absolute.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		try {
			InputStream in = resourceClass.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			image = Image.createImage(in);
			in.close();
		} catch (IOException e) {
			return null;
		}
		// The cache is emptied whole, not entry by entry. With size 10, loading an 11th image
		// clears the ten before it is stored.
		if (cache.size() >= cacheSize) {
			cache.clear();
		}
		cache.put(name, image);
		return image;
	}

	/**
	 * Returns the body of a request to url (GET unless method names another), or read from
	 * connection when one is given; null when the server does not answer 200 OK.
	 */
	public static byte[] download(String url, HttpConnection connection, String method) throws IOException {
		// A connection passed in is closed at the end as well, just like one opened here.
		HttpConnection c = connection;
		InputStream in = null;
		try {
			if (c == null) {
				c = (HttpConnection) Connector.open(url);
				c.setRequestMethod(method == null ? HttpConnection.GET : method);
			}
			// Only 200 is accepted, so redirects also give null.
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
			if (c != null) {
				c.close();
			}
		}
	}
}
