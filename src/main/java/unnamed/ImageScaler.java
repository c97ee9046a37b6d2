package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Resizes images by nearest-neighbour sampling, and fetches pictures shrunk to fit a box.
 */
public final class ImageScaler {

	/**
	 * Returns the image resized to w by h, or null for a null image.
	 */
	public static Image scale(Image image, int w, int h) {
		if (image == null) {
			return null;
		}
		int sw = image.getWidth();
		int sh = image.getHeight();
		int[] src = new int[sw * sh];
		image.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			// The source row is y * sh / h rounded down. For example, shrinking 100 rows to 40
			// makes row 39 sample row 97.
			int row = (y * sh / h) * sw;
			for (int x = 0; x < w; x++) {
				dst[y * w + x] = src[row + x * sw / w];
			}
		}
		return Image.createRGBImage(dst, w, h, true);
	}

	/**
	 * Returns the picture at url as PNG or as served: a picture larger than w by h is shrunk to
	 * fit, keeping its proportions; null when it cannot be fetched or read.
	 */
	public static byte[] loadScaled(String url, int w, int h) {
		try {
			byte[] data = ImageLoader.download(url, null, null);
			if (data == null) {
				return null;
			}
			Image image = Image.createImage(data, 0, data.length);
			int iw = image.getWidth();
			int ih = image.getHeight();
			if (iw <= w && ih <= h) {
				return data;
			}
			int nw = w;
			// Fit the width first, then the height if still too tall. For example, 400x300 into
			// 176x208 gives 176x132.
			int nh = ih * w / iw;
			if (nh > h) {
				nh = h;
				nw = iw * h / ih;
			}
			// A thin picture can round to 0: 1000x2 into 100x100 gives height 0, so at least 1 is
			// kept.
			return encodePng(scale(image, nw > 0 ? nw : 1, nh > 0 ? nh : 1));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the image as an RGBA PNG with uncompressed (stored) deflate blocks.
	 */
	private static byte[] encodePng(Image image) throws IOException {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] argb = new int[w * h];
		image.getRGB(argb, 0, w, 0, 0, w, h);
		// Each row is a filter byte, then 4 bytes per pixel. Width 10 gives 41 bytes a row.
		byte[] raw = new byte[h * (w * 4 + 1)];
		int n = 0;
		for (int i = 0; i < argb.length; i++) {
			if (i % w == 0) {
				raw[n++] = 0; // filter type of the row
			}
			raw[n++] = (byte) (argb[i] >> 16);
			raw[n++] = (byte) (argb[i] >> 8);
			raw[n++] = (byte) argb[i];
			raw[n++] = (byte) (argb[i] >>> 24);
		}
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		DataOutputStream z = new DataOutputStream(zlib);
		z.writeShort(0x7801);
		// Stored blocks hold at most 65535 bytes each. The first byte of a block flags the final
		// one.
		for (int off = 0; off < raw.length; off += 65535) {
			int len = Math.min(65535, raw.length - off);
			z.writeByte(off + len == raw.length ? 1 : 0);
			z.writeByte(len);
			z.writeByte(len >> 8);
			z.writeByte(~len);
			z.writeByte(~len >> 8);
			z.write(raw, off, len);
		}
		int a = 1;
		int b = 0;
		for (int i = 0; i < raw.length; i++) {
			a = (a + (raw[i] & 0xff)) % 65521;
			b = (b + a) % 65521;
		}
		z.writeInt(b << 16 | a);

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] {8, 6, 0, 0, 0});

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(0x89504e47);
		out.writeInt(0x0d0a1a0a);
		writeChunk(out, "IHDR", header.toByteArray());
		writeChunk(out, "IDAT", zlib.toByteArray());
		writeChunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes();
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		// The CRC covers type and data but not the length. It starts from all ones and is inverted
		// at the end.
		out.writeInt(~crc(crc(~0, name), data));
	}

	private static int crc(int crc, byte[] data) {
		for (int i = 0; i < data.length; i++) {
			crc ^= data[i] & 0xff;
			for (int k = 0; k < 8; k++) {
				// -(crc & 1) is all ones only when the low bit is set, so the reflected CRC-32
				// polynomial is XORed only then.
				crc = (crc >>> 1) ^ (0xedb88320 & -(crc & 1));
			}
		}
		return crc;
	}
}
