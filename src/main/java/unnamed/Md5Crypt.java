/*
 * Computes an MD5-based crypt string of the form '$1$salt$hash' from a password and a setting,
 * using Md5Digest for hashing and its crypt base-64 encoder for the final text.
 */
package unnamed;

public final class Md5Crypt {
	public static String md5Crypt(String key, String setting) {
		try {
			String[] parts = StringUtil.split('$', setting);

			byte[] keyBytes = key.getBytes();
			// The salt is the third '$'-separated field of the setting, used at full length; any
			// exception inside makes the method return null.
			byte[] settingBytes = parts[2].getBytes();

			// start
			Md5Digest ctx = new Md5Digest();
			ctx.update(keyBytes);
			ctx.update("$1$".getBytes());
			ctx.update(settingBytes);

			Md5Digest alt = new Md5Digest();
			alt.update(keyBytes);
			alt.update(settingBytes);
			alt.update(keyBytes);
			byte[] altResult = alt.digest();

			for (int cnt = keyBytes.length; cnt > 0; cnt -= 16) {
				ctx.update(altResult, 0, cnt > 16 ? 16 : cnt);
			}

			byte[] zeros = new byte[16];

			// Walks the key length's bits from lowest up, adding a zero byte per set bit and the
			// key's first byte per clear bit: length 5, binary 101, adds zero, key, zero.
			for (int cnt = keyBytes.length; cnt != 0; cnt >>>= 1) {
				if ((cnt & 1) == 1) {
					ctx.update(zeros, 0, 1);
				} else {
					ctx.update(keyBytes, 0, 1);
				}
			}

			StringBuffer buf = new StringBuffer();
			buf.append("$1$");
			buf.append(new String(settingBytes));
			buf.append('$');

			byte[] digest = ctx.digest();

			for (int cnt2 = 0; cnt2 < 1000; cnt2++) {
				Md5Digest ctx1 = new Md5Digest();

				if ((cnt2 & 1) != 0) {
					ctx1.update(keyBytes);
				} else {
					ctx1.update(digest);
				}

				if (cnt2 % 3 != 0) {
					ctx1.update(settingBytes);
				}

				if (cnt2 % 7 != 0) {
					ctx1.update(keyBytes);
				}

				if ((cnt2 & 1) != 0) {
					ctx1.update(digest);
				} else {
					ctx1.update(keyBytes);
				}

				digest = ctx1.digest();
			}

			String dg = Md5Digest.toCryptBase64(digest);

			return buf.append(dg).toString();
		} catch (Exception e) {
			return null;
		}
	}
}
