package unnamed;

/**
 * MD5 over Md5Digest2, with the crypt-style base64 that finishes an MD5-crypt ($1$) hash.
 */
public final class Md5Digest {
	private static final String CRYPT_CHARS = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private final Md5Digest2 md5 = new Md5Digest2();

	public Md5Digest() {
		md5.reset();
	}

	public void update(byte[] data) {
		md5.updateBytes(data);
	}

	public void update(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			md5.update(data[i]);
		}
	}

	/**
	 * Ends the hash and returns its 16 bytes; the digest is not reusable afterwards.
	 */
	public byte[] digest() {
		md5.finish();
		return md5.digest;
	}

	/**
	 * Encodes a 16-byte MD5-crypt final digest the way MD5-crypt does: the bytes are taken in
	 * the groups (0,6,12) (1,7,13) (2,8,14) (3,9,15) (4,10,5) and then 11, each written low
	 * six bits first, giving 22 characters.
	 */
	public static String toCryptBase64(byte[] d) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 5; i++) {
			int third = i == 4 ? 5 : i + 12;
			append(sb, (d[i] & 0xff) << 16 | (d[i + 6] & 0xff) << 8 | (d[third] & 0xff), 4);
		}
		append(sb, d[11] & 0xff, 2);
		return sb.toString();
	}

	private static void append(StringBuffer sb, int value, int count) {
		for (int i = 0; i < count; i++) {
			sb.append(CRYPT_CHARS.charAt(value & 0x3f));
			value >>>= 6;
		}
	}
}
