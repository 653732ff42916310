/*
 * Part of the stand-in magazine server (see MagazineServer): writes an issue of the catalogue as
 * a .vmag file in the layout that viva.vmag.android.Zine reads: a 520-byte header, the object
 * index, the info object (name, date, cover, directory) and one page object per page with a
 * background image, prev/current/next page ids and the hotspots of the articles on that page.
 */
package viva.stub;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

class VmagWriter {
	static final int NAME = 2, COVER = 3, DATE = 4, DIRECTORY = 5, INFO = 1;
	static final int BACKGROUND = 20, FOCUS = 21, PAGE_ID = 22;

	/** Index entries {type, uid} and their data, in file order. */
	private final List<int[]> entries = new ArrayList<>();
	private final List<byte[]> data = new ArrayList<>();

	private void add(int type, int uid, byte[] bytes) {
		entries.add(new int[] { type, uid });
		data.add(bytes);
	}

	static byte[] write(MagazineServer.Issue issue) {
		return new VmagWriter().build(issue);
	}

	private byte[] build(MagazineServer.Issue issue) {
		add(10002, NAME, new byte[0]);
		add(10009, DATE, new byte[0]);
		add(9001, BACKGROUND, new byte[0]);
		add(6011, FOCUS, new byte[0]);
		add(7000, PAGE_ID, new byte[0]);
		add(2002, COVER, MagazineServer.image("cover_" + issue.id));
		StringBuilder dir = new StringBuilder();
		for (MagazineServer.Article a : issue.articles) {
			dir.append('{').append(a.title).append("}{").append(a.id).append("}{").append(issue.caption)
					.append("}{").append(a.page).append("}\r\n");
		}
		add(6101, DIRECTORY, dir.toString().getBytes(StandardCharsets.UTF_8));
		for (int p = 0; p < issue.pages; p++) {
			add(5001, 100 + p, null);
		}
		for (int p = 0; p < issue.pages; p++) {
			add(2004, 200 + p, MagazineServer.png(250, 326, new Color(Color.HSBtoRGB(p / (float) issue.pages, 0.3f, 0.95f))));
		}
		for (int k = 0; k < issue.articles.size(); k++) {
			byte[] text = issue.articles.get(k).text.getBytes(StandardCharsets.UTF_8);
			add(k == 0 ? 1210 : 1200, 300 + k, k == 0 ? gzip(text) : text);
		}
		if (issue.media) {
			add(2004, 400, MagazineServer.png(200, 150, Color.ORANGE));
			add(4001, 401, ("video clip of " + issue.id).getBytes(StandardCharsets.UTF_8));
		}
		add(10001, INFO, params(p -> {
			text(p, NAME, issue.caption.getBytes(StandardCharsets.UTF_8));
			text(p, DATE, le(Integer.parseInt(issue.date.replace("-", "")), 4));
			marker(p, COVER);
			marker(p, DIRECTORY);
		}));
		for (int p = 0; p < issue.pages; p++) {
			final int page = p;
			data.set(entries.indexOf(find(100 + p)), params(out -> {
				text(out, PAGE_ID, le(Math.max(page - 1, 0), 2));
				text(out, PAGE_ID, le(page, 2));
				text(out, PAGE_ID, le(Math.min(page + 1, issue.pages - 1), 2));
				text(out, BACKGROUND, le(200 + page, 2));
				int y = 20;
				for (int k = 0; k < issue.articles.size(); k++) {
					if (issue.articles.get(k).page - 1 == page) {
						focus(out, 20, y, 8001, 300 + k);
						y += 60;
					}
				}
				if (issue.media && page == 0) {
					focus(out, 20, y, 8002, 400);
					focus(out, 20, y + 60, 8003, 401);
				}
			}));
		}
		return layout(issue);
	}

	private int[] find(int uid) {
		for (int[] e : entries) {
			if (e[1] == uid) {
				return e;
			}
		}
		throw new IllegalArgumentException("uid " + uid);
	}

	private byte[] layout(MagazineServer.Issue issue) {
		int n = entries.size();
		int indexLength = 8 + 12 * n + 4;
		int offset = 520 + 12 * n + 4;
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			byte[] d = data.get(i);
			index.writeBytes(le(entries.get(i)[0], 2));
			index.writeBytes(le(entries.get(i)[1], 2));
			index.writeBytes(le(d.length == 0 ? 0 : offset + body.size(), 4));
			index.writeBytes(le(d.length, 4));
			body.writeBytes(d);
		}
		index.writeBytes(le(INFO, 2));
		index.writeBytes("##".getBytes(StandardCharsets.US_ASCII));
		ByteBuffer header = ByteBuffer.allocate(520);
		header.put("vmag2002".getBytes(StandardCharsets.US_ASCII));
		header.position(12);
		header.putInt(Integer.parseInt(issue.id.replaceAll("\\D", "")));
		header.order(ByteOrder.LITTLE_ENDIAN).putInt(offset + body.size());
		header.position(504);
		header.put("CRC00000EXIF".getBytes(StandardCharsets.US_ASCII));
		header.putShort((short) n).putShort((short) indexLength);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(header.array());
		file.writeBytes(index.toByteArray());
		file.writeBytes(body.toByteArray());
		return file.toByteArray();
	}

	interface Params {
		void write(ByteArrayOutputStream out);
	}

	private static byte[] params(Params p) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.write(out);
		return out.toByteArray();
	}

	/** A parameter with content: flag 2, the uid it refers to, the size and the bytes. */
	private static void text(ByteArrayOutputStream out, int uid, byte[] content) {
		out.write(2);
		out.writeBytes(le(uid, 2));
		out.writeBytes(le(content.length, 2));
		out.writeBytes(content);
	}

	private static void marker(ByteArrayOutputStream out, int uid) {
		out.write(1);
		out.writeBytes(le(uid, 2));
	}

	private static void focus(ByteArrayOutputStream out, int x, int y, int action, int resource) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		for (int v : new int[] { x, y, x + 100, y + 40, action, resource }) {
			f.writeBytes(le(v, 2));
		}
		text(out, FOCUS, f.toByteArray());
	}

	static byte[] le(int v, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	private static byte[] gzip(byte[] text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(text);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
