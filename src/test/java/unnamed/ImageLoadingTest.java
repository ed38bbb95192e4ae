/*
 * Checks that the program's preview loading gives the right pixels, or the right failure, for
 * photos built inside the test. Helpers make the inputs: source draws a small test picture, tiff
 * writes it as a big-endian TIFF with the JDK writer, littleEndian rewrites that TIFF in Intel
 * byte order, and dng with ifd assembles a minimal little-endian DNG holding a raw strip and a
 * preview. Each case goes through load, which asks QrCodeUtils.createPreviewLoader for a loader
 * and runs it, and the resulting image is compared pixel by pixel against what the source or the
 * JDK decoder gives. The raw cases switch a stored preference between dcraw and ExifTool and
 * remove it afterwards, so no other test sees it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Photo reading through QrCodeUtils.createPreviewLoader(file).load(), as the decode run calls it: TIFFs of
 * every compression the code names in both byte orders, raw photos through dcraw and ExifTool,
 * ImageIO formats, and the error paths.
 */
class ImageLoadingTest {
	/**
	 * Width and height of every generated test picture.
	 */
	private static final int W = 150, H = 40;
	/**
	 * Size in bytes of one value of each TIFF field type, indexed by the type code; a value sits
	 * in the entry itself when count × size is at most 4.
	 */
	private static final int[] TYPE_SIZES = {1, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8, 4};

	/**
	 * A fresh folder for each test, since the field is not static.
	 */
	@TempDir
	Path dir;

	@ParameterizedTest(name = "{0} {1} strip rows {2} fill order {3}")
	@CsvSource({"None, rgb, 0, 1", "None, palette, 40, 1", "None, gray16, 7, 1", "PackBits, rgb, 0, 1",
			"CCITT T.4, bilevel, 8, 1", "CCITT T.4, bilevel, 40, 2", "CCITT T.6, bilevel, 8, 1",
			"CCITT T.6, bilevel, 40, 2", "JPEG, rgb, 40, 1"})
	void tiffLoadsToTheSourcePixels(String compression, String kind, int rowsPerStrip, int fillOrder) throws Exception {
		BufferedImage src = source(kind);
		byte[] mm = tiff(src, compression, rowsPerStrip, fillOrder);
		// JPEG is lossy: its pixels are those the JDK's own TIFF reader decodes
		BufferedImage ref = compression.equals("JPEG") ? ImageIO.read(new ByteArrayInputStream(mm)) : src;
		// Each case is decoded twice, once as written and once byte-swapped; 16-bit gray also
		// needs its samples swapped or they would read wrongly.
		for (byte[] bytes : new byte[][] {mm, littleEndian(mm, kind.equals("gray16"))}) {
			BufferedImage img = load(write("photo.tif", bytes));
			assertEquals(W, img.getWidth());
			assertEquals(H, img.getHeight());
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					// The expected gray is the 16-bit sample scaled to 8 bits and truncated: for
					// example 0xFF00 = 65280 gives 65280 × 255 / 65535 = 254, so 0xFEFEFE.
					int want = kind.equals("gray16") ? src.getRaster().getSample(x, y, 0) * 255 / 65535 * 0x010101
							: ref.getRGB(x, y);
					// Alpha is masked off on both sides, so only the colour is compared.
					assertEquals(want & 0xFFFFFF, img.getRGB(x, y) & 0xFFFFFF, compression + " pixel " + x + "," + y);
				}
			}
		}
	}

	@Test
	void rawPhotoPreviewsLoadThroughDcrawAndExifTool() throws Exception {
		BufferedImage preview = source("rgb");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(preview, "jpg", jpeg);
		BufferedImage decodedJpeg = ImageIO.read(new ByteArrayInputStream(jpeg.toByteArray()));
		File withJpeg = write("jpeg.dng", dng(jpeg.toByteArray(), 0));
		// Interleaved 8-bit R, G, B bytes of the same picture, row by row, for an uncompressed
		// preview.
		byte[] rgb = new byte[W * H * 3];
		for (int i = 0; i < W * H; i++) {
			int c = preview.getRGB(i % W, i / W);
			rgb[3 * i] = (byte) (c >> 16);
			rgb[3 * i + 1] = (byte) (c >> 8);
			rgb[3 * i + 2] = (byte) c;
		}
		File withRgb = write("rgb.dng", dng(rgb, W));
		ByteArrayOutputStream large = new ByteArrayOutputStream();
		// A 300 × 80 JPEG, larger than the other preview, so its width shows which one was taken.
		ImageIO.write(new BufferedImage(2 * W, 2 * H, BufferedImage.TYPE_INT_RGB), "jpg", large);
		File withBoth = write("both.dng", dng(jpeg.toByteArray(), 0, large.toByteArray()));
		// With the preference unset, DNG previews go through dcraw.
		assertTrue(QrCodeUtils.createPreviewLoader(withJpeg) instanceof DcrawPreviewLoader);
		assertSame(decodedJpeg, load(withJpeg));
		// dcraw writes the uncompressed preview as a PPM, read by PnmImageProducer
		assertSame(preview, load(withRgb));

		Preferences prefs = Preferences.userNodeForPackage(AppPrefs.class);
		// Turning dcraw off routes raw previews through ExifTool; the finally below removes the
		// key again.
		prefs.putBoolean("PREF_USE_DCRAW_FOR_PREVIEW_IMAGE_EXTRACT", false);
		try {
			assertSame(decodedJpeg, load(withJpeg));
			// ExifTool has no JPEG preview to give for this one
			assertNull(load(withRgb));
			// the larger PreviewImage is taken before the ThumbnailImage
			assertEquals(2 * W, load(withBoth).getWidth());
		} finally {
			prefs.remove("PREF_USE_DCRAW_FOR_PREVIEW_IMAGE_EXTRACT");
		}
		// 100 zero bytes with a raw extension must give no image rather than throw.
		assertNull(load(write("empty.nef", new byte[100])));
	}

	@Test
	void otherKindsLoadThroughImageIoOrGetNoLoader() throws Exception {
		BufferedImage src = source("rgb");
		for (String format : new String[] {"png", "jpg"}) {
			File f = dir.resolve("photo." + format).toFile();
			ImageIO.write(src, format, f);
			// For these formats the loader must match what ImageIO itself reads from the file.
			assertSame(ImageIO.read(f), load(f));
		}
		// Neither a text file nor a sidecar XMP gets a loader at all.
		assertNull(QrCodeUtils.createPreviewLoader(write("notes.txt", new byte[] {'a'})));
		assertNull(QrCodeUtils.createPreviewLoader(write("photo.xmp", new byte[] {'<'})));
	}

	@Test
	void fileKindsFollowTheExtension() {
		// Upper-case extensions are included, so the detection must ignore case; a name without a
		// dot comes out unknown.
		String[] names = {"a.JPG", "c.png", "d.TIF", "f.NEF", "h.sr2", "i.kdc", "k.cap", "l.xmp", "m.txt", "noextension"};
		ImageFormat[] kinds = {ImageFormat.JPEG, ImageFormat.PNG, ImageFormat.TIFF, ImageFormat.RAW_READ_WRITE,
				ImageFormat.RAW_READ_WRITE, ImageFormat.RAW_READ_ONLY, ImageFormat.CUSTOM_FILE_WITH_XMP, ImageFormat.XMP,
				ImageFormat.UNKOWN, ImageFormat.UNKOWN};
		for (int i = 0; i < names.length; i++) {
			assertEquals(kinds[i], FileTypeDetector.getFileType(new File(names[i])), names[i]);
		}
	}

	@ParameterizedTest(name = "{0}")
	@CsvSource({"truncated directory, '', IOException", "not a TIFF, '', IOException",
			"unsupported compression, '', IOException", "damaged CCITT T.4, 800080, IllegalStateException",
			"damaged CCITT T.6, 0100, IllegalStateException"})
	void damagedTiffEndsInAnException(String damage, String badStart, String expected) throws Exception {
		BufferedImage src = source("bilevel");
		byte[] bytes;
		if (damage.equals("truncated directory")) {
			bytes = tiff(src, "None", 0, 1);
			// Keeps only 20 bytes past the IFD start, so the 2-byte entry count survives but the
			// entries are cut off after 18 bytes.
			bytes = Arrays.copyOf(bytes, ByteBuffer.wrap(bytes).getInt(4) + 20);
		} else if (damage.equals("not a TIFF")) {
			// A big-endian byte-order mark whose version word is not 42.
			bytes = "MM\0+ this is BigTIFF or nothing".getBytes();
		} else if (damage.equals("unsupported compression")) {
			// The JDK writer can produce LZW, which this case expects the loader to refuse.
			bytes = tiff(src, "LZW", 0, 1);
		} else {
			// T.4: a first byte with its top bit set, then a window no table holds; T.6: a code that is no mode
			bytes = tiff(src, damage.substring(8), H, 1);
			for (int i = 0; i < badStart.length() / 2; i++) {
				// badStart is read as hex byte pairs, so "0100" overwrites two bytes at the strip
				// start.
				bytes[stripOffset(bytes) + i] = (byte) Integer.parseInt(badStart.substring(2 * i, 2 * i + 2), 16);
			}
		}
		File f = write("damaged.tif", bytes);
		// The preemptive timeout stops a decoder that loops on bad data; assertThrows hands back
		// the exception for the class check.
		Exception e = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(Exception.class, () -> load(f)));
		// The simple name must match exactly, so a subclass of the expected exception fails this
		// check.
		assertEquals(expected, e.getClass().getSimpleName());
	}

	@Test
	void aCopyWhoseSourceKeepsFailingEnds() throws Exception {
		// the TIFF loader and dcraw's output are copied so; a removed card fails every read
		StreamCopier copier = new LargeStreamCopier(new InputStream() {
			// Throws on every call, so the copier can never make progress.
			public int read() throws IOException {
				throw new IOException("device removed");
			}
		}, new ByteArrayOutputStream());
		// Daemon, so a copier that never ends cannot keep the JVM alive after the test.
		copier.setDaemon(true);
		copier.start();
		// Waits at most 10 s; the copier must have stopped by itself in that time.
		copier.join(10000);
		assertFalse(copier.isAlive());
	}

	private static BufferedImage load(File f) throws Exception {
		PreviewLoader loader = QrCodeUtils.createPreviewLoader(f);
		// A missing loader fails here with the file name, before any load is tried.
		assertNotNull(loader, f.getName());
		return loader.load();
	}

	private File write(String name, byte[] bytes) throws Exception {
		File f = dir.resolve(name).toFile();
		Files.write(f.toPath(), bytes);
		return f;
	}

	/**
	 * Like the JDK assertion in name only: it compares size and every pixel's RGB, ignoring alpha,
	 * and a null image fails first.
	 */
	private static void assertSame(BufferedImage want, BufferedImage got) {
		assertNotNull(got);
		assertEquals(want.getWidth(), got.getWidth());
		assertEquals(want.getHeight(), got.getHeight());
		for (int y = 0; y < want.getHeight(); y++) {
			for (int x = 0; x < want.getWidth(); x++) {
				assertEquals(want.getRGB(x, y) & 0xFFFFFF, got.getRGB(x, y) & 0xFFFFFF, "pixel " + x + "," + y);
			}
		}
	}

	/** a picture with long and short runs, black and white or in colour */
	private static BufferedImage source(String kind) {
		// Bilevel and palette pictures are drawn straight into their own type, so drawing
		// quantises the colours to what the type holds.
		int type = kind.equals("bilevel") ? BufferedImage.TYPE_BYTE_BINARY
				: kind.equals("palette") ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB;
		BufferedImage img = new BufferedImage(W, H, type);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, W, H);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(i * 20, 255 - i * 21, (i * 97) % 256));
			// Twelve bars of different colours, lengths and heights; the x position wraps with %
			// W.
			g.fillRect(i * 13 % W, i * 3, 5 + i * 9, 2 + i % 5);
		}
		g.setColor(Color.BLACK);
		g.drawString("QR 42", 80, 30);
		// A full-width black bar near the bottom gives long runs for the CCITT and PackBits
		// coders.
		g.fillRect(2, H - 6, W - 4, 4);
		g.dispose();
		if (!kind.equals("gray16")) {
			return img;
		}
		BufferedImage gray = new BufferedImage(W, H, BufferedImage.TYPE_USHORT_GRAY);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// high and low bytes differ, so a sample read in the wrong byte order shows
				int v = img.getRGB(x, y) & 0xFF;
				// The low byte is the complement of the high byte, e.g. v = 0x30 gives 0x30CF.
				gray.getRaster().setSample(x, y, 0, (v << 8) | (255 - v));
			}
		}
		return gray;
	}

	/** a big-endian TIFF from the JDK writer; rows per strip 0 keeps the writer's choice */
	private static byte[] tiff(BufferedImage img, String compression, int rowsPerStrip, int fillOrder) throws Exception {
		// The first TIFF writer ImageIO offers; the JDK ships one.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// MODE_DISABLED writes uncompressed; any other name is set explicitly and must be one the
		// writer knows.
		param.setCompressionMode(compression.equals("None") ? ImageWriteParam.MODE_DISABLED : ImageWriteParam.MODE_EXPLICIT);
		if (!compression.equals("None")) {
			param.setCompressionType(compression);
		}
		// Starts from the writer's default metadata for this image type and these parameters, then
		// adds or replaces fields.
		TIFFDirectory ifd = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(
				new ImageTypeSpecifier(img), param));
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		if (rowsPerStrip > 0) {
			ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), rowsPerStrip));
		}
		// one-dimensional T.4 without byte-aligned EOLs, as the program decodes it
		ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_T4_OPTIONS), TIFFTag.TIFF_LONG, 1, new long[] {0}));
		// Fill order 2 stores the bits of each byte in reverse order, which the loader must undo.
		ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_FILL_ORDER), fillOrder));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the cache stream flushes what it buffered into out before the bytes are taken.
		try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, ifd.getAsMetadata()), param);
		}
		writer.dispose();
		return out.toByteArray();
	}

	/** the offset of the first strip of IFD0 of a big-endian TIFF */
	private static int stripOffset(byte[] mm) {
		ByteBuffer b = ByteBuffer.wrap(mm);
		int ifd = b.getInt(4);
		// Scans IFD0's entries, twelve bytes each after the 2-byte count, for tag 273.
		for (int e = ifd + 2; e < ifd + 2 + 12 * b.getShort(ifd); e += 12) {
			if (b.getShort(e) == 273) {
				// With one value the offset sits in the entry itself; with more, the entry points
				// to the array and the first element is read.
				int at = b.getInt(e + 4) > 1 ? b.getInt(e + 8) : e + 8;
				// SHORT values are read unsigned; anything else is read as a 4-byte LONG.
				return b.getShort(e + 2) == 3 ? b.getShort(at) & 0xFFFF : b.getInt(at);
			}
		}
		throw new AssertionError("no StripOffsets");
	}

	/** the same TIFF in little-endian order; swapSamples also swaps the 16-bit samples of the strips */
	private static byte[] littleEndian(byte[] mm, boolean swapSamples) {
		ByteBuffer in = ByteBuffer.wrap(mm);
		// A copy whose writes are little-endian, while reads come from the big-endian original, so
		// each value is swapped as it is copied.
		ByteBuffer out = ByteBuffer.wrap(mm.clone()).order(ByteOrder.LITTLE_ENDIAN);
		out.put(0, (byte) 'I').put(1, (byte) 'I').putShort(2, (short) 42);
		// The first IFD offset is the same number, now written little-endian.
		out.putInt(4, in.getInt(4));
		// Index 0 keeps the strip offsets (273) and index 1 the strip byte counts (279) of the
		// last IFD that has them.
		long[][] strips = new long[2][];
		for (int ifd = in.getInt(4), next; ifd != 0; ifd = next) {
			int n = in.getShort(ifd);
			out.putShort(ifd, (short) n);
			for (int e = ifd + 2; e < ifd + 2 + 12 * n; e += 12) {
				int tag = in.getShort(e) & 0xFFFF, type = in.getShort(e + 2), count = in.getInt(e + 4);
				// RATIONAL and SRATIONAL values are pairs of 4-byte integers, so they are swapped
				// as two halves.
				int size = TYPE_SIZES[type], elem = type == 5 || type == 10 ? 4 : size;
				int at = count * size > 4 ? in.getInt(e + 8) : e + 8;
				out.putShort(e, (short) tag).putShort(e + 2, (short) type).putInt(e + 4, count);
				// The inline slot is zeroed first, so unused bytes of a short inline value stay
				// zero after the values are written back.
				out.putInt(e + 8, at == e + 8 ? 0 : at);
				long[] values = new long[count * size / elem];
				for (int i = 0; i < values.length; i++) {
					int p = at + i * elem;
					values[i] = elem == 1 ? in.get(p) : elem == 2 ? in.getShort(p) & 0xFFFF : in.getInt(p);
					if (elem == 1) {
						out.put(p, in.get(p));
					} else if (elem == 2) {
						out.putShort(p, in.getShort(p));
					} else {
						out.putInt(p, in.getInt(p));
					}
				}
				if (tag == 273 || tag == 279) {
					strips[tag == 273 ? 0 : 1] = values;
				}
			}
			// Following the next-IFD offset visits every IFD in the chain until it reaches 0.
			next = in.getInt(ifd + 2 + 12 * n);
			out.putInt(ifd + 2 + 12 * n, next);
		}
		// Strip data is left as is, except that 16-bit samples have each 2-byte word swapped when
		// asked.
		for (int s = 0; swapSamples && s < strips[0].length; s++) {
			for (long p = strips[0][s]; p < strips[0][s] + strips[1][s]; p += 2) {
				out.putShort((int) p, in.getShort((int) p));
			}
		}
		return out.array();
	}

	/**
	 * A small DNG (little-endian): IFD0 holds a 16-bit raw CFA strip, IFD1 the preview, a JPEG, or
	 * 8-bit RGB samples when rgbWidth is not 0; a larger JPEG given goes in IFD1 too, as the PreviewImage.
	 */
	private static byte[] dng(byte[] preview, int rgbWidth, byte[]... larger) {
		int rawW = 64, rawH = 48;
		// At most one larger JPEG is used; it goes right after the preview.
		byte[] big = larger.length == 0 ? new byte[0] : larger[0];
		// 2048 bytes cover the header, both IFDs and their arrays; then come the raw strip and the
		// previews.
		ByteBuffer b = ByteBuffer.allocate(2048 + rawW * rawH * 2 + preview.length + big.length)
				.order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] {'I', 'I', 42, 0}).putInt(8);
		// rawAt at 1024 keeps the strip clear of the IFDs; the preview follows the 64 × 48 × 2 =
		// 6144 raw bytes, at 7168.
		int rawAt = 1024, previewAt = rawAt + rawW * rawH * 2;
		// A TreeMap writes the tags in ascending order, as TIFF requires of IFD entries.
		Map<Integer, int[]> raw = new TreeMap<>();
		raw.put(254, new int[] {4, 0});
		raw.put(256, new int[] {4, rawW});
		raw.put(257, new int[] {4, rawH});
		raw.put(258, new int[] {3, 16});
		raw.put(259, new int[] {3, 1});
		raw.put(262, new int[] {3, 32803});
		raw.put(273, new int[] {4, rawAt});
		raw.put(277, new int[] {3, 1});
		raw.put(278, new int[] {4, rawH});
		raw.put(279, new int[] {4, rawW * rawH * 2});
		raw.put(33421, new int[] {3, 2, 2});
		raw.put(33422, new int[] {1, 0, 1, 1, 2});
		raw.put(271, ascii("Test"));
		raw.put(272, ascii("Camera"));
		raw.put(50706, new int[] {1, 1, 4, 0, 0});
		raw.put(50708, ascii("Test Camera"));
		// IFD1 starts where IFD0's arrays end: 16 entries end at 8 + 2 + 192 + 4 = 206, and the
		// three strings take 6 + 8 + 12 bytes, giving 232.
		int next = ifd(b, 8, raw, true);
		Map<Integer, int[]> thumb = new TreeMap<>();
		thumb.put(254, new int[] {4, 1});
		if (rgbWidth == 0) {
			// ExifTool reads old-style JPEG offsets as the ThumbnailImage, the strip of a new-style one as PreviewImage
			thumb.put(259, new int[] {3, big.length == 0 ? 6 : 7});
			thumb.put(513, new int[] {4, previewAt});
			thumb.put(514, new int[] {4, preview.length});
			if (big.length > 0) {
				thumb.put(273, new int[] {4, previewAt + preview.length});
				thumb.put(279, new int[] {4, big.length});
			}
		} else {
			thumb.put(256, new int[] {4, rgbWidth});
			// Height is derived from the byte count: 150 × 40 × 3 bytes at width 150 gives 40
			// rows.
			thumb.put(257, new int[] {4, preview.length / 3 / rgbWidth});
			thumb.put(258, new int[] {3, 8, 8, 8});
			thumb.put(259, new int[] {3, 1});
			thumb.put(262, new int[] {3, 2});
			thumb.put(273, new int[] {4, previewAt});
			thumb.put(277, new int[] {3, 3});
			thumb.put(279, new int[] {4, preview.length});
		}
		ifd(b, next, thumb, false);
		for (int i = 0; i < rawW * rawH; i++) {
			// Raw samples follow a repeating pattern kept within 0 to 4095.
			b.putShort(rawAt + 2 * i, (short) (i * 13 % 4096));
		}
		b.position(previewAt);
		// The preview and, if given, the larger JPEG are written back to back, matching the
		// offsets in IFD1.
		b.put(preview).put(big);
		return b.array();
	}

	/** {ASCII, the characters, 0} */
	private static int[] ascii(String s) {
		// Entry 0 holds the ASCII type code 2, then the characters, and the last slot stays 0 as
		// the terminator.
		int[] v = new int[s.length() + 2];
		v[0] = 2;
		for (int i = 0; i < s.length(); i++) {
			v[i + 1] = s.charAt(i);
		}
		return v;
	}

	/** writes one IFD of entries {type, values...}; arrays go to the bytes after it */
	private static int ifd(ByteBuffer b, int at, Map<Integer, int[]> entries, boolean more) {
		// Out-of-line arrays start after the count, the entries and the 4-byte next-IFD offset.
		int extra = at + 2 + 12 * entries.size() + 4;
		b.putShort(at, (short) entries.size());
		int e = at + 2;
		for (Map.Entry<Integer, int[]> entry : entries.entrySet()) {
			int type = entry.getValue()[0], count = entry.getValue().length - 1;
			b.putShort(e, entry.getKey().shortValue()).putShort(e + 2, (short) type).putInt(e + 4, count);
			// Arrays larger than 4 bytes go to the extra area and the entry holds their offset;
			// smaller ones sit in the entry.
			int p = count * TYPE_SIZES[type] > 4 ? extra : e + 8;
			if (p == extra) {
				b.putInt(e + 8, extra);
				// Rounds each array up to an even length: + binds before &, so a 5-byte string
				// takes (5 + 1) & ~1 = 6 bytes.
				extra += count * TYPE_SIZES[type] + 1 & ~1;
			}
			for (int i = 0; i < count; i++) {
				int v = entry.getValue()[i + 1];
				// Types 1 and 2 are written as bytes, type 3 as shorts, and every other type as
				// 4-byte integers.
				if (type <= 2) {
					b.put(p + i, (byte) v);
				} else if (type == 3) {
					b.putShort(p + 2 * i, (short) v);
				} else {
					b.putInt(p + 4 * i, v);
				}
			}
			e += 12;
		}
		// With more set, the next IFD is placed right after this one's arrays; otherwise 0 ends
		// the chain.
		b.putInt(e, more ? extra : 0);
		return extra;
	}
}
